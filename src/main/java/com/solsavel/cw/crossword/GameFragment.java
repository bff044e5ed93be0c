/*
 * Runs one crossword puzzle screen: it reads the pack and grid to play from a saved state or its
 * arguments, puts a keyboard in place, builds the grid helper that holds the puzzle state, and
 * routes every button, key, menu switch and tutorial click to that helper or to stored
 * preferences. onCreateView fixes the order of setup: the pack arrays first, then the keyboard,
 * then the grid helper, and only after that the listeners, tutorial steps, warning, theme and
 * banner, because all of those call into the helper. A settings popup is built on first use and
 * reused. Analytics events are logged for theme changes, tutorials, ratings and completed grids,
 * and the in-app review flow runs before the player leaves a finished grid. The static warning
 * counter is shared by every instance in the process, so the hard-puzzle warning cadence carries
 * across games.
 */
package com.solsavel.cw.crossword;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.solsavel.cw.crossword.RemoteConfig.RemoteConfigKey;
import com.solsavel.cw.crossword.core.keyboard.KeyboardView;
import com.solsavel.cw.crossword.core.keyboard.SquareImageView;
import com.solsavel.cw.crossword.core.view.ViewGrid;
import com.uk.best.cross.word.game.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.ActiveFragment;
import unnamed.AnalyticsEvent;
import unnamed.AppHelper;
import unnamed.AppLinks;
import unnamed.AppPreferences;
import unnamed.AppScreen;
import com.github.amlcurran.showcaseview.targets.Target;
import unnamed.Callback;
import unnamed.ColorTheme;
import unnamed.GameTimer;
import unnamed.GridResetHelper;
import unnamed.KeyboardDelegate;
import unnamed.NavigationDrawer;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import unnamed.ShowcaseEventListener;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import android.util.Pair;

