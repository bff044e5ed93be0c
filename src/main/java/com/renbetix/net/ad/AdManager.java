/*
 * Fetches a cross-promotion campaign from a remote endpoint, keeps it in static state, and reports
 * click and install events back to the same endpoint. init stores the listener and calls
 * loadCampaigns, which reuses the campaign cached by PrefsStore while it is still valid and
 * otherwise sends an info request through requestCampaigns. Every request is a Gson-serialized
 * CampaignRequest, URL-encoded into a decrypted URL template and fetched on a background thread by
 * FetchTask. openAppStore launches or links to a promoted app and triggers sendClickEvent, whose
 * stored click list InstallReceiver and sendPendingEvents later match against installed packages
 * to send install events.
 */
package com.renbetix.net.ad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.google.gson.Gson;
import com.uk.best.cross.word.game.R;

import unnamed.StringEncryption;
import unnamed.AppLinks;

public class AdManager {

    /**
     * Campaign read by all the lookup methods; null until a load sets it, and it can hold a "NOK"
     * placeholder after a failed fetch, since requestCampaigns stores every response it gets.
     */
    public static AdModels.CampaignResponse currentCampaign;
    /**
     * Sent as advertisimentId on click and install requests; loadCampaigns sets it in its
     * background step before its own request is built.
     */
    public static String advertisementId;
    public static boolean initialized;
    /**
     * Read only through isEnabled, where it becomes the request's lat value, "1" when true and "0"
     * when false.
     */
    public static boolean enabled;
    /**
     * Notified through onFinished; loadCampaigns and requestCampaigns capture it when they start,
     * and loadCampaigns writes its captured value back before using it.
     */
    public static AdManagerListener listener;

    /**
     * Runs one GET on a background thread and hands the result to the callback on the main thread.
     */
    public static class FetchTask extends AsyncTask<String, Void, AdModels.CampaignResponse> {

        public ResultCallback callback;

        public FetchTask(ResultCallback callback) {
            this.callback = callback;
        }

        @Override
        public AdModels.CampaignResponse doInBackground(String... params) {
            AdModels.CampaignResponse adCampaign = new AdModels.CampaignResponse();
            // Default result, kept when fetchCampaignInfo returns null or throws IOException; its
            // validThrough stays empty, so isValid rejects it and it is never cached.
            adCampaign.responseCode = "NOK";
            try {
                AdModels.CampaignResponse fetched = fetchCampaignInfo(params[0]);
                if (fetched != null) {
                    adCampaign = fetched;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            return adCampaign;
        }

        @Override
        public void onPostExecute(AdModels.CampaignResponse adCampaign) {
            if (callback != null) {
                callback.onResult(adCampaign);
            }
        }
    }

    /**
     * Loads the campaign in two steps: a background step sets the advertisement id, then the
     * main-thread step picks between the cached campaign and a network request.
     */
    public static void loadCampaigns(final Context context) {
        final AdManagerListener taskListener = getListener();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // The advertisement id is set to the fixed value "EEA" and passed to onPostExecute
                // as advId.
                return setAdvertisementId("EEA");
            }

            @Override
            protected void onPostExecute(String advId) {
                listener = taskListener;
                AdModels.CampaignResponse lastCampaign = PrefsStore.getLastCampaignInfo(context);
                // The cache is reused only if the server had answered "OK" and its validThrough is
                // still later than the current UTC time; otherwise an info request goes out with
                // packageName left empty.
                if (lastCampaign != null && lastCampaign.responseCode.equals("OK") && lastCampaign.isValid()) {
                    setCampaignInfo(lastCampaign);
                    if (getListener() != null) {
                        getListener().onFinished();
                    }
                } else {
                    AdModels.CampaignRequest request = new AdModels.CampaignRequest();
                    request.appVersion = readAppVersion(context);
                    request.advertisimentId = advId;
                    // For example, enabled false gives lat "0", the same value the request
                    // constructor already holds.
                    request.lat = isEnabled() ? "1" : "0";

                    request.senderPackageName = context.getPackageName();
                    request.packageName = "";
                    request.action = AdModels.ACTION_INFO;
                    request.isAmazonStore = AppLinks.getInstance().isAmazonStore();

                    fillLocale(context, request);
                    // requestCampaigns only starts the fetch, so onFinished for this path comes
                    // later from its callback.
                    requestCampaigns(context, request);
                }
                // Runs on both paths without waiting for the campaign reply, so recorded installs
                // and the referrer are reported on every load.
                sendPendingEvents(context);
            }
        }.execute();
    }

