/*
 * Keeps the ad state in the app's default SharedPreferences: the install referrer, the last
 * campaign as Gson JSON, the "|"-joined "package;campaignId" clicks, the "|"-joined installed
 * packages awaiting report, and the "|"-prefixed list of packages whose click was sent. Each
 * setter writes with commit, so the value is stored when it returns; passing null removes the key,
 * after which the getter returns null.
 */
package com.renbetix.net.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.Gson;

public class PrefsStore {

    /**
     * The shared prefix keeps these keys apart from other entries in the same default preferences
     * file.
     */
    private static String K_REFERRER = "ABADFEEEEE_referrer";
    private static String K_CAMP_INFO_LAST = "ABADFEEEEE_camp_info_last";
    private static String K_PACKAGE_CLICKED = "ABADFEEEEE_package_clicked";
    private static String K_PACKAGE_INSTALLED = "ABADFEEEEE_package_installed";
    private static String K_CLICK_SENT = "ABADFEEEEE_click_sent";

    public static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static String getReferrer(Context context) {
        return getPrefs(context).getString(K_REFERRER, null);
    }

    public static void setReferrer(Context context, String referrer) {
        Log.e("abc", "Set.. referrerId:" + referrer);
        getPrefs(context).edit().putString(K_REFERRER, referrer).commit();
    }

    /**
     * Returns null when no campaign is stored; otherwise Gson rebuilds it, filling absent fields
     * from the constructor defaults.
     */
    public static AdModels.CampaignResponse getLastCampaignInfo(Context context) {
        String json = getPrefs(context).getString(K_CAMP_INFO_LAST, null);
        AdModels.CampaignResponse info = null;
        if (json != null)
            info = new Gson().fromJson(json, AdModels.CampaignResponse.class);
        return info;
    }

    /**
     * A null info removes the cached campaign, so the next loadCampaigns requests a new one.
     */
    public static void setLastCampaignInfo(Context context, AdModels.CampaignResponse info) {
        String value = null;
        if (info != null)
            value = new Gson().toJson(info, AdModels.CampaignResponse.class);
        getPrefs(context).edit().putString(K_CAMP_INFO_LAST, value).commit();
    }

    public static String getClickedPackages(Context context) {
        return getPrefs(context).getString(K_PACKAGE_CLICKED, null);
    }

    public static void setClickedPackages(Context context, String packagesClicked) {
        getPrefs(context).edit().putString(K_PACKAGE_CLICKED, packagesClicked).commit();
    }

    public static String getInstalledPackages(Context context) {
        return getPrefs(context).getString(K_PACKAGE_INSTALLED, null);
    }

    public static void setInstalledPackages(Context context, String packagesInstalled) {
        getPrefs(context).edit().putString(K_PACKAGE_INSTALLED, packagesInstalled).commit();
    }

    public static String getClickSent(Context context) {
        return getPrefs(context).getString(K_CLICK_SENT, null);
    }

    public static void setClickSent(Context context, String packagesClicks) {
        getPrefs(context).edit().putString(K_CLICK_SENT, packagesClicks).commit();
    }

}
