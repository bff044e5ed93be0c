package unnamed;

/**
 * The grid languages the app offers, as AppPreferences.GRID_LANGUAGES lists them.
 */
public class LanguageSettings {

    public static String[] getLanguages() {
        return AppPreferences.GRID_LANGUAGES;
    }

    public static String[] getAvailableLanguages() {
        return AppPreferences.GRID_LANGUAGES;
    }

    public static int getLanguageCount() {
        return AppPreferences.GRID_LANGUAGES.length;
    }
}
