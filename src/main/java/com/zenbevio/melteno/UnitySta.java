/*
 * Keeps app-open counts, the country code and a running ad revenue total in UserPrefs, and relays
 * ad and purchase events to one static Listener. onAppOpen updates the total and daily open counts
 * and sets an in-memory first-open flag. onRevenuePaid is the only forwarder that also writes
 * stored state. Each forwarder skips the listener call while no listener is set.
 */
package com.zenbevio.melteno;

import com.melteno.common.UserPrefs;
import com.tinypiece.android.common.support.ADSupport;
import com.zenbevio.melteno.iap.IUnityPurchase;
import com.zenbevio.melteno.iap.IUnitySkuDetails;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's statistics: app opens (in all and today), the country code, the ad revenue earned,
 * and the ad and purchase events handed to the Listener.
 */
public class UnitySta {

    /**
     * Arguments come info first and placement second, the reverse of AdSupportListenerEx's order.
     */
    public interface Listener {
        void onAdRewarded(ADSupport.AdInfo info, String placement);

        void onAdImpression(ADSupport.AdInfo info, String placement);

        void onAdDidDismiss(ADSupport.AdInfo info, String placement);

        void onRevenuePaid(ADSupport.AdInfo info);

        void onAdDidClick(ADSupport.AdInfo info, String placement);

        void onIapStartPurchase(String sku, IUnitySkuDetails skuDetails);

        void onIapPurchased(IUnityPurchase purchase, IUnitySkuDetails skuDetails);

        void onIabPurchaseFailed(String sku, IUnitySkuDetails skuDetails, String reason);
    }

    /**
     * Holds one listener at a time; setting another replaces it, and null stops forwarding.
     */
    private static Listener sListener;
    private static boolean sFirstOpen = false;

    public static void setListener(Listener listener) {
        sListener = listener;
    }

    /**
     * Counts this open; the daily count starts again on another day.
     */
    public static void onAppOpen() {
        // Reads, adds one and writes back, so each call counts as an open and two calls in one run
        // count as two.
        int times = UserPrefs.getIntegerForKey("app_open_times", 0) + 1;
        UserPrefs.setIntegerForKey("app_open_times", times);
        // Example: a stored 0 becomes 1, so this run is the first open; every later run sees 2 or
        // more.
        sFirstOpen = times == 1;
        // An eight-digit year-month-day string from the device clock, formatted with the US locale
        // so the digits are ASCII.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        boolean sameDay = today.equals(UserPrefs.getStringForKey("app_open_day", ""));
        // Must come before app_open_day is overwritten, because the previous open's day decides
        // between adding one and restarting at 1. Example: the same day with 2 stored gives 3; a
        // different or empty stored day gives 1.
        UserPrefs.setIntegerForKey("app_open_times_daily", sameDay ? getAppOpenTimesDaily() + 1 : 1);
        UserPrefs.setStringForKey("app_open_day", today);
    }

    /** Whether this run is the first open of the app. */
    public static boolean isFirstOpen() {
        return sFirstOpen;
    }

    public static int getAppOpenTimesDaily() {
        return UserPrefs.getIntegerForKey("app_open_times_daily", 0);
    }

    /** The country code, "" until one is known. */
    public static String getCountryCode() {
        return UserPrefs.getStringForKey("country_code", "");
    }

    public static void setCountryCode(String countryCode) {
        UserPrefs.setStringForKey("country_code", countryCode);
    }

    /** The ad revenue earned in all. */
    public static double getAdRevenue() {
        // Stored as the text of a double; a stored value that isn't a number makes parseDouble
        // throw.
        return Double.parseDouble(UserPrefs.getStringForKey("ad_revenue", "0"));
    }

    public static void onAdImpressionEvent(ADSupport.AdInfo info, String placement) {
        if (sListener != null) sListener.onAdImpression(info, placement);
    }

    public static void onAdRewarded(ADSupport.AdInfo info, String placement) {
        if (sListener != null) sListener.onAdRewarded(info, placement);
    }

    public static void onAdDidClick(ADSupport.AdInfo info, String placement) {
        if (sListener != null) sListener.onAdDidClick(info, placement);
    }

    public static void onAdDidDismiss(ADSupport.AdInfo info, String placement) {
        if (sListener != null) sListener.onAdDidDismiss(info, placement);
    }

    public static void onRevenuePaid(ADSupport.AdInfo info) {
        // Adds the price before notifying, so the listener already sees the new total; for
        // example, 0.25 stored plus 0.5 stores 0.75.
        UserPrefs.setStringForKey("ad_revenue", String.valueOf(getAdRevenue() + info.getPrice()));
        if (sListener != null) sListener.onRevenuePaid(info);
    }

    public static void onIapStartPurchase(String sku, IUnitySkuDetails skuDetails) {
        if (sListener != null) sListener.onIapStartPurchase(sku, skuDetails);
    }

    public static void onIapPurchased(IUnityPurchase purchase, IUnitySkuDetails skuDetails) {
        if (sListener != null) sListener.onIapPurchased(purchase, skuDetails);
    }

    public static void onIabPurchaseFailed(String sku, IUnitySkuDetails skuDetails, String reason) {
        if (sListener != null) sListener.onIabPurchaseFailed(sku, skuDetails, reason);
    }
}
