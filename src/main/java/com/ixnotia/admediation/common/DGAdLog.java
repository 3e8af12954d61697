/*
 * A single debug-level log call tagged "DGAd" that stays silent unless DGAdSetting's debug switch
 * is on.
 */
package com.ixnotia.admediation.common;

import android.util.Log;

import com.ixnotia.admediation.DGAdSetting;

public class DGAdLog {
    private static final String TAG = "DGAd";

    /** Logs in debug mode only. */
    public static void d(String message) {
        if (DGAdSetting.isDebug()) Log.d(TAG, message);
    }
}
