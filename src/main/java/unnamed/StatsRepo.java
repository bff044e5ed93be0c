package unnamed;

/**
 * The player's statistics store handed to GameComponent.
 */
public class StatsRepo {
}
