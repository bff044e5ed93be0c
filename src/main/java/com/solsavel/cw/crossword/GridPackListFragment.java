/*
 * Lists the grids of one pack, or the recent daily puzzles, in a RecyclerView grid, building each
 * GridItem from a row of tb_crossword with a display name, a level and a level color. onCreateView
 * reads the arguments written by newInstance and calls loadPackList, whose asynchronous query
 * installs a new adapter and layout manager; reloadGridItems reruns the same query and only swaps
 * the adapter's data. Selecting a grid builds parallel arrays of the listed items, logs analytics,
 * then opens GameFragment in one of three ways: directly, after an interstitial, or after a
 * confirmed rewarded ad. The static resumeRequested flag, set by newInstance, makes the next
 * onStart select the grid whose number equals resumeGameId.
 */
package com.solsavel.cw.crossword;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.rewarded.RewardItem;
import com.uk.best.cross.word.game.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.ActiveFragment;
import unnamed.AdUnitIdProvider;
import unnamed.AnalyticsEvent;
import unnamed.AppHelper;
import unnamed.AppPreferences;
import unnamed.AppScreen;
import unnamed.AsyncQuery;
import androidx.core.content.ContextCompat;
import unnamed.CrosswordDbHelper;
import unnamed.DailyPuzzle;
import com.google.gson.Gson;

public class GridPackListFragment extends ActiveFragment implements GridListAdapter.OnGridSelectedListener {
    /**
     * Shared by every instance: newInstance sets it whenever resumeGameId is positive, and onStart
     * clears it on the first start that acts on it.
     */
    public static boolean resumeRequested = false;
    /**
     * Column counts for GridLayoutManager and the spacing decoration in loadPackList; daily and
     * daily_archive lists use dailyColumns, every other type uses packColumns.
     */
    public static int packColumns = 1;
    public static int dailyColumns = 1;

    public GridListAdapter adapter = null;
    /**
     * Last list delivered by queryGrids; onStart reuses it instead of querying again when it is
     * not null.
     */
    public List<GridListAdapter.GridItem> gridItems = null;
    public LinearLayout emptyView = null;
    public RecyclerView recyclerView = null;


    public int packId = 0;
    public String gridType = "";
    public String language = "";
    public String gridName = "";
    /**
     * Compared in onStart with each item's getNumber() to find the grid to reopen.
     */
    public int resumeGameId = 0;

    public static String ARG_PACK_ID = "pack_id";
    public static String ARG_TYPE = "type";
    public static String ARG_LANGUAGE = "language";
    public static String ARG_GRID_NAME = "grid_name";
    public static String ARG_RESUME_GAME_ID = "resume_game_id";
    public LinearLayout dailyBonusButton = null;
    public LinearLayout adContainer = null;

    public GridPackListFragment() {
        // Required empty public constructor
    }

    /**
     * Besides packing the arguments, this writes the static resumeRequested, so a call with
     * resumeGameId 0 also cancels a resume requested by an earlier call.
     */
    public static GridPackListFragment newInstance(int packId, String type, String language, String gridName, int resumeGameId) {
        GridPackListFragment fragment = new GridPackListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_PACK_ID, packId);
        args.putString(ARG_TYPE, type);
        args.putString(ARG_LANGUAGE, language);
        args.putString(ARG_GRID_NAME, gridName);
        args.putInt(ARG_RESUME_GAME_ID, resumeGameId);
        resumeRequested = false;
        if (resumeGameId > 0) {
            resumeRequested = true;
        }

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Contains an "or" and no placeholders, so callers must wrap it in parentheses before adding
     * more "and" conditions; daily_reward rows match only once is_unlocked is 1.
     */
    public static String getDailyFilterClause() {
        String dailyCondition = "grid_type='daily' or (grid_type='" + "daily_reward" + "' and is_unlocked=1 )";
        return dailyCondition;
    }

