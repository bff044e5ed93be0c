/*
 * Base activity that sets up a fullscreen window, starts analytics on a background task and the
 * Mobile Ads SDK in onCreate, then loads and shows banner, interstitial and rewarded ads, skipping
 * each one when AppPreferences reports the remove-ads purchase. Interstitials fill one of two
 * slots (splash or regular) through loadInterstitial, pass a remote-config bitmask filter, and are
 * shown only after static time deadlines. interstitialCallback pushes those deadlines forward on
 * each dismissal and then reloads using the last request's stored parameters. Rewarded ads reload
 * from their own callback after dismissal. Lifecycle events toggle inBackground, and helper
 * methods swap fragments in the main container.
 */
package com.solsavel.cw.crossword;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import unnamed.ActiveFragment;
import unnamed.AdUnitIdProvider;
import unnamed.AnalyticsEvent;
import unnamed.AppLinks;
import unnamed.AppPreferences;
import unnamed.PurchaseViewModel;

public class CrosswordParentActivity extends FragmentActivity implements LifecycleObserver {

    public PurchaseViewModel purchaseViewModel;
    public RemoteConfig remoteConfig = new RemoteConfig();
    /**
     * Set by the ON_STOP and ON_START observers below; showInterstitial will not show an ad while
     * it is true.
     */
    public boolean inBackground = false;
    /**
     * Only isSplash loads fill splashInterstitial, and showInterstitial only shows interstitial;
     * every interstitialCallback outcome nulls both slots.
     */
    public InterstitialAd splashInterstitial;
    public InterstitialAd interstitial;

    /**
     * Static, so all instances of this activity and its subclasses share them. Both start at
     * class-load time, so the first interstitial passes the time check at once;
     * resetInterstitialIntervals moves them into the future.
     */
    public static Date longIntervalDeadline = new Date();
    public static Date shortIntervalDeadline = new Date();
    /**
     * Parameters of the most recent loadInterstitial request that reached InterstitialAd.load;
     * interstitialCallback replays them after a dismissal, so the reload follows the latest
     * request, not necessarily the one whose ad was shown.
     */
    public String lastAdUnitId = null;
    public boolean lastRequestSplash = false;
    public int lastRequestMask = 0;
    /**
     * Reused by resetInterstitialIntervals for minute arithmetic; it is set to the current time
     * before each addition.
     */
    public Calendar calendar = Calendar.getInstance();

    /**
     * Overwritten on every showInterstitial call, including with null, and notified later by
     * interstitialCallback.
     */
    public InterstitialListener interstitialListener = null;

    public ActiveFragment activeFragment;

    public boolean splashDone = false;

    /**
     * Looked up lazily by showLoader and cached; null until then.
     */
    public View loaderView = null;
    public RewardedAd rewardedAd;
    /**
     * Cleared after the first reward, so it fires at most once per shown ad.
     */
    public RewardCallback rewardCallback;
    /**
     * Static and shared by all activities; until InitAnalyticsTask sets its FirebaseAnalytics,
     * events sent to it are dropped.
     */
    public static Analytics analyticsHelper = new Analytics();

    /**
     * Null-guarded wrapper: logEvent and setUserProperty return without effect while no
     * FirebaseAnalytics has been set.
     */
    public static class Analytics {

        public FirebaseAnalytics firebaseAnalytics;

        public void logEvent(String event, Bundle params){

            if(firebaseAnalytics == null) return;

            firebaseAnalytics.logEvent(event,params);
        }

        public void setUserProperty(String key, String value){

            if(firebaseAnalytics == null) return;

            firebaseAnalytics.setUserProperty(key, value);
        }
        public void setFirebaseAnalytics(FirebaseAnalytics f) {
            this.firebaseAnalytics = f;

        }
    }

