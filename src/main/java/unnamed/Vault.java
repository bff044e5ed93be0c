package unnamed;

/**
 * The secure store handed to GameComponent.
 */
public class Vault {
}
