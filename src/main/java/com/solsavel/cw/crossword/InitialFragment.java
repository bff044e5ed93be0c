/*
 * Drives the crossword home screen: a grid of puzzle packs for the chosen language, a card that
 * resumes the last unfinished grid, a side menu, a banner or cross-promotion card, a language
 * picker, and rate and share buttons. onCreateView finds the views and builds the adapter and
 * menu. It then starts two background loads: loadGridPacks groups puzzle rows into packs with
 * averaged progress for the adapter, and LastAccessedGridLoader fills the GameViewModel, whose
 * observed last grid id drives updateResumeGame. updateEmptyViews reads the spinner, adapter, list
 * and no-items view without null checks, so all four must be set before it runs. A language change
 * reruns both loads.
 */
package com.solsavel.cw.crossword;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.renbetix.net.ad.AdManager;
import com.renbetix.net.ad.AdModels.CrossPromoApp;
import com.echo.holographlibrary.PieGraph;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.uk.best.cross.word.game.R;
import com.varunest.sparkbutton.SparkButton;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import unnamed.ActiveFragment;
import unnamed.AdViewModelFactory;
import unnamed.AnalyticsEvent;
import unnamed.AppHelper;
import unnamed.AppLinks;
import unnamed.AppPreferences;
import unnamed.AppScreen;
import unnamed.AsyncQuery;
import com.echo.holographlibrary.PieSlice;
import androidx.core.content.ContextCompat;
import unnamed.CrosswordDbHelper;
import unnamed.GameViewModel;
import unnamed.LanguageSettings;
import unnamed.NavigationDrawer;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.varunest.sparkbutton.SparkButtonBuilder;

/**
 * Implements OnGridSelectedListener so the adapter built in onCreateView can hand pack taps back
 * to onGridSelected. Most view fields stay null until onCreateView assigns them.
 */
public class InitialFragment extends ActiveFragment implements GridListAdapter.OnGridSelectedListener {
    public View resumeLastGameView = null;
    public PieGraph resumeLastGameGraph = null;
    public TextView resumeLastGamePackName = null;
    public TextView resumeLastGamePuzzleName = null;
    public GridListAdapter gridAdapter = null;
    /**
     * Set true only once the spark button is built and added; animateRateMeButton stops reposting
     * itself when this is false.
     */
    public boolean rateMeAnimating = false;
    public SparkButton rateMeButton = null;
    public View rateMeNoAnimationButton = null;
    public ShowcaseView showcaseView = null;
    public NavigationDrawer sideMenu;
    /**
     * Created inside setupRateMeButton, which runs through rootView.post, so the no-argument
     * Handler binds to the main thread's looper.
     */
    public Handler animationHandler = null;
    /**
     * Counts completed animation plays; animateRateMeButton stops once it reaches 4.
     */
    public int animationStep = 0;

