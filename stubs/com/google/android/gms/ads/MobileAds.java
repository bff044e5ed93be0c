// Stand-in for Google Mobile Ads (com.google.android.gms.ads.MobileAds): initialisation with no network and no
// mediation adapters; the only adapter reported is this stand-in itself, ready.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Collections;

public class MobileAds {
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        long start = SystemClock.uptimeMillis();
        new Handler(Looper.getMainLooper()).post(() -> {
            AdapterStatus status = new AdapterStatus("Ready (stand-in, no network)", (int) (SystemClock.uptimeMillis() - start));
            listener.onInitializationComplete(new InitializationStatus(Collections.singletonMap(MobileAds.class.getName(), status)));
        });
    }
}
