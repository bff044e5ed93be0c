/*
 * Holds only string constants, one per event, each value being its constant's name in lower case,
 * so callers name an event through the constant instead of repeating its text.
 */
package unnamed;

/**
 * The names of the events the app logs through CrosswordParentActivity.Analytics.
 */
public final class AnalyticsEvent {
    /**
     * The values are the names recorded with each event: changing one records later events under a
     * new name, while renaming a constant changes nothing recorded.
     */
    public static final String ADS_REMOVED = "ads_removed";
    public static final String ADS_SKIPPED = "ads_skipped";
    public static final String AD_NOT_SHOWN = "ad_not_shown";
    public static final String APP_OPEN = "app_open";
    public static final String BANNER_HIDDEN = "banner_hidden";
    public static final String BANNER_SKIPPED = "banner_skipped";
    public static final String DAILY_DOWNLOAD_INCOMPLETE = "daily_download_incomplete";
    public static final String GAME_START = "game_start";
    public static final String GRID_COMPLETED = "grid_completed";
    public static final String GRID_OPENED = "grid_opened";
    public static final String GRID_PACK_SELECTED = "grid_pack_selected";
    public static final String GRID_SELECTED = "grid_selected";
    public static final String LANGUAGE_BUTTON = "language_button";
    public static final String PRIVACY_POLICY_OPEN = "privacy_policy_open";
    public static final String RATE_APP = "rate_app";
    public static final String RATE_APP_CLICK = "rate_app_click";
    public static final String RATE_BUTTON = "rate_button";
    public static final String REMOVE_ADS = "remove_ads";
    public static final String RESUME_LAST_GAME = "resume_last_game";
    public static final String RETURNED_TO_GAME = "returned_to_game";
    public static final String SHARE_BUTTON = "share_button";
    public static final String THEME_CHANGED = "theme_changed";
    public static final String TUTORIAL_FINISHED = "tutorial_finished";
    public static final String TUTORIAL_STARTED = "tutorial_started";

    /**
     * Private, so the class is never instantiated; being final, it cannot be extended either.
     */
    private AnalyticsEvent() {
    }
}
