/*
 * Names the app's products and passes BillingDataSource's ownership flags through for them.
 */
package unnamed;

import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.LiveData;

import com.solsavel.cw.crossword.IAPActivity;
import com.solsavel.cw.crossword.iap.BillingDataSource;

/**
 * The app's products on Play Billing (the Play Pass subscription that removes ads, and its debug product).
 */
public class BillingRepository {
    public static final String SKU_PLAY_PASS = "play_pass";
    public static final String SKU_DEBUG_PLAY_PASS = IAPActivity.TEST_PURCHASED_PRODUCT;

    /**
     * The debug product is queried as an in-app product and Play Pass as a subscription; these
     * lists are what BillingDataSource.getInstance takes.
     */
    public static final String[] INAPP_SKUS = {SKU_DEBUG_PLAY_PASS};
    public static final String[] SUBSCRIPTION_SKUS = {SKU_PLAY_PASS};
    public static final String[] AUTO_CONSUME_SKUS = {};

    private final BillingDataSource billingDataSource;

    public BillingRepository(BillingDataSource billingDataSource) {
        this.billingDataSource = billingDataSource;
    }

    /**
     * Registering this with a lifecycle makes each ON_RESUME refresh the ownership flags.
     */
    public LifecycleObserver getLifecycleObserver() {
        return billingDataSource;
    }

    public LiveData<Boolean> isPurchased(String sku) {
        return billingDataSource.isPurchased(sku);
    }
}
