/*
 * BaseEntry subtype adding a final code, timestamp and message, passing string id and user id to
 * the base constructor.
 */
package unnamed;

public final class TimedEntry extends BaseEntry  {
    public final int code;
    public final long timestamp;
    public final String message;


    public TimedEntry(int stringId, String userId, int code, long timestamp, String message) {
        super(stringId, userId);
        this.code = code;
        this.timestamp = timestamp;
        this.message = message;
    }
}
