/*
 * Wraps the default SharedPreferences with one getter per setting, and for some a setter, each
 * getter supplying its own default when nothing is stored. One shared instance is kept, bound to
 * the application context. It also answers questions that are not stored: the screen's density
 * bucket, the letters' typeface from the bold setting, and the ad-request extras built from the
 * consent status ConsentManager holds. Setters write with apply, so a read right after a set
 * already sees the new value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;

import java.util.Arrays;
import java.util.Locale;

/**
 * The app's settings, kept in the default SharedPreferences (where PreferencesActivity and the receiver read them).
 */
public class AppPreferences {

    /**
     * Every grid type of the grid table; populateDatabase reads the bundled ones.
     */
    public static final String[] GRID_TYPES = {"pack", "themed", "daily", "daily_reward"};
    /**
     * The languages the bundled and daily grids come in.
     */
    public static final String[] GRID_LANGUAGES = {"en", "fr"};

    /**
     * These strings are the stored keys: renaming one leaves values saved under the old key
     * unread, and the getter falls back to its default.
     */
    public static final String KEY_REMOVE_ADS = "remove_ads_bought";
    public static final String KEY_BOLD_LETTERS = "bold_letters";
    public static final String KEY_MOVE_TO_NEXT_WORD = "move_to_next_word";
    public static final String KEY_SEE_WRONG_LETTERS = "see_wrong_letters";
    public static final String KEY_SKIP_FILLED_CELLS = "skip_filled_cells";
    public static final String KEY_SKIP_CORRECT_ONLY = "skip_correct_only";
    public static final String KEY_SHOW_ACTION_BAR = "show_action_bar";
    public static final String KEY_SHOW_GRID_NAV_BAR = "show_grid_nav_bar";
    public static final String KEY_SHOW_TIMER = "show_timer";
    public static final String KEY_SHOW_ELAPSED_TIME = "show_elapsed_time";
    public static final String KEY_FULLSCREEN = "fullscreen";
    public static final String KEY_NOTIFY_DAILY_PUZZLES = "notify_daily_puzzles";
    public static final String KEY_INTERSTITIAL_DISABLED = "interstitial_disabled";
    public static final String KEY_MAIN_TAB = "main_tab";
    public static final String KEY_SECONDARY_TAB = "secondary_tab";
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_LAST_VISIT_DATE = "last_visit_date";
    public static final String KEY_TUTORIAL_SHOWN = "tutorial_shown";
    public static final String KEY_LANGUAGE_TUTORIAL_SHOWN = "language_tutorial_shown";

    private static AppPreferences instance;

    private final Context context;
    private final SharedPreferences preferences;

