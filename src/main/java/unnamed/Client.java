package unnamed;

/**
 * A client made from its settings, see ClientFactory.
 */
public class Client {
    public final Settings settings;

    public Client(Settings settings) {
        this.settings = settings;
    }

    public static Client create(Settings settings) {
        return new Client(settings);
    }
}