    /**
     * Every outcome clears rewardedAd, so hasRewardedAd reports false once an ad starts showing.
     * Only dismissal starts a new load; after a failure to show, nothing is loaded until
     * loadRewardedAd is called again.
     */
    public FullScreenContentCallback rewardedAdCallback = new FullScreenContentCallback() {
        public void onAdDismissedFullScreenContent() {
            Log.d("IAB_IAP_TAG", "default REWARD onAdDismissedFullScreenContent callback.....");
            rewardedAd = null;
            loadRewardedAd();
        }

        public void onAdFailedToShowFullScreenContent(AdError adError) {
            Log.d("IAB_IAP_TAG", "default REWARD onAdFailedToShowFullScreenContent callback.....");
            rewardedAd = null;
        }

        public void onAdShowedFullScreenContent() {
            Log.d("IAB_IAP_TAG", "default REWARD onAdShowedFullScreenContent callback.....");
            rewardedAd = null;
        }
    };

    /**
     * Shared by every interstitial loaded through loadInterstitial. Each outcome clears both
     * slots, so a shown ad is never shown twice. A failure to show notifies the listener but
     * neither resets the deadlines nor reloads.
     */
    public FullScreenContentCallback interstitialCallback = new FullScreenContentCallback() {
        public void onAdDismissedFullScreenContent() {
            super.onAdDismissedFullScreenContent();
            Log.d("IAB_IAP_TAG", "default onAdDismissedFullScreenContent callback.....");
            CrosswordParentActivity.this.splashInterstitial = null;
            CrosswordParentActivity.this.interstitial = null;
            if (interstitialListener != null) {
                interstitialListener.onDismissed();
            }
            // Deadlines restart from the dismissal time, so the next ad waits the full interval
            // however fast the reload below finishes. The reload passes the slot check because
            // both slots were just cleared, and it passes no load callback.
            CrosswordParentActivity.this.resetInterstitialIntervals();
            CrosswordParentActivity.this.loadInterstitial(CrosswordParentActivity.this.lastAdUnitId, CrosswordParentActivity.this.lastRequestSplash, CrosswordParentActivity.this.lastRequestMask, null);
        }

        public void onAdFailedToShowFullScreenContent(AdError adError) {
            super.onAdFailedToShowFullScreenContent(adError);
            Log.d("IAB_IAP_TAG", "default onAdFailedToShowFullScreenContent callback.....");
            CrosswordParentActivity.this.splashInterstitial = null;
            CrosswordParentActivity.this.interstitial = null;
            // Listeners get onDismissed for a failure to show as well, so they cannot tell it
            // apart from a normal close.
            if (interstitialListener != null) {
                interstitialListener.onDismissed();
            }
        }

        public void onAdShowedFullScreenContent() {
            super.onAdShowedFullScreenContent();
            Log.d("IAB_IAP_TAG", "default onAdShowedFullScreenContent callback.....");
            CrosswordParentActivity.this.splashInterstitial = null;
            CrosswordParentActivity.this.interstitial = null;
        }
    };


    /**
     * Fires through the observer registered in onCreate; onAppForegrounded below undoes it on
     * ON_START.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onAppBackgrounded() {
        Log.d("ddd", "isAppInRunningBackground: true");
        inBackground = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onAppForegrounded() {
        Log.d("ddd", "isAppInRunningBackground: false");
        inBackground = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity as its own lifecycle observer so the ON_START and ON_STOP
        // handlers run.
        getLifecycle().addObserver(this);
        // Window features must be requested before a content view is set on this window.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // The registered listener does nothing; the bar mode is reapplied only in
        // onWindowFocusChanged.
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            public void onSystemUiVisibilityChange(int visibility) {
            }
        });
        // Runs initAnalytics on a worker thread, so events logged right after onCreate can arrive
        // before FirebaseAnalytics is set and be dropped.
        new InitAnalyticsTask(this).execute();
        // Initialization is asynchronous; the completion listener only logs each mediation
        // adapter's description and latency.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    Log.d("MyApp", String.format("Adapter name: %s, Description: %s, Latency: %d", adapterClass, status.getDescription(), status.getLatency()));
                }
            }
        });
    }

    /**
     * Runs on the InitAnalyticsTask worker thread, not the main thread.
     */
    public void initAnalytics(){
        analyticsHelper.setFirebaseAnalytics(FirebaseAnalytics.getInstance(getApplicationContext()));
        remoteConfig.init();
    }

