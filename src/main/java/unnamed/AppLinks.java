package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Store links and build flags of this build (the Google Play release: not Amazon, no test ads, not debug).
 */
public class AppLinks {

    private static final AppLinks INSTANCE = new AppLinks();

    private final boolean amazonStore = false;
    private final boolean testMode = false;
    private final boolean debug = false;

    public static AppLinks getInstance() {
        return INSTANCE;
    }

    public boolean isAmazonStore() {
        return amazonStore;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public boolean isDebug() {
        return debug;
    }

    /**
     * Opens the store page of a package in the store app, else in the browser.
     */
    public void openStorePage(Context context, String packageName) {
        String storeUrl = (amazonStore ? "amzn://apps/android?p=" : "market://details?id=") + packageName;
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(storeUrl)));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getWebLink(packageName))));
        }
    }

    /**
     * "share_app": the web link of this app's store page.
     */
    public String getLink(Context context, String name) {
        return "share_app".equals(name) ? getWebLink(context.getPackageName()) : null;
    }

    private String getWebLink(String packageName) {
        return (amazonStore ? "https://www.amazon.com/gp/mas/dl/android?p=" : "https://play.google.com/store/apps/details?id=") + packageName;
    }
}
