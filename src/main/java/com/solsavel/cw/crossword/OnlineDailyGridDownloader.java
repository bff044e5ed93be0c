/*
 * Downloads daily grids for the given languages and day count, then saves the new ones to the
 * local database on a background AsyncTask. downloadGrids starts a GridDownloadTask; onSuccess
 * passes the result to SaveDailyGridsTask, while onEmpty reports onDownloadError to the current
 * listener. SaveDailyGridsTask decodes and validates each downloaded row, queues only valid rows
 * whose checksum is not already stored, inserts them in one call, archives older dailies for each
 * language it saw and then reports onGridsSaved.
 */
package com.solsavel.cw.crossword;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.uk.best.cross.word.game.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.AdUnitIdProvider;
import unnamed.AppHelper;
import unnamed.CrosswordDbHelper;
import unnamed.DailyPuzzle;
import com.google.gson.Gson;

public class OnlineDailyGridDownloader {
    public Context context = null;
    /**
     * Overwritten on each downloadGrids call, and the callbacks read it when they fire, so a
     * second call before the first finishes sends both results to the newer listener.
     */
    public OnlineDailyGridDownloader.DownloadCallback listener = null;

    public OnlineDailyGridDownloader(Context context) {
        this.context = context.getApplicationContext();
    }

    public void downloadGrids(OnlineDailyGridDownloader.DownloadCallback listener, String[] languages, int dayCount){
        Log.d("aaaa", "OnlineDailyGridDownloader.downloadGrids");
        this.listener = listener;
        new GridDownloadTask(context, new GridDownloadTask.GridDownloadListener() {
                    @Override
                    public void onSuccess(List<GridDownloadTask.DownloadedGrid> grids) {
                        // The save task receives the listener value at this moment, not a
                        // reference to the field.
                        new SaveDailyGridsTask(context, OnlineDailyGridDownloader.this.listener, grids).execute();
                    }
                    @Override
                    public void onEmpty(List<GridDownloadTask.DownloadedGrid> grids) {
                        Log.d("dddddd doOnError", "");
                        if (OnlineDailyGridDownloader.this.listener != null) {
                            OnlineDailyGridDownloader.this.listener.onDownloadError(grids);
                        }
                    }

                },
                languages, dayCount).execute();
    }


    public interface DownloadCallback{
        void onDownloadError(List<GridDownloadTask.DownloadedGrid> grids);
        void onGridsSaved(List<GridDownloadTask.DownloadedGrid> grids, boolean newGrids);
    }


    /**
     * doInBackground calls onGridsSaved directly, so the listener runs on the background thread,
     * not the UI thread.
     */
    public static class SaveDailyGridsTask extends AsyncTask<Void, Void, Void> {

        public Context context = null;
        public OnlineDailyGridDownloader.DownloadCallback listener = null;
        public List<GridDownloadTask.DownloadedGrid> grids = null;

        public SaveDailyGridsTask(Context context, OnlineDailyGridDownloader.DownloadCallback listener, List<GridDownloadTask.DownloadedGrid> grids){
            this.context = context.getApplicationContext();
            this.listener = listener;
            this.grids = grids;
        }

        @Override
        public Void doInBackground(Void... params) {
            // A null or empty list returns without calling the listener at all.
            if (grids == null || grids.size() == 0){
                return null;
            }
            AppHelper.ensureInitialized();
            // Collects grid.name, which is also stored as each row's language, so old dailies are
            // archived once per language.
            Set<String> packs = new HashSet<>();
            CrosswordDbHelper db = CrosswordDbHelper.getInstance(context);
            Calendar calendar = Calendar.getInstance();
            boolean newGridsSaved = false;
            List<CrosswordDbHelper.GridRow> rows = new ArrayList<>();

            String packName = context.getString(R.string.grid_list_daily_puzzle_pack_name);
            for (GridDownloadTask.DownloadedGrid grid : grids) {
                if (grid == null || grid.rows == null) {
                    continue;
                }
                AppHelper.debugLog("llll doOnSuccess", grid.url);

                packs.add(grid.name);

                calendar.setTime(grid.date);

                for (String[] row : grid.rows) {
                    // Reset for every row so a daily_reward category set by the previous row does
                    // not carry over to the next one.
                    grid.category = grid.type;

                    // Each row holds the grid id, a checksum and the encoded puzzle JSON, in that
                    // order.
                    String gridId = row[0];
                    String checksum = row[1];
                    String json = row[2];

                    boolean isValid = false;
                    DailyPuzzle puzzle = null;
                    String puzzleJson = null;
                    // Any failure in decoding, parsing or validation, including a null puzzle,
                    // leaves isValid false and the row is skipped.
                    try {
                        puzzleJson = AdUnitIdProvider.decode(json);
                        puzzle = new Gson().fromJson(puzzleJson, DailyPuzzle.class);
                        isValid = puzzle.isValid();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (isValid) {

                        if (DailyPuzzle.PuzzleType.DAILY_REWARD.getId() == puzzle.type) {
                            grid.category = "daily_reward";
                        }
                        // Deduplicates on category, language, date key and checksum: downloading
                        // the same day again with an unchanged checksum adds nothing, while a
                        // changed checksum queues another row.
                        if (!db.gridHashExists(grid.category, grid.name, grid.dateKey, checksum)) {
                            CrosswordDbHelper.GridRow insertGrid = new CrosswordDbHelper.GridRow();
                            insertGrid.hash = checksum;
                            insertGrid.customId = gridId;
                            insertGrid.language = grid.name;
                            insertGrid.date = grid.dateKey;
                            insertGrid.type = grid.category;
                            // Every downloaded daily grid is filed under pack 1.
                            insertGrid.packId = 1;
                            insertGrid.packName = packName;
                            // The JSON is stored still encoded; queryGrids in GridPackListFragment
                            // decodes it when reading.
                            insertGrid.json = json;

                            insertGrid.progress = 0;
                            insertGrid.elapsedTime = 0;

                            rows.add(insertGrid);
                            newGridsSaved = true;
                        }
                    }
                    AppHelper.debugLog("llll doOnSuccess", puzzleJson);
                }

            }
            // One insert call for all queued rows, made even when the list is empty.
            db.insertGrids(rows);

            String fiveWeeksAgo = AppHelper.getDateFiveWeeksAgo();
            String oneWeekAgo = AppHelper.getDateWeekAgo();

            for (String language : packs) {
                db.archiveOldDailies(language, fiveWeeksAgo, oneWeekAgo);
            }

            // newGridsSaved is true when at least one row was queued for insertion.
            if (this.listener != null) {
                this.listener.onGridsSaved(this.grids, newGridsSaved);
            }
            return null;
        }
    }
}
