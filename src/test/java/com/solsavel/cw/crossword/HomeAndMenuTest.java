/*
 * Robolectric tests that drive MainActivity's home screen, its pack and grid tabs, the share and
 * rate buttons, the resume card and the side menu, using the TestSupport helpers start, click,
 * menu, open, titles and waitFor. Each test begins from reset() state. Tests that need progress
 * write it straight into tb_crossword through CrosswordDbHelper, then restart or tap and wait
 * until the lists show it. Started intents are read back from the activity's shadow, and dialogs
 * from the latest-dialog shadows. Expected titles assume the bundled packs Pack 1, Pack 2 and
 * Animals, with Pack 1 holding two English grids.
 */
package com.solsavel.cw.crossword;

import static com.solsavel.cw.crossword.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;

import com.uk.best.cross.word.game.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import unnamed.AdUnitIdProvider;
import unnamed.AppLinks;
import unnamed.AppPreferences;
import unnamed.CrosswordDbHelper;
import unnamed.NavigationDrawer;

@RunWith(RobolectricTestRunner.class)
public class HomeAndMenuTest {

    /**
     * Compared through Uri.parse, so both sides are Uri objects and equality is by parsed URI
     * rather than by string.
     */
    private static final String STORE_PAGE = "market://details?id=com.uk.best.cross.word.game";

    @Before
    public void setUp() {
        // reset() clears the app state kept in statics, such as the database helper instance,
        // deadlines and the tutorial flag, which would otherwise carry over from the previous test
        // in the same JVM.
        reset();
    }

    // ---- helpers ----

    private static InitialFragment home(MainActivity activity) {
        // The cast holds only while the home screen is the active fragment; called after a pack
        // list or game opens, it throws ClassCastException.
        return (InitialFragment) activity.activeFragment;
    }

    private static Intent nextStarted(MainActivity activity) {
        // Robolectric removes the intent from the shadow's queue, so each call yields the next
        // started activity, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static CrosswordDbHelper db(MainActivity activity) {
        // reset() nulls CrosswordDbHelper.instance before each test, so this is the helper built
        // for the current test run.
        return CrosswordDbHelper.getInstance(activity);
    }

    /**
     * Stores a grid's play as the game saves it: answers, percent, time played and last access.
     */
    private static void setProgress(MainActivity activity, String where, String[] args, int percent, String answers) {
        ContentValues values = new ContentValues();
        values.put("int_progress", percent);
        values.put("progress", answers);
        // A non-zero time and a non-null last access make the row count in playedRows even when
        // percent is 0 and answers are null.
        values.put("long_elapsed_time", 5000);
        values.put("last_access", "20240101120000");
        // where and args are an SQL selection with bound arguments; "_id=?" with the grid id
        // targets one grid, and the reset test passes null for both to mark every row.
        db(activity).updateRow("tb_crossword", values, where, args);
    }

    /**
     * Rows holding any progress (answers, percent, time or last access).
     */
    private static int playedRows(MainActivity activity) {
        // A row counts if any one of the four fields is set, so a full reset must clear all four
        // for the count to reach 0. For example, resetDeclinedKeepsEveryGridsProgress marks Pack 1
        // and expects 2.
        return db(activity).queryList("tb_crossword", new String[]{"_id"},
                "int_progress>0 or progress is not null or long_elapsed_time>0 or last_access is not null",
                null, null, null, null, null).size();
    }

    private static int firstGridOf(MainActivity activity, String packName) {
        // Takes the lowest _id among the pack's English rows (limit "1"). Values come back as
        // strings, hence parseInt; get(0) throws if the pack has no English row.
        return Integer.parseInt(db(activity).queryList("tb_crossword", new String[]{"_id"},
                "grid_pack_name=? and grid_language='en'", new String[]{packName}, null, null, "_id ASC", "1")
                .get(0).get("_id"));
    }

    private static boolean active(View tab) {
        // Tab state is read from the resource id the background drawable was created from, since a
        // fresh drawable instance would never equal another.
        return shadowOf(tab.getBackground()).getCreatedFromResId() == R.drawable.tab_active_name_bg;
    }

    // ---- one test per job ----

