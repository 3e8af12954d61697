/*
 * Static helpers shared by the mediation. The app context and the current activity come from
 * AppContext, and ads are placed in one overlay layout kept per activity. Delayed work goes to the
 * main thread, and preferences, manifest meta-data and remote switches are read on demand. The
 * stored country code feeds the GDPR check, so setCountryCode has to run before fallUnderGDPR
 * reflects the user's country.
 */
package com.ixnotia.admediation.common;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ixnotia.admediation.DGAdRemoteConfig;
import com.melteno.common.AppContext;
import com.melteno.common.util.PrivacyUtil;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DGAdUtils {
    /**
     * Bound to the main looper, so posted work runs on the UI thread whichever thread posts it.
     */
    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static String sCountryCode = "";
    private static ViewGroup sAdParentLayout;

    public static Context getContext() {
        return AppContext.getContext();
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * The full-screen layout over the game activity's content that ads are added to; made anew
     * for another activity.
     */
    public static ViewGroup getAdParentLayout() {
        Activity activity = AppContext.getInstance().getActivity();
        // Rebuilt on the first call and whenever the current activity differs from the one the
        // layout was made for.
        if (sAdParentLayout == null || sAdParentLayout.getContext() != activity) {
            // Detaches the old layout from its former parent first; removeView tolerates the null
            // of the first call.
            removeView(sAdParentLayout);
            sAdParentLayout = new RelativeLayout(activity);
            ((ViewGroup) activity.findViewById(android.R.id.content)).addView(sAdParentLayout,
                    new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return sAdParentLayout;
    }

    public static void removeView(View view) {
        // Views with no parent, or with a parent that is not a ViewGroup, are left as they are.
        if (view != null && view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
    }

    public static SharedPreferences getSharedPreferences() {
        return getContext().getSharedPreferences("DGAd", Context.MODE_PRIVATE);
    }

    public static void runOnUIThread(Runnable runnable, long delayMillis) {
        // Even a zero delay queues the runnable instead of running it inline.
        sHandler.postDelayed(runnable, delayMillis);
    }

    /** Whether the banner takes the adaptive size of the screen's width (remote setting). */
    public static boolean isAdmobAdaptiveBannerOn() {
        // Defaults to on when no remote config listener is set.
        return DGAdRemoteConfig.getInstance().getBool("admob_adaptive_banner_on", true);
    }

    public static void setCountryCode(String countryCode) {
        // Null is stored as empty text, so the GDPR check never receives null from here.
        sCountryCode = countryCode == null ? "" : countryCode;
    }

    /** Whether the user's country lies where the GDPR applies (the EEA). */
    public static boolean fallUnderGDPR() {
        return PrivacyUtil.isEEAUser(sCountryCode);
    }

    /** The MD5 of text as lowercase hex, or null for null. */
    public static String md5(String text) {
        if (text == null) return null;
        try {
            StringBuilder sb = new StringBuilder();
            // Hashes the UTF-8 bytes; for "abc" the result is the 32 characters
            // 900150983cd24fb0d6963f7d28e17f72.
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // %02x prints each byte as two lowercase digits, padding small ones with a zero
                // and treating negatives as unsigned, so byte -1 gives "ff".
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Null here as well, so callers cannot tell this case from null input.
            return null;
        }
    }

    private static Bundle metaData(Context context) {
        try {
            // metaData is null when the application declares none, and both getters below check
            // for that.
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * The manifest's meta-data value under key as text, or null when there is none.
     */
    public static String getMetaData(Context context, String key) {
        Bundle bundle = metaData(context);
        Object value = bundle == null ? null : bundle.get(key);
        // Non-text values come back as text, so a meta-data integer 5 yields "5".
        return value == null ? null : String.valueOf(value);
    }

    public static boolean getMetaDataBoolean(Context context, String key) {
        Bundle bundle = metaData(context);
        // False when the key is missing, as well as when there is no meta-data at all.
        return bundle != null && bundle.getBoolean(key, false);
    }
}
