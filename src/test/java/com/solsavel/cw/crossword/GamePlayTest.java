/*
 * Robolectric tests that play the bundled crossword grids through MainActivity's real screens: the
 * pack list, the game screen, the on-screen keyboard, the in-game menu, dialogs and the finished
 * popup. Each test starts the activity, opens a pack and then a grid by title, and acts only
 * through view events: touches on keys, clicks on cells and nav buttons, dialog buttons and menu
 * items. It then reads state back as text. board() renders the grid, at() gives the selection,
 * hint() gives the clue, and row() reads the stored database row. The shared activity field must
 * be set by start() or play() before any other helper is used.
 */
package com.solsavel.cw.crossword;

import static com.solsavel.cw.crossword.TestSupport.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solsavel.cw.crossword.core.keyboard.KeyboardView;
import com.solsavel.cw.crossword.core.view.AutoResizeTextView;
import com.solsavel.cw.crossword.core.view.ViewCell;
import com.solsavel.cw.crossword.core.view.ViewGrid;
import com.uk.best.cross.word.game.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import unnamed.AppHelper;
import unnamed.AppPreferences;
import unnamed.ColorTheme;
import unnamed.CrosswordDbHelper;

/**
 * Plays the bundled grids through the app's screens: pack list, game screen, keyboard, menu, finished popup.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GamePlayTest {

    // Grid 1 of Pack 1 (4x4): CAKE / O..A / A..S / TIME; words 1a CAKE, 3a TIME, 1d COAT, 2d EASE.
    private static final String EMPTY_1 = "____/_##_/_##_/____";
    /**
     * Set by start() in each test, directly or through play(). Every helper reaches the fragment
     * and its views through it, so calling one first fails with a NullPointerException.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        // Runs before every test, so each test changes preferences, remote values or stored rows
        // only after TestSupport.reset has run.
        reset();
    }

    // ---- helpers ----

    private void open(String title) throws InterruptedException {
        TestSupport.open(activity, title);
    }

    private void play(String pack, String grid) throws InterruptedException {
        activity = start();
        open(pack);
        open(grid);
        // Fails at once if the second open did not land on a game screen, rather than later inside
        // a cast in game().
        assertTrue(activity.activeFragment instanceof GameFragment);
    }

    private void back() throws InterruptedException {
        TestSupport.back(activity);
    }

    private GameFragment game() {
        // Throws ClassCastException when the active fragment is not the game screen, so callers
        // use it only while a grid is open.
        return (GameFragment) activity.activeFragment;
    }

    private ViewGrid grid() {
        return game().game.viewGrid;
    }

    private View view(int id) {
        // Searches only the active fragment's view tree, so game-screen ids resolve only while the
        // game is active; an absent id gives null.
        return activity.activeFragment.getView().findViewById(id);
    }

    private static void touch(View key) {
        long t = SystemClock.uptimeMillis();
        // A down and an up at (1,1) with the same timestamp reach the key through its touch
        // handling, not performClick, and the trailing idle() lets posted work run before the
        // caller asserts.
        key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        key.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        idle();
    }

    /**
     * Types the letters on the on-screen keyboard.
     */
    private void type(String letters) {
        // Letter keys are found by their shared tag inside the keyboard container, so other
        // buttons such as backspace or menu are never matched.
        ArrayList<View> keys = AppHelper.findViewsByTag((ViewGroup) view(R.id.keyboard_container), KeyboardView.letterKeyTag);
        for (char c : letters.toCharArray()) {
            View found = null;
            for (View key : keys) {
                // Keeps the last key whose label equals the character. If no label matches, found
                // stays null and touch() throws, so letters must be in the keyboard's own case.
                found = ((Button) key).getText().toString().equals("" + c) ? key : found;
            }
            touch(found);
        }
    }

    private void tapCell(int line, int column) {
        // line and column index cells directly, so tapping a blank square is allowed and, as the
        // tests show, leaves the selection unchanged.
        grid().cells[line][column].performClick();
        idle();
    }

    private void click(int id) {
        TestSupport.click(activity, id);
    }

    /**
     * The letters the grid shows, lines joined by '/': '#' a blank square, '_' an empty one.
     */
    private String board() {
        // Example: a 4x4 grid with only C in the top-left cell renders "C___/_##_/_##_/____". A
        // separator is added before every line except the first.
        StringBuilder text = new StringBuilder();
        for (ViewCell[] line : grid().cells) {
            text.append(text.length() > 0 ? "/" : "");
            for (ViewCell cell : line) {
                CharSequence shown = cell.letterView.getText();
                // Non-playable cells become '#' whatever they show, and a null or empty letter
                // becomes '_'. Any other text is appended as it stands, so a cell showing more
                // than one character would lengthen the string.
                text.append(!grid().isPlayableCell(cell) ? "#" : shown == null || shown.length() == 0 ? "_" : shown);
            }
        }
        return text.toString();
    }

    /**
     * The selected cell ("line,column") and the direction of the selected word.
     */
    private String at() {
        // The column comes from letter.rowNumber, and the direction prints as the tests expect,
        // "a" or "d", giving for example "0,3 d".
        return grid().currentCell.letter.lineNumber + "," + grid().currentCell.letter.rowNumber + " " + grid().currentWord.direction;
    }

    private String hint() {
        return ((TextView) view(R.id.word_nav_hint)).getText().toString();
    }

    private static void answer(int button) {
        // Clicks a button on AppHelper.currentDialog, the dialog the app last opened, so it must
        // be called right after the action that opens it. The argument is a
        // DialogInterface.BUTTON_* constant.
        AppHelper.currentDialog.getButton(button).performClick();
        idle();
    }

    /**
     * Opens the in-game menu with the keyboard's menu key, if it is not open, and taps that item.
     */
    private void menu(int id) {
        // The menu key is touched only when no popup is showing, so several items can be tapped in
        // a row on one open menu; an item such as menu_play closes it again.
        if (game().menuPopup == null || !game().menuPopup.isShowing()) {
            touch(view(R.id.keyboard_key_menu));
        }
        game().menuPopup.getContentView().findViewById(id).performClick();
        idle();
    }

    private Map<String, String> row(int gridId) {
        // Returns the five columns of the data row whose _id is the grid id, all as strings.
        // get(0) throws if no such row exists.
        return CrosswordDbHelper.getInstance(activity).queryList(CrosswordDbHelper.TABLE_NAME_DATA,
                new String[]{"progress", "int_progress", "long_elapsed_time", "last_access", "grid_json"}, "_id=?",
                new String[]{"" + gridId}, null, null, null, null).get(0);
    }

    private int textColor(int line, int column) {
        return grid().cells[line][column].letterView.getCurrentTextColor();
    }

    private static String text(PopupWindow popup, int id) {
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }

    /**
     * Taps the button of the showcase on screen (the tutorial's next, the warning's ok).
     */
    private void showcaseButton() {
        // Clicks the first Button found depth-first in the showcase, then advances the main looper
        // by one second of virtual time so delayed work from the click has run.
        first(game().showcaseView).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static View first(View view) {
        if (view instanceof Button) return view;
        // Pre-order search: the view itself is checked first, then each child in order. Views that
        // are not groups skip the loop and give null when they are not buttons.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = first(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    // ---- the job ----

    @Test
    public void playingAGridToTheEndOpensTheNextOne() throws Exception {
        activity = start();
        open("Pack 1");
        // The list titles carry each grid's percentage, so a fresh pack shows 0% for both grids.
        assertEquals("[Puzzle 1 0%, Puzzle 2 0%]", titles(activity).toString());
        // Adapter position 1 is the second row, Puzzle 2, whose level label is both worded and
        // coloured.
        TextView level = list(activity).findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_grid_puzzle_count);
        assertEquals("Easy", level.getText().toString());
        assertEquals(ContextCompat.getColor(activity, R.color.level_easy), level.getCurrentTextColor());
        open("Puzzle 1");
        assertEquals(EMPTY_1, board());
        assertEquals("1", grid().cells[0][0].numberView.getText().toString());
        assertEquals("3", grid().cells[3][0].numberView.getText().toString());
        assertEquals("1 Across: Birthday dessert", hint());
        // the whole grid and the whole clue fit on the screen
        assertEquals(grid().getHeight(), view(R.id.grid_container).getHeight());
        TextView hint = (TextView) view(R.id.word_nav_hint);
        assertTrue(hint.getLayout().getHeight() <= hint.getHeight());

        // With skip-filled and next-word on, the 12 letters fill the 12 cells: CAKE, then TIME,
        // then O and A down column 0 past the filled C and T, then A and S down column 3 past E
        // and E.
        type("CAKETIMEOAAS");
        assertEquals("CAKE/O##A/A##S/TIME", board());
        PopupWindow finished = grid().finishedMenu;
        assertTrue(finished.isShowing());
        assertEquals("Pack 1\nPuzzle 1", text(finished, R.id.game_finished_menu_puzzle_name_text_view));
        assertEquals(View.VISIBLE, finished.getContentView().findViewById(R.id.game_finished_menu_elapsed_time_text_view_container).getVisibility());
        // The elapsed time reads m:ss, and the grid is solved well within the first minute.
        assertTrue(text(finished, R.id.game_finished_menu_elapsed_time_text_view).matches("0:\\d\\d"));

        // Next opens grid 2 in the same game fragment, so gridId and the clue change without
        // returning to the list.
        finished.getContentView().findViewById(R.id.finished_menu_button_next).performClick();
        settle();
        assertFalse(finished.isShowing());
        assertEquals(2, game().gridId);
        assertEquals("1 Across: Close by", hint());

        back();
        assertTrue(activity.activeFragment instanceof GridPackListFragment);
        // Puzzle 1 now reads 100%, and the pack reads 50% with one of its two grids solved and the
        // other at 0%.
        assertEquals("[Puzzle 1 100%, Puzzle 2 0%]", titles(activity).toString());
        back();
        assertEquals("[Pack 1 50%, Pack 2 0%, Animals 0%]", titles(activity).toString());
    }

    // ---- the rules it rests on ----

    @Test
    public void keysAndTapsFillAndMoveAsTheSkipAndNextWordSettingsSay() throws Exception {
        play("Pack 1", "Puzzle 1");
        // Typing moves on one cell along the across word.
        type("C");
        assertEquals("0,1 a", at());
        tapCell(0, 0);
        assertEquals("0,0 a", at());
        // A second tap on the selected cell switches the direction, and the hint follows to the
        // down clue.
        tapCell(0, 0);
        assertEquals("0,0 d", at());
        assertEquals("1 Down: Winter garment", hint());
        // Tapping a cell that lies in a word of the current direction keeps that direction.
        tapCell(0, 3);
        assertEquals("0,3 d", at());
        // (1,1) is a blank square, so the tap leaves the selection as it was.
        tapCell(1, 1);
        assertEquals("0,3 d", at());
        // A tap on the cell that is already selected switches the direction to across.
        tapCell(0, 3);
        assertEquals("0,3 a", at());

        // the end of a word goes on to the next word's first empty cell, even with gaps left behind
        type("E");
        assertEquals("C__E/_##_/_##_/____", board());
        assertEquals("3,0 a", at());
        assertEquals("3 Across: What a clock shows", hint());
        // backspace on an empty first cell goes back to the previous word's last cell and leaves it
        touch(view(R.id.keyboard_key_backspace));
        // The first backspace only moves; the E stays until the second backspace clears it.
        assertEquals("0,3 a", at());
        assertEquals("C__E/_##_/_##_/____", board());
        touch(view(R.id.keyboard_key_backspace));
        assertEquals("0,3 a", at());
        assertEquals("C___/_##_/_##_/____", board());
        // backspace on an empty cell inside a word clears the cell before it
        tapCell(0, 1);
        // A goes in (0,1) and K in (0,2), leaving the cursor on the empty (0,3), so the next
        // backspace clears the K and moves to (0,2).
        type("AK");
        touch(view(R.id.keyboard_key_backspace));
        assertEquals("0,2 a", at());
        assertEquals("CA__/_##_/_##_/____", board());

        // skip filled cells (on): a letter moves on to the next empty cell
        type("K");
        tapCell(0, 0);
        // Overwriting C at (0,0) jumps over the filled (0,1) and (0,2) to (0,3).
        type("C");
        assertEquals("0,3 a", at());
        // Two next-word steps go from 1a to 3a and then to 1d. With skip-filled on, the word is
        // entered at its first empty cell, (1,0), not at the filled C.
        click(R.id.word_nav_next_word);
        click(R.id.word_nav_next_word);
        assertEquals("1,0 d", at());

        // Each menu() call taps an item on the same open popup, and menu_play then closes it; the
        // switch is already stored in preferences.
        menu(R.id.menu_button_skip_filled_cells);
        menu(R.id.menu_play);
        assertFalse(AppPreferences.getInstance(activity).isSkipFilledCells());
        tapCell(0, 1);
        // With skip-filled off, the cursor lands on the filled (0,2) instead of jumping past it.
        type("A");
        assertEquals("0,2 a", at());
        click(R.id.word_nav_next_word);
        click(R.id.word_nav_next_word);
        // 1d is now entered at its first cell, (0,0), even though it is filled.
        assertEquals("0,0 d", at());
        tapCell(0, 3);
        tapCell(0, 3);
        type("E");
        // Moving to the next word at a word's end still works without skip-filled, from (0,3) to
        // 3a.
        assertEquals("3,0 a", at());

        menu(R.id.menu_button_move_to_next_word);
        menu(R.id.menu_play);
        assertFalse(AppPreferences.getInstance(activity).isMoveToNextWord());
        tapCell(0, 3);
        type("E");
        // With move-to-next-word off, a letter in a word's last cell leaves the cursor there.
        assertEquals("0,3 a", at());
        assertEquals("CAKE/_##_/_##_/____", board());

        // a keyboard built from a plain context has no preview to show, and still hands on its keys
        KeyboardView plain = new KeyboardView(activity);
        List<String> keys = new ArrayList<>();
        plain.setDelegate(keys::add);
        touch(plain.findViewWithTag(KeyboardView.letterKeyTag));
        assertEquals(1, keys.size());
    }

    @Test
    public void clueTextShrinksToFitIsCutWhereTheSmallestSizeEndsAndGrowsBack() {
        // The view is 300 by 100 px with 60 px text. The clue is 40 copies of "a long clue ", 480
        // characters, made by replacing the NULs of a 40-char array.
        AutoResizeTextView clue = new AutoResizeTextView(RuntimeEnvironment.getApplication());
        clue.setLayoutParams(new ViewGroup.LayoutParams(300, 100));
        clue.setTextSize(TypedValue.COMPLEX_UNIT_PX, 60);
        clue.setText(new String(new char[40]).replace("\0", "a long clue "));
        // The view measures and lays out at exactly 300x100, which is when the view fits its text.
        fit(clue);
        assertTrue(clue.getText().toString().endsWith("..."));
        assertEquals(clue.getMinTextSize(), clue.getTextSize(), 0f);
        // the cut keeps every line that fits at the smallest size
        int lineHeight = new StaticLayout("a", clue.getPaint(), 300, Layout.Alignment.ALIGN_NORMAL, 1, 0, false).getHeight();
        assertEquals(100 / lineHeight, new StaticLayout(clue.getText(), clue.getPaint(), 300, Layout.Alignment.ALIGN_NORMAL, 1, 0, false).getLineCount());

        clue.setText("Short");
        fit(clue);
        // Short text that fits returns to the 60 px size set before, not the smallest one.
        assertEquals(60, clue.getTextSize(), 0f);
    }

    private static void fit(View view) {
        // Both specs are EXACTLY, so the view's size is fixed whatever its text asks for.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 100);
    }

    @Test
    public void hintBarAndGridArrowsMoveByLetterWordAndCell() throws Exception {
        activity = start();
        // a word made of several gives its lengths
        String json = row(1).get("grid_json").replace("\"word\":\"TIME\"", "\"word\":\"TIME\",\"wordLengths\":\"2,2\"");
        ContentValues values = new ContentValues();
        values.put("grid_json", json);
        CrosswordDbHelper.getInstance(activity).updateRow(CrosswordDbHelper.TABLE_NAME_DATA, values, "_id=?", new String[]{"1"});
        open("Pack 1");
        open("Puzzle 1");
        click(R.id.word_nav_next_letter);
        assertEquals("0,1 a", at());
        click(R.id.word_nav_previous_letter);
        assertEquals("0,0 a", at());
        click(R.id.word_nav_next_word);
        // Word order here is 1a, 3a, 1d, 2d: across words first, then down.
        assertEquals("3,0 a", at());
        assertEquals("3 Across: What a clock shows (2,2)", hint());
        click(R.id.word_nav_next_word);
        assertEquals("0,0 d", at());
        click(R.id.word_nav_previous_word);
        assertEquals("3,0 a", at());
        // Two steps back from 3a pass 1a and wrap round to the last word, 2d.
        click(R.id.word_nav_previous_word);
        click(R.id.word_nav_previous_word);
        assertEquals("0,3 d", at());
        assertEquals("2 Down: Comfort", hint());
        // Tapping the hint toggles the direction at the same cell, from 2d to 1a and back.
        click(R.id.word_nav_hint);
        assertEquals("0,3 a", at());
        click(R.id.word_nav_hint);
        assertEquals("0,3 d", at());

        // Right from the last column wraps to (0,0), which lies in 1d, so the down direction
        // stays.
        click(R.id.keyboard_key_grid_nav_right);
        assertEquals("0,0 d", at());
        click(R.id.keyboard_key_grid_nav_down);
        assertEquals("1,0 d", at());
        click(R.id.keyboard_key_grid_nav_right);
        assertEquals("1,3 d", at());
        click(R.id.keyboard_key_grid_nav_up);
        assertEquals("0,3 d", at());
        // (0,2) lies only in 1a, so moving there switches the direction to across.
        click(R.id.keyboard_key_grid_nav_left);
        assertEquals("0,2 a", at());
        // Down from (0,2) jumps over the blanks in column 2 to (3,2).
        click(R.id.keyboard_key_grid_nav_down);
        assertEquals("3,2 a", at());
    }

    @Test
    public void revealsAskFirstAndTheSolutionTogglesBack() throws Exception {
        play("Pack 1", "Puzzle 1");
        // Typing X at (0,0) leaves the cursor on (0,1), the cell that reveal-letter acts on.
        type("X");
        touch(view(R.id.keyboard_bt_reveal_letter));
        // The negative answer leaves the grid untouched; only the positive one reveals.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("X___/_##_/_##_/____", board());
        touch(view(R.id.keyboard_bt_reveal_letter));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("XA__/_##_/_##_/____", board());
        assertEquals("0,1 a", at());
        touch(view(R.id.keyboard_bt_reveal_word));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("CAKE/_##_/_##_/____", board());
        // CAKE is 4 of 12 cells, and the replaced X does not count twice. 4 * 100 / 12 gives 33
        // after integer division.
        assertEquals(4, grid().filledCount, 0f); // the wrong X, revealed, counts once
        assertEquals(33, grid().getUserProgressPercent());

        touch(view(R.id.keyboard_bt_reveal_solution));
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("CAKE/O##A/A##S/TIME", board());
        assertTrue(game().isSolutionShown());
        // Showing the solution leaves the user's progress at 33%, so the solution is not counted
        // as filled.
        assertEquals(33, grid().getUserProgressPercent());
        // A second press hides the solution at once, with no dialog, and restores the user's own
        // letters.
        touch(view(R.id.keyboard_bt_reveal_solution));
        assertFalse(AppHelper.currentDialog.isShowing());
        assertEquals("CAKE/_##_/_##_/____", board());
        assertFalse(game().isSolutionShown());

        // revealing the words left completes the grid
        for (int word = 0; word < 3; word++) {
            click(R.id.word_nav_next_word);
            touch(view(R.id.keyboard_bt_reveal_word));
            answer(DialogInterface.BUTTON_POSITIVE);
        }
        assertEquals("CAKE/O##A/A##S/TIME", board());
        assertTrue(grid().finishedMenu.isShowing());
    }

    @Test
    public void wrongLettersShowWhenAskedAndCanBeClearedOrTheGameReset() throws Exception {
        play("Pack 1", "Puzzle 1");
        ColorTheme theme = ColorTheme.getInstance(activity);
        type("XA");
        // Wrong letters look like any others until the see-wrong-letters switch is on.
        assertEquals(theme.getTextColor(), textColor(0, 0));
        menu(R.id.menu_button_see_wrong_letters);
        assertTrue(AppPreferences.getInstance(activity).isSeeWrongLetters());
        assertEquals(theme.getWrongTextColor(), textColor(0, 0));
        assertEquals(theme.getTextColor(), textColor(0, 1));

        // Only the wrong X is cleared; the correct A stays, and the menu closes after the answer.
        menu(R.id.menu_button_clear_wrong);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertFalse(game().menuPopup.isShowing());
        assertEquals("_A__/_##_/_##_/____", board());
        tapCell(0, 0);
        type("CK");
        assertEquals("CAK_/_##_/_##_/____", board());

        menu(R.id.menu_button_reset_game);
        // The negative answer keeps the letters; the positive one empties the grid and resets the
        // stored progress and progress string.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("CAK_/_##_/_##_/____", board());
        menu(R.id.menu_button_reset_game);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(EMPTY_1, board());
        assertEquals("0", row(1).get("int_progress"));
        assertFalse(row(1).get("progress").contains("K"));
    }

    @Test
    public void progressIsSavedWhenTheScreenPausesAndRestoredOnReopening() throws Exception {
        // an afternoon where the device is: the access time takes the 24-hour clock
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 13 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY))));
        play("Pack 1", "Puzzle 1");
        type("CA");
        long played = game().game.getElapsedTimeMillis();
        back();
        assertTrue(activity.activeFragment instanceof GridPackListFragment);
        Map<String, String> row = row(1);
        // CA fills 2 of 12 cells; 200 / 12 is 16 after integer division.
        assertEquals("16", row.get("int_progress"));
        long saved = Long.parseLong(row.get("long_elapsed_time"));
        // The saved time is at least what the timer showed before leaving, and the timer has run.
        assertTrue(saved >= played && played > 0);
        // The stored access time starts with year, month, day and the 24-hour hour, so the
        // afternoon hour reads 13.
        assertEquals(new SimpleDateFormat("yyyyMMddHH", Locale.US).format(new Date()), row.get("last_access").substring(0, 10));
        assertEquals("[Puzzle 1 16%, Puzzle 2 0%]", titles(activity).toString());

        open("Puzzle 1");
        assertEquals("CA__/_##_/_##_/____", board());
        // The reopened grid starts at (0,0) across, not at the cell where typing stopped.
        assertEquals("0,0 a", at());
        assertEquals(saved, game().game.elapsedTime);
        // elapsedTime holds the restored value while getElapsedTimeMillis keeps counting on from
        // it.
        assertTrue(game().game.getElapsedTimeMillis() > saved);
        String[] timer = ((TextView) view(R.id.timer)).getText().toString().split(":");
        assertTrue(Integer.parseInt(timer[0]) * 60 + Integer.parseInt(timer[1]) >= saved / 1000);
        back();
        back();
        // The pack shows 8%, from Puzzle 1 at 16% and Puzzle 2 at 0%.
        assertEquals("[Pack 1 8%, Pack 2 0%, Animals 0%]", titles(activity).toString());
    }

    @Test
    public void aFullButWrongGridIsMarkedAndCompletesOnceCorrected() throws Exception {
        // The elapsed-time preference is turned off before the game starts, so the finished popup
        // later hides its time.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(AppPreferences.KEY_SHOW_ELAPSED_TIME, false).commit();
        play("Pack 1", "Puzzle 2");
        type("XEARPIANOEDGEAACR");
        assertEquals("XEAR#/A##A#/PIANO/#C##R/#EDGE", board());
        // The grid is full but X is wrong, so no finished popup is ever built, and the X shows in
        // the wrong-letter colour without the menu switch being on.
        assertNull(grid().finishedMenu);
        assertEquals(ColorTheme.getInstance(activity).getWrongTextColor(), textColor(0, 0));

        tapCell(0, 0);
        type("N");
        PopupWindow finished = grid().finishedMenu;
        assertTrue(finished.isShowing());
        assertEquals("Pack 1\nPuzzle 2", text(finished, R.id.game_finished_menu_puzzle_name_text_view));
        assertEquals(View.INVISIBLE, finished.getContentView().findViewById(R.id.game_finished_menu_elapsed_time_text_view_container).getVisibility());
        // Puzzle 2 is the pack's last grid, so the popup has no next button.
        assertEquals(View.GONE, finished.getContentView().findViewById(R.id.finished_menu_button_next).getVisibility());
        assertEquals("100", row(2).get("int_progress"));

        finished.getContentView().findViewById(R.id.finished_menu_button_back).performClick();
        settle();
        assertEquals("[Puzzle 1 0%, Puzzle 2 100%]", titles(activity).toString());

        // the right letter that fills the grid marks it too when the cell it moves on to is wrong
        open("Puzzle 1");
        tapCell(0, 1);
        // X goes in (0,1), K and E fill the rest of 1a, and TIME fills 3a; the next taps fill the
        // down columns, leaving only (0,0) empty.
        type("XKETIME");
        tapCell(1, 0);
        type("OA");
        tapCell(1, 3);
        type("AS");
        // The first tap keeps the down direction, and the second switches to across.
        tapCell(0, 0);
        tapCell(0, 0);
        AppPreferences.getInstance(activity).setSkipFilledCells(false);
        type("C");
        // With skip-filled off, the C that completes the grid moves the cursor onto the wrong X,
        // and that cell is shown as wrong.
        assertEquals("0,1 a", at());
        assertEquals(ColorTheme.getInstance(activity).getWrongTextColor(), textColor(0, 1));
    }

    @Test
    public void menuSwitchesAreStoredAndTakeEffect() throws Exception {
        play("Pack 1", "Puzzle 1");
        AppPreferences prefs = AppPreferences.getInstance(activity);
        // The hardware menu key opens the same popup, so the menu() calls that follow reuse it
        // without touching the keyboard's menu key.
        activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        idle();
        PopupWindow menu = game().menuPopup;
        assertTrue(menu.isShowing());
        assertEquals("Pack 1\nPuzzle 1", text(menu, R.id.menu_text_grid_name));

        type("C");
        menu(R.id.menu_button_bold_letters);
        assertTrue(prefs.isBoldLetters());
        assertTrue(grid().cells[0][0].letterView.getTypeface().isBold());
        menu(R.id.menu_button_show_action_bar);
        assertFalse(prefs.isShowActionBar());
        assertEquals(View.GONE, view(R.id.keyboard_action_bar).getVisibility());
        menu(R.id.menu_button_show_action_grid_nav_bar);
        assertFalse(prefs.isShowGridNavBar());
        assertEquals(View.GONE, view(R.id.keyboard_grid_nav_bar).getVisibility());
        menu(R.id.menu_button_show_timer);
        assertFalse(prefs.isShowTimer());
        assertEquals(View.GONE, view(R.id.timer).getVisibility());

        ColorTheme theme = ColorTheme.getInstance(activity);
        int before = theme.getThemeIndex();
        for (int i = 1; i <= 3; i++) {
            menu(R.id.menu_button_change_theme);
            // The theme index cycles through three themes. After three steps it is back where it
            // began, and each step restyles the grid, timer, cells, keys and menu.
            assertEquals((before + i) % 3, theme.getThemeIndex());
            assertEquals(theme.getGridBackgroundColor(), ((ColorDrawable) view(R.id.grid_container).getBackground()).getColor());
            assertEquals(theme.getTimerTextColor(), ((TextView) view(R.id.timer)).getCurrentTextColor());
            assertEquals(theme.getBlankCellColor(), ((ColorDrawable) grid().cells[1][1].backgroundView.getBackground()).getColor());
            assertEquals(theme.getSelectedCellColor(), ((ColorDrawable) grid().currentCell.backgroundView.getBackground()).getColor());
            View key = AppHelper.findViewsByTag((ViewGroup) view(R.id.keyboard_container), KeyboardView.letterKeyTag).get(0);
            // Keys use a gradient background, whose first colour is the theme's key colour.
            assertEquals(theme.getKeyColor(), ((GradientDrawable) key.getBackground()).getColors()[0]);
            assertEquals(theme.getMenuBackgroundColor(), ((ColorDrawable) menu.getContentView().findViewById(R.id.menu_background).getBackground()).getColor());
        }

        menu(R.id.menu_button_rate_app);
        // Rate-app starts an activity whose data is the market URI built from the app's package
        // name.
        assertEquals("market://details?id=" + activity.getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        menu(R.id.menu_play);
        assertFalse(menu.isShowing());
        menu(R.id.menu_button_back_to_main_menu);
        // The negative answer stays in the game; the positive one returns to the pack list.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(activity.activeFragment instanceof GameFragment);
        menu(R.id.menu_button_back_to_main_menu);
        answer(DialogInterface.BUTTON_POSITIVE);
        settle();
        assertTrue(activity.activeFragment instanceof GridPackListFragment);
    }

    @Test
    public void tutorialRunsOnTheFirstGameSkippingHiddenStepsAndFromTheMenu() throws Exception {
        AppPreferences prefs = AppPreferences.getInstance(RuntimeEnvironment.getApplication());
        // These preferences are set before the game opens, so the tutorial starts on this first
        // game and the action bar is hidden.
        prefs.setTutorialShown(false);
        prefs.setShowActionBar(false);
        play("Pack 1", "Puzzle 1");
        assertTrue(prefs.isTutorialShown());
        List<Integer> shown = new ArrayList<>();
        // tutorialStep has already moved past the step on screen, so step - 1 is the step shown.
        // The cap of 20 ends the loop if the showcase never closes.
        while (game().showcaseView.isShowing() && shown.size() < 20) {
            shown.add(game().tutorialStep - 1);
            showcaseButton();
        }
        // Steps 10 to 13 do not appear here, while the action bar is hidden.
        assertEquals("[0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 14, 15, 16]", shown.toString());

        menu(R.id.menu_show_tutorial);
        // The menu item restarts the tutorial at step 1 once a second of looper time has passed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(game().showcaseView.isShowing());
        assertEquals(1, game().tutorialStep);
    }

    @Test
    public void hardEnglishGridWarnsAtTheFrequencyRemoteConfigGives() throws Exception {
        activity = start();
        // A frequency of 3 is set before Pack 2 opens; the fifth open sets it to 0.
        setRemote(activity, RemoteConfig.RemoteConfigKey.remote_show_hard_puzzle_warning_frequency, 3L);
        open("Pack 2");
        List<Boolean> warned = new ArrayList<>();
        for (int game = 1; game <= 5; game++) {
            if (game == 5) setRemote(activity, RemoteConfig.RemoteConfigKey.remote_show_hard_puzzle_warning_frequency, 0L);
            open("Puzzle 2");
            assertEquals(4, game().game.getDifficulty());
            // The showcase may never have been created, so null counts as not warned.
            boolean showing = game().showcaseView != null && game().showcaseView.isShowing();
            warned.add(showing);
            if (showing) {
                showcaseButton();
                assertFalse(game().showcaseView.isShowing());
            }
            back();
        }
        // With frequency 3 the warning shows on the first and fourth opens. On the fifth,
        // frequency 0 gives no warning.
        assertEquals("[true, false, false, true, false]", warned.toString());
    }
}
