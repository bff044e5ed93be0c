/*
 * Reads app settings from Firebase Remote Config through a fixed set of enum keys, with an in-code
 * default for every key. init obtains the shared Firebase instance, sets a one-hour minimum fetch
 * interval, registers the defaults and starts an asynchronous fetch-and-activate whose outcome is
 * only logged. Each getter reads from Firebase once init has stored the instance, and otherwise
 * from a freshly built defaults map. An instance on which init was never called, or failed before
 * storing the instance, returns defaults.
 */
package com.solsavel.cw.crossword;

import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.Hashtable;
import java.util.Map;

import unnamed.AppScreen;

public class RemoteConfig {
    public FirebaseRemoteConfig remoteConfig;
    /**
     * Static, so its value at the time getDefaults runs becomes the remote_ad_location default; it
     * is 0 until assigned.
     */
    public static long adLocation;
    public RemoteConfig() {
    }

    /**
     * Each constant's key string equals its constant name, and getKey returns it for lookups.
     */
    public enum RemoteConfigKey {
        remote_is_show_interstitial_before_play_one_game("remote_is_show_interstitial_before_play_one_game"),
        remote_is_show_interstitial_inside_game_menu("remote_is_show_interstitial_inside_game_menu"),
        remote_show_rate_app_before_close("remote_show_rate_app_before_close"),
        remote_interstitial_show_control("remote_interstitial_show_control"),
        remote_is_force_ignore_remove_ads("remote_is_force_ignore_remove_ads"),
        remote_interstitial_long_interval("remote_interstitial_long_interval"),
        remote_interstitial_short_interval("remote_interstitial_short_interval"),
        remote_ingame_banner_hdpi("remote_ingame_banner_hdpi"),
        remote_ingame_banner_mdpi("remote_ingame_banner_mdpi"),
        remote_ingame_banner_xhdpi("remote_ingame_banner_xhdpi"),
        remote_ingame_banner_xxhdpi("remote_ingame_banner_xxhdpi"),
        remote_ingame_banner_xxxhdpi("remote_ingame_banner_xxxhdpi"),
        remote_max_iap_history_workaround_date("remote_max_iap_history_workaround_date"),
        remote_notification_dtm_cfg("remote_notification_dtm_cfg"),
        remote_show_hard_puzzle_warning_frequency("remote_show_hard_puzzle_warning_frequency"),
        remote_ad_location("remote_ad_location"),
        remote_cnd_2("remote_cnd_2")
        ;

        public String key;
        RemoteConfigKey(String key) {
            this.key = key;
        }

        public String getKey() {
            return key;
        }

        /**
         * Lists all 17 keys in declaration order, building a new array on every call.
         */
        public static RemoteConfigKey[] getAll() {
            return new RemoteConfigKey[] {
                remote_is_show_interstitial_before_play_one_game,
                remote_is_show_interstitial_inside_game_menu,
                remote_show_rate_app_before_close,
                remote_interstitial_show_control,
                remote_is_force_ignore_remove_ads,
                remote_interstitial_long_interval,
                remote_interstitial_short_interval,
                remote_ingame_banner_hdpi,
                remote_ingame_banner_mdpi,
                remote_ingame_banner_xhdpi,
                remote_ingame_banner_xxhdpi,
                remote_ingame_banner_xxxhdpi,
                remote_max_iap_history_workaround_date,
                remote_notification_dtm_cfg,
                remote_show_hard_puzzle_warning_frequency,
                remote_ad_location,
                remote_cnd_2,
            };
        }
    }

