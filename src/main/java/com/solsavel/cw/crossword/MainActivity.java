/*
 * Runs the main crossword screen and holds its splash screen until startup work finishes. onCreate
 * adds one to pendingLoads before each tracked task: consent, cross promotion, interstitial,
 * returned-to-game check, view model and recent puzzles. Each task's callback, or the method's own
 * end, takes one away. The splash polls isLoading, which stays true while that count is above zero
 * or ads initialization has started but not completed, and stops after a ten-second deadline. The
 * activity also keeps the tab choice in AppPreferences and loads banners unless ad removal was
 * bought. While started, it passes download-progress broadcasts to the initial fragment and routes
 * back, key and drawer-menu events.
 */
package com.solsavel.cw.crossword;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.core.splashscreen.SplashScreen;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.uk.best.cross.word.game.R;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import com.renbetix.net.ad.AdManager;
import com.renbetix.net.ad.AdModels.CrossPromoApp;

import unnamed.AdRequestFactory;
import unnamed.AdUnitIdProvider;
import unnamed.AdViewModelFactory;
import unnamed.AnalyticsEvent;
import unnamed.AppHelper;
import unnamed.AppLinks;
import unnamed.AppPreferences;
import unnamed.AppScreen;
import unnamed.ActiveFragment;
import unnamed.ConsentDebugSettings;
import unnamed.ConsentError;
import unnamed.ConsentInformation;
import unnamed.ConsentManager;
import unnamed.ConsentRequestParameters;
import unnamed.CrosswordDbHelper;
import unnamed.GridResetHelper;
import unnamed.NavigationDrawer;
import unnamed.PurchaseViewModel;

public class MainActivity extends IAPActivity implements NavigationDrawer.SideMenuListener {
    public final String logTag = "MainActivity_LOG";

    public OnlineNetworkStateChangeReceiver networkReceiver = new OnlineNetworkStateChangeReceiver();

    /// CONSENT
    public ConsentInformation consentInformation;

    /// ADS
    public final int maxLoadAttempts = 10;
    /**
     * Guards initAds so MobileAds initialization is scheduled once. initAds can be reached both
     * from requestConsent and from the consent form's dismissal; isLoading also reads this flag.
     */
    public final AtomicBoolean adsInitStarted = new AtomicBoolean(false);
    /**
     * Set by the MobileAds callback; while initialization has started and this is false, isLoading
     * keeps the splash up.
     */
    public boolean adsInitialized = false;
    /**
     * Count of startup tasks still running. A task whose decrement never arrives keeps the splash
     * visible until loadTimeout passes.
     */
    public int pendingLoads = 0;
    /**
     * Set in onCreate to ten seconds after creation; once passed, isLoading returns false whatever
     * the counters say.
     */
    public Date loadTimeout = null;

    /**
     * Created and registered in onStart, unregistered in onStop.
     */
    public DownloadProgressReceiver downloadReceiver = null;
    /**
     * Created when a reset is confirmed and dismissed by onGridsReset, so it is only non-null
     * after the first reset.
     */
    public ProgressDialog progressDialog = null;

    /**
     * Shift selected tab to active state and the previous to inactive
     *
     * @param target   screen target
     * @param fragment active fragment to extract components from
     */
    public static void highlightTab(Context context, int target, View fragment) {
        // Every tab is reset to inactive first, so exactly the stored tab ends up highlighted
        // whatever was highlighted before.
        fragment.findViewById(R.id.puzzle_tab_0).setBackgroundResource(R.drawable.tab_inactive_name_bg);
        fragment.findViewById(R.id.puzzle_tab_1).setBackgroundResource(R.drawable.tab_inactive_name_bg);
        fragment.findViewById(R.id.puzzle_tab_2).setBackgroundResource(R.drawable.tab_inactive_name_bg);

        // Target 2 reads the secondary tab preference and any other target reads the main one;
        // e.g. target 2 with secondary tab 1 highlights puzzle_tab_1.
        int initialTab = AppPreferences.getInstance(context).getMainTab();
        int lastOpenType = initialTab;

        if (2 == target) {
            lastOpenType = AppPreferences.getInstance(context).getSecondaryTab();
        }

        // The tab view is found by building its resource name from the stored index, so the index
        // must be 0 to 2 to match one of the three tab views.
        int tabResourceId = context.getResources().getIdentifier("puzzle_tab_" + lastOpenType, "id", context.getPackageName());
        fragment.findViewById(tabResourceId).setBackgroundResource(R.drawable.tab_active_name_bg);
    }

