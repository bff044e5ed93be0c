/*
 * Holds the plain data types that Gson turns into the campaign request JSON and parses from the
 * campaign response, plus the action and mode constants AdManager puts in requests and checks on
 * promoted apps. Field names, as spelled, are the JSON keys, so renaming one changes what the
 * server sends or receives. CampaignResponse also decides whether a stored campaign is still
 * current.
 */
package com.renbetix.net.ad;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import com.google.gson.Gson;

public class AdModels {

    public static String ACTION_CLICK = "click";
    public static String ACTION_INFO = "info";
    public static String ACTION_INSTALL = "install";
    /**
     * Mode values a CrossPromoApp carries: openAppStore skips its dialog for MODE_N_ASK, always
     * asks for MODE_ASK, and for MODE_APP_CONFIG follows the caller's isCrossAd flag.
     */
    public static String MODE_APP_CONFIG = "1";
    public static String MODE_ASK = "2";
    public static String MODE_N_ASK = "3";

    public static class CrossPromoApp {
        /**
         * Gson calls this no-argument constructor, so fields missing from the JSON keep these
         * defaults instead of null.
         */
        public CrossPromoApp() {
            packageName = "";
            title = "";
            longDescription = "";
            shortDescription = "";
            imgUrlSmall = "";
            imgUrlMedium = "";
            imgUrlLarge = "";
            campaignId = "";
            mode = MODE_APP_CONFIG;
            isAmazonStore = false;
        }
        public String packageName;
        public String title;
        public String longDescription;
        public String shortDescription;
        public String imgUrlSmall;
        public String imgUrlMedium;
        public String imgUrlLarge;
        public String campaignId;
        public String mode;
        public boolean isAmazonStore;

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }

    public static class CampaignResponse {
        public CampaignResponse() {
            validThrough = "";
            _validThroughObj = null;
        }
        public String responseCode;
        public String validThrough;
        public CrossPromoApp[] items;
        public CrossPromoApp[] crossPromotion;
        public CrossPromoApp[] appOfTheDay;
        private Date _validThroughObj;

        /**
         * Copies the calendar fields read in the from zone onto a new calendar, so formatting the
         * result in the default zone shows the wall-clock time of the from zone.
         */
        private Date shiftTimeZone(Date date, TimeZone from, TimeZone to) {
            Calendar source = Calendar.getInstance();
            source.setTime(date);
            source.setTimeZone(from);
            Calendar shifted = Calendar.getInstance();
            for (int field : new int[]{Calendar.YEAR, Calendar.MONTH, Calendar.DATE, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND}) {
                shifted.set(field, source.get(field));
            }
            shifted.setTimeZone(to);
            return shifted.getTime();
        }

        /**
         * validThrough must be "yyyyMMddHHmmss" in UTC; the fixed width makes string order follow
         * time order, and an empty validThrough sorts before any 14-digit time, so it is never
         * valid.
         */
        public boolean isValid() {
            Date nowDate = shiftTimeZone(new Date(), TimeZone.getTimeZone("UTC"), TimeZone.getDefault());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
            String strUtcNow = formatter.format(nowDate);
            Log.d("zzzz", "strUtcNow: " + strUtcNow + ", validThrough: " + validThrough);
            return strUtcNow.compareTo(validThrough) < 0;
        }

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }


    public static class CampaignRequest {
        /**
         * Defaults give every request all keys: empty strings, lat "0" and the info action.
         */
        public CampaignRequest() {
            advertisimentId = "";
            lat = "0";
            appVersion = "";
            packageName = "";
            senderPackageName = "";
            localeLanguage = "";
            localeCountry = "";
            campaignId = "";
            action = ACTION_INFO;
            isAmazonStore = false;
        }
        public String advertisimentId;
        public String lat;
        public String appVersion;
        public String packageName;
        public String senderPackageName;
        public String localeLanguage;
        public String localeCountry;
        public String campaignId;
        public String action;
        public boolean isAmazonStore;

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }
    }

}
