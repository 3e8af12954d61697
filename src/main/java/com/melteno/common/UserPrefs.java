/*
 * Static get and set helpers over one private SharedPreferences file named "UserPrefs", reached
 * through AppContext's context. Getters return the given default for a missing key.
 */
package com.melteno.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept for the user in the app's SharedPreferences.
 */
public class UserPrefs {
    private static final String NAME = "UserPrefs";

    private static SharedPreferences prefs() {
        // This throws NullPointerException while AppContext.getContext() is still null, that is,
        // before AppContext.onCreate.
        return AppContext.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static boolean contains(String key) {
        return prefs().contains(key);
    }

    public static int getIntegerForKey(String key, int defaultValue) {
        return prefs().getInt(key, defaultValue);
    }

    public static void setIntegerForKey(String key, int value) {
        // apply commits to memory at once and writes to disk asynchronously, so an immediate get
        // sees the new value even before the write finishes.
        prefs().edit().putInt(key, value).apply();
    }

    public static String getStringForKey(String key, String defaultValue) {
        return prefs().getString(key, defaultValue);
    }

    public static void setStringForKey(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /**
     * If the key was stored under another type, this throws ClassCastException instead of
     * returning the default.
     */
    public static boolean getBoolForKey(String key, boolean defaultValue) {
        return prefs().getBoolean(key, defaultValue);
    }

    public static void setBoolForKey(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
