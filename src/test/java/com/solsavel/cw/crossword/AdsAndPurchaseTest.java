/*
 * Robolectric tests of the app's ads, consent, purchase, cross-promotion and analytics behaviour,
 * driven through MainActivity much as a user would drive it. Before each test, setUp calls
 * TestSupport.reset. Each test then uses helpers imported from TestSupport (start, open, settle,
 * setRemote, day) and checks views, dialogs, stored preferences and the log lines written under
 * analytics and ad tags. The helpers here read those logs, find banners, hand intents to manifest
 * receivers and store campaigns whose validity is measured in UTC days. The first group of tests
 * covers one feature each. The second covers the rules that gate them: show-control masks,
 * intervals, campaign validity, click records and return days.
 */
package com.solsavel.cw.crossword;

import static com.solsavel.cw.crossword.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.billingclient.api.TestPurchases;
import com.google.android.gms.ads.AdView;
import com.renbetix.net.ad.AdManager;
import com.renbetix.net.ad.AdModels;
import com.renbetix.net.ad.PrefsStore;
import com.uk.best.cross.word.game.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import unnamed.AppPreferences;
import unnamed.AppScreen;
import unnamed.BillingRepository;
import unnamed.ConsentInformation;
import unnamed.CrosswordDbHelper;

/**
 * A fixed xhdpi screen matters, because the in-game banner test turns on the remote key named for
 * that density.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the game sizes its letters by measured text
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AdsAndPurchaseTest {

    private Application app;

    @Before
    public void setUp() {
        reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The analytics events logged through the Firebase stand-in, as "name Bundle[...]".
     */
    static List<String> events(String name) {
        // Matches the prefix "logEvent name " with its trailing space, so events("game") does not
        // also collect game_start lines.
        List<String> found = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            if (item.msg.startsWith("logEvent " + name + " ")) {
                found.add(item.msg);
            }
        }
        return found;
    }

    static int logCount(String tag, String msg) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Counts exact matches only; a message with any text after it is not counted.
            n += item.msg.equals(msg) ? 1 : 0;
        }
        return n;
    }

    static View banner(MainActivity activity, int containerId) {
        ViewGroup container = activity.findViewById(containerId);
        // Gives null when the container is hidden, is empty or does not hold an AdView first, so
        // assertNull on the result covers all three ways of showing no banner.
        return container.getVisibility() == View.VISIBLE && container.getChildCount() > 0
                && container.getChildAt(0) instanceof AdView ? container.getChildAt(0) : null;
    }

    /**
     * Hands an intent to the receiver the manifest declares for it (Robolectric registers manifest receivers by action only).
     */
    static void deliver(Application app, Intent intent) throws Exception {
        // Exactly one receiver must match. It is built by reflection and called directly on the
        // test thread, so the caller idles the main looper afterwards for any work it posts.
        List<ResolveInfo> receivers = app.getPackageManager().queryBroadcastReceivers(intent, 0);
        assertEquals(1, receivers.size());
        ((BroadcastReceiver) Class.forName(receivers.get(0).activityInfo.name).newInstance()).onReceive(app, intent);
    }

    static String utc(int daysFromNow) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The 86400000L factor widens daysFromNow to long, so large offsets cannot overflow int.
        // The result is a 14-digit UTC yyyyMMddHHmmss string; a negative argument gives a time in
        // the past.
        return format.format(new Date(System.currentTimeMillis() + daysFromNow * 86400000L));
    }

    static AdModels.CrossPromoApp promoApp(String packageName, String title, String mode) {
        AdModels.CrossPromoApp promo = new AdModels.CrossPromoApp();
        promo.packageName = packageName;
        promo.title = title;
        // The campaign id comes from the title, so the store links checked later carry
        // referrer=camp- followed by the title.
        promo.campaignId = "camp-" + title;
        promo.mode = mode;
        return promo;
    }

    /**
     * Saves a campaign valid for validDays from now (a negative value gives an expired one). It
     * holds one app of the day whose mode opens the store without asking, and one cross-promotion
     * app whose mode asks first.
     */
    void storeCampaign(int validDays) {
        AdModels.CampaignResponse campaign = new AdModels.CampaignResponse();
        campaign.responseCode = "OK";
        campaign.validThrough = utc(validDays);
        campaign.appOfTheDay = new AdModels.CrossPromoApp[]{promoApp("com.example.daily", "Daily Sudoku", AdModels.MODE_N_ASK)};
        campaign.crossPromotion = new AdModels.CrossPromoApp[]{promoApp("com.example.words", "Word Hunt", AdModels.MODE_ASK)};
        PrefsStore.setLastCampaignInfo(app, campaign);
    }

    // ---- one test per job ----

    @Test
    public void consentFormComesFirstThenAdsStartOnce() throws Exception {
        ShadowBuild.setFingerprint("generic/robolectric"); // AppHelper.debugLog writes only on an emulator
        MainActivity first = start();
        // Before the consent form is answered, ad initialisation has not even started.
        assertFalse(first.adsInitStarted.get());
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(form.isShowing());
        // Accepting with the positive button records personalised consent, which is checked after
        // settling.
        form.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(first.adsInitialized);
        assertEquals(ConsentInformation.ConsentStatus.PERSONALIZED, AppPreferences.getConsentStatus());

        // Clears the recorded dialogs, so the null check below proves that the second start shows
        // no form at all.
        ShadowDialog.reset();
        MainActivity second = start();
        assertNull(ShadowDialog.getLatestDialog());
        assertTrue(second.adsInitialized);
        // One per start, though the second start calls initAds twice (consent known, then the form's callback).
        assertEquals(2, logCount("IAB_IAP_TAG", "admob init start"));
    }

    @Test
    public void bannersShowOnHomeAndPackListWhileUnpaid() throws Exception {
        MainActivity activity = start();
        // Banners depend on the remove-ads purchase being absent, so that precondition is asserted
        // first.
        assertFalse(AppPreferences.getInstance(activity).isRemoveAdsBought());
        assertNotNull(banner(activity, R.id.adViewContainer));

        open(activity, "Pack 1");
        assertTrue(activity.activeFragment instanceof GridPackListFragment);
        assertNotNull(banner(activity, R.id.adViewContainer));
    }

    @Test
    public void inGameBannerShowsWhenRemoteConfigEnablesTheDensity() throws Exception {
        MainActivity activity = start();
        // The key is specific to a density, and the test runs at xhdpi, so turning it on lets the
        // top in-game container get a banner.
        setRemote(activity, RemoteConfig.RemoteConfigKey.remote_ingame_banner_xhdpi, true);
        open(activity, "Pack 1");
        open(activity, "");
        assertTrue(activity.activeFragment instanceof GameFragment);
        assertNotNull(banner(activity, R.id.adViewContainerTopInGame));
    }

    @Test
    public void interstitialBeforeGameThenGameOpensWhetherShownOrNot() throws Exception {
        MainActivity activity = start();
        setRemote(activity, RemoteConfig.RemoteConfigKey.remote_is_show_interstitial_before_play_one_game, true);
        open(activity, "Pack 1");
        open(activity, "");
        // One dismissal line shows that the interstitial was shown and closed before the game
        // fragment opened.
        assertEquals(1, logCount("IAB_IAP_TAG", "default onAdDismissedFullScreenContent callback....."));
        assertTrue(activity.activeFragment instanceof GameFragment);

        // Back in the list within the long interval: no interstitial, the game opens all the same.
        back(activity);
        open(activity, "");
        assertEquals(1, logCount("IAB_IAP_TAG", "default onAdDismissedFullScreenContent callback....."));
        assertTrue(activity.activeFragment instanceof GameFragment);
    }

    @Test
    public void rewardedVideoOpensAnArchiveGridOnlyOnceTheRewardIsEarned() throws Exception {
        MainActivity activity = start();
        // Turns the newest English grid into an archive grid ten days old, in pack 3.
        // refreshFragment and settle make the home list show the new Daily archive entry.
        ContentValues archived = new ContentValues();
        archived.put("grid_type", "daily_archive");
        archived.put("grid_pack_id", 3);
        archived.put("grid_date", day(-10));
        CrosswordDbHelper.getInstance(activity).updateRow("tb_crossword", archived, "_id=(select max(_id) from tb_crossword where grid_language='en')", null);
        activity.refreshFragment();
        settle();
        open(activity, "Daily archive");
        // Opening an archive grid goes through a rewarded ad, so a loaded one must be present
        // first.
        assertTrue(activity.hasRewardedAd());

        open(activity, "");
        // Declining the reward dialog leaves the user on the pack list, with no game started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(activity.activeFragment instanceof GridPackListFragment);

        open(activity, "");
        // Accepting plays the ad, and the game opens once the reward is earned; game_start is
        // logged only this once, flagged as an archive game.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(activity.activeFragment instanceof GameFragment);
        assertEquals(1, events("game_start").size());
        assertTrue(events("game_start").get(0).contains("is_archive=true"));
    }

    @Test
    public void removeAdsPurchaseSkipsBannersInterstitialsAndCrossPromotion() throws Exception {
        // A campaign valid for three days makes the cross-promotion card visible before the
        // purchase.
        storeCampaign(3);
        MainActivity activity = start();
        View card = activity.findViewById(R.id.crosspomotion_initial_fragment);
        assertEquals(View.VISIBLE, card.getVisibility());

        // Hands a paid purchase of SKU_PLAY_PASS to the app's billing listener, as the store does
        // after a purchase.
        TestPurchases.buy(CrosswordApplication.getInstance(activity).billingDataSource, BillingRepository.SKU_PLAY_PASS);
        settle();
        assertTrue(AppPreferences.getInstance(activity).isRemoveAdsBought());
        // remove_ads is logged once, and the card and home banner are hidden at once, without a
        // restart.
        assertEquals(1, events("remove_ads").size());
        assertEquals(View.GONE, card.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.adViewContainer).getVisibility());
        // Opening the side menu checks that the cross-promotion entry has gone from it too.
        click(activity, R.id.actionbar_menu_icon);
        assertTrue(findText(activity, "Word Hunt").isEmpty());

        open(activity, "Pack 1");
        assertNull(banner(activity, R.id.adViewContainer));
        assertEquals(1, events("banner_hidden").size());
        // Returns false without showing anything, and logs ads_skipped with the interstitial as
        // the skipped item.
        assertFalse(activity.showInterstitial(false, null));
        assertTrue(events("ads_skipped").toString().contains("item=show_interstitial"));
    }

    @Test
    public void startLogsAnalyticsAndReadsRemoteConfigDefaults() throws Exception {
        MainActivity activity = start();
        // app_open fires once per start, and the first screen_view names the initial screen.
        assertEquals(1, events("app_open").size());
        assertTrue(events("screen_view").get(0).contains("screen_name=" + AppScreen.INITIAL));
        // A notification setting that was never set is reported as the literal |NOT_SET| user
        // property.
        assertEquals(1, logCount("FirebaseAnalytics", "setUserProperty notification_dtm_cfg=|NOT_SET|"));
        // With no remote values fetched, the long interval reads its default of 3 and the
        // show-control mask reads START_CLEAR_PUZZLE.
        assertEquals(3L, activity.remoteConfig.getLong(RemoteConfig.RemoteConfigKey.remote_interstitial_long_interval));
        assertEquals(AppScreen.START_CLEAR_PUZZLE, activity.remoteConfig.getLong(RemoteConfig.RemoteConfigKey.remote_interstitial_show_control));
    }

    @Test
    public void storedCampaignShowsAppOfTheDayAndOtherApps() throws Exception {
        storeCampaign(3);
        MainActivity activity = start();
        View card = activity.findViewById(R.id.crosspomotion_initial_fragment);
        assertEquals(View.VISIBLE, card.getVisibility());
        // The card takes the banner's place on the home screen, so the banner container is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.adViewContainer).getVisibility());
        assertEquals("Daily Sudoku", ((TextView) activity.findViewById(R.id.crosspomotion_initial_fragment_text)).getText().toString());

        // The app of the day asks nothing (its mode): the store opens at once.
        card.performClick();
        settle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // The store URI carries the package as id and the campaign id, camp-Daily Sudoku, as
        // referrer.
        assertEquals(Uri.parse("market://details?id=com.example.daily&referrer=camp-Daily Sudoku"), store.getData());

        // The other app, in the side menu, asks first.
        menu(activity, "Word Hunt");
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("market://details?id=com.example.words&referrer=camp-Word Hunt",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void installReceiverRecordsAndTheNextStartReports() throws Exception {
        // Records a click in the package;campaign form the app stores.
        PrefsStore.setClickedPackages(app, "com.example.daily;camp-1");
        // sendBroadcast reaches the referrer receiver by action alone, and it stores ref-7.
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "ref-7"));
        // Reports the install of the clicked package; idling the main looper runs any work the
        // receiver posted.
        deliver(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.daily")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ref-7", PrefsStore.getReferrer(app));
        assertEquals("com.example.daily", PrefsStore.getInstalledPackages(app));

        start();
        // The next start logs Send execute twice, and afterwards the stored referrer, installs and
        // clicks are all cleared.
        assertEquals(2, logCount("abc", "Send execute"));
        assertNull(PrefsStore.getReferrer(app));
        assertNull(PrefsStore.getInstalledPackages(app));
        assertNull(PrefsStore.getClickedPackages(app));
    }

    @Test
    public void returningOnALaterDayIsLogged() throws Exception {
        // A visit recorded yesterday makes today's start log returned_to_game with both days, the
        // earlier first.
        AppPreferences.getInstance(app).setLastVisitDate(day(-1));
        start();
        assertEquals(1, events("returned_to_game").size());
        assertTrue(events("returned_to_game").get(0).contains("item=" + day(-1) + "," + day(0)));
    }

    // ---- rules ----

    @Test
    public void showControlMaskLetsOnlyItsScreensRequestInterstitials() throws Exception {
        MainActivity activity = start();
        List<Object> answers = new ArrayList<>();
        // Under the default mask only one of the two requests reaches the callback, and with null.
        // The other is filtered out, and its filter log line is counted below.
        activity.requestNewInterstitial(AppScreen.PACK_LIST, answers::add);
        activity.requestNewInterstitial(AppScreen.GAME, answers::add);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
        assertEquals(1, logCount("IAB_IAP_TAG", "aaaSplash filter return"));

        // A zero mask, with the cached interstitial cleared so that a new one must be loaded, lets
        // PACK_LIST through, and the callback gets a loaded ad.
        setRemote(activity, RemoteConfig.RemoteConfigKey.remote_interstitial_show_control, 0L);
        activity.interstitial = null;
        activity.requestNewInterstitial(AppScreen.PACK_LIST, answers::add);
        settle();
        assertEquals(2, answers.size());
        assertNotNull(answers.get(1));
    }

    @Test
    public void shortAndLongIntervalsHoldAfterAnInterstitial() throws Exception {
        MainActivity activity = start();
        // A zero short interval lets the first default interstitial show at once; after it, the
        // long interval applies to showInterstitial.
        setRemote(activity, RemoteConfig.RemoteConfigKey.remote_interstitial_short_interval, 0L);
        assertTrue(activity.showDefaultInterstitial(false));
        settle();
        List<String> outcomes = new ArrayList<>();
        CrosswordParentActivity.InterstitialListener listener = new CrosswordParentActivity.InterstitialListener() {
            public void onDismissed() {
                outcomes.add("dismissed");
            }

            public void onNotShown() {
                outcomes.add("not shown");
            }
        };
        // With false the long interval holds, so nothing shows and onNotShown fires. With true the
        // ad shows, and onDismissed fires after settling, giving the recorded order.
        assertFalse(activity.showInterstitial(false, listener));
        assertTrue(activity.showInterstitial(true, listener));
        settle();
        assertEquals("[not shown, dismissed]", outcomes.toString());
    }

    @Test
    public void campaignsCountOnlyWhileValidAndOnlyForAppsNotInstalled() throws Exception {
        // A campaign that ended three days ago counts as none: no app of the day, and the card
        // stays hidden.
        storeCampaign(-3);
        MainActivity activity = start();
        assertFalse(AdManager.hasAppOfTheDay(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.crosspomotion_initial_fragment).getVisibility());

        storeCampaign(3);
        // Loads the fresh campaign into AdManager by hand, since this activity started while the
        // expired one was stored.
        AdManager.currentCampaign = PrefsStore.getLastCampaignInfo(activity);
        assertTrue(AdManager.hasAppOfTheDay(activity));
        android.content.pm.PackageInfo installed = new android.content.pm.PackageInfo();
        installed.packageName = "com.example.daily";
        // Once the app of the day's package is installed, it no longer counts.
        shadowOf(activity.getPackageManager()).installPackage(installed);
        assertFalse(AdManager.hasAppOfTheDay(activity));

        // validity is read against the time in UTC, whatever the device's zone
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+14:00"));
        // At GMT+14 local time runs ahead of UTC, yet a campaign ending one UTC day ahead must
        // still read as valid.
        storeCampaign(1);
        assertTrue(PrefsStore.getLastCampaignInfo(activity).isValid());

        // with no campaign loaded the store still opens, with no referrer campaign
        AdManager.currentCampaign = null;
        AdManager.openAppStore(activity, "com.example.words", false, null);
        assertEquals("market://details?id=com.example.words&referrer=not_found", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void clicksAreRecordedOnceAndOnlyClickedInstallsAreReported() throws Exception {
        // Clicks are stored as package;campaign entries joined by |. Repeating the click on
        // com.example.a adds nothing, as the expected string shows.
        AdManager.sendClickEvent(app, "com.example.a", "c1");
        AdManager.sendClickEvent(app, "com.example.b", "c2");
        settle();
        AdManager.sendClickEvent(app, "com.example.a", "c1");
        settle();
        assertEquals("com.example.a;c1|com.example.b;c2", PrefsStore.getClickedPackages(app));

        // An install of a package that was never clicked is not recorded.
        deliver(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(PrefsStore.getInstalledPackages(app));
    }

    @Test
    public void returnedToGameOnlyFromARecentEarlierDay() throws Exception {
        MainActivity activity = start();
        // Neither a visit today (0 days ago) nor one eight days ago counts as a return, yet each
        // check moves the stored last visit to today.
        for (int daysAgo : new int[]{0, 8}) {
            AppPreferences.getInstance(activity).setLastVisitDate(day(-daysAgo));
            activity.checkReturnedToGame();
        }
        assertEquals(0, events("returned_to_game").size());
        assertEquals(day(0), AppPreferences.getInstance(activity).getLastVisitDate());
    }
}
