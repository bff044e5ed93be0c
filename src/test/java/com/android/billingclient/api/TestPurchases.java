package com.android.billingclient.api;

import java.util.Collections;

/**
 * Lets a test buy a product: hands a paid purchase to the app's listener, as Play does after a purchase.
 */
public final class TestPurchases {
    public static void buy(PurchasesUpdatedListener listener, String sku) {
        listener.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK),
                Collections.singletonList(new Purchase(sku)));
    }
}
