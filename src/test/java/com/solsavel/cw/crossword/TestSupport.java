package com.solsavel.cw.crossword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.renbetix.net.ad.AdManager;
import com.uk.best.cross.word.game.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import unnamed.AppHelper;
import unnamed.AppPreferences;
import unnamed.CrosswordDbHelper;
import unnamed.NavigationDrawer;

/**
 * What the app's tests share: a fresh process, starting the app, waiting for its work, and taps on its screens.
 */
final class TestSupport {

    private static final TimeZone ZONE = TimeZone.getDefault();

    /**
     * What a new process starts with: the app keeps these in statics, which live on from one test to the next.
     */
    static void reset() {
        CrosswordDbHelper.instance = null;
        AdManager.currentCampaign = null;
        CrosswordParentActivity.longIntervalDeadline = new Date();
        CrosswordParentActivity.shortIntervalDeadline = new Date();
        GameFragment.warningCounter = -1L;
        // no tutorial over the screens, unless a test asks for one
        InitialFragment.tutorialShown = true;
        AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setTutorialShown(true);
        // a test may move the device to another time zone
        TimeZone.setDefault(ZONE);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /**
     * Runs the main looper (and its delayed work) until the background tasks queued so far are done.
     */
    static void settle() throws InterruptedException {
        for (int round = 0; round < 4; round++) {
            CountDownLatch done = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
            while (!done.await(20, TimeUnit.MILLISECONDS)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        }
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Starts the app and waits until the home list shows its packs and the background work is done.
     */
    static MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> {
            RecyclerView list = activity.findViewById(R.id.recyclerView);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        settle();
        return activity;
    }

    /**
     * The list on screen (home or pack list).
     */
    static RecyclerView list(MainActivity activity) {
        return activity.activeFragment.getView().findViewById(R.id.recyclerView);
    }

    /**
     * "title percent%" of each row of the list on screen.
     */
    static List<String> titles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        for (GridListAdapter.GridItem item : ((GridListAdapter) list(activity).getAdapter()).items) {
            titles.add(item.getTitle() + " " + item.getPercent() + "%");
        }
        return titles;
    }

    /**
     * Taps the first row of the list on screen whose title starts so.
     */
    static void open(MainActivity activity, String titlePrefix) throws InterruptedException {
        RecyclerView list = list(activity);
        List<GridListAdapter.GridItem> items = ((GridListAdapter) list.getAdapter()).items;
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).getTitle().startsWith(titlePrefix)) {
                list.scrollToPosition(i);
                list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
                list.layout(0, 0, 1080, 1920);
                list.findViewHolderForAdapterPosition(i).itemView.performClick();
                settle();
                return;
            }
        }
        throw new AssertionError("no item " + titlePrefix + " in " + titles(activity));
    }

    static void back(MainActivity activity) throws InterruptedException {
        activity.onBackPressed();
        settle();
    }

    static void click(MainActivity activity, int id) {
        activity.activeFragment.getView().findViewById(id).performClick();
        idle();
    }

    /**
     * The views on screen showing that text.
     */
    static List<View> findText(MainActivity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        activity.activeFragment.getView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /**
     * Opens the side menu with the action bar's icon and taps the item of that title.
     */
    static void menu(MainActivity activity, int title) {
        menu(activity, activity.getString(title));
    }

    static void menu(MainActivity activity, String title) {
        click(activity, R.id.actionbar_menu_icon);
        assertTrue(NavigationDrawer.isOpen());
        List<View> rows = findText(activity, title);
        assertEquals(title, 1, rows.size());
        rows.get(0).performClick();
        idle();
        assertFalse(NavigationDrawer.isOpen());
    }

    /**
     * A remote config value as if the server had sent it (the stand-in keeps values as the app's defaults).
     */
    static void setRemote(CrosswordParentActivity activity, RemoteConfig.RemoteConfigKey key, Object value) {
        Map<String, Object> values = activity.remoteConfig.getDefaults();
        values.put(key.getKey(), value);
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
    }

    static String day(int daysFromToday) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, daysFromToday);
        return AppHelper.formatDate(calendar);
    }
}
