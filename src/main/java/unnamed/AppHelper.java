/*
 * Static helpers used across the app: emulator-only debug logging, dates as yyyyMMdd strings
 * (today, the last seven days, 7 and 37 days back), mapping stored codes and level ids to display
 * text and back, recursive lookup of views by tag for wiring listeners, short YoYo animations, a
 * text share chooser and a yes/no dialog. The helpers are independent except that debugLog
 * consults isRunningOnEmulator and the two listener setters use findViewsByTag. The only shared
 * state is currentDialog, which showConfirmDialog replaces on each call.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Pair;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.uk.best.cross.word.game.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AppHelper {

    /* INFO -I ==================================================================================== */
    public static AlertDialog currentDialog = null;

        /* Write Debug Log in case of emulator */
        public static void debugLog(String tag, String msg, Object... args)
        {
            // Logging happens only when the build fields look like an emulator, so on real devices
            // this does nothing and the message is never formatted.
            if (isRunningOnEmulator()) {
                try {
                    // A call with no varargs passes an empty array, not null, so the message still
                    // goes through String.format; a plain message such as "50%" then throws and
                    // lands in the catch below.
                    if (args != null)
                        Log.d(tag, String.format(msg, args));
                    else
                        Log.d(tag, msg);
                } catch(Exception ex) {
                    // Format failures are swallowed and the raw, unformatted message is logged
                    // under a fixed tag instead.
                    Log.d("LogIfInDebug", "Format Error " + msg);
                }
            }
        }

        public static String getAppVersionName(Context ctx)
        {
            // Stays null if the package lookup fails, so callers must handle a null version name.
            String versionName = null;
            try {
                PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(),0);
                // Formatting with %s turns a null versionName into the text null rather than a
                // null reference.
                versionName = String.format(Locale.US, "%s", pinfo.versionName);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            return  versionName;
        }

        /**
         * Returns exactly seven yyyyMMdd strings, newest first: index 0 is today and each later
         * entry is one day earlier, with Calendar.add carrying across month and year ends.
         */
        public static String[] getRecentDates()
        {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            List<String> res = new ArrayList<String>();

            for(int i = 1; i <= 7; ++i) {
                // Calendar months are 0-based, hence the +1: month index 0 prints as 01.
                res.add(String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)));
                c.add(Calendar.DATE, -1);
            }

            String[] r = new String[res.size()];
            res.toArray(r);

            return r;

        }

        public static String getLanguageDisplayName(Context ctx)
        {
            // Maps the app's stored language code, not the device language, to that language's own
            // name; any code outside the five listed yields an empty string.
            String appLang = AppPreferences.getInstance(ctx).getLanguage();
            if(appLang.equals("en"))
                return "English";
            else if(appLang.equals("es"))
                return "Español";
            else if(appLang.equals("fr"))
                return "Français";
            else if(appLang.equals("pt"))
                return "Português";
            else if(appLang.equals("in"))
                return "Indonesia";
            else
                return "";
        }

        public static String getSystemLanguage()
        {
            // Reads the first locale of the device-wide configuration from Resources.getSystem, so
            // an in-app language override does not change the result.
            return androidx.core.os.ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage();
        }

        public static String getLevelName(Context ctx, DailyPuzzle puzzle, String language, String gridType, int displayMode, int gridNumberInOneDay)
        {
            // Returns null for a missing puzzle, a level of zero or below, the uncategorized id,
            // or any id not matched below; otherwise the localized label from the context's
            // resources.
            if(puzzle != null && puzzle.level > 0 && puzzle.level != DailyPuzzle.Level.UNCATEGORIZED.getId()) {
                if(puzzle.level == DailyPuzzle.Level.BEGINER.getId())
                    return ctx.getString(R.string.grid_list_level_beginner);
                else if(puzzle.level == DailyPuzzle.Level.EASY.getId())
                    return ctx.getString(R.string.grid_list_level_easy);
                else if(puzzle.level == DailyPuzzle.Level.MEDIUM.getId())
                    return ctx.getString(R.string.grid_list_level_medium);
                else if(puzzle.level == DailyPuzzle.Level.HARD.getId())
                    return ctx.getString(R.string.grid_list_level_hard);
                else if(puzzle.level == DailyPuzzle.Level.EXPERT.getId())
                    return ctx.getString(R.string.grid_list_level_expert);
                else
                    return null;
            }
            else
                return null;

        }

        /**
         * Reverses getLevelName by comparing the text with each localized label in the current
         * resources; null gives an empty string, and unmatched text, including a label produced
         * under another locale, comes back unchanged.
         */
        public static String toEnglishLevelName(Context ctx, String headerLevel)
        {
            if(headerLevel == null)
                return "";
            else {
                if(headerLevel.equals(ctx.getString(R.string.grid_list_level_beginner)))
                    return "Beginner";
                else if(headerLevel.equals(ctx.getString(R.string.grid_list_level_easy)))
                    return "Easy";
                else if(headerLevel.equals(ctx.getString(R.string.grid_list_level_medium)))
                    return "Medium";
                else if(headerLevel.equals(ctx.getString(R.string.grid_list_level_hard)))
                    return "Hard";
                else if(headerLevel.equals(ctx.getString(R.string.grid_list_level_expert)))
                    return "Expert";
                else
                    return headerLevel;
            }
        }

        public static String formatDate(Calendar c)
        {

            // Same zero-padded yyyyMMdd layout as the other date helpers, so for four-digit years
            // these strings sort lexicographically in date order.
            return String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        }

        public static String getTodayDate()
        {
            // Calendar.getInstance uses the default time zone, so today follows the device clock
            // and zone.
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            return String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        }

        /**
         * Gives yyyyMMddHHmmss (24-hour clock).
         */
        public static String getNowTimestamp()
        {
            // Fields are zero-padded to fixed widths, 14 characters for four-digit years, so
            // timestamps compare as strings in time order.
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            return String.format("%04d%02d%02d%02d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                    c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND));
        }

        public static String getDateWeekAgo()
        {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            // Steps back seven calendar days, giving the same weekday one week earlier.
            c.add(Calendar.DATE, -7);
            return String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        }

        public static String getDateFiveWeeksAgo()
        {
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            // Goes back 37 days, that is five weeks plus two days, before formatting.
            c.add(Calendar.DATE, -37);
            return String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
        }

        public static String getPackTypeName(Context ctx, String packValue)
        {
            // packValue must not be null, since equals is called on it; daily and daily_archive
            // share the daily label, and any other value returns an empty string.
            if(packValue.equals("daily")) {
                return ctx.getString(R.string.grid_list_daily_puzzle_pack_type_name_daily);
            }
            else if(packValue.equals("daily_archive")) {
                return ctx.getString(R.string.grid_list_daily_puzzle_pack_type_name_daily);
            }
            else if(packValue.equals("pack")) {
                return ctx.getString(R.string.grid_list_daily_puzzle_pack_type_name_standard);
            }
            else if(packValue.equals("themed")) {
                return ctx.getString(R.string.grid_list_daily_puzzle_pack_type_name_themed);
            }

            return "";
        }

        public static Pair<Integer, Integer> getScreenSize(Context context)
        {
            WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();
            DisplayMetrics metrics = new DisplayMetrics();
            // getRealMetrics measures the whole display including areas used by system bars, so
            // sizes can exceed the app window; width and height follow the current orientation.
            display.getRealMetrics(metrics);
            int width = metrics.widthPixels;
            int height = metrics.heightPixels;
            return new Pair<>(width, height);
        }

        /**
         * Depth-first search of the descendants of viewGroup, without checking the root itself,
         * for views whose tag equals the given string. A nested group's matches are added before
         * the group: a tagged group holding a tagged button yields [button, group].
         */
        public static ArrayList<View> findViewsByTag(ViewGroup viewGroup, String tag)
        {
            ArrayList<View> viewsList = new ArrayList<>();

            int childCount = viewGroup.getChildCount();

            for (int i = 0; i < childCount; i++) {
                View child = viewGroup.getChildAt(i);
                if (child instanceof ViewGroup) {
                    viewsList.addAll(findViewsByTag((ViewGroup) child, tag));
                }

                Object childTag = child.getTag();
                if (childTag != null) {
                    // Only tags equal to the given String match; a tag of another type never does.
                    if (childTag.equals(tag)) {
                        viewsList.add(child);
                    }
                }
            }

            return viewsList;
        }

        public static boolean isRunningOnEmulator()
        {
            // True if any one of these build-property patterns matches; a device matching none is
            // treated as real hardware.
            return Build.MANUFACTURER.contains("Genymotion")
                    || Build.MODEL.contains("google_sdk")
                    || Build.MODEL.toLowerCase().contains("droid4x")
                    || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("Android SDK built for x86")
                    || "goldfish".equals(Build.HARDWARE)
                    || "vbox86".equals(Build.HARDWARE)
                    || Build.HARDWARE.toLowerCase().contains("nox")
                    || Build.FINGERPRINT.startsWith("generic")
                    || Build.PRODUCT.equals("sdk")
                    || Build.PRODUCT.equals("google_sdk")
                    || Build.PRODUCT.contains("sdk_gphone64_arm64")
                    || Build.PRODUCT.equals("sdk_x86")
                    || Build.PRODUCT.equals("vbox86p")
                    || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("Android SDK built for x86")
                    || Build.PRODUCT.toLowerCase().contains("nox")
                    || Build.BOARD.toLowerCase().contains("nox")
                    || (Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic"));
        }


    /* HELPER -H ===================================================================================*/

            /* Gives a background thread a Looper, so callbacks run on it can create Handlers */
            public static void ensureInitialized() {
                // Looper.prepare throws if the thread already has a Looper, so this check makes
                // repeated calls harmless; queued messages are not processed until Looper.loop
                // runs on this thread.
                if (Looper.myLooper() == null) {
                    Looper.prepare();
                }
            }
        
            public static boolean isSameDay(Date date1, Date date2) {
                Calendar cal1 = Calendar.getInstance();
                Calendar cal2 = Calendar.getInstance();
                cal1.setTime(date1);
                cal2.setTime(date2);
                // Compares year and day-of-year in the default time zone, so any two instants on
                // the same local calendar day match whatever their times.
                boolean sameDay = cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
                                  cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
                return sameDay;
            }
        
        /* Build the placeholders "?,?,?,...,?" */
        public static String buildPlaceholders(int count) {
            // Counts below 1 throw, so a returned string always has at least one placeholder.
            if(count < 1) {
                throw new RuntimeException("No placeholders");
            }
            else {
                // Capacity 2n-1 is the exact final length: count 3 gives "?,?,?", five characters.
                StringBuilder sb = new StringBuilder(count * 2 -1);
                sb.append("?");
                for(int i = 1; i < count; i++) {
                    sb.append(",?");
                }
                return sb.toString();
            }
        }

    
    /* VIEW -V =====================================================================================*/
        public static void pulseView(View  v){
            // Durations are in milliseconds; this pulse lasts 50 ms, far shorter than the 150 ms
            // pulse in animateClick.
            YoYo.with(Techniques.Pulse).repeat(1).duration(50).playOn(v);
        }
        public static void bounceView(View v){
            YoYo.with(Techniques.Bounce).repeat(2).duration(600).playOn(v);
        }
        public static void highlightView(View v){
            YoYo.with(Techniques.Tada).repeat(1).duration(700).playOn(v);
        }
        public static void animateClick(View v){
            YoYo.with(Techniques.Pulse).duration(150).playOn(v);
        }
        /**
         * Every tagged descendant gets the same listener instance, so the listener must tell views
         * apart by the View it receives.
         */
        public static void setClickListenerByTag(ViewGroup viewGroup, String tag, View.OnClickListener listener) {
            ArrayList<View> views = findViewsByTag(viewGroup, tag);
            for (View v : views) {
                v.setOnClickListener(listener);
            }
        }
        public static void setCheckedListenerByTag(ViewGroup viewGroup, String tag, CompoundButton.OnCheckedChangeListener listener) {
            // Each match is cast to CompoundButton, so a tagged view of another type throws
            // ClassCastException, possibly after earlier matches already got the listener.
            ArrayList<View> views = findViewsByTag(viewGroup, tag);
            for (View v : views) {
                ((CompoundButton) v).setOnCheckedChangeListener(listener);
            }
        }


    /* UTIL -U =====================================================================================*/
        /* Generic Share Dialog */
        public static void shareText(Context context, String message, String subject)
        {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            sendIntent.putExtra(Intent.EXTRA_TEXT, message);

            // The chooser is titled with the app name; subject and body travel as EXTRA_SUBJECT
            // and EXTRA_TEXT to plain-text targets.
            context.startActivity(Intent.createChooser(sendIntent, context.getResources().getString(R.string.app_name)));
        }

        /* Confirm Dialog */
        public static void showConfirmDialog(Context context, String message, final View.OnClickListener onPositive, final View.OnClickListener onNegative)
        {
            // The previous dialog reference is dropped, not dismissed; currentDialog then holds
            // the newly shown dialog.
            currentDialog = null;
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialogCustomTheme);
            builder.setMessage(message)
                    .setPositiveButton(R.string.bt_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            // Listeners receive a null View, so they must not use their argument;
                            // a null listener just lets the button close the dialog.
                            if(onPositive != null)
                                onPositive.onClick(null);
                        }
                    })
                    .setNegativeButton(R.string.bt_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if(onNegative != null)
                                onNegative.onClick(null);
                        }
                    });

            currentDialog = builder.create();
            currentDialog.show();
        }
    


}