    public static Analytics getAnalytics(){
        return analyticsHelper;
    }

    /**
     * Reads the preference on every focus gain, so a changed fullscreen setting takes effect the
     * next time the window regains focus; losing focus changes nothing.
     */
    public void onWindowFocusChanged(boolean focused) {
        super.onWindowFocusChanged(focused);
        if (focused) {
            if (isFullscreenEnabled()) {
                hideSystemUi();
            } else {
                showSystemUi();
            }
        }
    }

    public final void hideSystemUi() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        // Sticky immersive mode: the status and navigation bars are hidden, a swipe shows them
        // briefly, and the layout extends under them with stable insets.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
    }

    public final void showSystemUi() {
        // The navigation bar comes back because HIDE_NAVIGATION is dropped, while FLAG_FULLSCREEN
        // keeps the status bar hidden.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    public final boolean isFullscreenEnabled() {
        return AppPreferences.getInstance(this).isFullscreen();
    }

    public boolean isSplashDone() {
        return this.splashDone;
    }

    public void setSplashDone(boolean splashDone) {
        this.splashDone = splashDone;
    }

    public boolean hasRewardedAd() {
        return this.rewardedAd != null;
    }

    /**
     * Returns false only when remove-ads was bought, after hiding the container and logging the
     * skip; otherwise it returns true, even when no request was made. A new AdView is created and
     * loaded only if the container holds no view tagged admob_ad_view_tag, so repeat calls on the
     * same container do not reload. Container visibility then follows the load result through
     * adListener.
     */
    public boolean loadBanner(Context context, final LinearLayout container) {
        if (AppPreferences.getInstance(this).isRemoveAdsBought()) {
            Log.d("IAB_IAP_TAG", "loadFragmentBanner_ParentActivity not loading");
            container.setVisibility(View.GONE);
            Bundle params = new Bundle();
            params.putString("item", "banner");
            params.putString("reason","remove_ads_bought");
            analyticsHelper.logEvent(AnalyticsEvent.ADS_SKIPPED,params);
            return false;
        }
        Log.d("IAB_IAP_TAG", "loadFragmentBanner_ParentActivity loading...");
        final AdListener adListener = new AdListener() {
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.d("aaaaaa", "onAdFailedToLoad");
                container.setVisibility(View.GONE);
            }

            public void onAdLoaded() {
                super.onAdLoaded();
                Log.d("aaaaaa", "onAdLoaded");
                container.setVisibility(View.VISIBLE);
            }
        };
        Log.d("kkk", "1");
        AdView adView = null;
        if (container.findViewWithTag("admob_ad_view_tag") == null) {
            Log.d("kkk", "2");
            final AdView admobAdView = new AdView(context);
            admobAdView.setTag("admob_ad_view_tag");
            // Any earlier children of the container are discarded before the ad view goes in.
            container.removeAllViews();
            container.addView(admobAdView);
            // Size and ad unit id are set before loadAd, because the AdView needs both before its
            // first request.
            admobAdView.setAdSize(getBannerAdSize());
            if (AppLinks.getInstance().isTestMode()) {
                admobAdView.setAdUnitId(AdUnitIdProvider.resolve(""));
            } else {
                admobAdView.setAdUnitId(AdUnitIdProvider.resolve(""));
            }
            // Keeps the ad's inner views from taking focus.
            admobAdView.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
            admobAdView.setAdListener(adListener);
            adView = admobAdView;
        }
        Log.d("kkk", "3");
        if (adView != null) {
            adView.loadAd(new AdRequest.Builder().build());
        }
        return true;
    }

    /**
     * The width is passed in dp: pixels divided by density, truncated. For example, 1080 px at
     * density 2.75 gives 392.7, so 392 dp.
     */
    public AdSize getBannerAdSize() {
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, (int) (outMetrics.widthPixels / outMetrics.density));
    }

    /**
     * There is no check for an ad already held, so a successful load replaces rewardedAd; a failed
     * load only logs and leaves the field as it was.
     */
    public void loadRewardedAd() {
        if (AppPreferences.getInstance(this).isRemoveAdsBought()) {
            Bundle bundle = new Bundle();
            bundle.putString("item", "load_rewarded");
            bundle.putString("reason", "remove_ads_bought");
            analyticsHelper.logEvent(AnalyticsEvent.ADS_SKIPPED, bundle);
            return;
        }
        Log.d("GDPR", "loadRewardedVideoAd");
        Log.d("GDPR", "loadRewardedVideoAd: " + AppPreferences.getConsentStatus().toString());
        RewardedAd.load(this, AppLinks.getInstance().isTestMode() ? AdUnitIdProvider.resolve("") : AdUnitIdProvider.resolve(""), new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rawAd) {
                CrosswordParentActivity.this.rewardedAd = rawAd;
                // The shared callback is attached so that closing this ad triggers the next load.
                CrosswordParentActivity.this.rewardedAd.setFullScreenContentCallback(CrosswordParentActivity.this.rewardedAdCallback);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                Log.d("GDPR", "loadRewardedVideoAd:onAdFailedToLoad: " + loadAdError);
            }
        });
    }

    /**
     * Always a regular, non-splash request.
     */
    public void requestNewInterstitial(int requestMask, InterstitialLoadCallback callback) {
        Log.d("IAB_IAP_TAG", "requestNewInterstitial");
        loadInterstitial(AppLinks.getInstance().isTestMode() ? AdUnitIdProvider.resolve("") : AdUnitIdProvider.resolve(""), false, requestMask, callback);
    }

    /**
     * Four outcomes, checked in order: filtered, remove-ads, slot already filled, or a real load.
     * The callback gets null at once in the first two, is never called in the third, and is not
     * called at all when a load fails. Filter example: remote value 5 (binary 101) with mask 4
     * gives 5 & 4 = 4, which equals the mask, so loading goes on; with mask 2 it gives 0, so the
     * request is filtered. A remote value of 0 or below turns the filter off, and mask 0 always
     * passes.
     */
    public final void loadInterstitial(String adUnitId, boolean isSplash, int requestMask, InterstitialLoadCallback callback) {
        // The remote show-control value is a bitmask of request types that may load interstitials
        if (remoteConfig.getLong(RemoteConfig.RemoteConfigKey.remote_interstitial_show_control) > 0 && (remoteConfig.getLong(RemoteConfig.RemoteConfigKey.remote_interstitial_show_control) & requestMask) != requestMask) {
            Log.d("IAB_IAP_TAG", "aaaSplash filter return");
            if (callback != null) {
                callback.onLoaded(null);
            }
        } else if (AppPreferences.getInstance(this).isRemoveAdsBought()) {
            Log.d("IAB_IAP_TAG", "aaaSplash requestNewSplashInterstitial not loading");
            Bundle bundle = new Bundle();
            bundle.putString("item", "load_splash_interstitial");
            bundle.putString("reason", "remove_ads_bought");
            analyticsHelper.logEvent(AnalyticsEvent.ADS_SKIPPED, bundle);
            if (callback != null) {
                callback.onLoaded(null);
            }
        } else if ((isSplash || this.interstitial != null) && (!isSplash || this.splashInterstitial != null)) {
            Log.d("IAB_IAP_TAG", "requestNewInterstitial/requestNewSplashInterstitial NOT requesting");
        } else {
            Log.d("IAB_IAP_TAG", "requestNewSplashInterstitial requesting");
            // Stored before the load so that interstitialCallback can replay this request after a
            // dismissal.
            this.lastAdUnitId = adUnitId;
            this.lastRequestSplash = isSplash;
            this.lastRequestMask = requestMask;
            InterstitialAd.load(this, adUnitId, new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd loadedInterstitial) {
                    // The callback is attached before the ad is stored, so every stored
                    // interstitial reports its show and dismissal through interstitialCallback.
                    loadedInterstitial.setFullScreenContentCallback(CrosswordParentActivity.this.interstitialCallback);
                    if (isSplash) {
                        CrosswordParentActivity.this.splashInterstitial = loadedInterstitial;
                    } else {
                        CrosswordParentActivity.this.interstitial = loadedInterstitial;
                    }
                    if (callback != null) {
                        callback.onLoaded(loadedInterstitial);
                    }
                    Log.i("interstitial", "onAdLoaded");
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // No retry here; the slot stays empty until loadInterstitial is called again.
                    Log.i("interstitial", loadAdError.getMessage());
                    if (isSplash) {
                        CrosswordParentActivity.this.splashInterstitial = null;
                    } else {
                        CrosswordParentActivity.this.interstitial = null;
                    }
                }
            });
        }
    }

    /**
     * Moves both deadlines to now plus the remote minute counts, cast to int. For example, long 3
     * and short 1 at 12:00 give deadlines of 12:03 and 12:01; a value of 0 makes the ad eligible
     * immediately.
     */
    public final void resetInterstitialIntervals() {
        Log.d("lllll", "resetInterstitialIntervals");
        int  longInterval = (int) remoteConfig.getLong(RemoteConfig.RemoteConfigKey.remote_interstitial_long_interval);
        int shortInterval =  (int) remoteConfig.getLong(RemoteConfig.RemoteConfigKey.remote_interstitial_short_interval);
        Log.d("lllll", "resetInterstitialIntervals longInterval " + longInterval);
        Log.d("lllll", "resetInterstitialIntervals shortInterval " + shortInterval);
        this.calendar.setTime(new Date());
        this.calendar.add(Calendar.MINUTE, longInterval);
        longIntervalDeadline = this.calendar.getTime();
        this.calendar.setTime(new Date());
        this.calendar.add(Calendar.MINUTE, shortInterval);
        shortIntervalDeadline = this.calendar.getTime();
    }

    /**
     * Logs the screen now shown (an AppScreen flag) as a screen view.
     */
    public void setCurrentScreen(int screen, String screenClassOverride) {
        Bundle bundle = new Bundle();
        // The integer screen value is sent as its decimal string.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, String.valueOf(screen));
        // Falls back to the runtime class's simple name, so each subclass reports itself.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenClassOverride != null ? screenClassOverride : getClass().getSimpleName());
        analyticsHelper.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    public void setActiveFragment(ActiveFragment fragment) {
        this.activeFragment = fragment;
    }

    /**
     * onDismissed is called when a shown ad closes or fails to show; onNotShown is called when
     * showInterstitial declines to show.
     */
    public interface InterstitialListener {
        void onDismissed();

        void onNotShown();
    }

    /**
     * Receives null when loadInterstitial skips the request through the remote filter or the
     * remove-ads purchase.
     */
    public interface InterstitialLoadCallback {
        void onLoaded(InterstitialAd loadedInterstitial);
    }

    public interface RewardCallback {
        void onRewardEarned(RewardItem rewardItem);
    }

    /**
     * Replaces the main_container content; when addToBack is true, the swap can be undone with
     * back. Any exception, such as a commit after state is saved, is caught and printed, so the
     * swap is silently dropped.
     */
    public void replaceFragment(Fragment fragment, boolean addToBack) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(com.uk.best.cross.word.game.R.id.main_container, fragment); // main container
            if (addToBack) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void replaceFragmentWithAnimations(Fragment fragment, int enter, int exit, int popEnter, int popExit, boolean addToBack) {
        try {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Animations are set before replace so that they apply to that operation.
            transaction.setCustomAnimations(enter, exit, popEnter, popExit);
            transaction.replace(com.uk.best.cross.word.game.R.id.main_container,fragment);
            if (addToBack) {
                transaction.addToBackStack(null);
            }
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pops the top back-stack entry; exceptions are caught and printed.
     */
    public void replaceFragmentAndPop(Fragment fragment, int enter, int exit, int popEnter, int popExit) {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.setCustomAnimations(enter, exit, popEnter, popExit);
            fragmentManager.popBackStack();
            transaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores null. The transaction removes the given fragment with no animation, and when
     * addToBack is true the top back-stack entry is popped as well.
     */
    public void addFragment(Fragment fragment, boolean addToBack) {
        if (fragment != null) {
            try {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(0, 0, 0, 0);
                transaction.remove(fragment);
                if (addToBack) {
                    fragmentManager.popBackStack();
                }
                transaction.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Passing null also clears any listener left by an earlier showInterstitial call.
     */
    public boolean showDefaultInterstitial(boolean shortDelay) {
        return showInterstitial(shortDelay, null);
    }

    /**
     * Returns true only when the regular interstitial was shown. That needs no remove-ads
     * purchase, interstitials not disabled in preferences, the chosen deadline reached, the app in
     * the foreground and a loaded ad. Example: shortDelay true, shortIntervalDeadline 12:01 and
     * now 12:00:30 give compareTo 1, so onNotShown fires and false is returned.
     */
    public boolean showInterstitial(boolean shortDelay, InterstitialListener listener) {
        // Stored before any check, so interstitialCallback later reports dismissal to this
        // listener.
        this.interstitialListener = listener;
        if (!AppPreferences.getInstance(this).isRemoveAdsBought() && !AppPreferences.getInstance(this).isInterstitialDisabled()) {
            if ((shortDelay ? shortIntervalDeadline : longIntervalDeadline).compareTo(new Date()) <= 0 && !inBackground && this.interstitial != null) {
                Log.d("IAB_IAP_TAG", "showInterstitial showing.....");
                this.interstitial.show(this);
                return true;
            }
            Log.d("IAB_IAP_TAG", "showInterstitial onNotShowing.....");
            if (this.interstitialListener != null) {
                this.interstitialListener.onNotShown();
            }
            return false;
        }
        // Reached when remove-ads was bought or interstitials are disabled in preferences.
        Log.d("IAB_IAP_TAG", "showInterstitial exiting");
        Bundle bundle = new Bundle();
        bundle.putString("item", "show_interstitial");
        bundle.putString("reason", "remove_ads_bought");
        analyticsHelper.logEvent(AnalyticsEvent.ADS_SKIPPED, bundle);
        if (this.interstitialListener != null) {
            this.interstitialListener.onNotShown();
        }
        return false;
    }

    /**
     * Does nothing but log when no ad is loaded; the callback is then never invoked.
     */
    public void showRewardedAd(RewardCallback callback) {
        if (this.rewardedAd != null) {
            this.rewardCallback = callback;
            this.rewardedAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    Log.d("lllll", "RewardedAdCallback.onUserEarnedReward");
                    if (rewardCallback != null) {
                        rewardCallback.onRewardEarned(rewardItem);
                        rewardCallback = null;
                    }
                }
            });
            return;
        }
        Log.d("lllll", "RewardedAdCallback The rewarded ad wasn't loaded yet.");
    }

    /**
     * The layout must contain R.id.loader: findViewById returns null otherwise, and setVisibility
     * would throw. The lookup runs once and is cached.
     */
    public void showLoader() {
        if (this.loaderView == null) {
            this.loaderView = findViewById(com.uk.best.cross.word.game.R.id.loader);
        }
        this.loaderView.setVisibility(View.VISIBLE);
    }

    /**
     * No-op until showLoader has cached the view; INVISIBLE keeps its layout space.
     */
    public void hideLoader() {
        if (this.loaderView != null) {
            this.loaderView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Delegates to the application's static holder, which builds the instance if it is absent.
     */
    public CrosswordApplication.Services getServices(Context context) {
        return CrosswordApplication.getInstance(context);
    }

    /**
     * Fire-and-forget task that runs initAnalytics off the main thread; it has no completion step
     * and holds a strong reference to the activity.
     */
    public static class InitAnalyticsTask extends AsyncTask<Void, Context, Void> {
        public final Context appContext;
        public final CrosswordParentActivity activity;


        public InitAnalyticsTask(CrosswordParentActivity activity) {
            this.appContext = activity.getApplicationContext();
            this.activity = activity;
        }

        @Override
        public Void doInBackground(Void... params) {
            if (activity != null) {
                activity.initAnalytics();
            }
            return null;
        }
    }
}
