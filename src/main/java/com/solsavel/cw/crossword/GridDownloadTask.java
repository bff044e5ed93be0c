/*
 * Fetches daily crossword grids in the background for each language over the last dayCount days,
 * counting back from today, and hands the parsed results to a listener on the UI thread.
 * doInBackground builds one URL per language and date from a format string and skips dates already
 * stored as daily or daily archive grids. It tries the primary URL, then the backup, and
 * broadcasts a progress percentage for every date. onPostExecute calls onSuccess when at least one
 * grid was parsed and onEmpty otherwise.
 */
package com.solsavel.cw.crossword;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UnknownFormatConversionException;

import unnamed.AdUnitIdProvider;
import unnamed.AppHelper;
import unnamed.CrosswordDbHelper;
import unnamed.GridUrlProvider;
import unnamed.HttpDownloader;

public class GridDownloadTask extends AsyncTask<String, Void, List<GridDownloadTask.DownloadedGrid>> {
    public Context appContext;
    public GridDownloadListener listener;
    public String[] languages;
    public int dayCount;

    public interface GridDownloadListener {
        void onEmpty(List<DownloadedGrid> grids);
        void onSuccess(List<DownloadedGrid> grids);
    }

    /**
     * Keeps only the application context, so the task does not hold the calling activity while it
     * runs.
     */
    public GridDownloadTask(Context ctx, GridDownloadListener lst, String[] langs, int numDays) {
        appContext = ctx.getApplicationContext();
        listener = lst;
        languages = langs;
        dayCount = numDays;
    }

