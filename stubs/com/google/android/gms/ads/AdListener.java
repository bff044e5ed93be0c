// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdListener): a banner's load outcome.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
