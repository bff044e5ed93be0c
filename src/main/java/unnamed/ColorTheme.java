package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * The colours of the game screen, in a few themes (light, dark, blue) the player steps through
 * with nextTheme. The chosen theme is kept across launches.
 */
public class ColorTheme {

    private static final String PREFS_NAME = "color_theme";
    private static final String KEY_THEME_INDEX = "theme_index";

    // Columns: cell, blank cell, highlighted word, selected cell, text, text on blank cells,
    // revealed (temporary) text, wrong text, grid background, hint background, menu background,
    // key, secondary key, action bar, keyboard background, timer (on the grid background). Keys
    // always carry black text.
    private static final String[][] THEMES = {
            {"#FFFFFF", "#212121", "#BBDEFB", "#FFEB3B", "#000000", "#424242", "#1E88E5", "#E53935",
                    "#616161", "#E3F2FD", "#F5F5F5", "#FAFAFA", "#BDBDBD", "#EEEEEE", "#D6D6D6",
                    "#FFFFFF"},
            {"#37474F", "#000000", "#1565C0", "#00897B", "#FFFFFF", "#263238", "#80D8FF", "#FF8A80",
                    "#121212", "#263238", "#CFD8DC", "#B0BEC5", "#78909C", "#37474F", "#1C1C1C",
                    "#CFD8DC"},
            {"#E3F2FD", "#0D47A1", "#90CAF9", "#FFCA28", "#0D1B2A", "#1565C0", "#6A1B9A", "#C62828",
                    "#1A237E", "#BBDEFB", "#E3F2FD", "#FFFFFF", "#90CAF9", "#64B5F6", "#1976D2",
                    "#FFFFFF"},
    };

    private static ColorTheme instance;

    private final SharedPreferences preferences;
    private int themeIndex;

    private ColorTheme(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        themeIndex = preferences.getInt(KEY_THEME_INDEX, 0) % THEMES.length;
    }

    public static synchronized ColorTheme getInstance(Context context) {
        if (instance == null) {
            instance = new ColorTheme(context);
        }
        return instance;
    }

    /**
     * Moves to the next theme, back to the first after the last, and saves the choice.
     */
    public void nextTheme() {
        themeIndex = (themeIndex + 1) % THEMES.length;
        preferences.edit().putInt(KEY_THEME_INDEX, themeIndex).apply();
    }

    public int getThemeIndex() {
        return themeIndex;
    }

    private int color(int column) {
        return Color.parseColor(THEMES[themeIndex][column]);
    }

    public int getCellColor() {
        return color(0);
    }

    /**
     * The colour a cell starts with, before the grid colours it.
     */
    public int getCellBackgroundColor() {
        return color(0);
    }

    public int getBlankCellColor() {
        return color(1);
    }

    public int getHighlightColor() {
        return color(2);
    }

    public int getSelectedCellColor() {
        return color(3);
    }

    public int getTextColor() {
        return color(4);
    }

    public int getAccentTextColor() {
        return color(5);
    }

    public int getTempTextColor() {
        return color(6);
    }

    public int getWrongTextColor() {
        return color(7);
    }

    public int getGridBackgroundColor() {
        return color(8);
    }

    public int getHintBackgroundColor() {
        return color(9);
    }

    public int getMenuBackgroundColor() {
        return color(10);
    }

    public int getKeyColor() {
        return color(11);
    }

    public int getSecondaryKeyColor() {
        return color(12);
    }

    public int getActionBarColor() {
        return color(13);
    }

    public int getKeyboardBackgroundColor() {
        return color(14);
    }

    public int getTimerTextColor() {
        return color(15);
    }
}
