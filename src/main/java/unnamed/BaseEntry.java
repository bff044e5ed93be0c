package unnamed;

/**
 * An entry naming a string resource and the user it belongs to. All fields are final.
 */
public class BaseEntry {
    public final int stringId;
    public final String userId;

    public BaseEntry(int stringId, String userId) {
        this.stringId = stringId;
        this.userId = userId;
    }
}
