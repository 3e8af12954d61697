package com.degoo.diguogameshow;

import android.content.Context;

import org.json.JSONObject;

/**
 * The game show's app config: the game function settings, a JSON object of key to value, with
 * the caller's default for a key that it lacks. The game show hands it on (set), and the listener
 * hears of each one.
 */
public class AppConfig {

    public interface Listener {
        void onAppConfig(boolean updated);
    }

    private static JSONObject sSettings = new JSONObject();
    private static Listener sListener;

    public static void setListener(Listener listener) {
        sListener = listener;
    }

    static void set(JSONObject settings, boolean updated) {
        sSettings = settings == null ? new JSONObject() : settings;
        if (sListener != null) sListener.onAppConfig(updated);
    }

    public static boolean getGameFunctionSetting(Context context, String key, boolean defaultValue) {
        return getGameFunctionSettingBool(key, defaultValue);
    }

    public static float getGameFunctionSetting(Context context, String key, float defaultValue) {
        return getGameFunctionSettingFloat(key, defaultValue);
    }

    public static boolean getGameFunctionSettingBool(String key, boolean defaultValue) {
        return sSettings.optBoolean(key, defaultValue);
    }

    public static float getGameFunctionSettingFloat(String key, float defaultValue) {
        return (float) sSettings.optDouble(key, defaultValue);
    }

    public static String getGameFunctionSettingString(String key, String defaultValue) {
        return sSettings.optString(key, defaultValue);
    }

    /** The delay of the house banner, in seconds. */
    public static float getHBannerShowTime() {
        return getGameFunctionSettingFloat("hbanner.show_time", 0f);
    }

    /** Whether house interstitials are cached on this device. */
    public static boolean getIsLocalCBInterstititial() {
        return getGameFunctionSettingBool("local_cb_interstitial", false);
    }

    /** The share of installs that report to ThinkingData, in percent. */
    public static float getTARate(Context context) {
        return getGameFunctionSettingFloat("ta.rate", 100f);
    }

    /**
     * Whether ThinkingData is on for a country: switched on, and the country listed when a list
     * is given.
     */
    public static boolean isTAOn(Context context, String countryCode) {
        String countries = getGameFunctionSettingString("ta.countries", "");
        return getGameFunctionSettingBool("ta.is_on", true)
                && (countries.isEmpty() || countries.toUpperCase().contains(countryCode.toUpperCase()));
    }
}
