/*
 * Abstract purchase-capable base over CrosswordParentActivity, holding Google Play's reserved test
 * product IDs for purchased, canceled and unavailable responses.
 */
package com.solsavel.cw.crossword;

public abstract class IAPActivity extends CrosswordParentActivity {

    public static String TEST_PURCHASED_PRODUCT     = "android.test.purchased";
    public static String TEST_CANCELED_PRODUCT      = "android.test.canceled";
    public static String TEST_UNAVAILABLE_PRODUCT   = "android.test.item_unavailable";

}
