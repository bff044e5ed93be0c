package com.android.billingclient.api;

import android.content.Context;

/** Lets a test buy a product on the Play Billing stand-in (whose markPurchased only its own package sees). */
public final class TestPurchases {
    public static void buy(Context context, String skuType, String sku) {
        BillingClient.markPurchased(context, skuType, sku);
    }
}
