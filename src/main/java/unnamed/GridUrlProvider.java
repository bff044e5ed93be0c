package unnamed;

/**
 * The address format of the daily grid server, filled with the language, the month and the day
 * (String.format(format, "en", 6, 9)). The system property crossword.gridUrlFormat sets it, and
 * crossword.remoteGridUrlFormat the one used when remote config turns remote_cnd_2 on.
 */
public class GridUrlProvider {

    public static final String DEFAULT_URL_FORMAT = "http://127.0.0.1:8099/%s/%02d-%02d.txt";

    public static String getUrlFormat() {
        return System.getProperty("crossword.gridUrlFormat", DEFAULT_URL_FORMAT);
    }

    /**
     * Null when no such address is set.
     */
    public static String getRemoteUrlFormat() {
        return System.getProperty("crossword.remoteGridUrlFormat");
    }
}