    /**
     * With a null listener the query runs on the calling thread and the filled list is returned;
     * with a listener it runs through queryAsync, null is returned at once and the list arrives
     * through listener.onItemsLoaded. Every caller in this class passes a listener.
     */
    public static List<GridListAdapter.GridItem> queryGrids(Context callerContext, int packId, String gridType, String gridName, String language, GridListAdapter.GridListCallback listener) {
        final Context appContext = callerContext.getApplicationContext();
        final List<GridListAdapter.GridItem> items = new ArrayList<>();


        String[] dates = AppHelper.getRecentDates();
        final List<String> recentDates = Arrays.asList(dates);

        String[] columns = {"_id", "grid_date", "int_progress", "grid_pack_id", "grid_json"};
        String where = "";
        if (gridType.equals("daily")) {
            where = "grid_pack_id=? and grid_language=? " + " and (" + getDailyFilterClause() + ") ";
        } else {
            where = "grid_pack_id=? and grid_language=? " + " and (grid_type=?) ";
        }
        // The values must line up with the ? marks in where: two for daily, whose type test is
        // literal SQL, and three otherwise, with gridType last.
        String[] whereValues = gridType.equals("daily")
                ? new String[]{"" + packId, language}
                : new String[]{"" + packId, language, gridType};

        String orderBy = "_id ASC ";
        if ("daily".equals(gridType)) {
            // The date values go after the pack and language values to match the order of the
            // where string; for example packId 1, language "en" and three recent dates give five
            // bind values for five placeholders.
            ArrayList<String> sdates = new ArrayList<>(Arrays.asList(whereValues));
            where += " and grid_date in (" + AppHelper.buildPlaceholders(recentDates.size()) + ")";
            sdates.addAll(recentDates);
            String[] arr = new String[sdates.size()];
            sdates.toArray(arr);
            whereValues = arr;
            Log.d("llll", recentDates.toString());
            // Newest date first, then _id within a day, so rows of one day are adjacent and always
            // numbered in the same order.
            orderBy = "grid_date DESC, _id ASC ";
        } else if ("daily_archive".equals(gridType)) {
            orderBy = "grid_date DESC, _id ASC ";
        }

        final CrosswordDbHelper db = CrosswordDbHelper.getInstance(appContext);
        AsyncQuery.AsyncQueryCallback callback = new AsyncQuery.AsyncQueryCallback() {
            @Override
            public void onResult(List<Map<String, String>> result) {

                // Counts every row in result order and fills the generic numbered name used for
                // non-daily types.
                int gridNameNum = 1;
                Calendar now = Calendar.getInstance();

                //if daily, show date in grid name.
                java.text.DateFormat dateFormat;
                // The date locale comes from two string resources rather than the device default,
                // and is used for the MEDIUM date format below.
                Locale locale = new Locale(callerContext.getString(R.string.daily_puzzle_notification_msg_locale_language), callerContext.getString(R.string.daily_puzzle_notification_msg_locale_country));

                dateFormat = java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM, locale);
                // Restarts at 1 whenever grid_date changes, so dates A, A, B give 1, 2, 1. For
                // non-daily types it stays 1 and is still passed to getLevelName.
                int gridNumberInOneDay = 1;
                String lastGridDate = "";
                String todaysDate = AppHelper.formatDate(now);
                for (Map<String, String> map : result) {
                    Integer gridId = Integer.parseInt(map.get("_id"));
                    String gridDate = map.get("grid_date");
                    String json = map.get("grid_json");

                    String displayedGridName = callerContext.getString(R.string.grid_list_grid_name_format, gridNameNum + "");
                    if ("daily".equals(gridType) || "daily_archive".equals(gridType)) {
                        if (lastGridDate.equals(gridDate)) {
                            gridNumberInOneDay++;
                        } else {
                            //new day
                            gridNumberInOneDay = 1;
                        }

                        // Today's grids use the "today" format with only the day number; other
                        // days show the formatted date plus the day number.
                        if (todaysDate.equals(gridDate)) {
                            displayedGridName = callerContext.getString(R.string.grid_list_daily_todays_grid_name_format, "" + gridNumberInOneDay);
                        } else {

                            Calendar gridDay = Calendar.getInstance();
                            try {
                                // grid_date is stored as yyyyMMdd; if parsing fails the stack
                                // trace is printed and gridDay keeps the current time, so the
                                // current date is shown.
                                gridDay.setTime(new SimpleDateFormat("yyyyMMdd").parse(gridDate));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            Date date = gridDay.getTime();
                            displayedGridName = callerContext.getString(R.string.grid_list_daily_grid_name_format, dateFormat.format(date), gridNumberInOneDay + "");
                        }
                        lastGridDate = gridDate;
                    }
                    // The stored grid_json is passed through AdUnitIdProvider.decode before Gson
                    // turns it into a DailyPuzzle.
                    String decodedJson = AdUnitIdProvider.decode(json);

                    DailyPuzzle dailyPuzzle = new Gson().fromJson(decodedJson, DailyPuzzle.class);
                    //Level
                    String level = AppHelper.getLevelName(appContext, dailyPuzzle, language, gridType, 2, gridNumberInOneDay);

                    gridNameNum++;

                    // Stays 0 when level equals none of the five localized level names, so the
                    // match depends on getLevelName returning those same resource strings.
                    int levelColor = 0;

                    if (callerContext.getString(R.string.grid_list_level_beginner).equals(level)) {
                        levelColor = ContextCompat.getColor(appContext, R.color.level_beginner);
                    } else if (callerContext.getString(R.string.grid_list_level_easy).equals(level)) {
                        levelColor = ContextCompat.getColor(appContext, R.color.level_easy);
                    } else if (callerContext.getString(R.string.grid_list_level_medium).equals(level)) {
                        levelColor = ContextCompat.getColor(appContext, R.color.level_medium);
                    } else if (callerContext.getString(R.string.grid_list_level_hard).equals(level)) {
                        levelColor = ContextCompat.getColor(appContext, R.color.level_hard);
                    } else if (callerContext.getString(R.string.grid_list_level_expert).equals(level)) {
                        levelColor = ContextCompat.getColor(appContext, R.color.level_expert);
                    }
                    Integer progress = Integer.parseInt(map.get("int_progress"));
                    // items is the list created outside the callback, so the blocking branch
                    // returns the very list this loop fills.
                    items.add(new GridListAdapter.GridItem(gridType, gridId, gridName, displayedGridName, progress, 1, level, levelColor));
                }
                db.close();
                if (listener != null) {
                    listener.onItemsLoaded(items);
                }
            }
        };
        callback.context = appContext;
        // In the blocking branch onResult runs before the return, which is why items is already
        // complete there.
        if (listener == null) {
            //blocking
            List<Map<String, String>> result = db.queryList("tb_crossword", columns, where, whereValues, null, null, orderBy, null);
            callback.onResult(result);
            return items;
        } else {
            db.queryAsync("tb_crossword", columns, where, whereValues, null, null, orderBy, null, callback);
            return null;
        }
    }

