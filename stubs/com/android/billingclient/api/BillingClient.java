// Stand-in for Play Billing (com.android.billingclient.api.BillingClient). There is no Play Store here: the products
// the user owns are kept on the device, and nothing is owned unless a test marks it bought (markPurchased, visible to
// this package only). Every answer comes through the main Handler, as Play Billing's do.
package com.android.billingclient.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingClient {
    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int OK = 0;
    }

    private static final List<BillingClient> clients = new ArrayList<>();

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;
        private boolean pendingPurchasesEnabled;

        private Builder(Context context) {
            this.context = context;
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
            BillingClient client = new BillingClient(context, listener);
            synchronized (clients) {
                clients.add(client);
            }
            return client;
        }
    }

    private static SharedPreferences owned(Context context) {
        return context.getSharedPreferences("play_billing_purchases", Context.MODE_PRIVATE);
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

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener responseListener) {
        post(() -> {
            List<Purchase> purchases = new ArrayList<>();
            for (String sku : owned(context).getStringSet(skuType, Collections.emptySet())) {
                purchases.add(new Purchase(sku));
            }
            responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases);
        });
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        post(() -> {
            SharedPreferences.Editor editor = owned(context).edit();
            for (String skuType : new String[]{SkuType.INAPP, SkuType.SUBS}) {
                Set<String> skus = new HashSet<>(owned(context).getStringSet(skuType, Collections.emptySet()));
                skus.removeIf(sku -> new Purchase(sku).getPurchaseToken().equals(params.purchaseToken));
                editor.putStringSet(skuType, skus);
            }
            editor.apply();
            responseListener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.purchaseToken);
        });
    }

    /** For tests only: the user buys the product; the clients of that app hear of it as of a finished purchase. */
    static void markPurchased(Context context, String skuType, String sku) {
        Context appContext = context.getApplicationContext();
        Set<String> skus = new HashSet<>(owned(appContext).getStringSet(skuType, Collections.emptySet()));
        skus.add(sku);
        owned(appContext).edit().putStringSet(skuType, skus).apply();
        synchronized (clients) {
            for (BillingClient client : clients) {
                if (client.context == appContext) {
                    post(() -> client.listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK),
                            Collections.singletonList(new Purchase(sku))));
                }
            }
        }
    }
}
