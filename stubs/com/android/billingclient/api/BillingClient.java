// Stand-in for Play Billing (com.android.billingclient.api.BillingClient). There is no Play Store here: it connects,
// and every query answers that nothing is bought. Every answer comes through the main Handler, as Play Billing's do.
package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;

public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
    }

    private boolean ready;

    private BillingClient() {
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            this.pendingPurchasesEnabled = true;
            return this;
        }

        public BillingClient build() {
            if (listener == null || !pendingPurchasesEnabled) {
                throw new IllegalArgumentException("A purchases listener and pending purchases are required.");
            }
            // The purchases listener stays in the Builder and reaches no client, so
            // onPurchasesUpdated is never called here, whereas Play Billing calls it when
            // purchases change.
            return new BillingClient();
        }
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public void startConnection(BillingClientStateListener stateListener) {
        post(() -> {
            ready = true;
            stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * skuType is ignored, so in-app and subscription queries get the same empty list.
     */
    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK),
                Collections.emptyList()));
    }
}