    /**
     * Shows the loader, then opens the game 300 ms later. new Handler() binds to the calling
     * thread's Looper, so this must be called from a thread that has one.
     */
    public static void launchGameDelayed(CrosswordParentActivity activity, Fragment fromFragment, int[] packIds, int[] finishPercents, String[] gridNames, String packName, int gridId) {
        activity.showLoader();

        new Handler().postDelayed(
                () -> showGameOnUi(activity, fromFragment, packIds, finishPercents, gridNames, packName, gridId),
                300);
    }

    /**
     * Activity.runOnUiThread runs the block at once when already on the UI thread and posts it
     * otherwise.
     */
    public static void showGameOnUi(CrosswordParentActivity activity, Fragment fromFragment, int[] packIds, int[] finishPercents, String[] gridNames, String packName, int gridId) {
        activity.runOnUiThread(() -> {
            showGameScreen(activity, fromFragment, packIds, finishPercents, gridNames, packName, gridId);
        });
    }

    /**
     * Every caller in this class passes a null fromFragment, so addFragment receives false as its
     * second argument; the GameFragment then replaces the current fragment with fade animations.
     */
    public static void showGameScreen(CrosswordParentActivity activity, Fragment fromFragment, int[] packIds, int[] finishPercents, String[] gridNames, String packName, int gridId) {
        activity.addFragment(fromFragment, fromFragment != null);
        Fragment newFragment = GameFragment.newInstance(packIds, finishPercents, gridNames, packName, gridId);
        activity.replaceFragmentWithAnimations(newFragment,
                R.anim.fade_in, R.anim.fade_out,
                R.anim.fade_in, R.anim.fade_out, true);
    }

