/*
 * Robolectric tests of the daily grids. Each test starts a local DailyGridServer on a temporary
 * folder and points the app at it through the crossword.gridUrlFormat system property. It then
 * writes files of rows, one per language and day, which the app downloads at start or on a
 * connectivity broadcast. Helpers build rows as id, checksum and Base64 grid JSON, with hex and
 * malformed variants for the error cases. The tests read the stored daily rows back from
 * tb_crossword and the titles on screen, checking list contents, language switching,
 * notifications, row checks, repeated rows and archiving by age.
 */
package com.solsavel.cw.crossword;

import static com.solsavel.cw.crossword.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.View;

import com.uk.best.cross.word.game.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import dailyserver.DailyGridServer;
import unnamed.AppPreferences;
import unnamed.CrosswordDbHelper;

/**
 * The daily grids: downloaded from the stand-in grid server into the home list, and the daily notification.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyPuzzlesTest {

    /**
     * Holds the server's files; JUnit deletes the folder after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private DailyGridServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        reset();
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the server pick a free port; the URL format it reports is the one the app is
        // given.
        server = DailyGridServer.start(folder.getRoot(), 0);
        System.setProperty("crossword.gridUrlFormat", server.getUrlFormat());
    }

    @After
    public void tearDown() {
        // Cleared so that the property does not carry over into later tests in the same JVM.
        System.clearProperty("crossword.gridUrlFormat");
        server.stop();
    }

    // ---- the jobs ----

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the game sizes its letters by measured text
    public void startListsTheDailyPackFromTheServer() throws Exception {
        // Two English rows today and one from two days ago.
        serve("en", 0, row(1, "t1", grid(0, "CAT")), row(2, "t2", grid(0, "DOG")));
        serve("en", 2, row(3, "o1", grid(0, "SUN")));

        MainActivity activity = start();

        assertEquals(Arrays.asList("Daily puzzles 0%", "Pack 1 0%", "Pack 2 0%", "Animals 0%"), titles(activity));
        // All three are stored as daily: today's two first, then the older one.
        assertEquals(Arrays.asList("daily " + day(0), "daily " + day(0), "daily " + day(-2)), dailies("en"));

        // named today or by their date
        open(activity, "Daily puzzles");
        Calendar before = Calendar.getInstance();
        before.add(Calendar.DATE, -2);
        // Older dailies are titled by their date in the en-GB medium format, and today's ones by
        // Today.
        String shown = DateFormat.getDateInstance(DateFormat.MEDIUM, new Locale("en", "GB")).format(before.getTime());
        assertEquals(Arrays.asList("Today - puzzle 1 0%", "Today - puzzle 2 0%", shown + " - puzzle 1 0%"), titles(activity));

        // a grid of one line and three columns opens like the square ones
        open(activity, "Today - puzzle 1");
        // The one-row grid of CAT has three cells in its first row.
        assertEquals(3, ((GameFragment) activity.activeFragment).game.viewGrid.cells[0].length);
    }

    @Test
    public void languageChangeDownloadsThatLanguageAndShowsProgress() throws Exception {
        // Only French has a file, dated yesterday.
        serve("fr", 1, row(1, "f1", grid(0, "CHAT")));
        start();
        ContentValues played = new ContentValues();
        played.put("int_progress", 30);
        played.put("last_access", "20240101120000");
        // Marks every English grid as played, so the second start shows the resume view on the
        // home screen.
        CrosswordDbHelper.getInstance(app).updateRow("tb_crossword", played, "grid_language='en'", null);
        MainActivity activity = start();
        InitialFragment home = (InitialFragment) activity.activeFragment;
        waitFor(() -> home.resumeLastGameView.getVisibility() == View.VISIBLE);

        activity.findViewById(R.id.bt_change_language).performClick();
        View languages = shadowOf(app).getLatestPopupWindow().getContentView();
        assertEquals(View.VISIBLE, languages.findViewById(R.id.bt_change_language_english).getVisibility());
        assertEquals(View.GONE, languages.findViewById(R.id.bt_change_language_spanish).getVisibility());
        View french = languages.findViewById(R.id.bt_change_language_french);
        assertEquals(View.VISIBLE, french.getVisibility());
        french.performClick();
        settle();

        assertEquals("fr", AppPreferences.getInstance(app).getLanguage());
        assertEquals(Arrays.asList("Daily puzzles 0%", "Paquet 1 0%", "Paquet 2 0%", "Animaux 0%"), titles(activity));
        // The bar reaches 100 and is then hidden once the French download ends.
        assertEquals(100, home.downloadProgressBar.getProgress());
        assertEquals(View.GONE, home.downloadProgressBar.getVisibility());
        assertEquals(View.GONE, home.resumeLastGameView.getVisibility()); // no French grid played
    }

    @Test
    public void connectivityNotifiesOfTodaysDailyOncePerDayWhenTheSettingIsOn() throws Exception {
        serve("en", 0, row(1, "t1", grid(0, "CAT")));
        serve("fr", 0, row(1, "f1", grid(0, "CHAT")));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);

        // With the setting off, a connectivity change still downloads today's grids for both
        // languages but posts nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notify_daily_puzzles", false).commit();
        connectivityChange();
        assertEquals(Arrays.asList("daily " + day(0)), dailies("en"));
        assertEquals(Arrays.asList("daily " + day(0)), dailies("fr"));
        assertEquals(0, notifications.size());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notify_daily_puzzles", true).commit();
        // Deleting the dailies makes today's grids new again, which the notification needs.
        deleteDailies();
        connectivityChange();
        assertEquals(1, notifications.size());
        Notification notification = notifications.getAllNotifications().get(0);
        String day = Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, new Locale("en", "GB"));
        // The text names today's weekday in en-GB.
        assertEquals(day + "'s daily puzzles are ready!", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        manager.cancelAll();
        // A third download on the same day stores the grids again but posts no second
        // notification, even though the first one was cancelled.
        deleteDailies();
        connectivityChange();
        assertEquals(Arrays.asList("daily " + day(0)), dailies("en"));
        assertEquals(0, notifications.size());
    }

    // ---- the rules ----

    @Test
    public void missingDaysAndBadRowsLeaveTheRestWorking() throws Exception {
        // Four rows: one that cannot be decoded, one whose word (COW) does not match its cells
        // (CAT), a type 1 reward grid, and one in hex rather than Base64. Only the reward row and
        // the hex row are stored.
        serve("en", 0,
                "1,bad,@@not-encoded@@",
                row(2, "invalid", grid(0, "CAT").replace("\"word\":\"CAT\"", "\"word\":\"COW\"")),
                row(4, "reward", grid(1, "SUN")),
                "3,hex," + hex(grid(0, "DOG")));
        MainActivity activity = start();

        assertEquals(Arrays.asList("Daily puzzles 0%", "Pack 1 0%", "Pack 2 0%", "Animals 0%"), titles(activity));
        // a reward row makes only itself a reward grid, not the rows after it
        assertEquals(Arrays.asList("daily_reward " + day(0), "daily " + day(0)), dailies("en"));
    }

    @Test
    public void aRowAlreadyStoredIsNotStoredAgain() throws Exception {
        // a day holding only reward grids is downloaded again at each start
        serve("en", 1, row(1, "r1", grid(1, "CAT")));
        start();
        assertEquals(Arrays.asList("daily_reward " + day(-1)), dailies("en"));

        // The same day served again with one extra row stores only that row; r1 is recognised as
        // already stored.
        serve("en", 1, row(1, "r1", grid(1, "CAT")), row(2, "r2", grid(1, "DOG")));
        start();
        assertEquals(Arrays.asList("daily_reward " + day(-1), "daily_reward " + day(-1)), dailies("en"));
    }

    @Test
    public void oldDailiesMoveToTheArchiveAndVeryOldOnesAreDropped() throws Exception {
        CrosswordDbHelper db = CrosswordDbHelper.getInstance(app);
        // Daily grids 6 and 7 days old sit on either side of the archive age, and those 37 and 38
        // days old on either side of the drop age; archive and reward grids 38 days old are
        // dropped too.
        db.insertGrids(Arrays.asList(stored("daily", 6), stored("daily", 7), stored("daily", 37), stored("daily", 38),
                stored("daily_archive", 38), stored("daily_reward", 38)));
        serve("en", 0, row(1, "t1", grid(0, "CAT")));

        MainActivity activity = start();

        // Today's new grid and the 6-day one stay daily, the 7-day and 37-day ones move to the
        // archive, and every 38-day row is gone.
        assertEquals(Arrays.asList("daily " + day(0), "daily " + day(-6), "daily_archive " + day(-7), "daily_archive " + day(-37)),
                dailies("en"));
        // The archived rows give the home list its Daily archive entry.
        assertEquals(Arrays.asList("Daily puzzles 0%", "Daily archive 0%", "Pack 1 0%", "Pack 2 0%", "Animals 0%"),
                titles(activity));
    }

    // ---- helpers ----

    private void connectivityChange() throws Exception {
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        settle();
    }

    /**
     * Drops the stored dailies, so today's grids come as new again.
     */
    private void deleteDailies() {
        CrosswordDbHelper.getInstance(app).getWritableDatabase().execSQL("delete from tb_crossword where grid_type like 'daily%'");
    }

    /**
     * "type date" of the stored daily grids of a language, newest first.
     */
    private List<String> dailies(String language) {
        List<String> rows = new ArrayList<>();
        for (Map<String, String> row : CrosswordDbHelper.getInstance(app).queryList("tb_crossword", new String[]{"grid_type", "grid_date"},
                "grid_language=? and grid_type like 'daily%'", new String[]{language}, null, null, "grid_date DESC, _id ASC", null)) {
            rows.add(row.get("grid_type") + " " + row.get("grid_date"));
        }
        return rows;
    }

    private static CrosswordDbHelper.GridRow stored(String type, int daysAgo) {
        CrosswordDbHelper.GridRow row = new CrosswordDbHelper.GridRow();
        // Type and age make each stored row's hash distinct.
        row.hash = type + daysAgo;
        row.customId = "1";
        row.language = "en";
        row.date = day(-daysAgo);
        row.type = type;
        row.packId = 1;
        row.packName = "Daily puzzles";
        // Stored rows hold the grid JSON Base64-encoded, like the server rows.
        row.json = Base64.getEncoder().encodeToString(grid(0, "CAT").getBytes(StandardCharsets.UTF_8));
        return row;
    }

    /**
     * Writes the server's file for a language and day.
     */
    private void serve(String language, int daysAgo, String... rows) throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -daysAgo);
        // Named language/MM-dd.txt with a two-digit month and day, so the year is not part of the
        // name.
        File file = new File(folder.getRoot(), String.format("%s/%02d-%02d.txt", language, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), String.join("\n", rows).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A server row: id, checksum, the grid JSON in Base64.
     */
    private static String row(int id, String checksum, String json) {
        // For example, row(1, "t1", json) gives 1,t1 and the Base64 of the JSON.
        return id + "," + checksum + "," + Base64.getEncoder().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    private static String hex(String json) {
        StringBuilder sb = new StringBuilder();
        for (byte b : json.getBytes(StandardCharsets.UTF_8)) {
            // Two lowercase hex digits per UTF-8 byte, so "A" becomes 41.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }

    /**
     * A one-line grid holding one word across.
     */
    private static String grid(int type, String word) {
        StringBuilder cells = new StringBuilder();
        for (int i = 0; i < word.length(); i++) {
            // Only the first cell carries number 1, matching the single across word numbered 1;
            // the rest carry 0.
            cells.append(i > 0 ? "," : "").append("{\"letter\":\"").append(word.charAt(i)).append("\",\"number\":").append(i == 0 ? 1 : 0).append("}");
        }
        // type 0 gives a daily grid and 1 a reward grid, as the stored types in these tests show.
        return "{\"type\":" + type + ",\"level\":2,\"cells\":[[" + cells + "]],\"words\":[{\"number\":1,\"direction\":\"a\",\"word\":\""
                + word + "\",\"hint\":\"A word\"}]}";
    }
}