    /**
     * On tab click listener
     *
     * @param v target view
     */
    public static void onTabClicked(Context context, int target, View fragmentHomeView, View v) {
        //get id of selected tab
        int clickedTabId = v.getId(), tabIndex = 1;

        //decide tab number which must be opened by id of this tab
        switch (clickedTabId) {
            // An id that is none of the three tabs leaves tabIndex at its default of 1.
            case R.id.puzzle_tab_0:
                tabIndex = 0;
                break;
            case R.id.puzzle_tab_1:
                tabIndex = 1;
                break;
            case R.id.puzzle_tab_2:
                tabIndex = 2;
                break;
        }

        // The choice is saved before highlightTab runs, because highlightTab rereads the stored
        // value rather than taking the index.
        if (2 == target) {
            AppPreferences.getInstance(context).setSecondaryTab(tabIndex);
        } else {
            AppPreferences.getInstance(context).setMainTab(tabIndex);
        }

        highlightTab(context, target, fragmentHomeView);
    }

    /**
     * View model initialization
     */
    public final void initViewModel() {
        // The factory receives the billing manager so the purchase view model can report
        // subscription state.
        AdViewModelFactory factory = new AdViewModelFactory(getServices(this).billingManager);
        purchaseViewModel = new ViewModelProvider(this, factory).get(PurchaseViewModel.class);
        // Registers the view model's observer so it follows this activity's lifecycle.
        getLifecycle().addObserver(purchaseViewModel.getLifecycleObserver());
        //subscribing for subscription updates
        purchaseViewModel.isPlayPass().observe(this, this::onPlayPassChanged);
        //subscribing for debugging subscription updates
        purchaseViewModel.isDebugPlayPass().observe(this, this::onDebugPlayPassChanged);

        // Decremented synchronously, balancing the increment in onCreate; the splash does not wait
        // for the first subscription value.
        pendingLoads--;
    }

