// Stand-in for Google's consent SDK (User Messaging Platform ConsentInformation), under the name the code uses. There
// is no consent server: the user's answer to the stand-in form (ConsentManager) is kept on the device.
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class ConsentInformation {
    public enum ConsentStatus { UNKNOWN, PERSONALIZED, NON_PERSONALIZED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(ConsentError error);
    }

    final Context context;
    private final SharedPreferences preferences;

    ConsentInformation(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("consent_information", Context.MODE_PRIVATE);
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener onSuccess, OnConsentInfoUpdateFailureListener onFailure) {
        new Handler(Looper.getMainLooper()).post(onSuccess::onConsentInfoUpdateSuccess);
    }

    /**
     * Ads may be requested once the user has answered the consent form.
     */
    public boolean canRequestAds() {
        return getConsentStatus() != ConsentStatus.UNKNOWN;
    }

    public ConsentStatus getConsentStatus() {
        return ConsentStatus.valueOf(preferences.getString("consent_status", ConsentStatus.UNKNOWN.name()));
    }

    void setConsentStatus(ConsentStatus status) {
        preferences.edit().putString("consent_status", status.name()).apply();
    }
}
