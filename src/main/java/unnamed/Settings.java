package unnamed;

/**
 * Settings handed to Client.create and, twice, to GameComponent. No caller reads anything from it,
 * so one type serves both.
 */
public class Settings {
}