    @Test
    public void homeTabIsRememberedApartFromThePackListTabs() throws Exception {
        MainActivity activity = start();
        // Pack 2 at 100% drops out of tab 1, so the restarted home is expected to list only Pack 1
        // and Animals.
        setProgress(activity, "grid_pack_name='Pack 2'", null, 100, null);
        click(activity, R.id.puzzle_tab_1);
        assertEquals(1, AppPreferences.getInstance(activity).getMainTab());

        // The second start stands for a relaunch; it must pick up main tab 1 from preferences and
        // highlight that tab.
        MainActivity again = start();
        waitFor(() -> titles(again).equals(Arrays.asList("Pack 1 0%", "Animals 0%")));
        assertTrue(active(again.findViewById(R.id.puzzle_tab_1)));

        // a pack's grid list has its own tabs, starting on "all"
        open(again, "Pack 1");
        // The pack list fragment becomes active before its adapter is set, so both conditions are
        // awaited.
        waitFor(() -> again.activeFragment instanceof GridPackListFragment
                && ((GridPackListFragment) again.activeFragment).adapter != null);
        GridPackListFragment packList = (GridPackListFragment) again.activeFragment;
        assertEquals(2, packList.adapter.getItemCount());
        assertTrue(active(packList.getView().findViewById(R.id.puzzle_tab_0)));

        // click looks the id up in the active fragment's view, so this taps the pack list's own
        // tab 2; no Pack 1 grid is finished, so the list empties and the empty view shows.
        click(again, R.id.puzzle_tab_2);
        waitFor(() -> packList.adapter.getItemCount() == 0);
        assertEquals(View.VISIBLE, packList.emptyView.getVisibility());
        // The grid-list tab is stored as the secondary tab, while the home tab saved earlier stays
        // 1.
        assertEquals(2, AppPreferences.getInstance(again).getSecondaryTab());
        assertEquals(1, AppPreferences.getInstance(again).getMainTab());
    }

    @Test
    public void languageTutorialShowsOnlyOnTheFirstStart() throws Exception {
        // reset() sets the static flag to true; clearing it lets this start show the language
        // tutorial and store that it was shown.
        InitialFragment.tutorialShown = false;
        MainActivity activity = start();
        assertTrue(home(activity).showcaseView.isShowing());
        assertTrue(AppPreferences.getInstance(activity).isLanguageTutorialShown());

        InitialFragment.tutorialShown = false;
        // The static is cleared again, so only the stored preference can keep the second start
        // from building a showcase view.
        MainActivity again = start();
        assertNull(home(again).showcaseView);
    }

