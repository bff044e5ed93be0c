package unnamed;

/**
 * The app's screens, as flags: RemoteConfig masks interstitial requests with them.
 */
public final class AppScreen {
    public static final int MAIN = 1;
    public static final int INITIAL = 1 << 1;
    public static final int PACK_LIST = 1 << 2;
    public static final int GAME = 1 << 3;
    /**
     * Where the interstitial loaded on the main screen shows: before a puzzle is started from it.
     */
    public static final int START_CLEAR_PUZZLE = MAIN | GAME;

    private AppScreen() {
    }
}
