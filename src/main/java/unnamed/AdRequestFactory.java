package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;

/**
 * Builds an ad request carrying the given AdMob extras (AppPreferences.getAdRequestOptions).
 */
public class AdRequestFactory {
    public static AdRequest create(Context context, Bundle options) {
        return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, options).build();
    }
}
