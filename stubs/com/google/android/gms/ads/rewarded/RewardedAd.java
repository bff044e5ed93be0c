// Stand-in for Google Mobile Ads (com.google.android.gms.ads.rewarded.RewardedAd): with no network, a load always
// gives an ad (through the main Handler); show() reports it shown, then the reward earned, then dismissed.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (adUnitId == null) {
                loadCallback.onAdFailedToLoad(new LoadAdError(1, "No ad unit ID."));
            } else {
                loadCallback.onAdLoaded(new RewardedAd());
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener rewardListener) {
        FullScreenContentCallback cb = callback != null ? callback : new FullScreenContentCallback() {
        };
        if (shown) {
            cb.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown."));
            return;
        }
        shown = true;
        cb.onAdShowedFullScreenContent();
        new Handler(Looper.getMainLooper()).post(() -> {
            // The reward is granted on every show, whereas Google Mobile Ads grants it only when
            // the user has watched enough of the ad to earn it.
            rewardListener.onUserEarnedReward(new RewardItem());
            cb.onAdDismissedFullScreenContent();
        });
    }
}