    @Override
    public List<DownloadedGrid> doInBackground(String... params) {
        List<DownloadedGrid> downloadedGrids = new ArrayList<>();

        // A new instance is made on each run, and init starts an asynchronous fetch. The flag read
        // just below therefore uses values that are already active, or the defaults, not the
        // result of that fetch.
        RemoteConfig remoteConfig = new RemoteConfig();
        remoteConfig.init();

        String gridUrlFormat = GridUrlProvider.getUrlFormat();

        if(remoteConfig.getBoolean(RemoteConfig.RemoteConfigKey.remote_cnd_2)) {
            String newGridUrlFormat = GridUrlProvider.getRemoteUrlFormat();
            // The remote format replaces the built-in one only when it is non-null and starts with
            // "http"; otherwise the built-in format stays.
            if(newGridUrlFormat != null && newGridUrlFormat.startsWith("http")) {
                AppHelper.debugLog("remoteConfig", newGridUrlFormat);
                gridUrlFormat = newGridUrlFormat;
            }
        }
        String gridUrlFormatBackup = AdUnitIdProvider.get("");

        CrosswordDbHelper dbHelper = CrosswordDbHelper.getInstance(appContext);
        Calendar dateCalendar = Calendar.getInstance();
        // Total number of dates across all languages, used as the denominator of the progress
        // percentage.
        int maxTotalDays = dayCount * (languages == null ? 0 : languages.length);
        int currentTotalDays = 0;
        Date today = new Date();
        Bundle bundle;
        Intent intent;
        for(String language : languages)
        {
            // Each language restarts at today and steps back one day per iteration, so day 1 is
            // today and day dayCount is dayCount-1 days ago.
            dateCalendar.setTime(today);
            for (int day = 1; day <= dayCount; ++day)
            {
                ++currentTotalDays;

                String gridUrl, gridUrlBackup;
                try {
                    // Arguments are language, one-based month and day of month. Calendar.MONTH
                    // counts from zero, hence the +1, so March 5 gives 3 and 5.
                    gridUrl = String.format(gridUrlFormat, language, dateCalendar.get(Calendar.MONTH) + 1, dateCalendar.get(Calendar.DAY_OF_MONTH));
                    gridUrlBackup = String.format(gridUrlFormatBackup, language, dateCalendar.get(Calendar.MONTH) + 1, dateCalendar.get(Calendar.DAY_OF_MONTH));
                } catch(UnknownFormatConversionException ucxe) {
                    continue; // unusable URL format, the date is not moved back
                }
                String date = AppHelper.formatDate(dateCalendar);
                boolean gridExists = dbHelper.gridExists("daily", language, date) || dbHelper.gridExists("daily_archive", language, date);

                // Float division keeps the percentage moving. With 2 languages and 7 days, the
                // 10th date gives 10/14*100 = 71.4, truncated to 71, where integer division would
                // stay 0 until the last date.
                float floatCurrentTotalDays = currentTotalDays;
                float floatMaxTotalDays = maxTotalDays;
                int percentComplete = (int) ((floatCurrentTotalDays / floatMaxTotalDays) * 100.0f );

                intent = new Intent("com.uk.best.cross.word.game.downloadprogress");
                bundle = new Bundle();
                bundle.putInt("com.uk.best.cross.word.game.progress", percentComplete);
                intent.putExtras(bundle);
                appContext.sendBroadcast(intent);

                AppHelper.debugLog("dddd", "floatCurrentTotalDays: %s\n, floatMaxTotalDays: %s\n, percentComplete: %s", floatCurrentTotalDays, floatMaxTotalDays, percentComplete);

                // grids already stored as daily or daily archive are not downloaded again
                if(!gridExists)
                {
                    try {
                        // A null body, or a line with fewer than three columns, makes the
                        // DownloadedGrid constructor throw. This catch handles that too, so
                        // malformed primary data falls through to the backup URL.
                        String gridData = HttpDownloader.download(gridUrl);
                        AppHelper.debugLog("dddd down LANG:", "%s, %s, URL: %s", language, gridUrl, gridData);
                        downloadedGrids.add(new DownloadedGrid("daily", language, dateCalendar.getTime(), date, gridUrl, gridData));
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        try {
                            String gridData = HttpDownloader.download(gridUrlBackup);
                            AppHelper.debugLog("ddddd down LANG:", "%s, %s, URL Backup: %s", language, gridUrlBackup, gridData);
                            downloadedGrids.add(new DownloadedGrid("daily", language, dateCalendar.getTime(), date, gridUrlBackup, gridData));
                        } catch (Exception exb) {
                            // When the backup also fails, the date is left out of the result with
                            // no further attempt.
                            exb.printStackTrace();
                        }
                    }
                } else {
                    AppHelper.debugLog("ddddd NOT down LANG:", "%s, URL: %s", language, gridUrl);
                }
                dateCalendar.add(Calendar.DAY_OF_MONTH, -1);
            }
        }
        return downloadedGrids;
    }

    @Override
    public void onPostExecute(List<DownloadedGrid> downloadedGrids) {
        // With a null listener the results are dropped; onEmpty can receive an empty list.
        if(listener != null) {
            if(downloadedGrids != null && downloadedGrids.size() > 0) {
                listener.onSuccess(downloadedGrids);
            } else {
                listener.onEmpty(downloadedGrids);
            }
        }
    }

    /**
     * Parsed grid: category and type both hold the given type, and rows holds one comma-split
     * String array per non-empty line.
     */
    public static class DownloadedGrid {
        public String category, type;
        public String name;
        public Date date;
        public String dateKey, url;
        public List<String[]> rows;

        public DownloadedGrid(String type, String name, Date date, String dateKey, String url, String importData) {
            this.category = this.type = type;
            this.name = name;
            this.date = date;
            this.dateKey = dateKey;
            this.url = url;

            rows = new ArrayList<>();

            if(importData == null)
                throw new RuntimeException("Invalid grid content 1 file: " + this.name + " [" + this.date + "]");

            // one comma separated row per non-empty line, at least three columns each
            for(String line: importData.split("\n")) {
                if(line == null || "".equals(line.trim()))
                    continue;

                String[] columns = line.split(",");
                if(columns.length < 3)
                    throw new RuntimeException("Invalid grid content 2 file: " + this.name + " [" + this.date + "]");

                rows.add(columns);
            }
        }
    }
}