public class GameFragment extends ActiveFragment implements KeyboardDelegate, ViewGrid.GameListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Tag that marks plain menu buttons in the popup layout; showGameMenuPopup attaches the click
     * handler to every view carrying it.
     */
    public static String menuButtonKey = "menu_button";
    /**
     * Tag that marks the menu switches; showGameMenuPopup registers this fragment as their
     * checked-change listener.
     */
    public static String menuSwitchButtonKey = "menu_switch_button";
    public static String endMenuButtonKey = "end_menu_button";
    /**
     * These bundle keys are shared by the arguments written in newInstance and the saved-state
     * read in onCreateView, so both sources use the same names.
     */
    public static String packIdListKey = "packIdList";
    public static String finishPercentListKey = "finishPercentList";
    public static String packGridNameListKey = "packGridNameList";
    public static String gridIdKey = "gridId";
    public static String packNameKey = "packName";
    /**
     * Shared by all instances. A value of -1 means the counter has not been seeded yet;
     * maybeShowHardWarning seeds it from remote config on first use.
     */
    public static long warningCounter = -1L;
    public LinearLayout adContainer = null;
    public String[] tutorialTexts = null;
    /**
     * Parallel to tutorialTexts: entry i is the view to spotlight at step i, or null for a step
     * shown without a spotlight.
     */
    public View[] tutorialTargets = null;
    /**
     * Parallel to tutorialTexts: entry i is the view whose visibility decides whether step i is
     * shown at all, which need not be the spotlighted view.
     */
    public View[] tutorialViews = null;
    public ShowcaseView showcaseView = null;
    /**
     * Index of the next tutorial step to display; showTutorialStep advances it after each step and
     * resets it to 0 when the tutorial ends.
     */
    public int tutorialStep = 0;
    public GridResetHelper game;
    public PopupWindow menuPopup;
    public String packName;
    public String[] packGridNames;
    public int[] packIds;
    public int[] finishPercents;
    public int gridId;
    /**
     * Stays 0 until updatePuzzleNameAndNextGrid runs, and equals gridId when no unfinished grid
     * follows; hasNextPuzzle treats both cases as having no next puzzle.
     */
    public int nextGridId = 0;
    public String puzzleName = "";
    /**
     * Theme index waiting to be logged when the menu closes; -1 means nothing is pending.
     */
    public int pendingEventValue = -1;
    public boolean isBannerShown = false;
    public AdView bannerAdView = null;

    /**
     * The three arrays are read as parallel lists by index, one entry per grid in the pack, and
     * gridId is matched against packIds to find the current grid.
     */
    public static GameFragment newInstance(int[] packIds, int[] finishPercents, String[] packGridNames, String packName, int gridId) {
        GameFragment fragment = new GameFragment();

        Bundle args = new Bundle();

        args.putIntArray(packIdListKey, packIds);
        args.putIntArray(finishPercentListKey, finishPercents);
        args.putStringArray(packGridNameListKey, packGridNames);
        args.putString(packNameKey, packName);
        args.putInt(gridIdKey, gridId);
        fragment.setArguments(args);


        return fragment;
    }

    @Override
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        Log.d("IAB_IAP_TAG", "isOnKeyDownHandled -1.....");

        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU: {
                Log.d("IAB_IAP_TAG", "isOnKeyDownHandled 0.....");

                // Failures while opening or closing the popup are swallowed, so the key is still
                // reported as handled.
                try {
                    if (menuPopup != null && menuPopup.isShowing()) {
                        closeMenuPopup();
                    } else {
                        Log.d("IAB_IAP_TAG", "isOnKeyDownHandled 1.....");
                        openPuzzleMenu();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                handled = true;
                break;
            }
        }

        return handled;
    }

    @Override
    public boolean onBackPressed() {
        Log.d("yyyyy", "isOnBackPressedHandled 1");

        if (NavigationDrawer.isOpen()) {
            NavigationDrawer.close();
            Log.d("yyyyy", "isOnBackPressedHandled 2");
        } else if (showcaseView != null && showcaseView.isShowing()) {
            Log.d("yyyyy", "isOnBackPressedHandled 2 showcase");
            showcaseView.hide();
        } else {
            Log.d("yyyyy", "isOnBackPressedHandled 3");

            if (menuPopup == null || !menuPopup.isShowing()) {
                Log.d("yyyyy", "isOnBackPressedHandled 4");
                exitScreen();
            }
        }

        Log.d("yyyyy", "isOnBackPressedHandled 5");

        return true;
    }

    private void onMenuDismissClick(View v) {
        NavigationDrawer.dismissPopup(menuPopup);
    }

    public static void onMenuNonDismissClick(View v) {
    }

    /**
     * Plain menu buttons share onMenuItemClick with the switches; passing false only matters for
     * the switch cases, which plain buttons never reach.
     */
    private void onMenuButtonClick(View v) {
        onMenuItemClick(v, false);
    }

    /**
     * The game is reset before the popup is closed, so closeMenuPopup still finds the menu showing
     * and can restore the game screen state.
     */
    private void onResetGameConfirmed(View v) {
        resetGame();
        closeMenuPopup();
    }

    public static void onResetGameCancel(View v) { }

    private void onBackToListConfirmed(View v) {
        exitScreen();
    }

    public static void onBackToListCancel(View v) { }

    private void onClearWrongConfirmed(View v) {
        game.clearWrongLetters();
        closeMenuPopup();
    }

    public static void onClearWrongCancel(View v) { }

    private void runStartTutorial() { startTutorial(); }

    /**
     * Runs on the UI thread because the showcase overlay is built from views.
     */
    private void postStartTutorial() {
        activity.runOnUiThread(() -> runStartTutorial());
    }

    private void exitGame() { exitScreen(); }

    private void openNextGame() {
        // Launches the grid chosen by updatePuzzleNameAndNextGrid, passing the same pack arrays so
        // the next screen can work out its own successor in the same way.
        GridPackListFragment.launchGameDelayed(activity, this, packIds, finishPercents, packGridNames, packName, nextGridId);
    }

    private void onTutorialNextClick(View view) {
        showTutorialStep();
    }

    /**
     * The review outcome is not inspected: the callback runs however the flow ended.
     */
    public static void notifyReviewFinished(Callback callback, Task task) {
        Log.d("lll", "review task2");

        callback.onDone();
    }

    /**
     * Every path ends in callback.onDone(): when the review info request fails, when the activity
     * or manager is null, or once the launched review flow completes. Callers can therefore rely
     * on the callback to continue navigation.
     */
    public static void onReviewInfoReceived(Activity activity, ReviewManager reviewManager, Callback callback, Task task) {
        if (task.isSuccessful()) {
            // Result of the review info request
            ReviewInfo reviewInfo = (ReviewInfo) task.getResult();

            if (activity != null && reviewManager != null) {
                Task<Void> flow = reviewManager.launchReviewFlow(activity, reviewInfo);

                flow.addOnCompleteListener(flowTask -> {
                    notifyReviewFinished(callback, flowTask);
                });
            } else {
                callback.onDone();
            }
        } else {
            // Review info failed, proceed anyway
            Log.d("lll", "review task1");

            callback.onDone();
        }
    }

    private void onWordNavHintClick(View view) {
        onHintClick(view);
    }

    private void onPreviousWordNavClick(View view) {
        hintNavPreviousWordClick(view);
    }

    private void onPreviousLetterNavClick(View view) {
        hintNavPreviousLetterClick(view);
    }

    private void onNextLetterNavClick(View view) {
        hintNavNextLetterClick(view);
    }

    private void onNextWordNavClick(View view) {
        hintNavNextWordClick(view);
    }

    private void onGridNavDownClick(View view) {
        gridNavDown(view);
    }

    private void onGridNavUpClick(View view) {
        gridNavUp(view);
    }

    private void onGridNavLeftClick(View view) {
        gridNavLeft(view);
    }

    private void onGridNavRightClick(View view) {
        gridNavRight(view);
    }

    /**
     * Shared handler for plain menu buttons and menu switches, dispatched on the view id. Switch
     * cases store isChecked in preferences and then refresh the part of the screen it affects.
     * Destructive actions such as reset, clearing wrong letters and leaving go through a
     * confirmation dialog first.
     */
    public void onMenuItemClick(View view, boolean isChecked) {
        Bundle bundle = null;

        switch (view.getId()) {
            case R.id.menu_button_reset_game:
                AppHelper.showConfirmDialog(activity, activity.getString(R.string.menu_reset_this_game_message), (View v) -> onResetGameConfirmed(v), (View v) -> onResetGameCancel(v));

                break;
            case R.id.menu_button_see_wrong_letters:
                // The wrong-letter highlighting is refreshed right after the preference is stored,
                // so the grid reflects the new value without waiting for a redraw.
                AppPreferences.getInstance(activity).setSeeWrongLetters(isChecked);
                game.refreshWrongLetters();

                break;
            case R.id.menu_button_move_to_next_word:
                AppPreferences.getInstance(activity).setMoveToNextWord(isChecked);

                Log.d("lll", "menuItemClick: " + isChecked);

                break;
            case R.id.menu_button_skip_filled_cells:
                AppPreferences.getInstance(activity).setSkipFilledCells(isChecked);

                Log.d("lll", "menuItemClick: " + isChecked);

                break;
            case R.id.menu_button_bold_letters:
                AppPreferences.getInstance(activity).setBoldLetters(isChecked);
                game.refreshBoldLetters();

                Log.d("lll", "menuItemClick: " + isChecked);

                break;
            case R.id.menu_button_show_action_bar:
                // Both bar switches share applyKeyboardBarVisibility, which re-reads both
                // preferences, so toggling one leaves the other bar in its stored state.
                AppPreferences.getInstance(activity).setShowActionBar(isChecked);
                applyKeyboardBarVisibility();

                Log.d("lll", "menuItemClick: " + isChecked);

                break;
            case R.id.menu_button_show_action_grid_nav_bar:
                AppPreferences.getInstance(activity).setShowGridNavBar(isChecked);
                applyKeyboardBarVisibility();

                Log.d("lll", "menuItemClick: " + isChecked);

                break;
            case R.id.menu_button_show_timer:
                AppPreferences.getInstance(activity).setShowTimer(isChecked);
                GameTimer.refresh();

                Log.d("lll", "menuItemClick: " + isChecked);

                break;
            case R.id.menu_button_clear_wrong:
                AppHelper.showConfirmDialog(activity, activity.getString(R.string.menu_clear_wrong_message), (View v) -> onClearWrongConfirmed(v), (View v) -> onClearWrongCancel(v));

                break;
            case R.id.menu_button_change_theme:
                // Cycles to the next theme and repaints at once. The new index is only recorded
                // here and gets logged by closeMenuPopup, so several theme changes in one visit to
                // the menu produce a single event carrying the final index.
                ColorTheme.getInstance(activity).nextTheme();
                applyTheme(view);

                pendingEventValue = ColorTheme.getInstance(activity).getThemeIndex();

                break;
            case R.id.menu_button_rate_app:
                bundle = new Bundle();

                bundle.putString("language", AppHelper.getSystemLanguage());
                bundle.putString("item", "ingame_rate_button");

                CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvent.RATE_APP, bundle);

                AppLinks.getInstance().openStorePage(activity, activity.getPackageName());

                break;
            case R.id.menu_button_back_to_main_menu:
                AppHelper.showConfirmDialog(activity, activity.getString(R.string.menu_back_to_list_message), (View v) -> onBackToListConfirmed(v), (View v) -> onBackToListCancel(v));

                break;
            case R.id.menu_play:
                closeMenuPopup();
                break;
            case R.id.menu_show_tutorial:
                // The popup is closed first; the tutorial is then started 200 ms later by a posted
                // task, which hops onto the UI thread through postStartTutorial.
                closeMenuPopup();

                Log.d("aaaaaa", "menu show tutorial");

                new Handler().postDelayed(() -> postStartTutorial(), 200);

                break;
            default:
                break;
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        Log.d("lll", "onCheckedChanged1: " + buttonView.getId() + ", isChecked: " + isChecked);

        onMenuItemClick(buttonView, isChecked);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout gridContainer = null;
        Pair<Integer, Integer> size = null;
        AppCompatTextView wordNavHint = null;

        // The activity is stored before anything else because isBannerEnabled, addKeyboard and the
        // grid helper all read it.
        activity = (CrosswordParentActivity) getActivity();
        rootView = inflater.inflate(R.layout.activity_main_fragment_game, container, false);
        activity.setActiveFragment(this);
        activity.setSplashDone(true);

        size = AppHelper.getScreenSize(activity);

        int width = size.first;
        int height = size.second;
        // The hint and navigation area gets 55% of the screen height, or 50% when a banner will
        // take space at the top. For example, a 2000 px tall screen gives 1100 px, or 1000 px with
        // a banner.
        int hintNavHeight = (int) (height * 0.55);

        // isBannerEnabled needs rootView, which was inflated just above.
        if (isBannerEnabled()) {
            hintNavHeight = (int) (height * 0.5);
        }

        gridContainer = rootView.findViewById(R.id.grid_container);
        wordNavHint = rootView.findViewById(R.id.word_nav_hint);

        TextView tvTimer = GameTimer.bind(rootView.findViewById(R.id.timer));

        // A saved state only counts when it holds the grid id key; then all five values come from
        // it. Otherwise they come from the arguments written by newInstance. In both cases the
        // grid id defaults to 1.
        if (savedInstanceState != null && savedInstanceState.containsKey(gridIdKey)) {
            Log.d("llllll", "A SavedInstanceState exists, using past values");

            packIds = savedInstanceState.getIntArray(packIdListKey);
            finishPercents = savedInstanceState.getIntArray(finishPercentListKey);
            packGridNames = savedInstanceState.getStringArray(packGridNameListKey);
            gridId = savedInstanceState.getInt(gridIdKey, 1);
            packName = savedInstanceState.getString(packNameKey);
        } else {
            Log.d("llllll", "A SavedInstanceState doesn't exist");

            packIds = getArguments().getIntArray(packIdListKey);
            finishPercents = getArguments().getIntArray(finishPercentListKey);
            packGridNames = getArguments().getStringArray(packGridNameListKey);
            gridId = getArguments().getInt(gridIdKey, 1);
            packName = getArguments().getString(packNameKey);
        }

        // This needs the pack arrays read just above. It fills puzzleName and nextGridId.
        updatePuzzleNameAndNextGrid();

        // The keyboard is added before the grid helper is created, and its bar visibility is
        // applied from preferences as it is added.
        addKeyboard(1);

        try {
            // The grid helper gets the screen width and the computed hint area height to size
            // itself. A GridLoadException removes this fragment and ends the setup here.
            game = GridResetHelper.create(activity, this, gridContainer, wordNavHint, tvTimer, gridId, width, hintNavHeight);
        } catch (GridResetHelper.GridLoadException e) {
            e.printStackTrace();
            activity.replaceFragmentAndPop(this, R.anim.fade_out, R.anim.fade_out, R.anim.fade_out, R.anim.fade_out);
            return null;
        }

        // Listeners, tutorial steps, the theme and the warning all call into game, so they come
        // only after it exists.
        bindNavClickListeners();

        activity.setCurrentScreen(AppScreen.GAME, null);

        initExtras();

        // The loader is hidden from a task posted to the root view, so it runs after this method
        // has returned rather than during setup.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                activity.hideLoader();
            }
        });

        Log.d("yyyyyy", "oncreateView");

        buildTutorialSteps();

        // The tutorial starts automatically only once per installation, after the hard-puzzle
        // warning has been shown or skipped. The flag is set before starting, so a tutorial the
        // player dismisses is not offered again on its own.
        maybeShowHardWarning(new Callback() {
            @Override
            public void onDone() {
                if (AppPreferences.getInstance(activity).isTutorialShown()) {
                    return;
                }

                AppPreferences.getInstance(activity).setTutorialShown(true);

                //Inicia tutorial
                startTutorial();
            }
        });

        applyTheme(null);
        onViewsReady();

        showBanner();

        return rootView;
    }

    // Shows the hard puzzle warning once every configured number of games
    public void maybeShowHardWarning(Callback callback) {
        // A frequency of 0 disables the warning; every call then goes straight to the callback.
        long maxShowCount = activity.remoteConfig.getLong(RemoteConfigKey.remote_show_hard_puzzle_warning_frequency);

        // Seeding the counter with the maximum makes the very first game in a process count as
        // due. With a frequency of 3: -1 becomes 3 and then 4, so the warning is due; later calls
        // count 1 and 2 and pass through, and the fourth call reaches 3 and is due again.
        if (GameFragment.warningCounter < 0) {
            GameFragment.warningCounter = maxShowCount;
        }

        ++GameFragment.warningCounter;

        if ((maxShowCount == 0 || GameFragment.warningCounter < maxShowCount) && callback != null) {
            callback.onDone();
            return;
        }

        // The counter is reset whenever the warning is due, even if the checks below then skip
        // showing it.
        GameFragment.warningCounter = 0;

        boolean isHardPuzzle = game.getDifficulty() == 4;

        // The warning is shown only when the grid difficulty equals 4 and the stored language is
        // "en"; in every other case the callback runs right away.
        if (!isHardPuzzle || !AppPreferences.getInstance(activity.getApplicationContext()).getLanguage().equals("en")) {
            callback.onDone();
            return;
        }

        // Any overlay already on screen, such as the tutorial, is hidden so only one showcase view
        // is active at a time.
        if (showcaseView != null && showcaseView.isShowing()) {
            showcaseView.hide();
        }

        // The overlay has no spotlight target. Its event listener runs the callback, which is how
        // the tutorial start is chained after the warning is dismissed.
        showcaseView = new ShowcaseView.Builder(activity).setStyle(R.style.CustomShowcaseTheme).setTarget(Target.NONE).hideOnTouchOutside().setShowcaseEventListener(new ShowcaseEventListener() {
            @Override
            public void onShowcaseEvent(ShowcaseView view) {
                callback.onDone();
            }
        }).build();

        String okButtonText = activity.getString(R.string.ok);

        showcaseView.setContentText(activity.getString(R.string.warning_hard_grid));
        showcaseView.setButtonText(okButtonText);

        if (!showcaseView.isShowing()) {
            showcaseView.show();
        }
    }

    /**
     * Builds the three parallel tutorial arrays, one entry per step. A null target means the step
     * has no spotlight. Steps that use the action bar or grid nav bar as their visibility view are
     * skipped when those bars are hidden by preference. The selected cell view is captured now, so
     * those steps spotlight the cell selected when this runs.
     */
    public void buildTutorialSteps() {
        List<String> steps = new ArrayList<String>();
        List<View> targets = new ArrayList<View>();
        List<View> views = new ArrayList<View>();

        steps.add(activity.getString(R.string.tutorial_intro));
        targets.add(null);
        views.add(rootView.findViewById(R.id.keyboard_key_menu));

        steps.add(activity.getString(R.string.tutorial_select_cell));
        targets.add(game.getSelectedCellView());
        views.add(game.getSelectedCellView());

        steps.add(activity.getString(R.string.tutorial_hint_box_change_direction));
        targets.add(rootView.findViewById(R.id.word_nav_hint));
        views.add(rootView.findViewById(R.id.word_nav_hint));

        steps.add(activity.getString(R.string.tutorial_cell_change_direction));
        targets.add(game.getSelectedCellView());
        views.add(game.getSelectedCellView());

        steps.add(activity.getString(R.string.tutorial_intro_word_letter_nav));
        targets.add(null);
        views.add(rootView.findViewById(R.id.word_nav_next_letter));

        steps.add(activity.getString(R.string.tutorial_move_letter_next));
        targets.add(rootView.findViewById(R.id.word_nav_next_letter));
        views.add(rootView.findViewById(R.id.word_nav_next_letter));

        steps.add(activity.getString(R.string.tutorial_move_letter_previous));
        targets.add(rootView.findViewById(R.id.word_nav_previous_letter));
        views.add(rootView.findViewById(R.id.word_nav_previous_letter));

        steps.add(activity.getString(R.string.tutorial_intro_word_nav));
        targets.add(null);
        views.add(rootView.findViewById(R.id.word_nav_next_word));

        steps.add(activity.getString(R.string.tutorial_move_word_next));
        targets.add(rootView.findViewById(R.id.word_nav_next_word));
        views.add(rootView.findViewById(R.id.word_nav_next_word));

        steps.add(activity.getString(R.string.tutorial_move_word_previous));
        targets.add(rootView.findViewById(R.id.word_nav_previous_word));
        views.add(rootView.findViewById(R.id.word_nav_previous_word));

        steps.add(activity.getString(R.string.tutorial_intro_help));
        targets.add(null);
        views.add(rootView.findViewById(R.id.keyboard_action_bar));

        steps.add(activity.getString(R.string.tutorial_reveal_letter));
        targets.add(rootView.findViewById(R.id.keyboard_bt_reveal_letter));
        views.add(rootView.findViewById(R.id.keyboard_action_bar));

        steps.add(activity.getString(R.string.tutorial_reveal_word));
        targets.add(rootView.findViewById(R.id.keyboard_bt_reveal_word));
        views.add(rootView.findViewById(R.id.keyboard_action_bar));

        steps.add(activity.getString(R.string.tutorial_reveal_solution));
        targets.add(rootView.findViewById(R.id.keyboard_bt_reveal_solution));
        views.add(rootView.findViewById(R.id.keyboard_action_bar));

        steps.add(activity.getString(R.string.tutorial_grid_nav_bar));
        targets.add(rootView.findViewById(R.id.keyboard_grid_nav_bar));
        views.add(rootView.findViewById(R.id.keyboard_grid_nav_bar));

        steps.add(activity.getString(R.string.tutorial_menu));
        targets.add(rootView.findViewById(R.id.keyboard_key_menu));
        views.add(rootView.findViewById(R.id.keyboard_key_menu));

        steps.add(activity.getString(R.string.tutorial_intro_end));
        targets.add(null);
        views.add(rootView.findViewById(R.id.keyboard_key_menu));

        tutorialTexts = new String[steps.size()];
        tutorialTargets = new View[targets.size()];
        tutorialViews = new View[views.size()];

        steps.toArray(tutorialTexts);
        targets.toArray(tutorialTargets);
        views.toArray(tutorialViews);
    }

    /**
     * Closing the popup first lets closeMenuPopup restore state and flush a pending theme event
     * before the fragment is replaced.
     */
    public void exitScreen() {
        closeMenuPopup();
        activity.replaceFragmentAndPop(this, R.anim.fade_out, R.anim.fade_out,
                R.anim.fade_out, R.anim.fade_out);
    }

    public void initExtras() {

    }

    /**
     * The num argument is not used; one keyboard is always created with 1 passed to its
     * constructor, and this fragment acts as its delegate.
     */
    public void addKeyboard(int num) {
        KeyboardView keyboardView = null;
        ViewGroup keyboardContainer = rootView.findViewById(R.id.keyboard_container);

        keyboardView = new KeyboardView(activity, this, 1);
        keyboardView.setDelegate(this);
        keyboardView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        keyboardContainer.addView(keyboardView);

        applyKeyboardBarVisibility();
    }

    /**
     * Logs the start, replaces any overlay that is showing, and builds a fresh one whose clicks
     * advance the tutorial through onTutorialNextClick. The step index restarts at 0, so calling
     * this again always shows the tutorial from its first visible step.
     */
    public void startTutorial() {
        Bundle bundle = new Bundle();

        bundle.putString("language", AppHelper.getSystemLanguage());

        CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvent.TUTORIAL_STARTED, bundle);

        if (showcaseView != null && showcaseView.isShowing()) {
            showcaseView.hide();
        }

        showcaseView = new ShowcaseView.Builder(activity).setStyle(R.style.CustomShowcaseTheme).setTarget(Target.NONE).hideOnTouchOutside().setOnClickListener(view -> onTutorialNextClick(view)).build();

        tutorialStep = 0;

        showTutorialStep();
    }

    public void resetGame() {
        game.reset();
    }

    /**
     * A null activity skips the review and runs the callback directly, with any exception it
     * throws swallowed. Otherwise the review info is requested and the result is handled by
     * onReviewInfoReceived.
     */
    public void requestReview(Activity activity, Callback callback) {
        if (activity == null) {
            try {
                callback.onDone();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            ReviewManager reviewManager = ReviewManagerFactory.create(activity);

            Task<ReviewInfo> request = reviewManager.requestReviewFlow();

            request.addOnCompleteListener(task -> onReviewInfoReceived(activity, reviewManager, callback, task));
        }
    }

    public void onViewsReady() { }

    /**
     * Each nav button forwards to the matching handler below, which moves the selection through
     * game and then animates the pressed view.
     */
    public void bindNavClickListeners() {
        rootView.findViewById(R.id.word_nav_hint).setOnClickListener(view -> onWordNavHintClick(view));
        rootView.findViewById(R.id.word_nav_previous_word).setOnClickListener(view -> onPreviousWordNavClick(view));
        rootView.findViewById(R.id.word_nav_previous_letter).setOnClickListener(view -> onPreviousLetterNavClick(view));
        rootView.findViewById(R.id.word_nav_next_letter).setOnClickListener(view -> onNextLetterNavClick(view));
        rootView.findViewById(R.id.word_nav_next_word).setOnClickListener(view -> onNextWordNavClick(view));
        rootView.findViewById(R.id.keyboard_key_grid_nav_down).setOnClickListener(view -> onGridNavDownClick(view));
        rootView.findViewById(R.id.keyboard_key_grid_nav_up).setOnClickListener(view -> onGridNavUpClick(view));
        rootView.findViewById(R.id.keyboard_key_grid_nav_left).setOnClickListener(view -> onGridNavLeftClick(view));
        rootView.findViewById(R.id.keyboard_key_grid_nav_right).setOnClickListener(view -> onGridNavRightClick(view));
    }

    /**
     * Returns false when the layout has no banner container. Otherwise it ORs the stored density
     * bucket with the matching remote config flag, one bucket at a time. Because the result is
     * also ORed with the existing field, it stays true for this fragment once any call has found
     * it true.
     */
    public final boolean isBannerEnabled() {
        adContainer = rootView.findViewById(R.id.adViewContainerTopInGame);

        if (adContainer == null) {
            return false;
        }

        isBannerShown = isBannerShown || AppPreferences.getInstance(this.activity).isMdpi() && this.activity.remoteConfig.getBoolean(RemoteConfigKey.remote_ingame_banner_mdpi);

        Log.d("dddd", "Banner isMdpi: " + isBannerShown);

        isBannerShown = isBannerShown || AppPreferences.getInstance(this.activity).isHdpi() && this.activity.remoteConfig.getBoolean(RemoteConfigKey.remote_ingame_banner_hdpi);

        Log.d("dddd", "Banner isHdpi: " + isBannerShown);

        isBannerShown = isBannerShown || AppPreferences.getInstance(this.activity).isXhdpi() && this.activity.remoteConfig.getBoolean(RemoteConfigKey.remote_ingame_banner_xhdpi);

        Log.d("dddd", "Banner isXhdpi: " + isBannerShown);

        isBannerShown = isBannerShown || AppPreferences.getInstance(this.activity).isXxhdpi() && this.activity.remoteConfig.getBoolean(RemoteConfigKey.remote_ingame_banner_xxhdpi);

        Log.d("dddd", "Banner isXxhdpi: " + isBannerShown);

        isBannerShown = isBannerShown || AppPreferences.getInstance(this.activity).isXxxhdpi() && this.activity.remoteConfig.getBoolean(RemoteConfigKey.remote_ingame_banner_xxxhdpi);

        Log.d("dddd", "Banner isXxxhdpi: " + isBannerShown);

        return isBannerShown;
    }

    /**
     * Shows the step at tutorialStep, or ends the tutorial once every step has been passed. Each
     * click on the overlay calls this again.
     */
    public void showTutorialStep() {
        Log.d("aaaaaaa", "showTutorial " + tutorialStep);

        // Skip steps whose view is not visible; finish once past the last step
        int i;
        for (i = 0; i < tutorialTexts.length; ++i) {
            // The end is reached either by the last click or by skipping hidden steps past the
            // end. The finish event records the step count reached, and the index resets so a
            // later start begins cleanly.
            if (tutorialStep >= tutorialTexts.length) {
                Bundle bundle = new Bundle();

                bundle.putString("language", AppHelper.getSystemLanguage());
                bundle.putInt("step", tutorialStep);

                CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvent.TUTORIAL_FINISHED, bundle);

                tutorialStep = 0;

                showcaseView.hide();

                return;
            }

            // Steps whose visibility view is not visible are skipped. For example, with the action
            // bar hidden by preference, the four steps that use it are passed over in one call.
            if (tutorialViews[tutorialStep].getVisibility() == View.VISIBLE) {
                break;
            }

            ++tutorialStep;
        }

        View target = tutorialTargets[tutorialStep];

        if (target == null) {
            showcaseView.setShowcase(Target.NONE, false);
        } else {
            ViewTarget showcaseViewTarget = new ViewTarget(target);
            showcaseView.setShowcase(showcaseViewTarget, true);
        }

        String nextText = activity.getString(R.string.tutorial_button_next);
        String endText = activity.getString(R.string.tutorial_button_finish);

        String buttonText = nextText;

        // The button reads "finish" only on the last step. The next click then moves tutorialStep
        // past the end, and the tutorial ends there.
        if (tutorialStep + 1 == tutorialTexts.length) {
            buttonText = endText;
        }

        showcaseView.setContentText(tutorialTexts[tutorialStep]);
        showcaseView.setButtonText(buttonText);

        if (!showcaseView.isShowing()) {
            showcaseView.show();
        }

        View focusedView = tutorialTargets[tutorialStep];

        if (focusedView != null) {
            AppHelper.highlightView(focusedView);
        }

        // The index moves past the step just shown, so the next call starts its search from the
        // following step.
        tutorialStep++;
    }

    @Override
    public void onKeyReleased(String selected) {
        game.selectClue(selected);
    }

    @Override
    public String getPuzzleName() {
        return puzzleName;
    }

    /**
     * One pass over the parallel arrays does two jobs. It builds the display name of the matching
     * grid, and it picks as next grid the first grid after it whose finish percentage is below
     * 100. For example, with ids [5,7,9], percents [100,100,40] and gridId 5, the next grid is 9.
     * If nothing after it is unfinished, nextGridId stays equal to gridId; if gridId is not in the
     * list, puzzleName keeps its empty default.
     */
    public void updatePuzzleNameAndNextGrid() {
        boolean found = false;
        boolean foundNext = false;

        nextGridId = gridId;

        for (int i = 0; i < packIds.length; ++i) {
            // This check runs before the match below in the same iteration, so the current grid
            // itself can never be chosen as its own next grid.
            if (foundNext == false && found == true && finishPercents[i] < 100) {
                foundNext = true;
                nextGridId = packIds[i];
            }

            if (found == false && packIds[i] ==  gridId) {
                found = true;
                puzzleName = packName + "\n" +  packGridNames[i];
            }
        }
    }

    /**
     * The false argument is passed through to the grid helper for each of the four word and letter
     * moves.
     */
    public void hintNavNextLetterClick(View view) {
        game.nextLetter(false);
        AppHelper.animateClick(view);
    }

    public void hintNavNextWordClick(View view) {
        game.nextWord(false);
        AppHelper.animateClick(view);
    }

    public void hintNavPreviousLetterClick(View view) {
        game.previousLetter(false);
        AppHelper.animateClick(view);
    }

    public void hintNavPreviousWordClick(View view) {
        game.previousWord(false);
        AppHelper.animateClick(view);
    }

    /**
     * Tapping the hint box switches the word direction at the selected cell and then refreshes the
     * hint text for the new direction.
     */
    public void onHintClick(View view) {
        game.toggleDirection();
        game.updateHint();
        AppHelper.animateClick(view);
    }

    public void gridNavDown(View view) {
        game.moveDown();
        AppHelper.animateClick(view);
    }

    public void gridNavLeft(View view) {
        game.moveLeft();
        AppHelper.animateClick(view);
    }

    public void gridNavRight(View view) {
        game.moveRight();
        AppHelper.animateClick(view);
    }

    public void gridNavUp(View view) {
        game.moveUp();
        AppHelper.animateClick(view);
    }

    @Override
    public void openPuzzleMenu() {
        Log.d("IAB_IAP_TAG", "showGameMenu 0.....");

        if (activity.remoteConfig.getBoolean(RemoteConfigKey.remote_is_show_interstitial_inside_game_menu)) {
            Log.d("IAB_IAP_TAG", "showGameMenu 1.....");

            activity.showInterstitial(false, new CrosswordParentActivity.InterstitialListener() {
                @Override
                public void onDismissed() {
                    Log.d("IAB_IAP_TAG","showGameMenu 2.....");

                    showGameMenuPopup();
                }

                @Override
                public void onNotShown() {
                    Log.d("IAB_IAP_TAG","showGameMenu 3.....");

                    showGameMenuPopup();
                }
            });

        } else {
            Log.d("IAB_IAP_TAG", "showGameMenu 4.....");

            showGameMenuPopup();
        }
    }

    /**
     * The popup is inflated and wired only the first time and then reused on later openings.
     * Switch states are read from preferences only when it is built, and the grid name header is
     * set then too.
     */
    public final void showGameMenuPopup() {
        if (menuPopup == null) {
            LayoutInflater inflater = null;
            View popupView = null;
            ViewGroup popupRootView = null;

            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflate the game menu layout
            popupView = inflater.inflate(R.layout.game_menu, null);
            menuPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
            menuPopup.setAnimationStyle(R.style.PoupMenuAnimation);

            // Outside touches are enabled, while the full-screen dismiss area closes the popup
            // through NavigationDrawer. The inner area gets an empty listener so its clicks do not
            // reach the dismiss area.
            menuPopup.setOutsideTouchable(true);

            menuPopup.getContentView().findViewById(R.id.menu_dismiss_area).setOnClickListener(view -> onMenuDismissClick(view));
            menuPopup.getContentView().findViewById(R.id.menu_non_dismiss_area).setOnClickListener(view -> onMenuNonDismissClick(view));

            View menuRoot = popupView.findViewById(R.id.menu_background);

            menuRoot.setBackgroundColor(ColorTheme.getInstance(activity).getMenuBackgroundColor());

            TextView menuTextGridName = popupView.findViewById(R.id.menu_text_grid_name);

            if (getPuzzleName() != null) {
                menuTextGridName.setVisibility(View.VISIBLE);
                menuTextGridName.setText(getPuzzleName());
            } else {
                menuTextGridName.setVisibility(View.GONE);
            }

            popupRootView = (ViewGroup) popupView.getRootView();
            AppHelper.setClickListenerByTag(popupRootView, menuButtonKey, view -> onMenuButtonClick(view));
            // Switches report through onCheckedChanged on this fragment, which routes them to
            // onMenuItemClick with the new state.
            AppHelper.setCheckedListenerByTag(popupRootView, menuSwitchButtonKey, this);

            Switch menuSwitch = null;

            menuSwitch = popupView.findViewById(R.id.menu_button_see_wrong_letters);
            menuSwitch.setChecked(AppPreferences.getInstance(activity).isSeeWrongLetters());

            menuSwitch = popupView.findViewById(R.id.menu_button_move_to_next_word);
            menuSwitch.setChecked(AppPreferences.getInstance(activity).isMoveToNextWord());

            menuSwitch = popupView.findViewById(R.id.menu_button_skip_filled_cells);
            menuSwitch.setChecked(AppPreferences.getInstance(activity).isSkipFilledCells());

            menuSwitch = popupView.findViewById(R.id.menu_button_show_timer);
            menuSwitch.setChecked(AppPreferences.getInstance(activity).isShowTimer());

            menuSwitch = popupView.findViewById(R.id.menu_button_bold_letters);
            menuSwitch.setChecked(AppPreferences.getInstance(activity).isBoldLetters());

            menuSwitch = popupView.findViewById(R.id.menu_button_show_action_bar);
            menuSwitch.setChecked(AppPreferences.getInstance(activity).isShowActionBar());

            menuSwitch = popupView.findViewById(R.id.menu_button_show_action_grid_nav_bar);
            menuSwitch.setChecked(AppPreferences.getInstance(activity).isShowGridNavBar());

            View menuButtonColorPicker = popupView.findViewById(R.id.menu_button_change_theme_container);

            menuButtonColorPicker.setVisibility(View.VISIBLE);
        }

        NavigationDrawer.showPopup(menuPopup);
    }

    public void closeMenuPopup() {
        // Only a popup that was actually dismissed restores the game screen state and flushes the
        // pending theme event (-1 when none is pending).
        if (NavigationDrawer.dismissPopup(menuPopup) == true) {
            activity.setCurrentScreen(AppScreen.GAME, null);

            if (pendingEventValue >= 0) {
                Bundle bundle = new Bundle();

                bundle.putString("language", AppHelper.getSystemLanguage());
                bundle.putString("item", "" + pendingEventValue);

                CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvent.THEME_CHANGED, bundle);

                pendingEventValue = -1;
            }
        }
    }

    /**
     * Reads both bar preferences on every call and sets GONE rather than INVISIBLE, so a hidden
     * bar frees its space. That visibility is also what makes the tutorial skip the steps that use
     * these bars.
     */
    public void applyKeyboardBarVisibility() {
        if (AppPreferences.getInstance(activity).isShowActionBar()) {
            rootView.findViewById(R.id.keyboard_action_bar).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.keyboard_action_bar).setVisibility(View.GONE);
        }

        if (AppPreferences.getInstance(activity).isShowGridNavBar()) {
            rootView.findViewById(R.id.keyboard_grid_nav_bar).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.keyboard_grid_nav_bar).setVisibility(View.GONE);
        }
    }

    /**
     * The view argument is not used. The grid helper recolours and redraws first, then the
     * keyboard keys, the overlay and the containers take colours from the current theme. The open
     * menu's background is updated too if the popup has already been built.
     */
    public void applyTheme(View view) {
        Log.d("yyyyyy", "applyTheme");

        GradientDrawable shapeDrawable;
        ViewGroup keyboardContainer = rootView.findViewById(R.id.keyboard_container);

        game.applyThemeColors();

        game.redrawGrid();

        int foregroundColor = Color.BLACK;
        // Letter keys share one drawable instance, arrow keys share another, and the overlay gets
        // its own.
        int backgroundColor = ColorTheme.getInstance(activity).getKeyColor();

        shapeDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[] {backgroundColor,backgroundColor});
        shapeDrawable.setCornerRadius(3);

        for (View key : AppHelper.findViewsByTag(keyboardContainer, KeyboardView.letterKeyTag)) {
            key.setBackgroundDrawable(shapeDrawable);

            if (key instanceof Button) {
                ((Button) key).setTextColor(foregroundColor);
                ((Button) key).setTextSize(TypedValue.COMPLEX_UNIT_PX, game.getKeyTextSize());
            }
        }

        shapeDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[] {backgroundColor,backgroundColor});

        shapeDrawable.setCornerRadius(3);

        for (View key : AppHelper.findViewsByTag(keyboardContainer, KeyboardView.navArrowKeyTag)) {
            key.setBackgroundDrawable(shapeDrawable);
        }

        shapeDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[] {backgroundColor,backgroundColor});

        AppCompatTextView keyboardOverlay = rootView.findViewById(R.id.keyboard_overlay);

        keyboardOverlay.setBackgroundDrawable(shapeDrawable);
        keyboardOverlay.setTextColor(foregroundColor);
        keyboardOverlay.setTextSize(TypedValue.COMPLEX_UNIT_PX, game.getKeyTextSize());

        backgroundColor = ColorTheme.getInstance(activity).getSecondaryKeyColor();
        // Special keys get a bottom-to-top gradient from the secondary key colour to the main key
        // colour, unlike the flat fill of the other keys.
        shapeDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[] {backgroundColor,ColorTheme.getInstance(activity).getKeyColor()});

        shapeDrawable.setCornerRadius(3);

        for (View key : AppHelper.findViewsByTag(keyboardContainer, KeyboardView.specialKeyTag)) {
            key.setBackgroundDrawable(shapeDrawable);
        }

        rootView.findViewById(R.id.grid_container).setBackgroundColor(ColorTheme.getInstance(activity).getGridBackgroundColor());
        rootView.findViewById(R.id.hint_controls_container).setBackgroundColor(ColorTheme.getInstance(activity).getHintBackgroundColor());
        rootView.findViewById(R.id.activity_main).setBackgroundColor(ColorTheme.getInstance(activity).getGridBackgroundColor());
        rootView.findViewById(R.id.keyboard_action_bar).setBackgroundColor(ColorTheme.getInstance(activity).getActionBarColor());
        rootView.findViewById(R.id.keyboard_container).setBackgroundColor(ColorTheme.getInstance(activity).getKeyboardBackgroundColor());

        if (menuPopup != null) {
            View menuRoot = menuPopup.getContentView().findViewById(R.id.menu_background);

            menuRoot.setBackgroundColor(ColorTheme.getInstance(activity).getMenuBackgroundColor());
        }
    }

    @Override
    public View getViewById(int id) {
        return rootView.findViewById(id);
    }

    public void keyboardButtonClick(View view) {
        Log.d("aaaaa", "keyboardButtonClick");
    }

    @Override
    public boolean isSolutionShown() {
        // Concatenating with "" turns a null tag into "null", so this never throws and only the
        // "reveal" tag set by setShowingSolution counts as shown.
        return ("" + rootView.findViewById(R.id.keyboard_bt_reveal_solution).getTag()).equals("reveal");
    }

    @Override
    public void recordCompletion(String puzzleName) {
        Bundle bundle = new Bundle();

        bundle.putString("language", AppHelper.getSystemLanguage());
        bundle.putString("item", puzzleName);

        CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvent.GRID_COMPLETED, bundle);
    }

    @Override
    public boolean hasNextPuzzle() {
        // A next puzzle exists only when one was found; nextGridId is 0 before the lookup and
        // equals gridId when no unfinished grid follows.
        return nextGridId != 0 && gridId != nextGridId;
    }

    @Override
    public void onPause() {
        if (game != null) {
            game.pause();
            super.onPause();
        } else {
            try {
                super.onPause();
                exitScreen();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        // A resumed fragment without a game also leaves the screen, which covers the null return
        // from onCreateView.
        super.onResume();

        if (game != null) {
            game.resume();
        } else {
            try {
                exitScreen();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void setShowingSolution(boolean isRevealShown) {
        View view = rootView.findViewById(R.id.keyboard_bt_reveal_solution);

        SquareImageView image = (SquareImageView) view;

        if (isRevealShown) {
            image.setImageResource(R.drawable.ic_reveal_button_solution_revealed);
            view.setTag("reveal");
        } else {
            image.setImageResource(R.drawable.ic_reveal_button_solution);
            view.setTag("");
        }
    }

    @Override
    public void onNextClicked(View view) {
        // Both end-of-grid buttons run the review flow first and navigate only from its callback,
        // which onReviewInfoReceived runs on every outcome.
        switch (view.getId()) {
            case R.id.finished_menu_button_back:
                requestReview(getActivity(), () -> exitGame());

                break;
            case R.id.finished_menu_button_next:
                requestReview(getActivity(), () -> openNextGame());

                break;
            default:
                break;
        }
    }

    /**
     * A disabled banner hides its container. Players who bought ad removal get a skipped event
     * logged and the container is left untouched. Otherwise loading goes through the activity, and
     * the container is shown only once an ad loads and hidden again if loading fails.
     */
    public final void showBanner() {
        if (!isBannerEnabled()) {
            if (adContainer != null) {
                adContainer.setVisibility(View.GONE);
            }

            return;
        }

        if (AppPreferences.getInstance(activity).isRemoveAdsBought()) {
            Log.d("IAB_IAP_TAG", "game.showBanner exiting");

            Bundle bundle = new Bundle();

            bundle.putString("item", "banner_in_game");
            bundle.putString("reason", "remove_ads_bought");

            CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvent.BANNER_SKIPPED, bundle);

            return;
        }

        ((MainActivity) activity).loadBanner(activity, adContainer, bannerAdView, new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);

                Log.d("aaaaaa", "onAdFailedToLoad");

                adContainer.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();

                Log.d("aaaaaa", "onAdLoaded");

                adContainer.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void updateUiAfterIAP() {
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }

}
