package unnamed;

import java.util.List;

/**
 * A user agent and the dates it was used on; HeartBeatResult is the value class.
 */
public abstract class AbstractHeartBeatResult {
    public abstract String getUserAgent();

    public abstract List<String> getUsedDates();
}
