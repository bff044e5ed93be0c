// Stand-in for Google's consent SDK (User Messaging Platform), under the name the code uses. Its form is a plain
// dialog asking for consent to personalised ads; it shows only while the user has not answered, and the answer is
// kept by ConsentInformation.
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

public final class ConsentManager {
    static ConsentInformation consentInformation;

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(ConsentError formError);
    }

    private ConsentManager() {
    }

    public static synchronized ConsentInformation getConsentInformation(Context context) {
        Context appContext = context.getApplicationContext();
        if (consentInformation == null || consentInformation.context != appContext) {
            consentInformation = new ConsentInformation(appContext);
        }
        return consentInformation;
    }

    public static void showConsentForm(Activity activity, OnConsentFormDismissedListener listener) {
        ConsentInformation information = getConsentInformation(activity);
        if (information.canRequestAds()) {
            listener.onConsentFormDismissed(null);
        } else if (activity.isFinishing()) {
            listener.onConsentFormDismissed(new ConsentError(1, "The activity is finishing: no consent form shown."));
        } else {
            new AlertDialog.Builder(activity)
                    .setTitle("Your data and ads")
                    .setMessage("This app and its ad partners would like to use data from this device to show you personalised ads.")
                    .setCancelable(false)
                    .setPositiveButton("Consent", (dialog, which) -> information.setConsentStatus(ConsentInformation.ConsentStatus.PERSONALIZED))
                    .setNegativeButton("Do not consent", (dialog, which) -> information.setConsentStatus(ConsentInformation.ConsentStatus.NON_PERSONALIZED))
                    .setOnDismissListener(dialog -> listener.onConsentFormDismissed(null))
                    .show();
        }
    }
}
