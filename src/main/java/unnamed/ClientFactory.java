/*
 * Builds a Client by delegating straight to Client.create with the settings.
 */
package unnamed;

public abstract class ClientFactory  {

    public static Client create(Settings settings) {
        return Client.create(settings);
    }
}