    /**
     * Builds an animated star button with its image at 80% of the action bar offset, so an offset
     * of 56 px gives (int) 44.8 = 44 px. If building or adding the button throws, the plain button
     * is shown instead. Click listeners are attached after the try block to whichever buttons
     * ended up non-null.
     */
    public void setupRateMeButton() {
        try {
            LinearLayout rateMeSparkButtonContainer = rootView.findViewById(R.id.rate_me_animation_button_container);
            // rateMeButton is assigned while the arguments are evaluated, before addView runs, so
            // it can already be non-null when addView throws; the catch block hides it in that
            // case.
            rateMeSparkButtonContainer.addView(this.rateMeButton = new SparkButtonBuilder(activity)
                            .setActiveImage(R.drawable.ic_menus_star_rate_white)
                            .setInactiveImage(R.drawable.ic_menus_star_rate_white)
                            .setImageSize((int) (getResources()
                                    .getDimensionPixelOffset(R.dimen.action_bar_offset) * 0.80))
                            .setPrimaryColor(ContextCompat.getColor(activity, R.color.primary))
                            .setSecondaryColor(ContextCompat.getColor(activity, R.color.secondary_text))
                            .build(),
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    ));
            rateMeAnimating = true;
            this.animationHandler = new Handler();
            // The first play comes one second after setup.
            this.animationHandler.postDelayed(this::animateRateMeButton, 1000);
        } catch (Exception ex) {
            ex.printStackTrace();
            this.rateMeNoAnimationButton = rootView.findViewById(R.id.top_button_rate_me_no_animation_button);
            this.rateMeNoAnimationButton.setVisibility(View.VISIBLE);

            if(this.rateMeButton != null) {
                this.rateMeButton.setVisibility(View.GONE);
            }
        }
        if(this.rateMeButton != null) {
            this.rateMeButton.setOnClickListener(InitialFragment.this::onRateAnimationClick);
        }
        if(this.rateMeNoAnimationButton != null) {
            this.rateMeNoAnimationButton.setOnClickListener(InitialFragment.this::onRateNoAnimationClick);
        }
    }

    // Plays the rate button animation up to four times, four seconds apart
    public void animateRateMeButton() {
        // Each call needs the flag, the button and fewer than four plays. With the one-second
        // start, plays happen at about 1, 5, 9 and 13 seconds. The fifth call finds animationStep
        // at 4 and posts nothing more.
        if (
            rateMeAnimating
            && this.rateMeButton != null
            && this.animationStep < 4
        ) {
            this.animationStep++;
            this.rateMeButton.playAnimation();
            this.animationHandler.postDelayed(this::animateRateMeButton, 4000);
        }
    }

    /**
     * Type keys passed to both loadGridPacks and LastAccessedGridLoader. Their order here does not
     * set the list order, because packs come out sorted by pack id.
     */
    public static final String[] gridTypes = {"daily", "daily_reward", "daily_archive", "pack", "themed"};
    /**
     * Static, so within one process the tutorial is offered at most once even if the saved
     * preference is not yet set.
     */
    public static boolean tutorialShown = false;

    public ProgressBar downloadProgressBar = null;

    public ImageView languageButton = null;


    public static boolean preloadUsedOnce = false;
    /**
     * Shared by the GridLayoutManager and the spacing decoration in setupGridList, so column count
     * and spacing stay in step.
     */
    public static int gridColumns = 1;

    /**
     * These three names are filled lazily on the first getPackDisplayName call and then kept for
     * the rest of the process.
     */
    public static String dailyPackName = null;
    public static String dailyArchivePackName = null;
    public static String dailyBonusPackName = null;
    public RecyclerView gridList = null;
    public LinearLayout progressSpinner = null;
    public LinearLayout noItemsView = null;
    public LinearLayout adViewContainer = null;

    /**
     * Scoped to this fragment through ViewModelProvider(this, ...). It holds the resume-card data
     * written by LastAccessedGridLoader.
     */
    public GameViewModel gameViewModel = null;

    /**
     * Set only by newInstanceWithGrids, shown once in onCreateView and then cleared.
     */
    public List<GridListAdapter.GridItem> preloadedGrids = null;

    /**
     * Back is consumed only when a showcase exists and is showing. Otherwise this
     * returns false and the caller handles it.
     */
    @Override
    public boolean onBackPressed() {
        if (this.showcaseView != null && this.showcaseView.isShowing()) {
            this.showcaseView.hide();
            return true;
        }
        return false;
    }

    @Override
    public void updateUiAfterIAP() {
        AppHelper.debugLog("IAB_IAP_TAG", "Initial.updateUiAfterIAP");
        // The other-apps section is hidden whatever the purchase state; only the banner and the
        // cross-promotion card depend on the remove-ads purchase.
        this.sideMenu.setSectionVisible(activity.getString(R.string.menu_group_other_apps), false);
        if (AppPreferences.getInstance(activity).isRemoveAdsBought()) {
            if (this.adViewContainer != null) {
                AppHelper.debugLog("IAB_IAP_TAG", "adViewContainer gone");
                this.adViewContainer.setVisibility(View.GONE);
            }
            final ViewGroup crosspomotion = rootView.findViewById(R.id.crosspomotion_initial_fragment);

            if (crosspomotion != null) {
                crosspomotion.setVisibility(View.GONE);
            }
        }
        AppHelper.debugLog("IAB_IAP_TAG", "Initial.updateUiAfterIAP end");
    }

    public static InitialFragment newInstance() {
        InitialFragment myFragment = new InitialFragment();
        return myFragment;
    }

    /**
     * Lets a caller that already has the pack list show it at once, before this fragment's own
     * query returns.
     */
    public static InitialFragment newInstanceWithGrids(final List<GridListAdapter.GridItem> preloadedItems) {
        InitialFragment myFragment = newInstance();
        myFragment.preloadedGrids = preloadedItems;
        return myFragment;
    }

    /**
     * Order matters here. The adapter must exist before setupGridList attaches it. gameViewModel
     * must exist before loadLastAccessedGrid hands it to the loader. sideMenu must exist before
     * configCrossPromotion, whose callback adds items to it. languageButton must be found before
     * updateLanguageButton and showTutorial, which reads its visibility.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_main_fragment_initial, container, false);
        // Later calls use activity without a null check, so this fragment must be attached to a
        // CrosswordParentActivity.
        activity = (CrosswordParentActivity) getActivity();
        if (activity != null) {
            activity.setActiveFragment(this);
        }

        downloadProgressBar = rootView.findViewById(R.id.dowloadProgressBar);
        gridList = rootView.findViewById(R.id.recyclerView);
        resumeLastGameGraph = rootView.findViewById(R.id.resume_last_game_graph);
        resumeLastGamePackName = rootView.findViewById(R.id.resume_last_game_pack_name);
        resumeLastGamePuzzleName = rootView.findViewById(R.id.resume_last_game_puzzle_name);
        resumeLastGameView = rootView.findViewById(R.id.resume_last_game);
        // The card stays hidden until the view model reports a last grid id above zero.
        resumeLastGameView.setVisibility(View.GONE);
        resumeLastGameView.setOnClickListener(InitialFragment.this::onResumeLastGameClick);


        gridAdapter = new GridListAdapter(R.layout.item_grid_pack_list,
                1, new ArrayList<GridListAdapter.GridItem>(),
                activity, this);
        progressSpinner = rootView.findViewById(R.id.listViewProgressSpinner);
        noItemsView = rootView.findViewById(R.id.listViewNoItemsAvailable);

        setupGridList();

        AppHelper.debugLog("IAB_IAP_TAG", "Preloaded 1 isPreloadGridListUsedOnce %s", preloadUsedOnce);

        // Any preloaded packs are shown immediately; loadInitialGridList replaces them when its
        // query finishes. Clearing the field stops a recreated view from showing the stale list
        // again.
        if (this.preloadedGrids != null) {
            if (this.preloadedGrids != null && this.preloadedGrids.size() > 0) {
                gridAdapter.updateItems(this.preloadedGrids);
                gridAdapter.notifyDataSetChanged();
                AppHelper.debugLog("IAB_IAP_TAG", "Preloaded 2");
            }
            this.preloadedGrids = null;
        }

        AdViewModelFactory factory = new AdViewModelFactory(CrosswordApplication.getInstance(getContext()).billingManager);
        this.gameViewModel = new ViewModelProvider(this, factory).get(GameViewModel.class);
        // Each new last grid id redraws or hides the resume card while this view's lifecycle is
        // active.
        this.gameViewModel.getLastGridId().observe(getViewLifecycleOwner(),
                (n) -> updateResumeGame(n));

        loadInitialGridList();
        loadLastAccessedGrid(gridTypes);
        activity.setCurrentScreen(AppScreen.INITIAL, null);

        this.sideMenu = new NavigationDrawer(this.activity, activity.getString(R.string.app_name),
                String.format("v%s", AppHelper.getAppVersionName(this.activity)), R.mipmap.ic_launcher,
                rootView.findViewById(R.id.main_fragment_container),
                (NavigationDrawer.SideMenuListener) this.activity,
                rootView.findViewById(R.id.actionbar_menu_icon));

        // Sections get priorities 1 to 4. The plain keys "sectionInit" and "sectionFinal" are the
        // names addMenuItem uses to place the rate and exit items.
        this.sideMenu.addSection("sectionInit", 1, false, true);

        this.sideMenu.addSection(activity.getString(R.string.menu_group_main), 2, true, true);

        // The other-apps section exists only while ads are not removed. configCrossPromotion fills
        // it later and makes it visible once at least one app is added. With ads removed, only an
        // analytics event is logged.
        if (!AppPreferences.getInstance(activity).isRemoveAdsBought()) {
            String menuCrossPromotion = activity.getString(R.string.menu_group_other_apps);
            this.sideMenu.addSection(menuCrossPromotion, 3, true, false);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("item", "menu_crosspromotion");
            bundle.putString("reason", "remove_ads_bought");
            CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvent.ADS_REMOVED, bundle);
        }

        this.sideMenu.addSection("sectionFinal", 4, false, true);

        this.sideMenu.addMenuItem(R.drawable.ic_menus_star_rate_white, "sectionInit"
                , activity.getString(R.string.menu_button_rateme), 1, true);
        this.sideMenu.addMenuItem(R.drawable.ic_menus_replay_white
                , activity.getString(R.string.menu_group_main)
                , activity.getString(R.string.menu_reset_all_grids), 1, true);
        this.sideMenu.addMenuItem(0
                , activity.getString(R.string.menu_group_main)
                , activity.getString(R.string.menu_preferences), 2, true);

        addPolicyMenuItem();

        this.sideMenu.addMenuItem(R.drawable.ic_menus_exit_to_app_white, "sectionFinal"
                , activity.getString(R.string.menu_button_exit)
                , 2, true);

        // Listeners are set by tag across the whole window's root view, not just this fragment's
        // layout.
        AppHelper.setClickListenerByTag((ViewGroup) rootView.getRootView(), "puzzle_tab", InitialFragment.this::onPuzzleTabClick);

        languageButton = rootView.findViewById(R.id.bt_change_language);
        languageButton.setOnClickListener(InitialFragment.this::onLanguageButtonClick);

        updateLanguageButton();
        configCrossPromotion();
        setupBanner();
        showGridList();

        MainActivity.highlightTab(activity, 1, rootView);
        // Runs after updateLanguageButton because the tutorial only targets a visible language
        // button.
        showTutorial();

        View shareButton = rootView.findViewById(R.id.top_button_share);
        shareButton.setOnClickListener(InitialFragment.this::onShareClick);

        // Posted so the spark button is built after the current layout pass, on the main thread.
        rootView.post(this::setupRateMeButton);
        return rootView;
    }

    public void addPolicyMenuItem() {
        this.sideMenu.addMenuItem(0
                , activity.getString(R.string.menu_group_main)
                , activity.getString(R.string.preferences_category_policy), 3, true);
    }

    /**
     * Maps the tapped button id to a language code; the English button and any unknown id fall
     * back to "en". The new language is saved before both reloads so they query with it. The cast
     * requires the host activity to be a MainActivity.
     */
    public void changeLanguage(View view) {
        int btId = view.getId();
        String selectedLanguage = "en";

        if (btId == R.id.bt_change_language_spanish) {
            selectedLanguage = "es";
        } else if (btId == R.id.bt_change_language_french) {
            selectedLanguage = "fr";
        } else if (btId == R.id.bt_change_language_portuguese) {
            selectedLanguage = "pt";
        } else if (btId == R.id.bt_change_language_indonesian) {
            selectedLanguage = "in";
        }

        AppPreferences.getInstance(activity).setLanguage(selectedLanguage);
        updateLanguageButton();
        reloadGridList();

        loadLastAccessedGrid(gridTypes);

        ((MainActivity) activity).fetchPuzzleList();
    }

    public final PopupWindow languagePopup = null;

    /**
     * Only "daily" and "daily_archive" get the localized fixed names; every other type,
     * "daily_reward" included, keeps the stored pack name. For example, ("pack", "Animals")
     * returns "Animals", and ("daily", anything) returns the localized daily pack name.
     */
    public static String getPackDisplayName(Context context, String gridType, String packName) {
        String packDisplayName = packName;

        if (dailyPackName == null) {
            dailyPackName = context.getString(R.string.grid_list_daily_puzzle_pack_name);
            dailyArchivePackName = context.getString(R.string.grid_list_daily_archive_puzzle_pack_name);
            dailyBonusPackName = context.getString(R.string.grid_list_daily_bonus_puzzle_pack_name);
        }

        if (gridType.equals("daily")) {
            packDisplayName = dailyPackName;
        } else if (gridType.equals("daily_archive")) {
            packDisplayName = dailyArchivePackName;
        }

        return packDisplayName;
    }

    /**
     * Builds one OR group per type. For {"daily", "pack"} with three recent dates the clause is
     * ((grid_type=? and grid_date in (three placeholders)) or (grid_type=? )) and grid_language=?,
     * with arguments [daily, d1, d2, d3, pack, language]. Arguments are appended in the same order
     * as their placeholders, so the two must stay in step.
     */
    public static void loadGridPacks(Context context, String[] gridTypes, GridListAdapter.GridListCallback callback) {
        final List<GridListAdapter.GridItem> packs = new ArrayList<>();
        final List<String> recentDates = Arrays.asList(AppHelper.getRecentDates());

        List<String> whereArgsTemp = new ArrayList<>();
        final CrosswordDbHelper crosswordDbHelper = CrosswordDbHelper.getInstance(context.getApplicationContext());

        String[] fields = new String[]{"grid_type", "grid_pack_id", "grid_pack_name", "int_progress"};

        StringBuilder whereSb = new StringBuilder();
        whereSb.append("(");
        for (int i = 0; i < gridTypes.length; ++i) {
            if (i > 0) {
                whereSb.append(" or ");
            }

            whereSb.append("(");
            whereSb.append("grid_type");
            whereSb.append("=? ");

            whereArgsTemp.add(gridTypes[i]);
            // Reward grids are listed only once they are unlocked.
            if (gridTypes[i].equals("daily_reward")) {
                whereSb.append(" and ");
                whereSb.append("is_unlocked");
                whereSb.append("=1 ");
            }

            // Daily and reward grids are limited to the dates from getRecentDates. The date
            // arguments are added again for each such type, so with both types present they appear
            // twice.
            if (gridTypes[i].equals("daily") || gridTypes[i].equals("daily_reward")) {
                whereSb.append(" and ");
                whereSb.append("grid_date");
                whereSb.append(" in (");
                whereSb.append(AppHelper.buildPlaceholders(recentDates.size()));
                whereSb.append(")");

                whereArgsTemp.addAll(recentDates);
            }

            whereSb.append(")");
        }

        whereSb.append(")");

        whereSb.append(" and ");
        whereSb.append("grid_language");
        whereSb.append("=?");

        // The language placeholder comes last in the clause, so its argument is added last.
        whereArgsTemp.add(AppPreferences.getInstance(context.getApplicationContext()).getLanguage());

        String where = whereSb.toString();
        AppHelper.debugLog("dddddd", "where: %s", where);

        String[] whereArgs = new String[whereArgsTemp.size()];
        whereArgsTemp.toArray(whereArgs);

        // Rows arrive ordered by pack id. Each pack's name and type come from its first row.
        // TreeMap keys make the output ascending by pack id. Progress is the integer mean of the
        // rows: grids at 100, 50 and 0 give 150 / 3 = 50, and 33, 33, 34 give 100 / 3 = 33.
        AsyncQuery.AsyncQueryCallback innerCallback = new AsyncQuery.AsyncQueryCallback() {
            @Override
            public void onResult(List<Map<String, String>> records) {
                // Per pack: number of grids, summed progress, display name and type
                Map<Integer, Integer> packCounts = new TreeMap<>();
                Map<Integer, Integer> packProgress = new HashMap<>();
                Map<Integer, String> packNames = new HashMap<>();
                Map<Integer, String> packTypes = new HashMap<>();

                for (Map<String, String> record : records) {
                    // parseInt throws if a row lacks a numeric pack id or progress.
                    int packId = Integer.parseInt(record.get("grid_pack_id"));
                    int progress = Integer.parseInt(record.get("int_progress"));
                    String packName = record.get("grid_pack_name");
                    String packType = record.get("grid_type");

                    String packDisplayName = getPackDisplayName(context, packType, packName);

                    if (!packCounts.containsKey(packId)) {
                        packCounts.put(packId, 0);
                        packProgress.put(packId, 0);
                        packNames.put(packId, packDisplayName);
                        packTypes.put(packId, packType);
                    }

                    Integer packCount = packCounts.get(packId);
                    Integer packProgressValue = packProgress.get(packId);

                    packCounts.put(packId, packCount + 1);
                    packProgress.put(packId, packProgressValue + progress);
                }

                // The helper is closed inside the callback, after the rows have been read.
                crosswordDbHelper.close();

                for (Integer packId : packCounts.keySet()) {
                    String title = packNames.get(packId);

                    packs.add(new GridListAdapter.GridItem(
                            packTypes.get(packId),
                            packId,
                            AppHelper.getPackTypeName(context, packTypes.get(packId)),
                            title,
                            packProgress.get(packId) / packCounts.get(packId),
                            packCounts.get(packId),
                            "",
                            0
                    ));
                }

                // A null callback is allowed; the query still runs but its packs are dropped.
                if (callback != null) {
                    callback.onItemsLoaded(packs);
                }
            }
        };
        innerCallback.context = context;

        // Returns at once. onResult runs when the query completes, so callers must not expect the
        // list to be filled on return.
        crosswordDbHelper.queryAsync("tb_crossword", fields, where, whereArgs
                , null, null, "grid_pack_id ASC ", null, innerCallback);

    }

    /**
     * Finds the most recently opened, unfinished grid in the current language and writes its
     * details into the GameViewModel off the main thread. It keeps only the application context
     * and the view model, not the fragment.
     */
    public static class LastAccessedGridLoader extends AsyncTask<Void, Void, Void> {
        public String[] gridTypes = null;
        public Context appContext = null;
        public GameViewModel gameViewModel = null;

        public LastAccessedGridLoader(Context appContext, String[] gridTypes, GameViewModel gameViewModel) {
            this.appContext = appContext.getApplicationContext();
            this.gridTypes = gridTypes;
            this.gameViewModel = gameViewModel;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Void doInBackground(Void... params) {
            final CrosswordDbHelper crosswordDbHelper = CrosswordDbHelper.getInstance(appContext);

            String[] fields = new String[]{"grid_type", "grid_pack_id", "grid_pack_name", "_id"
                    , "int_progress", "last_access"};

            StringBuilder whereSb = new StringBuilder();
            whereSb.append("grid_type");
            // The 'notvalid' seed keeps the IN list non-empty and lets each real type be added
            // with a leading comma: {"daily", "pack"} becomes grid_type in
            // ('notvalid','daily','pack'). Type values are written into the clause; only the
            // language is bound as an argument.
            whereSb.append(" in ('notvalid'");

            for (String gridType : gridTypes) {
                whereSb.append(",'");
                whereSb.append(gridType);
                whereSb.append("'");
            }

            whereSb.append(")");
            whereSb.append(" and ");
            whereSb.append("grid_language");
            whereSb.append("=? and ");
            whereSb.append("last_access");
            // Only grids opened at least once have a last_access value.
            whereSb.append(" IS NOT NULL");

            String[] whereArgs = new String[]{AppPreferences.getInstance(appContext).getLanguage()};
            String where = whereSb.toString();

            AppHelper.debugLog("lll", where);
            List<Map<String, String>> records;

            // Sorted newest first with limit "1", so at most one row comes back.
            records = crosswordDbHelper.queryList("tb_crossword", fields, where
                    , whereArgs, null, null, "last_access DESC", "1");

            // With no grid accessed in this language (another language, or all grids reset) the
            // card hides.
            if (records.isEmpty()) {
                gameViewModel.setLastGridId(0);
            }

            // Only the most recently accessed grid is used
            for (Map<String, String> record : records) {
                int packId = Integer.parseInt(record.get("grid_pack_id"));
                int progress = Integer.parseInt(record.get("int_progress"));
                String packName = record.get("grid_pack_name");
                String packType = record.get("grid_type");
                String lastAccess = record.get("last_access");
                int gridId = Integer.parseInt(record.get("_id"));

                String packDisplayName = getPackDisplayName(appContext, packType, packName);
                AppHelper.debugLog("lll", "getLastAccessedGrid packId: %s, gridId: %s, packName: %s, percent: %s, lastAccess: %s"
                        , packId, gridId, packDisplayName, progress, lastAccess);

                // If the newest grid is already complete, nothing is written and lastGridId keeps
                // its previous value, so the card keeps its earlier state.
                if (progress < 100) {
                    gameViewModel.setPackId(packId);
                    gameViewModel.setGridType(packType);
                    gameViewModel.setPackName(packDisplayName);
                    gameViewModel.setLastAccess(lastAccess);
                    gameViewModel.setProgress(progress);

                    // The grid title is found by matching each grid's number in the pack against
                    // the row's _id.
                    if (gridId > 0) {
                        final List<GridListAdapter.GridItem> grids = GridPackListFragment.queryGrids(appContext
                                , gameViewModel.getPackId()
                                , gameViewModel.getGridType(), gameViewModel.getGridTitle(), AppPreferences.getInstance(appContext).getLanguage(), null);

                        for (GridListAdapter.GridItem currGrid : grids) {
                            if (currGrid.getNumber() == gridId) {
                                gameViewModel.setGridTitle(currGrid.getTitle());
                                break;
                            }
                        }
                    }

                    // Set after pack, name, progress and title, because updateResumeGame reads
                    // those fields when the id changes.
                    gameViewModel.setLastGridId(gridId);
                }
                break;
            }

            return null;
        }

    }

    /**
     * Hides the language button when there is at most one language; nothing here shows it again.
     */
    public void updateLanguageButton() {
        if (LanguageSettings.getLanguageCount() <= 1) {
            languageButton.setVisibility(View.GONE);
        }
        AppHelper.debugLog("aaaaaaa", ""+ LanguageSettings.getLanguageCount());
    }


    /**
     * Hides the download bar, then lets updateEmptyViews choose between the list and the no-items
     * view.
     */
    public void showGridList() {
        if (this.downloadProgressBar != null) {
            this.downloadProgressBar.setVisibility(View.GONE);
        }
        this.gridList.setVisibility(View.VISIBLE);
        updateEmptyViews();
    }

    /**
     * The list's loading state while the daily grids download: the spinner shows, the list and the
     * no-items view hide. The download's last progress report hides the spinner again.
     */
    public void showLoading() {
        if (this.progressSpinner != null) {
            this.progressSpinner.setVisibility(View.VISIBLE);
            updateEmptyViews();
        }
    }

    public void loadInitialGridList() {
        final GridListAdapter.GridListCallback callback = new GridListAdapter.GridListCallback() {
            @Override
            public void onItemsLoaded(final List<GridListAdapter.GridItem> items) {
                gridAdapter.updateItems(items);
                gridAdapter.notifyDataSetChanged();
                updateEmptyViews();
            }
        };
        callback.context = activity.getApplicationContext();

        InitialFragment.loadGridPacks(activity.getApplicationContext(), gridTypes, callback);
    }

    /**
     * Follows the same path as loadInitialGridList; it runs on a puzzle tab click and after a
     * language change.
     */
    public void reloadGridList() {
        final GridListAdapter.GridListCallback callback = new GridListAdapter.GridListCallback() {
            @Override
            public void onItemsLoaded(final List<GridListAdapter.GridItem> items) {
                gridAdapter.updateItems(items);
                gridAdapter.notifyDataSetChanged();
                updateEmptyViews();
            }
        };
        callback.context = activity.getApplicationContext();

        InitialFragment.loadGridPacks(activity.getApplicationContext(), gridTypes, callback);
    }

    /**
     * Runs on every call, so a language change updates the resume card with the new language's
     * last grid.
     */
    public void loadLastAccessedGrid(String[] gridTypes) {
        new LastAccessedGridLoader(activity.getApplicationContext(), gridTypes, this.gameViewModel)
                .execute();
    }

    /**
     * Picks one of three outcomes. With ads removed, the container is hidden and an analytics
     * event is logged. With an app of the day, the promotion card is filled and the banner is
     * hidden. Otherwise the activity loads a banner, and the container hides if that call returns
     * false.
     */
    public void setupBanner() {

        this.adViewContainer = rootView.findViewById(R.id.adViewContainer);

        if (AppPreferences.getInstance(activity).isRemoveAdsBought()) {
            AppHelper.debugLog("IAB_IAP_TAG", "loadBannerOrAppOfTheDay not loading");
            this.adViewContainer.setVisibility(View.GONE);
            Bundle bundle = new Bundle();
            bundle.putString("item", "app_of_the_day");
            bundle.putString("reason", "remove_ads_bought");
            CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvent.ADS_REMOVED, bundle);
            return;
        }
        AppHelper.debugLog("aaaaaa2", "1");
        if (AdManager.hasAppOfTheDay(this.activity)) {
            AppHelper.debugLog("aaaaaa2", "2");
            CrossPromoApp crossApp = AdManager.getFirstAppOfTheDay(this.activity);
            ViewGroup crosspomotion = rootView.findViewById(R.id.crosspomotion_initial_fragment);
            // The package name stored as the tag is what onCrossPromoClick reads back to find the
            // app.
            crosspomotion.setTag(crossApp.packageName);

            TextView crosspomotionText = crosspomotion.findViewById(R.id.crosspomotion_initial_fragment_text);
            crosspomotionText.setText(crossApp.title);
            crosspomotion.setOnClickListener(InitialFragment.this::onCrossPromoClick);

            if (!AppPreferences.getInstance(activity).isRemoveAdsBought()) {
                crosspomotion.setVisibility(View.VISIBLE);
            } else {
                crosspomotion.setVisibility(View.GONE);
            }

            this.adViewContainer.setVisibility(View.GONE);
        } else {
            AppHelper.debugLog("aaaaaa2", "3");
            if (!this.activity.loadBanner(this.activity, this.adViewContainer)) {
                this.adViewContainer.setVisibility(View.GONE);
            }
        }
    }

    private void onCrossPromoClick(View view) {
        String packageName = (String) view.getTag();
        CrossPromoApp crossApp = AdManager.findAppOfTheDay(activity, packageName);

        AdManager.openAppStore(activity, packageName, true, crossApp);
    }


    /**
     * With ads removed, only an analytics event is logged. Otherwise AdManager initialises
     * asynchronously, and its listener checks the purchase again, since it may have changed in the
     * meantime. It then adds one other-apps menu item per cross-promoted app, with item ids
     * starting at 1.
     */
    public void configCrossPromotion() {
        if (AppPreferences.getInstance(activity).isRemoveAdsBought()) {
            AppHelper.debugLog("IAB_IAP_TAG", "configCrossPromotion IAP bouth returning");
            Bundle bundle = new Bundle();
            bundle.putString("item", "crosspromotion");
            bundle.putString("reason", "remove_ads_bought");
            CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvent.ADS_REMOVED, bundle);
        } else {
            AdManager.init(activity.getApplicationContext(), new AdManager.AdManagerListener() {
                @Override
                public void onFinished() {
                    if (AppPreferences.getInstance(activity.getApplicationContext()).isRemoveAdsBought()) {
                        Bundle bundle = new Bundle();
                        bundle.putString("item", "thread_crosspromotion");
                        bundle.putString("reason", "remove_ads_bought");
                        CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvent.ADS_REMOVED, bundle);
                    } else {
                        if (AdManager.hasCrossPromotion(activity.getApplicationContext())) {
                            boolean crosspromotionLinksAdded = false;
                            int crossPromotionItemId = 1;
                            for (CrossPromoApp crossApp : AdManager.getCrossPromotionApps(activity.getApplicationContext())) {
                                sideMenu.addMenuItem(R.drawable.ic_menus_folder_white
                                        , activity.getString(R.string.menu_group_other_apps)
                                        , crossApp.title, crossPromotionItemId++, true);
                                crosspromotionLinksAdded = true;
                            }

                            if (crosspromotionLinksAdded) {
                                sideMenu.setSectionVisible(activity.getString(R.string.menu_group_other_apps), true);
                            }
                        }
                    }
                }
            });
        }
    }

    private void onPuzzleTabClick(View v) {
        MainActivity.onTabClicked(activity, 1, rootView, v);
        MainActivity.highlightTab(activity, 1, rootView);
        reloadGridList();
    }

    private void onLanguageButtonClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("language", AppHelper.getSystemLanguage());
        bundle.putString("item", "top_buttom_click");
        CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvent.LANGUAGE_BUTTON, bundle);

        showLanguagePopup();
    }

    private void onShareClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("language", AppHelper.getSystemLanguage());
        bundle.putString("item", "top_buttom");
        CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvent.SHARE_BUTTON, bundle);

        String shareBody = activity.getString(R.string.share_game_text) + "\n\n\n" + AppLinks.getInstance().getLink(activity, "share_app");
        AppHelper.shareText(activity, shareBody, activity.getString(R.string.share_game_subject));
    }

    /**
     * The spinner shows only while the adapter is empty and the bar is visible. With zero items
     * and a download running, the spinner shows; with any items, it hides. With no bar,
     * barVisibility stays GONE, so the spinner hides too.
     */
    private void updateDownloadProgress(boolean isInProgress, int percentComplete) {
        int barVisibility = View.GONE;
        if (downloadProgressBar != null) {
            barVisibility = isInProgress ? View.VISIBLE : View.GONE;

            downloadProgressBar.setProgress(percentComplete);
            downloadProgressBar.setVisibility(barVisibility);
        }

        if (gridAdapter != null) {
            if (progressSpinner != null) {
                progressSpinner.setVisibility(gridAdapter.getItemCount() <= 0 ? barVisibility : View.GONE);
            }
        }
    }

    private void onShowcaseClick(View v) {
        if (showcaseView != null) {
            showcaseView.hide();
        }
    }

    private void onLanguageOptionClick(PopupWindow popupWindow, View v) {
        changeLanguage(v);

        NavigationDrawer.dismissPopup(popupWindow);
    }

    private void onRateAnimationClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("language", AppHelper.getSystemLanguage());
        bundle.putString("item", "top_buttom_animation");
        CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvent.RATE_BUTTON, bundle);

        AppLinks.getInstance().openStorePage(activity, activity.getPackageName());
    }

    private void onRateNoAnimationClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("language", AppHelper.getSystemLanguage());
        bundle.putString("item", "top_buttom_no_animation");
        CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvent.RATE_BUTTON, bundle);

        AppLinks.getInstance().openStorePage(activity, activity.getPackageName());
    }

    /**
     * Opens the pack at the grid stored as the last grid id, unlike onGridSelected, which passes
     * 0.
     */
    public void onResumeLastGameClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("language", AppHelper.getSystemLanguage());
        bundle.putString("grid_type", gameViewModel.getGridType());

        CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvent.RESUME_LAST_GAME, bundle);

        GridPackListFragment gridFragment = GridPackListFragment.newInstance(gameViewModel.getPackId(), gameViewModel.getGridType()
                , AppPreferences.getInstance(activity).getLanguage()
                , gameViewModel.getPackName()
                , gameViewModel.getLastGridId().getValue());

        activity.replaceFragmentWithAnimations(gridFragment
                , R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out, true);
    }

    /**
     * isInProgress needs an earlier report already stored in the bar and a value below max. With
     * max 100: a bar at 0 and a report of 10 counts as not in progress; then 40 counts as in
     * progress; then 100 does not. The UI update is posted to the main thread.
     */
    public void onDownloadProgress(int percentComplete) {
        AppHelper.debugLog("llll", "broadcast 2 %s", percentComplete);

        if (this.downloadProgressBar != null) {
            boolean isInProgress = this.downloadProgressBar.getProgress() > 0
                    && percentComplete < this.downloadProgressBar.getMax();

            AppHelper.debugLog("llll", "isInProgress: %s, prog: %s, perc: %s, max:%s"
                    , isInProgress, this.downloadProgressBar.getProgress(), percentComplete, this.downloadProgressBar.getMax());
            activity.runOnUiThread(() -> updateDownloadProgress(isInProgress, percentComplete));

            // Each not-in-progress report above zero checks whether today's daily grid exists in
            // the current language, and logs an incomplete-download event if it does not.
            if (!isInProgress && percentComplete > 0) {
                Calendar calendar = Calendar.getInstance();
                String formatedDate = AppHelper.formatDate(calendar);
                if (!CrosswordDbHelper.getInstance(activity)
                        .gridExists("daily", AppPreferences.getInstance(activity).getLanguage()
                                , formatedDate)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("device_language", AppHelper.getSystemLanguage());
                    bundle.putString("game_language", AppPreferences.getInstance(activity).getLanguage());
                    bundle.putString("formated_date", formatedDate);
                    bundle.putString("download_perc_complete", String.valueOf(percentComplete));
                    CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvent.DAILY_DOWNLOAD_INCOMPLETE, bundle);
                }
            }
        }
        updateEmptyViews();
    }

    /**
     * The adapter is attached before the layout manager and decoration; all three use the shared
     * gridColumns value.
     */
    public void setupGridList() {
        int spacing = getResources().getDimensionPixelSize(R.dimen.grid_item_padding);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(activity, gridColumns);
        gridList.setAdapter(gridAdapter);
        gridList.setLayoutManager(gridLayoutManager);
        gridList.addItemDecoration(new GridListAdapter.GridSpacingDecoration(gridColumns, spacing, false));
    }

    /**
     * Shows at most once: both the static flag and the saved preference are set before the
     * showcase appears. The builder runs only the first time; later calls reuse the same showcase
     * and retarget it.
     */
    public void showTutorial() {
        if (this.languageButton != null
                && this.languageButton.getVisibility() == View.VISIBLE
                && !tutorialShown
                && !AppPreferences.getInstance(activity).isLanguageTutorialShown()) {

            AppPreferences.getInstance(activity).setLanguageTutorialShown(true);
            tutorialShown = true;

            final ViewTarget target = new ViewTarget(this.languageButton);
            if (this.showcaseView == null) {
                this.showcaseView = new ShowcaseView.Builder(activity)
                        .setStyle(R.style.CustomShowcaseTheme)
                        .setTarget(target)
                        .hideOnTouchOutside()
                        .setOnClickListener(InitialFragment.this::onShowcaseClick)
                        .build();
            }

            String okBn = activity.getString(R.string.ok);

            this.showcaseView.setShowcase(target, true);
            this.showcaseView.setContentText(activity.getString(R.string.tutorial_init_screen_select_language));
            this.showcaseView.setButtonText(okBn);

            if (!this.showcaseView.isShowing()) {
                this.showcaseView.show();
            }

            AppHelper.bounceView(this.languageButton);
        }
    }

    /**
     * Any visible showcase is hidden first. The popup fills the screen, and tapping its
     * transparent background dismisses it. Only languages from getAvailableLanguages that match a
     * known code get their button shown and wired; other codes leave langBtId at 0 and are
     * skipped. Failures are printed rather than thrown.
     */
    public void showLanguagePopup() {
        if (this.showcaseView != null && this.showcaseView.isShowing()) {
            this.showcaseView.hide();
        }
        try {
            if (this.languagePopup != null) {
                NavigationDrawer.dismissPopup(this.languagePopup);
            }

            LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = inflater.inflate(R.layout.menu_language_selection, null);

            PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, false);
            popupWindow.setFocusable(false);
            popupWindow.setAnimationStyle(R.style.PoupMenuAnimation);
            popupWindow.setBackgroundDrawable(new ColorDrawable());
            popupWindow.setOutsideTouchable(true);

            View transparencyView = popupView.findViewById(R.id.menu_transparency);
            transparencyView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NavigationDrawer.dismissPopup(popupWindow);
                }
            });

            for (String lang : LanguageSettings.getAvailableLanguages()) {
                int langBtId = 0;

                if (lang.equals("en")) {
                    langBtId = R.id.bt_change_language_english;
                } else if (lang.equals("es")) {
                    langBtId = R.id.bt_change_language_spanish;
                } else if (lang.equals("fr")) {
                    langBtId = R.id.bt_change_language_french;
                } else if (lang.equals("pt")) {
                    langBtId = R.id.bt_change_language_portuguese;
                } else if (lang.equals("in")) {
                    langBtId = R.id.bt_change_language_indonesian;
                }

                if (langBtId > 0) {
                    View languageBt = popupView.findViewById(langBtId);
                    languageBt.setOnClickListener(v -> onLanguageOptionClick(popupWindow, v));
                    languageBt.setVisibility(View.VISIBLE);
                }
            }
            NavigationDrawer.showPopup(popupWindow);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The list stays visible while the spinner shows or the adapter has items, and the no-items
     * view is exactly the opposite. For example, a hidden spinner and 0 items hide the list and
     * show the no-items view.
     */
    public void updateEmptyViews() {
        boolean hasItems = true;

        if (progressSpinner.getVisibility() == View.VISIBLE || gridAdapter.getItemCount() > 0) {
            gridList.setVisibility(View.VISIBLE);
        } else {
            gridList.setVisibility(View.GONE);
            hasItems = false;
        }

        noItemsView.setVisibility(hasItems ? View.GONE : View.VISIBLE);
    }

    /**
     * Logs the pack type, then opens the pack with grid 0. For archive packs, the activity's
     * hasRewardedAd is called after the switch.
     */
    @Override
    public void onGridSelected(final List<GridListAdapter.GridItem> items, int id
            , String name, String typeKey, String subtitle) {
        Bundle bundle = new Bundle();
        bundle.putString("language", AppHelper.getSystemLanguage());
        bundle.putString("grid_type", typeKey);
        CrosswordParentActivity.getAnalytics().logEvent(AnalyticsEvent.GRID_PACK_SELECTED, bundle);

        GridPackListFragment gridFragment = GridPackListFragment.newInstance(id, typeKey,
                AppPreferences.getInstance(activity).getLanguage(), name, 0);
        activity.replaceFragmentWithAnimations(
                gridFragment, R.anim.fade_in, R.anim.fade_out, R.anim.fade_in, R.anim.fade_out, true);

        if ("daily_archive".equals(typeKey)) {
            activity.hasRewardedAd();
        }
    }

    /**
     * Draws a two-slice pie of the grid's progress and the rest of 100, so a progress of 35 gives
     * slices of 35 and 65. An id of 0, which the loader sets when no grid was accessed, hides the
     * card.
     */
    private void updateResumeGame(Integer lastGridId) {
        if (lastGridId > 0) {
            resumeLastGameGraph.removeSlices();

            PieSlice slice = new PieSlice();
            slice.setColor(activity.getResources().getColor(R.color.accent_text));
            slice.setValue(gameViewModel.getProgress());
            resumeLastGameGraph.addSlice(slice);

            PieSlice restSlice = new PieSlice();

            restSlice.setColor(activity.getResources().getColor(R.color.accent));
            restSlice.setValue(100 - gameViewModel.getProgress());
            resumeLastGameGraph.addSlice(restSlice);

            resumeLastGamePackName.setText(gameViewModel.getPackName());
            resumeLastGamePuzzleName.setText(gameViewModel.getGridTitle());
            resumeLastGameView.setVisibility(View.VISIBLE);
        } else {
            resumeLastGameView.setVisibility(View.GONE);
        }
    }
}