    /**
     * IN_APP_SUBSCRIPTION observer
     *
     * @param isPlayPass subscription state
     */
    private void onPlayPassChanged(Boolean isPlayPass) {
        AppHelper.debugLog(logTag, "isPlayPass Observer: %s", isPlayPass);
        // Stores the flag that loadBanner checks; the fragment is then notified so it can react to
        // the new ad state.
        AppPreferences.getInstance(this).setRemoveAdsBought(isPlayPass);
        notifyFragmentResumed();
        // The analytics event is logged only when the subscription is active.
        if (isPlayPass) {
            Bundle gameBundle = new Bundle();
            gameBundle.putString("language", AppHelper.getSystemLanguage());
            gameBundle.putString("item", "remove_ads");
            CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvent.REMOVE_ADS, gameBundle);
        }
    }

    /**
     * IN_APP_DEBUG_SUBSCRIPTION observer
     *
     * @param isDebugPlayPass debug subscription state
     */
    private void onDebugPlayPassChanged(Boolean isDebugPlayPass) {
        AppHelper.debugLog(logTag, "isDebugPlayPass Observer: %s", isDebugPlayPass);
        // Writes the same preference as the real subscription observer, so whichever observer
        // fires last decides the stored flag.
        AppPreferences.getInstance(this).setRemoveAdsBought(isDebugPlayPass);
        notifyFragmentResumed();
    }

    public void requestConsent() {
        //GDPR consent collection
        consentInformation = ConsentManager.getConsentInformation(this);
        ConsentDebugSettings debugSettings = new ConsentDebugSettings.Builder(this).build();
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setConsentDebugSettings(debugSettings)
                .build();
        // On success the form is shown and ads start after dismissal; on failure only the pending
        // count drops. Both paths take one away from pendingLoads.
        consentInformation.requestConsentInfoUpdate(this, params, this::onConsentInfoUpdated, this::onConsentInfoUpdateFailed);

        //Check can we show ads right now due to already approved consent or not
        if (consentInformation.canRequestAds()) {
            initAds();
        }
    }

    private void onConsentInfoUpdated() {
        // Balances the increment made before requestConsent in onCreate.
        pendingLoads--;
        ConsentManager.showConsentForm(this, this::onConsentFormDismissed);
    }

    private void onConsentFormDismissed(ConsentError formError) {
        if (formError != null) {
            AppHelper.debugLog(logTag, "%s: %s", formError.getErrorCode(), formError.getMessage());
        }
        // Ads initialization proceeds even when the form reports an error.
        initAds();
    }

    private void onConsentInfoUpdateFailed(ConsentError error) {
        // This path never calls initAds, so ads start only if canRequestAds was already true.
        pendingLoads--;
        AppHelper.debugLog(logTag, "%s: %s", error.getErrorCode(), error.getMessage());
    }

    public void fetchPuzzleList() {
        // Not counted in pendingLoads, so the splash does not wait for this download.
        OnlineDailyGridDownloader onlineTask = new OnlineDailyGridDownloader(this);
        onlineTask.downloadGrids(new OnlineDailyGridDownloader.DownloadCallback() {

            @Override
            public void onGridsSaved(List<GridDownloadTask.DownloadedGrid> downloadedGrids, boolean success) {
                // Posts the refresh to the UI thread because refreshFragment touches fragment
                // views.
                runOnUiThread(this::refresh);
            }

            // Download errors are ignored and the shown list stays as it was.
            @Override
            public void onDownloadError(List<GridDownloadTask.DownloadedGrid> downloadedGrids) {
            }

            private void refresh() {
                refreshFragment();
            }
        }, new String[]{AppPreferences.getInstance(this).getLanguage()}, 7);
    }

    /**
     * Initialize Admob service
     */
    public final void initAds() {
        // getAndSet checks and marks in one atomic step, so only the first caller continues.
        if (adsInitStarted.getAndSet(true)) {
            //already ran
            return;
        }
        // Posted to this thread's handler so initialization runs after the current callback
        // returns.
        new Handler().post(this::initMobileAds);
    }

    /**
     * Admob adapters initialization callback
     *
     * @param status result of the initialization process
     */
    private void onAdsInitialized(InitializationStatus status) {
        adsInitialized = true;
    }

    private void initMobileAds() {
        AppHelper.debugLog("IAB_IAP_TAG", "admob init start");
        // Initialization is asynchronous; the following log only means the call returned, and
        // completion arrives in onAdsInitialized.
        MobileAds.initialize(this, this::onAdsInitialized);
        AppHelper.debugLog("IAB_IAP_TAG", "admob init done");
    }

    /**
     * Polled by the splash screen, which stays visible while this returns true.
     */
    private boolean shouldKeepSplash() {
        return isLoading();
    }

    /**
     * Returns false and hides the container when ad removal was bought. Otherwise it returns true,
     * meaning a load was requested, not that an ad was shown.
     */
    public boolean loadBanner(Context context, LinearLayout adContainer, AdView adView, AdListener adListener) {
        boolean success;
        //prepare and display banner
        if (AppPreferences.getInstance(this).isRemoveAdsBought()) {
            success = false;
            Log.d("IAB_IAP_TAG", "loadBanner_MainActivity not loading");
            adContainer.setVisibility(View.GONE);
            Bundle gameBundle = new Bundle();
            gameBundle.putString("item", "banner");
            gameBundle.putString("reason", "remove_ads_bought");
            CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvent.AD_NOT_SHOWN, gameBundle);
        } else {
            success = true;

            // With no view given, a new AdView replaces the container's content. The new view is
            // not handed back, so a caller passing null again gets another fresh view.
            if (null == adView) {
                adView = new AdView(context.getApplicationContext());
                adContainer.removeAllViews();
                adContainer.addView(adView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                adView.setAdSize(getBannerAdSize());
                if (AppLinks.getInstance().isDebug()) {
                    adView.setAdUnitId(AdUnitIdProvider.resolve(""));
                } else {
                    adView.setAdUnitId(AdUnitIdProvider.resolve(""));
                }
                adView.setAdListener(adListener);
            }

            // Both new and existing views get a fresh request built from the stored ad request
            // options.
            adView.loadAd(AdRequestFactory.create(context.getApplicationContext(), AppPreferences.getAdRequestOptions()));
        }

        return success;
    }

    private void onCrossPromoLoaded() {
        // Balances the increment made before AdManager.init in onCreate.
        pendingLoads--;
    }

    private void onInterstitialLoaded(InterstitialAd interstitialAd) {
        // Balances the increment made before requestNewInterstitial in onCreate.
        pendingLoads--;
    }

    private void onGridsReset(String lastUpdate) {
        // The grid list is refreshed before the spinner is hidden, so the user sees the reset
        // result when it disappears.
        refreshFragment();
        progressDialog.dismiss();
    }

    private void onResetGridsConfirmed(View v) {
        // The dialog must exist before the reset starts, because onGridsReset dismisses it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(true);
        progressDialog.setMessage(getString(com.uk.best.cross.word.game.R.string.menu_reset_all_grids_wait_message));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

        progressDialog.show();

        GridResetHelper.resetAllGrids(this, this::onGridsReset);
    }

    /**
     * The cancel choice needs no work here.
     */
    public static void onResetGridsCancelled(View v) {

    }

    public final void sendNotificationSettings() {
        Bundle gameBundle = new Bundle();
        gameBundle.putString("language", AppHelper.getSystemLanguage());
        // Logged on every onCreate, together with the notification-related user properties.
        CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvent.APP_OPEN, gameBundle);
        CrosswordParentActivity.getAnalytics().setUserProperty("notify_daily_puzzles", String.valueOf(AppPreferences.getInstance(this).isNotifyDailyPuzzles()));

        CrosswordParentActivity.getAnalytics().setUserProperty("notification_dtm_cfg", remoteConfig.getString(RemoteConfig.RemoteConfigKey.remote_notification_dtm_cfg));
    }

    public final void loadRecentPuzzles() {
        GridListAdapter.GridListCallback gridListCallback = new GridListAdapter.GridListCallback() {
            @Override
            public void onItemsLoaded(List<GridListAdapter.GridItem> items) {
                // Balances the increment before loadRecentPuzzles, then shows the initial fragment
                // built with the loaded items.
                pendingLoads--;
                replaceFragment(InitialFragment.newInstanceWithGrids(items), false);
            }
        };
        gridListCallback.context = getApplicationContext();
        InitialFragment.loadGridPacks(getApplicationContext(), InitialFragment.gridTypes, gridListCallback);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keep the media volume constant through the game.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // The deadline is fixed before any task starts; e.g. created at 12:00:00, isLoading stops
        // holding the splash after 12:00:10.
        pendingLoads = 0;
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.SECOND, 10);
        loadTimeout = calendar.getTime();

        // The splash screen is installed before setContentView.
        SplashScreen splashScreen = SplashScreen.installSplashScreen(this);
        setContentView(R.layout.activity_main);

        // The splash stays until shouldKeepSplash returns false.
        splashScreen.setKeepOnScreenCondition(this::shouldKeepSplash);

        // Prepare DB
        CrosswordDbHelper.prepare(getApplicationContext());

        // Each increment comes before its call because some tasks, such as checkReturnedToGame and
        // initViewModel, decrement before returning. Six tasks are counted in all.
        pendingLoads++;
        requestConsent();

        // CROSS PROMO START
        pendingLoads++;
        AdManager.init(this, this::onCrossPromoLoaded);
        // CROSS PROMO END


        if (activeFragment instanceof InitialFragment) {
            ((InitialFragment) activeFragment).showLoading();
        }

        fetchPuzzleList();

        pendingLoads++;
        requestNewInterstitial(AppScreen.MAIN, this::onInterstitialLoaded);
        // The rewarded ad is not counted, so the splash does not wait for it.
        loadRewardedAd();

        pendingLoads++;
        checkReturnedToGame();

        sendNotificationSettings();

        pendingLoads++;
        initViewModel();

        pendingLoads++;
        loadRecentPuzzles();
    }

    /**
     * Only the initial and grid-pack list fragments are refreshed; other fragments are left
     * unchanged.
     */
    public void refreshFragment() {
        if (activeFragment != null) {
            if (activeFragment instanceof InitialFragment) {
                InitialFragment initialFragment = (InitialFragment) activeFragment;
                initialFragment.reloadGridList();
                initialFragment.loadLastAccessedGrid(InitialFragment.gridTypes);
            } else if (activeFragment instanceof GridPackListFragment) {
                GridPackListFragment fragmentGridPackList = (GridPackListFragment) activeFragment;
                fragmentGridPackList.reloadGridItems();
            }
        }
    }

    public final void registerDownloadReceiver() {
        // A new receiver is created on each onStart, replacing the one unregistered in onStop.
        downloadReceiver = new DownloadProgressReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A broadcast without the extra reports progress 0.
                int progress = intent.getIntExtra("com.uk.best.cross.word.game.progress", 0);
                onDownloadProgress(progress);
            }
        };
        // On API 33 and above the receiver is registered as not exported, so broadcasts from other
        // apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(downloadReceiver, new IntentFilter("com.uk.best.cross.word.game.downloadprogress"), Context.RECEIVER_NOT_EXPORTED);
        }  else {
            registerReceiver(downloadReceiver, new IntentFilter("com.uk.best.cross.word.game.downloadprogress"));
        }
    }

    public void onDownloadProgress(int progress) {
        AppHelper.debugLog(logTag, "broadcast %s", progress);
        // Progress is only shown by the initial fragment; other fragments ignore it.
        if (activeFragment instanceof InitialFragment) {
            ((InitialFragment) activeFragment).onDownloadProgress(progress);
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters: an open drawer closes first, then the fragment may consume the press. On
        // the initial screen the app exits through the rate check; otherwise default handling
        // applies.
        if (NavigationDrawer.isOpen()) {
            //close drawer if opened
            NavigationDrawer.close();
        } else if (activeFragment != null && activeFragment.onBackPressed()) {
            //pass to active fragment as primary
        } else if (activeFragment != null && activeFragment instanceof InitialFragment) {
            exitWithRateCheck();
        } else {
            //default behaviour
            super.onBackPressed();
        }
    }

    /**
     * A remote config flag chooses between showing the finish screen and finishing at once.
     */
    public void exitWithRateCheck() {
        //do rate prompt on app exit
        if (remoteConfig.getBoolean(RemoteConfig.RemoteConfigKey.remote_show_rate_app_before_close)) {
            //replace current fragment with finish before exit
            replaceFragmentWithAnimations(FinishScreenFragment.newInstance(),
                    com.uk.best.cross.word.game.R.anim.from_left_to_center, com.uk.best.cross.word.game.R.anim.fade_out,
                    com.uk.best.cross.word.game.R.anim.from_bottom_to_center, com.uk.best.cross.word.game.R.anim.fade_out, false);
        } else {
            finish();
        }
    }

    /**
     * On screen keyboard key input handling
     *
     * @param keyCode key code
     * @param event   key event
     * @return true in case of key processed else false
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The active fragment gets the key first; unhandled keys fall through to the default
        // handling.
        if (activeFragment != null && activeFragment.handleKeyDown(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public final boolean isLoading() {
        // Example: if the deadline has passed, this returns false even with pendingLoads at 2.
        boolean isTimeout = loadTimeout.compareTo(new Date()) < 0;
        AppHelper.debugLog("isloading", "isTimeout date %s -> %s", isTimeout, loadTimeout);
        if (isTimeout) {
            return false;
        }
        // Example: with pendingLoads at 0 but ads initialization started and not yet finished,
        // loading is still true.
        boolean loading = pendingLoads > 0 || (adsInitStarted.get() && !adsInitialized);
        AppHelper.debugLog("isloading", "isLoading %s -> %s", loading, pendingLoads);
        return loading;
    }


    @Override
    public void onStart() {
        super.onStart();
        registerDownloadReceiver();
    }

    @Override
    public void onStop() {
        // The receiver is registered in onStart, so it is normally non-null here; the check covers
        // a stop before any start.
        if (downloadReceiver != null) {
            unregisterReceiver(downloadReceiver);
        }
        super.onStop();
    }

    public void notifyFragmentResumed() {
        //notify fragment non-visible inner resources resumed
        if (activeFragment != null) {
            // Lets the fragment refresh state that changed while it was not visible, such as the
            // ad-removal flag.
            activeFragment.notifyResumed();
        }
    }

    public final void checkReturnedToGame() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        String current = AppHelper.formatDate(calendar);
        // Concatenating with an empty string turns the stored value into text, including a null.
        String last = "" + AppPreferences.getInstance(this).getLastVisitDate();
        String[] recentDates = AppHelper.getRecentDates();
        for (String date : recentDates) {
            // Logged only when the last visit falls on one of the recent dates but not today. A
            // second open on the same day therefore logs nothing.
            if (last.equals(date) && !current.equals(last)) {
                Bundle gameBundle = new Bundle();
                gameBundle.putString("language", AppHelper.getSystemLanguage());
                gameBundle.putString("item", last + "," + current);
                CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvent.RETURNED_TO_GAME, gameBundle);
                AppHelper.debugLog("MainActivity_LOG", "RETURNED TO GAME %s -> %s", last, current);
                break;
            }
        }
        // Remember the current date
        AppPreferences.getInstance(this).setLastVisitDate(current);
        // Decremented synchronously, balancing the increment in onCreate.
        pendingLoads--;
    }

    @Override
    public void onMenuItemSelected(NavigationDrawer.MenuItem item) {
        // Items are matched by their displayed title against localized strings.
        if (item != null && item.title != null) {
            if (item.title.equals(getString(com.uk.best.cross.word.game.R.string.menu_button_rateme))) {
                Bundle gameBundle = new Bundle();
                gameBundle.putString("language", AppHelper.getSystemLanguage());
                gameBundle.putString("item", "menu_button");
                CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvent.RATE_APP_CLICK, gameBundle);
                AppLinks.getInstance().openStorePage(this, getPackageName());
                return;
            } else if (item.title.equals(getString(com.uk.best.cross.word.game.R.string.menu_reset_all_grids))) {
                //do reset grids check
                View.OnClickListener onPositive = this::onResetGridsConfirmed;
                View.OnClickListener onNegative = MainActivity::onResetGridsCancelled;
                AppHelper.showConfirmDialog(this, getResources().getString(R.string.menu_reset_all_grids_message), onPositive, onNegative);
            } else if (item.title.equals(getString(com.uk.best.cross.word.game.R.string.menu_preferences))) {
                //show preference screen
                startActivity(new Intent(this, PreferencesActivity.class));
            } else if (item.title.equals(getString(com.uk.best.cross.word.game.R.string.menu_button_exit))) {
                NavigationDrawer.close();
                exitWithRateCheck();
                return;
            } else if (item.title.equals(getString(com.uk.best.cross.word.game.R.string.preferences_category_policy))) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AdUnitIdProvider.resolve("")));
                startActivity(intent);

                Bundle gameBundle = new Bundle();
                gameBundle.putString("language", AppHelper.getSystemLanguage());
                CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvent.PRIVACY_POLICY_OPEN, gameBundle);
                return;
            }

            // The reset and preferences branches do not return, so they also reach this
            // cross-promotion lookup.
            if (!AdManager.hasCrossPromotion(this)) {
                return;
            }

            // Opens the store for the first cross-promoted app whose title matches the selected
            // item.
            for (CrossPromoApp crossPromoApp : AdManager.getCrossPromotionApps(this)) {
                if (item.title.equals(crossPromoApp.title)) {
                    AdManager.openAppStore(this, crossPromoApp.packageName, true, crossPromoApp);
                    break;
                }
            }
        }
    }
}