    /**
     * Every enum key gets a non-null default; a Hashtable rejects null values. Each getter casts
     * directly, so the value types decide which getter works without Firebase: Boolean for
     * getBoolean, Long for getLong and String for getString.
     */
    public final Map<String, Object> getDefaults() {
        Map<String, Object> map = new Hashtable<>();

        map.put(RemoteConfigKey.remote_is_show_interstitial_before_play_one_game.getKey(),       false);
        map.put(RemoteConfigKey.remote_is_show_interstitial_inside_game_menu.getKey(),           false);
        map.put(RemoteConfigKey.remote_show_rate_app_before_close.getKey(),                      true);

        // Boxed as Long rather than Integer so that the Long cast in getLong accepts it.
        map.put(RemoteConfigKey.remote_interstitial_show_control.getKey(),                       new Long(AppScreen.START_CLEAR_PUZZLE));
        map.put(RemoteConfigKey.remote_is_force_ignore_remove_ads.getKey(),                      false);
        map.put(RemoteConfigKey.remote_interstitial_long_interval.getKey(),                      3L);
        map.put(RemoteConfigKey.remote_interstitial_short_interval.getKey(),                     1L);

        map.put(RemoteConfigKey.remote_ingame_banner_hdpi.getKey(),                              false);
        map.put(RemoteConfigKey.remote_ingame_banner_mdpi.getKey(),                              false);
        map.put(RemoteConfigKey.remote_ingame_banner_xhdpi.getKey(),                             false);
        map.put(RemoteConfigKey.remote_ingame_banner_xxhdpi.getKey(),                            false);
        map.put(RemoteConfigKey.remote_ingame_banner_xxxhdpi.getKey(),                           false);

        map.put(RemoteConfigKey.remote_max_iap_history_workaround_date.getKey(),                 "20211011");
        map.put(RemoteConfigKey.remote_notification_dtm_cfg.getKey(),                            "|NOT_SET|");
        map.put(RemoteConfigKey.remote_show_hard_puzzle_warning_frequency.getKey(),              2L);
        map.put(RemoteConfigKey.remote_ad_location.getKey(),                              adLocation);
        map.put(RemoteConfigKey.remote_cnd_2.getKey(),                              false);

        return map;
    }

    public void init() {
        // Repeated calls on the same instance return here and start no new fetch.
        if(remoteConfig != null)
            return;

        try{
            // If getInstance throws, remoteConfig stays null and the getters fall back to
            // defaults; a failure after this line leaves it set.
            remoteConfig = FirebaseRemoteConfig.getInstance();

            FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                    .setMinimumFetchIntervalInSeconds(3600L)
                    .build();
            remoteConfig.setConfigSettingsAsync(configSettings);
            remoteConfig.setDefaultsAsync(getDefaults());

            // The fetch completes asynchronously, so values read right after init can still be the
            // previously active ones or the defaults.
            remoteConfig.fetchAndActivate().addOnCompleteListener((task) -> onFetchComplete(task));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean getBoolean(RemoteConfigKey key) {
        Log.d("ddddd", "RemoteConfig.getBooleanRemoteConfig " + key);
        // Without Firebase, a key whose default is not a Boolean throws ClassCastException here.
        // For example, remote_interstitial_long_interval has a Long default.
        if(remoteConfig == null)
            return (Boolean)getDefaults().get(key.getKey());
        else
            return remoteConfig.getBoolean(key.getKey());
    }

    public long getLong(RemoteConfigKey key) {
        Log.d("ddddd", "RemoteConfig.getLongRemoteConfig " + key);
        if(remoteConfig == null)
            return (Long)getDefaults().get(key.getKey());
        else
            return remoteConfig.getLong(key.getKey());
    }

    public String getString(RemoteConfigKey key) {
        Log.d("ddddd", "RemoteConfig.getStringRemoteConfig " + key);
        if(remoteConfig == null)
            return (String)getDefaults().get(key.getKey());
        else
            return remoteConfig.getString(key.getKey());
    }

    /**
     * Only logs whether the fetch succeeded; later getter calls pick up the activated values.
     */
    public static void onFetchComplete(Task task) {
        if(task.isSuccessful()) {
            Log.d("ddddd", "RemoteConfig params updated: SUCCESS: changed: ");
        } else {
            Log.d("ddddd", "RemoteConfig params updated: FAILED");
        }
    }
}
