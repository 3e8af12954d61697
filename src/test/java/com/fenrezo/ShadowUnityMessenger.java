/*
 * Robolectric shadow of UnityMessenger. While the shadow is active, each @Implementation static
 * method replaces the same-named one and appends one string to the shared calls list instead of
 * running the real method. An entry is the method name with its arguments in parentheses, joined
 * by commas without spaces, so tests check the order and content of calls by comparing strings.
 */
package com.fenrezo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine's side of UnityMessenger's natives in the tests and the start: records each call
 * with its arguments.
 */
@Implements(UnityMessenger.class)
public class ShadowUnityMessenger {
    /**
     * Public and static so tests can read and clear it directly. The copy-on-write list lets other
     * threads append while a test iterates over it. Nothing in this class clears it.
     */
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    /**
     * Takes no arguments, so the entry is just the name with empty parentheses.
     */
    @Implementation
    protected static void onAppQuitN() {
        calls.add("onAppQuitN()");
    }

    @Implementation
    protected static void onBackPressedN() {
        calls.add("onBackPressedN()");
    }

    /**
     * Booleans print as true or false, for example onQueryNotificatonSettingN(true).
     */
    @Implementation
    protected static void onQueryNotificatonSettingN(boolean b) {
        calls.add("onQueryNotificatonSettingN(" + b + ")");
    }

    /**
     * String concatenation prints a null argument as null; for example, ("main", null) records
     * onBannerLoadedN(main,null).
     */
    @Implementation
    protected static void onBannerLoadedN(String name, String str) {
        calls.add("onBannerLoadedN(" + name + "," + str + ")");
    }

    /**
     * Has the same name-and-str shape as the banner entries, so only the method name tells bbanner
     * calls apart.
     */
    @Implementation
    protected static void onBbannerLoadedN(String name, String str) {
        calls.add("onBbannerLoadedN(" + name + "," + str + ")");
    }

    @Implementation
    protected static void onNativeAdLoadedN(String name, String str) {
        calls.add("onNativeAdLoadedN(" + name + "," + str + ")");
    }

    @Implementation
    protected static void onInterstitialLoadedN(String name, String str) {
        calls.add("onInterstitialLoadedN(" + name + "," + str + ")");
    }

    @Implementation
    protected static void onRewardedVideoLoadedN(String name, String str) {
        calls.add("onRewardedVideoLoadedN(" + name + "," + str + ")");
    }

    @Implementation
    protected static void onBannerShownN(String name, String str) {
        calls.add("onBannerShownN(" + name + "," + str + ")");
    }

    @Implementation
    protected static void onBannerClickedN(String name, String str) {
        calls.add("onBannerClickedN(" + name + "," + str + ")");
    }

    @Implementation
    protected static void onBbannerShownN(String name, String str) {
        calls.add("onBbannerShownN(" + name + "," + str + ")");
    }

    @Implementation
    protected static void onBbannerClickedN(String name, String str) {
        calls.add("onBbannerClickedN(" + name + "," + str + ")");
    }

    @Implementation
    protected static void onNativeAdShownN(String name, String str) {
        calls.add("onNativeAdShownN(" + name + "," + str + ")");
    }

    @Implementation
    protected static void onNativeAdClickedN(String name, String str) {
        calls.add("onNativeAdClickedN(" + name + "," + str + ")");
    }

    /**
     * The interstitial group records shown, clicked and dismissed as separate entries, each with
     * name and str.
     */
    @Implementation
    protected static void onInterstitialShownN(String name, String str) {
        calls.add("onInterstitialShownN(" + name + "," + str + ")");
    }

    @Implementation
    protected static void onInterstitialClickedN(String name, String str) {
        calls.add("onInterstitialClickedN(" + name + "," + str + ")");
    }

    @Implementation
    protected static void onInterstitialDismissedN(String name, String str) {
        calls.add("onInterstitialDismissedN(" + name + "," + str + ")");
    }

    /**
     * Rewarded-video entries cover shown, completed, dismissed and clicked, so a test can check
     * their relative order in calls.
     */
    @Implementation
    protected static void onRewardedVideoShownN(String name, String str) {
        calls.add("onRewardedVideoShownN(" + name + "," + str + ")");
    }