    /**
     * Runs from the rewarded-ad callback: the game starts, then the grid_opened bundle built in
     * onGridSelected is logged as GAME_START with is_archive added, followed by a separate
     * GRID_OPENED event.
     */
    private void onRewardEarned(int[] packIds, int[] finishPercents, String[] gridNames, int gridId, Bundle startGameEvent, RewardItem rewardItem) {
        launchGameDelayed(activity, null, packIds, finishPercents, gridNames, gridName, gridId);

        //archive grid.
        startGameEvent.putString("is_archive", "true");
        CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvent.GAME_START, startGameEvent);

        //grid_opened.
        Bundle gridOpen = new Bundle();
        gridOpen.putString("language", AppHelper.getSystemLanguage());
        gridOpen.putString("item", gridName);
        CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvent.GRID_OPENED, gridOpen);
    }

    /**
     * The game starts only from the callback handed to showRewardedAd, so if no reward is earned
     * nothing is launched.
     */
    private void offerRewardedGame(int[] packIds, int[] finishPercents, String[] gridNames, int gridId, Bundle startGameEvent, View view) {
        activity.showRewardedAd((RewardItem rewardItem) -> {
            onRewardEarned(packIds, finishPercents, gridNames, gridId, startGameEvent, rewardItem);
        });
    }

    public static void onRewardDeclined(View press) {
    }

    /**
     * PlayGridCallback launches the game both when the interstitial is dismissed and when it is
     * not shown.
     */
    private void launchAfterInterstitial(int[] packIds, int[] finishPercents, String[] gridNames, int gridId) {
        CrosswordParentActivity.InterstitialListener listener = new PlayGridCallback(this, packIds, finishPercents, gridNames, gridId);
        activity.showInterstitial(false, listener);
    }

    /**
     * Called from a Handler callback, so the interstitial request is moved onto the UI thread.
     */
    private void launchAfterInterstitialOnUi(int[] packIds, int[] finishPercents, String[] gridNames, int gridId) {
        activity.runOnUiThread(() -> {
            launchAfterInterstitial(packIds, finishPercents, gridNames, gridId);
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_main_fragment_pack_list, container, false);
        // The host activity must be a CrosswordParentActivity, or this cast throws.
        activity = ((CrosswordParentActivity) getActivity());
        activity.setActiveFragment(this);

        Bundle bundle = this.getArguments();
        // getArguments() is assumed non-null, which holds when the fragment is created through
        // newInstance; packId keeps 0 if the key is absent.
        packId = bundle.getInt(ARG_PACK_ID, packId);

        gridType = bundle.getString(ARG_TYPE);
        language = bundle.getString(ARG_LANGUAGE);
        gridName = bundle.getString(ARG_GRID_NAME);
        resumeGameId = bundle.getInt(ARG_RESUME_GAME_ID);

        recyclerView = rootView.findViewById(R.id.recyclerView);
        emptyView = rootView.findViewById(R.id.listViewNoItemsAvailable);

        // recyclerView must already be assigned here, because the asynchronous callback of
        // loadPackList uses it when the rows arrive.
        loadPackList();
        activity.setCurrentScreen(AppScreen.PACK_LIST, null);

        rootView.findViewById(R.id.sub_actionbar).setOnClickListener((View p) -> {
            openMainScreen(p);
        });
        // Must be assigned before setupActionBarTitle, which hides this button.
        dailyBonusButton = rootView.findViewById(R.id.recyclerDailyBonusGridsButton);
        dailyBonusButton.setOnClickListener((View v) -> {
            onBonusButtonClick(v);
        });

        // Searches from the root of the whole view hierarchy, not only this fragment's layout, for
        // views tagged puzzle_tab.
        AppHelper.setClickListenerByTag((ViewGroup) rootView.getRootView(), "puzzle_tab", (View v) -> {
            onPuzzleTabClick(v);
        });

        setupActionBarTitle();

        adContainer = rootView.findViewById(R.id.adViewContainer);
        // The banner loads only when remove-ads is not bought; otherwise the hiding is logged and
        // the container removed from layout.
        if (!AppPreferences.getInstance(activity).isRemoveAdsBought()) {
            activity.loadBanner(activity, adContainer);
        } else {
            Log.d("IAB_IAP_TAG", "subListBanner not loading");
            Bundle bannerHidden = new Bundle();
            bannerHidden.putString("item", "show_banner");
            bannerHidden.putString("reason", "remove_ads_bought");
            CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvent.BANNER_HIDDEN, bannerHidden);

            adContainer.setVisibility(View.GONE);
        }

        // Tab index 2 is the same index onPuzzleTabClick uses.
        MainActivity.highlightTab(activity, 2, rootView);

        return rootView;
    }

    public static void onBonusButtonClick(View v) {
    }

    private void openMainScreen(View press) {
        activity.replaceFragmentAndPop(this, R.anim.fade_out, R.anim.fade_out, R.anim.fade_out, R.anim.fade_out);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        // The loader may still be showing from an earlier launchGameDelayed, so it is hidden on
        // every start.
        super.onStart();
        activity.hideLoader();
        if (activity.isSplashDone()) {
            activity.showDefaultInterstitial(true);
        }
        if (resumeRequested) {
            // Cleared before the query so a later onStart does not select the grid a second time.
            resumeRequested = false;

            // Selects the first item whose number equals resumeGameId exactly as a tap would; if
            // no item matches nothing happens.
            GridListAdapter.GridListCallback resumeGameListener = new GridListAdapter.GridListCallback() {
                @Override
                public void onItemsLoaded(List<GridListAdapter.GridItem> items) {
                    gridItems = items;

                    for (GridListAdapter.GridItem i : gridItems) {
                        if (i.getNumber() == resumeGameId) {
                            onGridSelected(gridItems, i.getNumber(), i.getTitle(), i.getType(), i.getSubtitle());
                            break;
                        }
                    }
                }
            };
            resumeGameListener.context = activity.getApplicationContext();
            // gridItems is often still null here because the asynchronous query from loadPackList
            // may not have returned yet, so a separate query is run for the resume.
            if (gridItems == null) {
                queryGrids(activity, packId, gridType, gridName, language, resumeGameListener);
            } else {
                resumeGameListener.onItemsLoaded(gridItems);
            }
        }
    }

    public void loadPackList() {
        // Each call builds a new adapter and layout manager and adds another spacing decoration to
        // the same RecyclerView.
        GridListAdapter.GridListCallback listener = new GridListAdapter.GridListCallback() {
            @Override
            public void onItemsLoaded(List<GridListAdapter.GridItem> items) {
                gridItems = items;
                adapter = new GridListAdapter(R.layout.item_grid_pack_list, 2, gridItems, activity, GridPackListFragment.this);
                recyclerView.setAdapter(adapter);

                GridLayoutManager glm;
                // context is the callback's own field, set to the application context before the
                // query starts, so it is available when this runs.
                int spaceInPixelsBetweenItems = context.getResources().getDimensionPixelSize(R.dimen.grid_item_padding);

                if ("daily".equals(gridType) || "daily_archive".equals(gridType)) {
                    glm = new GridLayoutManager(activity, dailyColumns);
                    recyclerView.addItemDecoration(new GridListAdapter.GridSpacingDecoration(dailyColumns, spaceInPixelsBetweenItems, false));
                } else {
                    //packs
                    glm = new GridLayoutManager(activity, packColumns);
                    recyclerView.addItemDecoration(new GridListAdapter.GridSpacingDecoration(packColumns, spaceInPixelsBetweenItems, false));
                }

                recyclerView.setLayoutManager(glm);
            }
        };
        listener.context = activity.getApplicationContext();
        queryGrids(activity, packId, gridType, gridName, language, listener);
    }

    /**
     * The title shows the pack's gridName, and the daily bonus button is hidden for every type.
     */
    public void setupActionBarTitle() {

        ((TextView) rootView.findViewById(R.id.sub_actionbar_title)).setText(
                gridName);

        dailyBonusButton.setVisibility(View.GONE);

    }

    /**
     * Reuses the existing adapter, so loadPackList's callback must have run first; unlike
     * loadPackList, this also switches to the empty view when no items come back.
     */
    public void reloadGridItems() {
        GridListAdapter.GridListCallback callback = new GridListAdapter.GridListCallback() {
            @Override
            public void onItemsLoaded(List<GridListAdapter.GridItem> items) {
                gridItems = items;
                adapter.updateItems(gridItems);
                adapter.notifyDataSetChanged();

                if (adapter.getItemCount() <= 0) {
                    // no items: show the empty message instead of the list
                    emptyView.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        };
        callback.context = activity.getApplicationContext();
        queryGrids(activity, packId, gridType, gridName, language, callback);
    }

    @Override
    public void onGridSelected(List<GridListAdapter.GridItem> items, int gridId, String packName, String gridType, String difficulty) {
        // These are parallel arrays in list order. Index i refers to the same item in all three,
        // and finishPercents holds each item's percent.
        int[] packIds = new int[items.size()];
        int[] finishPercents = new int[items.size()];
        String[] gridNames = new String[items.size()];
        for (int i = 0; i < items.size(); i++) {
            packIds[i] = items.get(i).getNumber();
            finishPercents[i] = items.get(i).getPercent();
            gridNames[i] = items.get(i).getTitle();
        }

        // GRID_SELECTED is logged for every selection, before any ad decision; gridType here is
        // the parameter, which shadows the field.
        Bundle startGame = new Bundle();
        startGame.putString("language", AppHelper.getSystemLanguage());
        startGame.putString("grid_type", gridType);
        CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvent.GRID_SELECTED, startGame);

        //grid_opened.
        Bundle gridOpen = new Bundle();
        // This bundle becomes the GAME_START event, either below or in onRewardEarned; "item"
        // holds the fragment's gridName, not the selected grid's title.
        gridOpen.putString("language", AppHelper.getSystemLanguage());
        gridOpen.putString("item", gridName);
        gridOpen.putString("store", "GooglePlay");
        gridOpen.putString("grid_difficulty", AppHelper.toEnglishLevelName(activity.getApplicationContext(), difficulty));
        gridOpen.putString("grid_language", language);
        // The rewarded path needs all three: an archive grid, a loaded rewarded ad and remove-ads
        // not bought. In that path GAME_START waits until the reward is earned.
        if ("daily_archive".equals(gridType) && activity.hasRewardedAd() && !AppPreferences.getInstance(activity).isRemoveAdsBought()) {
            AppHelper.showConfirmDialog(
                    activity,
                    activity.getString(R.string.grid_list_daily_archive_ask_watch_video),
                    (View p) -> {
                        offerRewardedGame(packIds, finishPercents, gridNames, gridId, gridOpen, p);
                    },
                    (View p) -> {
                        onRewardDeclined(p);
                    });
        } else {
            CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvent.GAME_START, gridOpen);

            // The interstitial path runs when the splash is done or the remote flag is set; it
            // adds a 1000 ms delay before asking for the interstitial, and launchGameDelayed then
            // adds its own 300 ms.
            if (activity.isSplashDone() || activity.remoteConfig.getBoolean(RemoteConfig.RemoteConfigKey.remote_is_show_interstitial_before_play_one_game)) {
                Log.d("IAB_IAP_TAG", "interstitial before game");
                activity.showLoader();
                new Handler().postDelayed(
                        () -> launchAfterInterstitialOnUi(packIds, finishPercents, gridNames, gridId),
                        1000);
            } else {
                launchGameDelayed(activity, null, packIds, finishPercents, gridNames, gridName, gridId);
            }
        }
    }

    @Override
    public void updateUiAfterIAP() {
        Log.d("IAB_IAP_TAG", "SublistFrag.updateUiAfterIAP");
        if (adContainer != null) {
            adContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Besides switching tabs, a puzzle-tab tap refreshes the list from the database.
     */
    private void onPuzzleTabClick(View view) {
        MainActivity.onTabClicked(activity, 2, rootView, view);
        MainActivity.highlightTab(activity, 2, rootView);
        reloadGridItems();
    }

}
