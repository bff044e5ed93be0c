// Stand-in for Google Mobile Ads (com.google.android.gms.ads.AdView): a banner with no network. Loading always
// succeeds: the banner shows a plain "Ad" panel and onAdLoaded comes through the main Handler.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // A missing size or unit ID is reported here as a failed load through the listener,
            // whereas Google Mobile Ads throws IllegalStateException from loadAd itself.
            if (adSize == null || adUnitId == null) {
                if (adListener != null) {
                    adListener.onAdFailedToLoad(new LoadAdError(1, "The ad size and ad unit ID must be set before loadAd is called."));
                }
                return;
            }
            removeAllViews();
            TextView creative = new TextView(getContext());
            creative.setText("Ad");
            creative.setTextColor(Color.BLACK);
            creative.setGravity(Gravity.CENTER);
            creative.setBackgroundColor(Color.rgb(255, 224, 130));
            addView(creative, new LayoutParams(adSize.getWidthInPixels(getContext()), adSize.getHeightInPixels(getContext())));
            if (adListener != null) {
                adListener.onAdLoaded();
            }
        });
    }
}