    /**
     * Fetches a campaign for the given request, filters it for the store build if needed, makes it
     * current, caches it when valid and then notifies the listener captured here.
     */
    public static void requestCampaigns(final Context context, AdModels.CampaignRequest request) {
        final AdManagerListener taskListener = getListener();
        AsyncTask<String, Void, AdModels.CampaignResponse> myTask = new FetchTask(new ResultCallback() {
            @Override
            public void onResult(AdModels.CampaignResponse campaignInfo) {
                try {
                    /*###################################
                    Modify Response with AmazonStore apps
                     ####################################*/
                    if (AppLinks.getInstance().isAmazonStore()) {
                        // For a build whose isAmazonStore is true, each of the three lists is cut
                        // down to entries whose isAmazonStore is true; a null list stays null and
                        // an empty one stays empty.
                        List<AdModels.CrossPromoApp> amazonAppsOfTheDay = new ArrayList<>();
                        if (campaignInfo.appOfTheDay != null)
                            for (AdModels.CrossPromoApp ap : campaignInfo.appOfTheDay) {
                                if (ap.isAmazonStore) {
                                    amazonAppsOfTheDay.add(ap);
                                }
                                campaignInfo.appOfTheDay = new AdModels.CrossPromoApp[amazonAppsOfTheDay.size()];
                                campaignInfo.appOfTheDay = amazonAppsOfTheDay.toArray(campaignInfo.appOfTheDay);
                            }
                        List<AdModels.CrossPromoApp> amazonCrossPromotion = new ArrayList<>();
                        if (campaignInfo.crossPromotion != null)
                            for (AdModels.CrossPromoApp item : campaignInfo.crossPromotion) {
                                if (item.isAmazonStore) {
                                    amazonCrossPromotion.add(item);
                                }
                                campaignInfo.crossPromotion = new AdModels.CrossPromoApp[amazonCrossPromotion.size()];
                                campaignInfo.crossPromotion = amazonCrossPromotion.toArray(campaignInfo.crossPromotion);
                            }
                        List<AdModels.CrossPromoApp> amazonItems = new ArrayList<>();
                        if (campaignInfo.items != null)
                            for (AdModels.CrossPromoApp cro : campaignInfo.items) {
                                if (cro.isAmazonStore) {
                                    amazonItems.add(cro);
                                }
                                campaignInfo.items = new AdModels.CrossPromoApp[amazonItems.size()];
                                campaignInfo.items = amazonItems.toArray(campaignInfo.items);
                            }
                    }
//----------------------------------END------------------------------
                    setCampaignInfo(campaignInfo);
                    // Only a still-valid response is cached, so after a failed fetch the next
                    // loadCampaigns asks the server again instead of reusing the placeholder.
                    if (campaignInfo != null && campaignInfo.isValid())
                        PrefsStore.setLastCampaignInfo(context, campaignInfo);
                    // The listener captured at the start is notified, not whatever listener is
                    // current when the reply arrives.
                    if (taskListener != null) {
                        taskListener.onFinished();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // An empty string is substituted when serialization or encoding fails, so the request
        // still goes out, just without a payload.
        String json = "";
        try {
            json = new Gson().toJson(request);
            json = URLEncoder.encode(json, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            json = "";
        }
        // The decrypted template holds the placeholder CAMPAIN_JSON_PLACE_HOLDER, which the
        // encoded JSON replaces; the click and install requests use the same template.
        String url = StringEncryption.decrypt("f5be2f0225b40bcb905983255fe61dec3373e3c9afc30bc6b343e62e3a33136688c3131299db10da8958aa32f0c57dbb184b00d341e95302224ebec47a67586563ee978c28b745067ae065dadd88")
                .replace("CAMPAIN_JSON_PLACE_HOLDER", json);
        myTask.execute(url);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not on the device, so the
     * catch is the not-installed answer.
     */
    public static boolean isInstalled(Context context, String packageName) {
        PackageManager packageManager = context.getPackageManager();
        try {
            packageManager.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Reports that packageName was installed under appCampaignId; the reply is ignored, so a
     * failed send is not retried. sendPendingEvents calls it for clicked apps and for this app's
     * own referrer.
     */
    public static void sendInstallEvent(final Context context, String packageName, String appCampaignId) {
        // Send install
        AsyncTask<String, Void, AdModels.CampaignResponse> myTask = new FetchTask(new ResultCallback() {
            @Override
            public void onResult(AdModels.CampaignResponse campaignInfo) {
            }
        });

        AdModels.CampaignRequest request = new AdModels.CampaignRequest();
        request.appVersion = readAppVersion(context);
        request.senderPackageName = context.getPackageName();
        request.packageName = packageName;

        // Uses whatever advertisementId holds at call time, which is null before loadCampaigns has
        // run its background step.
        request.advertisimentId = advertisementId;
        request.campaignId = appCampaignId;
        request.action = AdModels.ACTION_INSTALL;
        request.isAmazonStore = AppLinks.getInstance().isAmazonStore();

        fillLocale(context, request);

        String json = "";
        try {
            json = new Gson().toJson(request);
            json = URLEncoder.encode(json, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            json = "";
        }

        String url = StringEncryption.decrypt("f5be2f0225b40bcb905983255fe61dec3373e3c9afc30bc6b343e62e3a33136688c3131299db10da8958aa32f0c57dbb184b00d341e95302224ebec47a67586563ee978c28b745067ae065dadd88")
                .replace("CAMPAIN_JSON_PLACE_HOLDER", json);

        Log.d("abc", "Send execute");
        myTask.execute(url);
    }

    /**
     * Reports a store click at most once per package among the recently sent ones, then records
     * the package with its campaign id so a later install can be attributed to it.
     */
    public static void sendClickEvent(final Context context, final String packageName, final String appCampaignId) {

        String currentClickSent = PrefsStore.getClickSent(context);
        // The sent list is stored as "|a|b"; appending "|" lets the last entry match too, and the
        // bars on both sides require a whole name, so "|ab|" does not match "a".
        if (currentClickSent != null && (currentClickSent + "|").contains("|" + packageName + "|")) {
            Log.d("abc", "Contains not seding cl");
            return;
        }

        // Send click
        AsyncTask<String, Void, AdModels.CampaignResponse> myTask = new FetchTask(new ResultCallback() {
            @Override
            public void onResult(AdModels.CampaignResponse campaignInfo) {
                // This callback also runs when the reply is a "NOK" result, because FetchTask
                // delivers a response even after a network error, so the click is recorded either
                // way.
                String currentClicks = PrefsStore.getClickedPackages(context);
                // Clicked entries are "package;campaignId" joined by "|", e.g. "a;c1|b;c2"; a
                // separator is added only when the list already has content.
                currentClicks = currentClicks != null && !currentClicks.trim().equals("") ? currentClicks + "|" : currentClicks;
                currentClicks = currentClicks == null ? "" : currentClicks;
                currentClicks = currentClicks + packageName + ";" + appCampaignId;
                PrefsStore.setClickedPackages(context, currentClicks);

                String clickSent = PrefsStore.getClickSent(context);
                clickSent = clickSent == null ? "" : clickSent;
                clickSent += "|" + packageName;

                // Keep only the tail of the sent-clicks list
                StringBuffer sb = new StringBuffer(clickSent);
                // Past 110 characters only the last 100 are kept, e.g. a 115-character list loses
                // its first 15; the cut may fall inside a name, and that partial first entry then
                // matches no package.
                if (sb.length() > 110) {
                    sb = sb.delete(0, sb.length() - 100);
                    clickSent = sb.toString();
                }

                PrefsStore.setClickSent(context, clickSent);
            }
        });

        AdModels.CampaignRequest request = new AdModels.CampaignRequest();
        request.appVersion = readAppVersion(context);
        request.senderPackageName = context.getPackageName();
        request.packageName = packageName;

        request.advertisimentId = advertisementId;
        request.campaignId = appCampaignId;
        request.action = AdModels.ACTION_CLICK;
        request.isAmazonStore = AppLinks.getInstance().isAmazonStore();

        fillLocale(context, request);

        String json = "";
        try {
            json = new Gson().toJson(request);
            json = URLEncoder.encode(json, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            json = "";
        }

        String url = StringEncryption.decrypt("f5be2f0225b40bcb905983255fe61dec3373e3c9afc30bc6b343e62e3a33136688c3131299db10da8958aa32f0c57dbb184b00d341e95302224ebec47a67586563ee978c28b745067ae065dadd88")
                .replace("CAMPAIN_JSON_PLACE_HOLDER", json);

        myTask.execute(url);
    }

    /**
     * From API 24 the first entry of the configuration's locale list is used; older versions
     * expose only the single locale field.
     */
    public static void fillLocale(Context context, AdModels.CampaignRequest adCampaign) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            adCampaign.localeLanguage = context.getResources().getConfiguration().getLocales().get(0).getLanguage();
            adCampaign.localeCountry = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        } else {
            adCampaign.localeLanguage = context.getResources().getConfiguration().locale.getLanguage();
            adCampaign.localeCountry = context.getResources().getConfiguration().locale.getCountry();
        }
    }

    /**
     * Formats versionCode padded to four digits followed by versionName, e.g. code 7 and name
     * "1.2" give "0007(1.2)"; returns null if the package lookup fails.
     */
    public static String readAppVersion(Context context) {
        String appVersion = null;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = String.format(java.util.Locale.US, "%04d(%s)", pInfo.versionCode, pInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return appVersion;
    }

    /**
     * Searches items, then crossPromotion, then appOfTheDay and returns the first match's
     * campaignId; with no campaign or no match it returns "not_found", which openAppStore still
     * puts in the referrer.
     */
    public static String getCampaignId(Context context, String packageName) {
        String campaignId = "not_found";
        if (currentCampaign == null)
            return campaignId;

        if (currentCampaign.items != null)
            for (AdModels.CrossPromoApp a : currentCampaign.items)
                if (a.packageName.equals(packageName))
                    return a.campaignId;

        if (currentCampaign.crossPromotion != null)
            for (AdModels.CrossPromoApp a : currentCampaign.crossPromotion)
                if (a.packageName.equals(packageName))
                    return a.campaignId;

        if (currentCampaign.appOfTheDay != null)
            for (AdModels.CrossPromoApp a : currentCampaign.appOfTheDay)
                if (a.packageName.equals(packageName))
                    return a.campaignId;

        return campaignId;
    }

    public static String getAdvertisementId() {
        return advertisementId;
    }

    /**
     * Marks the manager initialized, installs the listener and starts loading; the application
     * context is passed on because the async tasks keep it beyond the caller's lifetime.
     */
    public static void init(final Context context, AdManagerListener listener) {
        initialized = true;
        AdManager.listener = listener;
        loadCampaigns(context.getApplicationContext());
    }

    /**
     * Copies crossPromotion into a new list; it needs currentCampaign and its crossPromotion to be
     * non-null, which hasCrossPromotion checks before calling it.
     */
    public static List<AdModels.CrossPromoApp> getCrossPromotionApps(Context context) {
        List<AdModels.CrossPromoApp> ret = new ArrayList<>();
        for (AdModels.CrossPromoApp a : currentCampaign.crossPromotion) {
            ret.add(a);
        }
        return ret;
    }

    /**
     * Returns the appOfTheDay entries whose package is not on the device, in campaign order; it
     * needs currentCampaign and appOfTheDay to be non-null.
     */
    public static List<AdModels.CrossPromoApp> getNotInstalledAppsOfTheDay(Context context) {
        List<AdModels.CrossPromoApp> crossPromotions = new ArrayList<>();
        for (AdModels.CrossPromoApp a : currentCampaign.appOfTheDay) {
            boolean installed = isInstalled(context, a.packageName);
            if (!installed) {
                crossPromotions.add(a);
            }
        }
        return crossPromotions;
    }

    /**
     * Call only after hasAppOfTheDay returns true, because get(0) throws on an empty list.
     */
    public static AdModels.CrossPromoApp getFirstAppOfTheDay(Context context) {
        return getNotInstalledAppsOfTheDay(context).get(0);
    }

    public static boolean hasAppOfTheDay(Context context) {
        // The null checks short-circuit before getNotInstalledAppsOfTheDay runs, so this can be
        // called before any campaign is loaded.
        return currentCampaign != null && currentCampaign.appOfTheDay != null && getNotInstalledAppsOfTheDay(context).size() > 0;
    }

    public static boolean hasCrossPromotion(Context context) {
        return currentCampaign != null && currentCampaign.crossPromotion != null && getCrossPromotionApps(context).size() > 0;
    }

    /**
     * Unlike getNotInstalledAppsOfTheDay it ignores install state; it returns null for a null
     * name, no campaign or no match.
     */
    public static AdModels.CrossPromoApp findAppOfTheDay(Context context, String packageName) {
        if (packageName == null) {
            return null;
        }
        if (currentCampaign != null && currentCampaign.appOfTheDay != null) {
            for (AdModels.CrossPromoApp cp : currentCampaign.appOfTheDay) {
                if (packageName.equals(cp.packageName)) {
                    return cp;
                }
            }
        }
        return null;
    }

    /**
     * Launches the app if it is already installed; otherwise it opens the store page, either
     * directly or after a confirmation dialog, and reports the click.
     */
    public static void openAppStore(final Context context, final String packageName, boolean isCrossAd, final AdModels.CrossPromoApp crossPromo) {
        if (isInstalled(context, packageName)) {
            Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (i != null) {
                context.startActivity(i);
            }
            return;
        }

        final DialogInterface.OnClickListener dlgClick = new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
                String campaignId = getCampaignId(context, packageName);
                // Both templates take the package name and the campaign id as the referrer, e.g.
                // package "x.y" with no campaign gives referrer "not_found".
                String marketUrl = "market://details?id=PACKAGE_NAME_PLACE_HOLDER&referrer=REFERRER_PLACE_HOLDER";
                String webUrl = "https://play.google.com/store/apps/details?id=PACKAGE_NAME_PLACE_HOLDER&referrer=REFERRER_PLACE_HOLDER";
                marketUrl = marketUrl.replace("PACKAGE_NAME_PLACE_HOLDER", packageName);
                marketUrl = marketUrl.replace("REFERRER_PLACE_HOLDER", campaignId);
                webUrl = webUrl.replace("PACKAGE_NAME_PLACE_HOLDER", packageName);
                webUrl = webUrl.replace("REFERRER_PLACE_HOLDER", campaignId);

                try {
                    // The market URI needs a store app to handle it; without one
                    // ActivityNotFoundException switches to the web URL, and the click is reported
                    // on either path once the activity starts.
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
                    sendClickEvent(context, packageName, getCampaignId(context, packageName));
                } catch (ActivityNotFoundException anfe) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl)));
                    sendClickEvent(context, packageName, getCampaignId(context, packageName));
                }
                // The direct path passes a null dialog, hence the check.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        };

        // MODE_N_ASK opens the store at once and MODE_ASK forces the dialog; e.g. a null
        // crossPromo with isCrossAd false opens directly, and MODE_APP_CONFIG leaves the choice to
        // isCrossAd.
        boolean isNonAsk = crossPromo != null && AdModels.MODE_N_ASK.equals(crossPromo.mode);
        isCrossAd |= crossPromo != null && AdModels.MODE_ASK.equals(crossPromo.mode);

        if (isNonAsk || !isCrossAd) {
            dlgClick.onClick(null, 0);
        } else {

            final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
            builder.setTitle(context.getString(R.string.do_open_store_title));
            builder.setMessage(context.getString(R.string.do_open_store_question));
            builder.setPositiveButton(android.R.string.yes, dlgClick);
            builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Reads the whole stream as UTF-8 in 1024-character chunks and closes it even if reading
     * fails; a null stream gives "".
     */
    public static String readStream(InputStream stream) throws IOException {
        if (stream != null) {
            Writer writer = new StringWriter();

            char[] buffer = new char[1024];
            try {
                Reader reader = new BufferedReader(
                        new InputStreamReader(stream, "UTF-8"));
                int n;
                while ((n = reader.read(buffer)) != -1) {
                    writer.write(buffer, 0, n);
                }
            } finally {
                stream.close();
            }
            return writer.toString();
        } else {
            return "";
        }
    }

    /**
     * Returns the parsed response, or null for a non-200 status, an empty body or JSON Gson cannot
     * parse; IOException from the connection propagates to FetchTask.
     */
    public static AdModels.CampaignResponse fetchCampaignInfo(String strUrl)
            throws IOException {
        AdModels.CampaignResponse campaign = null;
        InputStream is = null;

        try {
            URL url = new URL(strUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Reads wait at most 10 seconds and the connect step at most 15.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            // Starts the query
            conn.connect();
            int response = conn.getResponseCode();
            Log.d("abc", "The response code is: " + response);
            is = conn.getInputStream();

            // Convert the InputStream into a string
            String contentAsString = readStream(is);

            if (response != 200 || contentAsString == null || "".equals(contentAsString))
                return null;

            try {
                campaign = new Gson().fromJson(contentAsString, AdModels.CampaignResponse.class);
            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }

        } finally {
            if (is != null) {
                is.close();
            }
        }

        return campaign;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Returns the value it stores so the background step in loadCampaigns can hand it straight to
     * onPostExecute.
     */
    public static String setAdvertisementId(String id) {
        advertisementId = id;
        return advertisementId;
    }

    public static AdModels.CampaignResponse setCampaignInfo(AdModels.CampaignResponse campaignResponse) {
        currentCampaign = campaignResponse;
        return currentCampaign;
    }

    public static AdManagerListener getListener() {
        return listener;
    }

    /**
     * Pairs each recorded installed package with its stored click and sends an install event with
     * that click's campaign id. E.g. clicks "a;c1|b;c2" and installed "a" send (a, c1) and leave
     * clicks "b;c2".
     */
    public static void sendPendingEvents(Context context) {
        String currentPackages = PrefsStore.getInstalledPackages(context);
        if (currentPackages != null && !currentPackages.trim().equals("")) {
            String clicks = PrefsStore.getClickedPackages(context);
            String[] installedArray = currentPackages.split("\\|");
            String[] clickedArray = clicks != null ? clicks.split("\\|") : null;
            List<String> unreported = new ArrayList<>();
            if (clickedArray != null) {
                unreported.addAll(Arrays.asList(clickedArray));
                for (String ia : installedArray) {
                    String refId = null;
                    for (String c : clickedArray) {
                        // Matching on "name;" keeps installed "a" from matching "ab;c1"; only the
                        // first matching click supplies the campaign id.
                        if (c.startsWith(ia + ";")) {
                            unreported.remove(c);
                            String[] pairs = c.split(";");
                            refId = pairs[1];
                            break;
                        }
                    }
                    if (refId != null) {
                        sendInstallEvent(context, ia, refId);
                    }
                }
            }
            // The installed list is cleared even for packages with no matching click; unmatched
            // clicks stay stored, and the key is removed when none remain.
            PrefsStore.setInstalledPackages(context, null);
            PrefsStore.setClickedPackages(context, unreported.isEmpty() ? null : TextUtils.join("|", unreported));
        }
        String referrer = PrefsStore.getReferrer(context);
        // A stored install referrer is reported once as an install of this app and then cleared.
        if (referrer != null) {
            Log.e("abc", "Send.. referrerId:" + referrer);
            sendInstallEvent(context, context.getPackageName(), referrer);
            PrefsStore.setReferrer(context, null);
        }
    }

    /**
     * Receives FetchTask's result on the main thread.
     */
    public abstract static class ResultCallback {
        public abstract void onResult(AdModels.CampaignResponse campaignInfo);
    }

    public interface AdManagerListener {
        void onFinished();
    }

}
