/*
 * Checks connectivity when a broadcast arrives and, if online, downloads grids for all configured
 * languages. If a downloaded daily grid is dated today, it posts a new-puzzle notification. That
 * notification is limited to one per date by a value kept in the default SharedPreferences and can
 * be turned off in settings. The static helpers for connectivity checks and notification building
 * are public for other callers. Every notification uses the same id, so a new one replaces the one
 * already shown.
 */
package com.solsavel.cw.crossword;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.Log;

import com.uk.best.cross.word.game.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.LanguageSettings;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import unnamed.AppHelper;

public class OnlineNetworkStateChangeReceiver extends BroadcastReceiver {

    /**
     * Shared by every notification posted here, so each post replaces the previous one.
     */
    public static int notificationId = 8;

    public static boolean isOnline(Context context) {
        // No active network counts as offline.
        NetworkInfo netInfo = getActiveNetworkInfo(context);
        if (netInfo != null && netInfo.isConnected()) {
            return true;
        }

        return false;
    }

    public static NetworkInfo getActiveNetworkInfo(Context context) {
        // getActiveNetworkInfo returns null when there is no active network, which isOnline
        // handles.
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return connMgr.getActiveNetworkInfo();
    }

    public static void showNotification(Context context, String msg, boolean silent, boolean longText) {
        Log.w("aaaaa", "OnlineNetworkStateChangeReceiver.notificationImmediately");

        // Tapping the notification opens MainActivity.
        Intent topIntent = new Intent(context, MainActivity.class);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(com.uk.best.cross.word.game.R.drawable.ic_white_icon)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(msg);
        // With longText, the big text style shows the whole message when expanded instead of one
        // truncated line.
        if (longText) {
            NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
            style = style.bigText(msg);
            notificationBuilder = notificationBuilder.setStyle(style);
        }
        notificationBuilder.setAutoCancel(true);

        // Request code 0 and the immutable flag; the auto-cancel set above removes the
        // notification when tapped.
        notificationBuilder.setContentIntent(PendingIntent.getActivity(context, 0 /* Request code */, topIntent,
                PendingIntent.FLAG_IMMUTABLE));

        // Silent only lowers the priority; the notification is still posted.
        if (silent) {
            notificationBuilder.setPriority(NotificationCompat.PRIORITY_LOW);
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(notificationId, notificationBuilder.build());
    }

    public final void notifyNewPuzzles(Context context) {

        Log.w("aaaaa", "OnlineNetworkStateChangeReceiver.notifyNewPuzzles");


        // Get the default SharedPreferences registered for the application
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // Check whether notification is enables in user settings
        boolean notifyIt = preferences.getBoolean("notify_daily_puzzles", true);

        if (!notifyIt) return;

        // Check is there new daily puzzle message for today
        String today = new SimpleDateFormat("yyyyyMMdd").format(new Date());
        String lastDatePuzzle = preferences.getString("notif_aa_key", "");
        // A date already stored means today's notification was sent; e.g. a second daily grid
        // download on the same day posts nothing.
        if (today.equals(lastDatePuzzle)) {
            return;
        }

        // Remember the current date
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("notif_aa_key", today);

        // commit writes synchronously and reports failure; on failure apply is tried as an
        // asynchronous fallback.
        if (!editor.commit()) {
            editor.apply();
        }

        String country = context.getResources().getString(com.uk.best.cross.word.game.R.string.daily_puzzle_notification_msg_locale_country);
        String language = context.getResources().getString(com.uk.best.cross.word.game.R.string.daily_puzzle_notification_msg_locale_language);
        // The locale comes from resources, so the weekday name matches the message's language
        // rather than the device's.
        Locale locale = new Locale(language, country);
        String dayOfTheWeek = Calendar.getInstance().getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, locale);

        // Get notification message with the day of the week
        String notifMsg = context.getResources().getString(com.uk.best.cross.word.game.R.string.daily_puzzle_notification_msg, dayOfTheWeek);
        // Capitalizes only the first character, since the weekday may start the message in
        // lowercase.
        notifMsg = notifMsg.substring(0, 1).toUpperCase() + notifMsg.substring(1);

        showNotification(context, notifMsg, false, true);
    }

    /**
     * Check connection and download grids
     */
    @Override
    public void onReceive(final Context context, Intent intent) {

        Log.w("aaaaa", "OnlineNetworkStateChangeReceiver.onReceive");

        final Context appContext = context.getApplicationContext();
        // Nothing is downloaded while offline.
        if (!isOnline(context)) {
            return;
        }

        OnlineDailyGridDownloader onlineTask = new OnlineDailyGridDownloader(appContext);
        onlineTask.downloadGrids(new OnlineDailyGridDownloader.DownloadCallback() {

            @Override
            public void onGridsSaved(List<GridDownloadTask.DownloadedGrid> downloadedGrids, boolean success) {
                // Stops at the first daily grid dated today, so at most one notification request
                // is made per download.
                for (GridDownloadTask.DownloadedGrid grid : downloadedGrids) {
                    if ("daily".equals(grid.type)) {
                        // Check if it's for today
                        Date puzzleDate = grid.date;
                        Date today = new Date();
                        if (AppHelper.isSameDay(today, puzzleDate)) {
                            // Set notification to go off for daily puzzle
                            notifyNewPuzzles(appContext);
                            break;
                        }
                    }
                }
            }

            // Download errors are ignored and no notification is posted.
            @Override
            public void onDownloadError(List<GridDownloadTask.DownloadedGrid> downloadedGrids) {
            }

        }, LanguageSettings.getLanguages(), 7);
    }
}