    private AppPreferences(Context context) {
        // The application context, so the shared instance keeps no activity alive.
        this.context = context.getApplicationContext();
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.context);
    }

    public static synchronized AppPreferences getInstance(Context context) {
        // The application context is the same object for every activity of the process, so
        // repeated calls normally reuse one instance.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    private boolean get(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    private void put(String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk in the background.
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean isRemoveAdsBought() {
        // False until a purchase is recorded through setRemoveAdsBought.
        return get(KEY_REMOVE_ADS, false);
    }

    public void setRemoveAdsBought(boolean removed) {
        put(KEY_REMOVE_ADS, removed);
    }

    public boolean isBoldLetters() {
        return get(KEY_BOLD_LETTERS, false);
    }

    public void setBoldLetters(boolean bold) {
        put(KEY_BOLD_LETTERS, bold);
    }

    public boolean isMoveToNextWord() {
        return get(KEY_MOVE_TO_NEXT_WORD, true);
    }

    public void setMoveToNextWord(boolean move) {
        put(KEY_MOVE_TO_NEXT_WORD, move);
    }

    public boolean isSeeWrongLetters() {
        return get(KEY_SEE_WRONG_LETTERS, false);
    }

    public void setSeeWrongLetters(boolean see) {
        put(KEY_SEE_WRONG_LETTERS, see);
    }

    public boolean isSkipFilledCells() {
        return get(KEY_SKIP_FILLED_CELLS, true);
    }

    public void setSkipFilledCells(boolean skip) {
        put(KEY_SKIP_FILLED_CELLS, skip);
    }

    /**
     * No setter here: like isShowElapsedTime, isFullscreen, isNotifyDailyPuzzles and
     * isInterstitialDisabled, it is written outside this class.
     */
    public boolean isSkipCorrectOnly() {
        return get(KEY_SKIP_CORRECT_ONLY, false);
    }

    public boolean isShowActionBar() {
        return get(KEY_SHOW_ACTION_BAR, true);
    }

    public void setShowActionBar(boolean show) {
        put(KEY_SHOW_ACTION_BAR, show);
    }

    public boolean isShowGridNavBar() {
        return get(KEY_SHOW_GRID_NAV_BAR, true);
    }

    public void setShowGridNavBar(boolean show) {
        put(KEY_SHOW_GRID_NAV_BAR, show);
    }

    public boolean isShowTimer() {
        return get(KEY_SHOW_TIMER, true);
    }

    public void setShowTimer(boolean show) {
        put(KEY_SHOW_TIMER, show);
    }

    public boolean isShowElapsedTime() {
        return get(KEY_SHOW_ELAPSED_TIME, true);
    }

    public boolean isFullscreen() {
        return get(KEY_FULLSCREEN, false);
    }

    public boolean isNotifyDailyPuzzles() {
        return get(KEY_NOTIFY_DAILY_PUZZLES, true);
    }

    public boolean isInterstitialDisabled() {
        return get(KEY_INTERSTITIAL_DISABLED, false);
    }

    public boolean isTutorialShown() {
        return get(KEY_TUTORIAL_SHOWN, false);
    }

    public void setTutorialShown(boolean shown) {
        put(KEY_TUTORIAL_SHOWN, shown);
    }

    public boolean isLanguageTutorialShown() {
        return get(KEY_LANGUAGE_TUTORIAL_SHOWN, false);
    }

    public void setLanguageTutorialShown(boolean shown) {
        put(KEY_LANGUAGE_TUTORIAL_SHOWN, shown);
    }

    /**
     * The home list's filter tab: 0 all, 1 unfinished, 2 finished.
     */
    public int getMainTab() {
        return preferences.getInt(KEY_MAIN_TAB, 0);
    }

    public void setMainTab(int tab) {
        preferences.edit().putInt(KEY_MAIN_TAB, tab).apply();
    }

    /**
     * The pack list's filter tab: 0 all, 1 unfinished, 2 finished.
     */
    public int getSecondaryTab() {
        return preferences.getInt(KEY_SECONDARY_TAB, 0);
    }

    public void setSecondaryTab(int tab) {
        preferences.edit().putInt(KEY_SECONDARY_TAB, tab).apply();
    }

    /**
     * The grid language: the stored one, else the system's when grids come in it, else English.
     */
    public String getLanguage() {
        // Read on each call, so when no language was stored the default follows the current system
        // locale: a French device gets "fr", a German one "en".
        String system = Locale.getDefault().getLanguage();
        // A stored language is returned as it is, even one absent from GRID_LANGUAGES.
        return preferences.getString(KEY_LANGUAGE, Arrays.asList(GRID_LANGUAGES).contains(system) ? system : "en");
    }

    public void setLanguage(String language) {
        preferences.edit().putString(KEY_LANGUAGE, language).apply();
    }

    public String getLastVisitDate() {
        // Empty when no visit has been recorded yet.
        return preferences.getString(KEY_LAST_VISIT_DATE, "");
    }

    public void setLastVisitDate(String date) {
        preferences.edit().putString(KEY_LAST_VISIT_DATE, date).apply();
    }

    private int densityDpi() {
        // Dots per inch, for instance 160 for DENSITY_MEDIUM or 320 for DENSITY_XHIGH.
        return context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * The five buckets below split the density range without gaps or overlap, so exactly one is
     * true: 400 dpi is above XHIGH (320) and at most XXHIGH (480), so only isXxhdpi holds.
     */
    public boolean isMdpi() {
        return densityDpi() <= DisplayMetrics.DENSITY_MEDIUM;
    }

    public boolean isHdpi() {
        return densityDpi() > DisplayMetrics.DENSITY_MEDIUM && densityDpi() <= DisplayMetrics.DENSITY_HIGH;
    }

    public boolean isXhdpi() {
        return densityDpi() > DisplayMetrics.DENSITY_HIGH && densityDpi() <= DisplayMetrics.DENSITY_XHIGH;
    }

    public boolean isXxhdpi() {
        return densityDpi() > DisplayMetrics.DENSITY_XHIGH && densityDpi() <= DisplayMetrics.DENSITY_XXHIGH;
    }

    public boolean isXxxhdpi() {
        return densityDpi() > DisplayMetrics.DENSITY_XXHIGH;
    }

    /**
     * The typeface of the grid's letters and texts, bold when that setting is on.
     */
    public Typeface getTypeface() {
        return isBoldLetters() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT;
    }

    /**
     * The user's answer to the consent form (UNKNOWN until it was answered).
     */
    public static ConsentInformation.ConsentStatus getConsentStatus() {
        // Null until ConsentManager has set it up; UNKNOWN is returned in that case.
        ConsentInformation information = ConsentManager.consentInformation;
        return information == null ? ConsentInformation.ConsentStatus.UNKNOWN : information.getConsentStatus();
    }

    /**
     * AdMob's extras for an ad request: non-personalised ads ("npa") unless the user consented to personalised ones.
     */
    public static Bundle getAdRequestOptions() {
        // A new Bundle on each call, so a caller may add to it without affecting others.
        Bundle extras = new Bundle();
        // UNKNOWN, like every status other than PERSONALIZED, asks for non-personalised ads.
        if (getConsentStatus() != ConsentInformation.ConsentStatus.PERSONALIZED) {
            extras.putString("npa", "1");
        }
        return extras;
    }
}