    @Implementation
    protected static void onRewardedVideoCompletedN(String name, String str) {
        calls.add("onRewardedVideoCompletedN(" + name + "," + str + ")");
    }

    @Implementation
    protected static void onRewardedVideoDismissedN(String name, String str) {
        calls.add("onRewardedVideoDismissedN(" + name + "," + str + ")");
    }

    @Implementation
    protected static void onRewardedVideoClickedN(String name, String str) {
        calls.add("onRewardedVideoClickedN(" + name + "," + str + ")");
    }

    /**
     * The single string is recorded as is, so JSON or other structured text appears verbatim
     * inside the parentheses.
     */
    @Implementation
    protected static void onFBLoginN(String result) {
        calls.add("onFBLoginN(" + result + ")");
    }

    @Implementation
    protected static void onFBShareN(String str) {
        calls.add("onFBShareN(" + str + ")");
    }

    /**
     * requestCode comes first, then str, matching the parameter order.
     */
    @Implementation
    protected static void onFBGraphRequestN(String requestCode, String str) {
        calls.add("onFBGraphRequestN(" + requestCode + "," + str + ")");
    }

    /**
     * Unlike the interstitial calls above, this one carries no name or str, so its entry holds no
     * placement.
     */
    @Implementation
    protected static void onInterstitalDidCloseN() {
        calls.add("onInterstitalDidCloseN()");
    }

    /**
     * Long values print in decimal, so arguments 1 and 20 record onMoreDidRefreshN(1,20).
     */
    @Implementation
    protected static void onMoreDidRefreshN(long n, long o) {
        calls.add("onMoreDidRefreshN(" + n + "," + o + ")");
    }

    @Implementation
    protected static void onProductPurchaseSucceededN(String productId) {
        calls.add("onProductPurchaseSucceededN(" + productId + ")");
    }

    @Implementation
    protected static void onProductPurchaseFailedN(String productId) {
        calls.add("onProductPurchaseFailedN(" + productId + ")");
    }

    @Implementation
    protected static void onProductValidateSucceededN(String productId) {
        calls.add("onProductValidateSucceededN(" + productId + ")");
    }

    /**
     * The JSON string is recorded whole and unparsed.
     */
    @Implementation
    protected static void onSubscriptionsN(String jsonStr) {
        calls.add("onSubscriptionsN(" + jsonStr + ")");
    }

    @Implementation
    protected static void onUnityShareResultN(boolean result) {
        calls.add("onUnityShareResultN(" + result + ")");
    }

    /**
     * A comma inside key or data reads the same as the separator, so only a whole-string
     * comparison reliably tells the two values apart.
     */
    @Implementation
    protected static void onDataDidChangeN(String key, String data) {
        calls.add("onDataDidChangeN(" + key + "," + data + ")");
    }

    /**
     * Records only the success flag; no config values reach this entry.
     */
    @Implementation
    protected static void onRemoteConfigN(boolean success) {
        calls.add("onRemoteConfigN(" + success + ")");
    }

    @Implementation
    protected static void onNetworkStatusChangeN(boolean connected) {
        calls.add("onNetworkStatusChangeN(" + connected + ")");
    }

    @Implementation
    protected static void onConsentDismissWithResultN(boolean bool) {
        calls.add("onConsentDismissWithResultN(" + bool + ")");
    }

    @Implementation
    protected static void onGoogleReviewShowResultN(boolean result) {
        calls.add("onGoogleReviewShowResultN(" + result + ")");
    }

    /**
     * Takes no arguments, so load results carry no detail in the entry.
     */
    @Implementation
    protected static void onGoogleReviewLoadResultN() {
        calls.add("onGoogleReviewLoadResultN()");
    }

    @Implementation
    protected static void onCustomerServiceStatusChangedN(boolean bool) {
        calls.add("onCustomerServiceStatusChangedN(" + bool + ")");
    }

    /**
     * The int count prints in decimal; for example, 0 records onCustomerServiceUnreadInfoN(0).
     */
    @Implementation
    protected static void onCustomerServiceUnreadInfoN(int count) {
        calls.add("onCustomerServiceUnreadInfoN(" + count + ")");
    }
}
