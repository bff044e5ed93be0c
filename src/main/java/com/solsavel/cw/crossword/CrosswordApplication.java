/*
 * Creates and holds one process-wide Services bundle: a BillingDataSource built from
 * BillingRepository's product lists, and a BillingRepository that wraps it. attachBaseContext
 * installs SplitCompat, and onCreate replaces the static instance.
 */
package com.solsavel.cw.crossword;

import android.app.Application;
import android.content.Context;

import com.solsavel.cw.crossword.iap.BillingDataSource;

import com.google.android.play.core.splitcompat.SplitCompat;
import unnamed.BillingRepository;

public class CrosswordApplication extends Application {

    public static class Services
    {

        public final BillingDataSource billingDataSource;
        public final BillingRepository billingManager;


        public Services(Context context)
        {
            billingDataSource = BillingDataSource.getInstance(
                    context.getApplicationContext(),
                    BillingRepository.INAPP_SKUS,
                    BillingRepository.SUBSCRIPTION_SKUS,
                    BillingRepository.AUTO_CONSUME_SKUS
                    );

            billingManager = new BillingRepository(billingDataSource);
        }
    }

    public static Services                    instance;

    /**
     * Returns the instance that onCreate set, or builds one from the application context if it is
     * called before that.
     */
    public static Services getInstance(Context ctx)
    {
        if (instance == null)
        {
            instance = new Services(ctx.getApplicationContext());
        }

        return instance;
    }


    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed right after the base context is attached and before onCreate, so code
        // delivered in splits is reachable from startup.
        SplitCompat.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = new Services(getApplicationContext());
    }
}