    @Test
    public void shareButtonOffersTheShareTextWithTheAppLink() throws Exception {
        MainActivity activity = start();
        click(activity, R.id.top_button_share);

        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual SEND intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The expected text is the share string, three newlines, then the link AppLinks returns
        // for "share_app".
        assertEquals(activity.getString(R.string.share_game_text) + "\n\n\n" + AppLinks.getInstance().getLink(activity, "share_app"),
                send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateButtonOpensTheStorePage() throws Exception {
        MainActivity activity = start();
        InitialFragment fragment = home(activity);
        // The rate button is assigned after start() returns, so the test waits for it before
        // clicking.
        waitFor(() -> fragment.rateMeButton != null);
        fragment.rateMeButton.performClick();
        assertEquals(Uri.parse(STORE_PAGE), nextStarted(activity).getData());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the game sizes its letters by measured text
    public void resumeCardShowsTheLastGridPlayedPartWayAndOpensIt() throws Exception {
        MainActivity first = start();
        // On a fresh database no grid is part-played, so the card starts hidden.
        assertEquals(View.GONE, home(first).resumeLastGameView.getVisibility());
        int gridId = firstGridOf(first, "Pack 1");
        setProgress(first, "_id=?", new String[]{"" + gridId}, 30, null);

        // The card is filled while the home screen starts, so a second start is needed to see the
        // 30% written above.
        MainActivity activity = start();
        InitialFragment fragment = home(activity);
        waitFor(() -> fragment.resumeLastGameView.getVisibility() == View.VISIBLE);
        assertEquals("Pack 1", fragment.resumeLastGamePackName.getText().toString());
        assertEquals("Puzzle 1", fragment.resumeLastGamePuzzleName.getText().toString());
        assertEquals(30f, fragment.resumeLastGameGraph.getSlice(0).getValue(), 0f);
        // The chart has two slices: the 30 done and the remaining 70 (100 - 30).
        assertEquals(70f, fragment.resumeLastGameGraph.getSlice(1).getValue(), 0f);

        fragment.resumeLastGameView.performClick();
        waitFor(() -> activity.activeFragment instanceof GameFragment);
        // Tapping the card opens a GameFragment on the same grid id that got the progress.
        assertEquals(gridId, ((GameFragment) activity.activeFragment).gridId);
    }

    @Test
    public void sideMenuRateOpensTheStorePage() throws Exception {
        MainActivity activity = start();
        menu(activity, R.string.menu_button_rateme);
        assertEquals(Uri.parse(STORE_PAGE), nextStarted(activity).getData());
    }

    @Test
    public void sideMenuResetAllGridsClearsEveryGridAfterConfirmAndRefreshesTheList() throws Exception {
        // A null selection sets 50% and answers "[]" on every row, in every language.
        setProgress(start(), null, null, 50, "[]");
        MainActivity activity = start();
        waitFor(() -> home(activity).resumeLastGameView.getVisibility() == View.VISIBLE);
        // French rows must exist, so the zero count later shows that the reset reaches languages
        // the home list does not show.
        assertFalse(db(activity).queryList("tb_crossword", new String[]{"_id"}, "grid_language='fr'", null, null, null, null, null).isEmpty());
        click(activity, R.id.puzzle_tab_0);
        waitFor(() -> titles(activity).equals(Arrays.asList("Pack 1 50%", "Pack 2 50%", "Animals 50%")));

        menu(activity, R.string.menu_reset_all_grids);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.menu_reset_all_grids_message), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work posted by the confirm click, which shows the
        // progress dialog read next.
        shadowOf(Looper.getMainLooper()).idle();

        Dialog wait = ShadowDialog.getLatestDialog();
        assertTrue(wait instanceof ProgressDialog);
        // The progress dialog closes once the background reset ends; only then is the database
        // checked.
        waitFor(() -> !wait.isShowing());
        assertEquals(0, playedRows(activity)); // every grid, of every language
        waitFor(() -> titles(activity).equals(Arrays.asList("Pack 1 0%", "Pack 2 0%", "Animals 0%")));
        // With no played grid left, the resume card hides again.
        waitFor(() -> home(activity).resumeLastGameView.getVisibility() == View.GONE);
    }

    @Test
    public void sideMenuPreferencesSetTheSettingsTheGameReads() throws Exception {
        MainActivity activity = start();
        menu(activity, R.string.menu_preferences);
        Intent intent = nextStarted(activity);
        // The menu item starts PreferencesActivity with an explicit component.
        assertEquals(PreferencesActivity.class.getName(), intent.getComponent().getClassName());

        // The screen is built from the same intent the menu started, as the system would launch
        // it.
        PreferencesActivity screen = Robolectric.buildActivity(PreferencesActivity.class, intent).setup().get();
        AppPreferences preferences = AppPreferences.getInstance(activity);
        // A LinkedHashMap keeps insertion order, so keySet can be compared with the on-screen
        // order at the end.
        Map<String, BooleanSupplier> read = new LinkedHashMap<>();
        read.put("fullscreen", preferences::isFullscreen);
        read.put("notify_daily_puzzles", preferences::isNotifyDailyPuzzles);
        read.put("show_elapsed_time", preferences::isShowElapsedTime);
        read.put("skip_correct_only", preferences::isSkipCorrectOnly);

        PreferenceScreen settings = screen.getPreferenceScreen();
        ListView list = screen.getListView();
        List<String> keys = new ArrayList<>();
        for (int i = 0; i < settings.getPreferenceCount(); i++) {
            String key = settings.getPreference(i).getKey();
            keys.add(key);
            // A preference key absent from the map makes get return null and fails the test with
            // NullPointerException.
            boolean before = read.get(key).getAsBoolean();
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            // Clicking the row must flip the stored value the game reads; the key is the failure
            // message.
            assertEquals(key, !before, read.get(key).getAsBoolean());
        }
        // The screen must list exactly these four keys, in this order.
        assertEquals(new ArrayList<>(read.keySet()), keys);
    }

    @Test
    public void sideMenuPrivacyPolicyOpensTheHiddenAddress() throws Exception {
        MainActivity activity = start();
        menu(activity, R.string.preferences_category_policy);
        Intent intent = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(AdUnitIdProvider.resolve("")), intent.getData());
    }

    @Test
    public void sideMenuExitShowsTheFinishScreenWhoseRateButtonOpensTheStore() throws Exception {
        MainActivity activity = start();
        menu(activity, R.string.menu_button_exit);
        waitFor(() -> activity.activeFragment instanceof FinishScreenFragment);
        // Exit shows the finish screen first instead of closing the activity.
        assertFalse(activity.isFinishing());

        click(activity, R.id.finish_screen_bt_rate);
        assertEquals(Uri.parse(STORE_PAGE), nextStarted(activity).getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void sideMenuExitFinishesAtOnceWhenRemoteConfigSaysSo() throws Exception {
        MainActivity activity = start();
        activity.remoteConfig = new RemoteConfig() {
            @Override
            public boolean getBoolean(RemoteConfigKey key) {
                // Reports false only for remote_show_rate_app_before_close and defers every other
                // key to the real config.
                return key != RemoteConfigKey.remote_show_rate_app_before_close && super.getBoolean(key);
            }
        };
        menu(activity, R.string.menu_button_exit);
        assertTrue(activity.isFinishing());
        // With the finish screen turned off, the activity finishes while home is still the active
        // fragment.
        assertTrue(activity.activeFragment instanceof InitialFragment);
    }

    @Test
    public void backClosesTheSideMenuThenExitsThroughTheFinishScreen() throws Exception {
        MainActivity activity = start();
        click(activity, R.id.actionbar_menu_icon);
        assertTrue(NavigationDrawer.isOpen());
        // The first back press only closes the open drawer; the second leaves home for the finish
        // screen.
        activity.onBackPressed();
        assertFalse(NavigationDrawer.isOpen());
        assertTrue(activity.activeFragment instanceof InitialFragment);

        activity.onBackPressed();
        waitFor(() -> activity.activeFragment instanceof FinishScreenFragment);
        assertFalse(activity.isFinishing());
        click(activity, R.id.finish_screen_bt_close);
        assertTrue(activity.isFinishing());
    }

    // ---- rules ----

    @Test
    public void homeFilterModesSplitPacksByTheirMeanProgress() throws Exception {
        MainActivity activity = start();
        setProgress(activity, "grid_pack_name='Pack 2'", null, 100, null);
        // Pack 1 has two grids, one at 100 and one at 0, so its mean is 50 ((100 + 0) / 2).
        setProgress(activity, "_id=?", new String[]{"" + firstGridOf(activity, "Pack 1")}, 100, null);

        // Tab 2 lists packs whose mean is 100, tab 1 those below 100 (0 included), and tab 0 all
        // packs, as the three waits show.
        click(activity, R.id.puzzle_tab_2);
        waitFor(() -> titles(activity).equals(Arrays.asList("Pack 2 100%")));
        assertTrue(active(activity.findViewById(R.id.puzzle_tab_2)));
        assertFalse(active(activity.findViewById(R.id.puzzle_tab_0)));
        click(activity, R.id.puzzle_tab_1);
        waitFor(() -> titles(activity).equals(Arrays.asList("Pack 1 50%", "Animals 0%")));
        click(activity, R.id.puzzle_tab_0);
        waitFor(() -> titles(activity).equals(Arrays.asList("Pack 1 50%", "Pack 2 100%", "Animals 0%")));
    }

    @Test
    public void resetDeclinedKeepsEveryGridsProgress() throws Exception {
        MainActivity activity = start();
        setProgress(activity, "grid_pack_name='Pack 1'", null, 40, "[]");
        menu(activity, R.string.menu_reset_all_grids);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // After the negative button, the latest dialog is still the confirm AlertDialog, so no
        // progress dialog was opened and no reset ran.
        waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals(2, playedRows(activity));
    }
}
