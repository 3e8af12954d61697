package com.dralerix.melteno.template;

import android.app.Activity;
import android.content.Context;

/**
 * The app's context, the game activity, the advertising id and the pause state, as the
 * application and the game activity hand them on.
 */
public class Utils {
    private static Context sContext;
    private static Activity sActivity;
    private static String sPlayAdId;
    private static boolean sAppPaused;

    public static void setContext(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }

    public static void setActivity(Activity activity) {
        sActivity = activity;
    }

    public static void setPlayAdId(String adId) {
        sPlayAdId = adId;
    }

    public static String getPlayAdId() {
        return sPlayAdId;
    }

    public static void setAppPaused(boolean paused) {
        sAppPaused = paused;
    }
}
