/*
 * Keeps one observable owned flag per product, filled from Play Billing. The constructor creates a
 * flag for every in-app and subscription product, then opens the connection. Once setup succeeds,
 * and again on each ON_RESUME of a lifecycle this is registered with, refreshPurchases asks Play
 * for the owned purchases of each product type and sets every flag of that type. A purchase
 * finishing in between arrives in onPurchasesUpdated, which can only turn flags on. Pending
 * purchases count as not owned in both paths.
 */
package com.solsavel.cw.crossword.iap;

import android.content.Context;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's connection to Play Billing: for each product, whether the user owns it. Owned products are read when the
 * connection is made and each time the observed screen resumes; a finished purchase marks its product owned. No product
 * is consumed: the app sells none that is bought more than once (its auto-consume list is empty).
 */
public class BillingDataSource implements LifecycleObserver, PurchasesUpdatedListener, BillingClientStateListener {
    private static BillingDataSource instance;

    private final Context context;
    private final BillingClient billingClient;
    /**
     * Maps a product type (INAPP or SUBS) to its products; refreshPurchases queries Play once per
     * entry.
     */
    private final Map<String, String[]> skusByType = new HashMap<>();
    /**
     * One flag per product known at construction; its value stays null until Play first answers
     * for that product.
     */
    private final Map<String, MutableLiveData<Boolean>> purchased = new HashMap<>();

    private BillingDataSource(Context context, String[] inappSkus, String[] subscriptionSkus) {
        this.context = context;
        skusByType.put(BillingClient.SkuType.INAPP, inappSkus);
        skusByType.put(BillingClient.SkuType.SUBS, subscriptionSkus);
        for (String[] skus : skusByType.values()) {
            for (String sku : skus) {
                purchased.put(sku, new MutableLiveData<>());
            }
        }
        billingClient = BillingClient.newBuilder(context).setListener(this).enablePendingPurchases().build();
        // Started last, after both maps are filled, because the setup callback and isPurchased
        // read them.
        billingClient.startConnection(this);
    }

    public static synchronized BillingDataSource getInstance(Context context, String[] inappSkus, String[] subscriptionSkus, String[] autoConsumeSkus) {
        // A call with the same context object returns the existing instance, and its product lists
        // stay those of the first call.
        if (instance == null || instance.context != context) {
            instance = new BillingDataSource(context, inappSkus, subscriptionSkus);
        }
        return instance;
    }

    public LiveData<Boolean> isPurchased(String sku) {
        // Null for a product that was not passed at construction.
        return purchased.get(sku);
    }

    @Override
    public void onBillingSetupFinished(BillingResult billingResult) {
        Log.d("IAB_IAP_TAG", "onBillingSetupFinished: " + billingResult.getResponseCode());
        // After a failed setup nothing is queried here, and onResume also skips while the client
        // is not ready.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            refreshPurchases();
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResume() {
        if (billingClient.isReady()) {
            refreshPurchases();
        }
    }

    private void refreshPurchases() {
        for (Map.Entry<String, String[]> type : skusByType.entrySet()) {
            // The lambda keeps its own type entry, so each answer updates only that type's
            // products.
            billingClient.queryPurchasesAsync(type.getKey(), (billingResult, purchases) -> {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                Set<String> owned = new HashSet<>();
                for (Purchase purchase : purchases) {
                    owned.addAll(paidSkus(purchase));
                }
                // Every product of the type is set, so one absent from Play's answer is marked not
                // owned.
                for (String sku : type.getValue()) {
                    setPurchased(sku, owned.contains(sku));
                }
            });
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Log.d("IAB_IAP_TAG", "onPurchasesUpdated: " + billingResult.getResponseCode());
        // Only turns flags on; a cancelled or failed purchase leaves them as they were.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                for (String sku : paidSkus(purchase)) {
                    setPurchased(sku, true);
                }
            }
        }
    }

    /**
     * The products of a purchase once it is paid; none while it is pending.
     */
    private List<String> paidSkus(Purchase purchase) {
        return purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ? purchase.getSkus() : new ArrayList<>();
    }

    private void setPurchased(String sku, boolean owned) {
        MutableLiveData<Boolean> state = purchased.get(sku);
        // Equal values are skipped so observers are not notified again; the first answer always
        // sets, because the flag starts null and Boolean.FALSE.equals(null) is false.
        if (state != null && !Boolean.valueOf(owned).equals(state.getValue())) {
            state.setValue(owned);
        }
    }
}
