package com.fenrezo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The engine's side of UnityMessenger's natives in the tests: records each call.
 */
@Implements(UnityMessenger.class)
public class ShadowUnityMessenger {
    public static final List<String> calls = new CopyOnWriteArrayList<>();

    @Implementation
    protected static void onAppQuitN() {
        calls.add("onAppQuitN()");
    }

    @Implementation
    protected static void onBackPressedN() {
        calls.add("onBackPressedN()");
    }

    @Implementation
    protected static void onRemoteConfigN(boolean success) {
        calls.add("onRemoteConfigN(" + success + ")");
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
    protected static void onQueryNotificatonSettingN(boolean on) {
        calls.add("onQueryNotificatonSettingN(" + on + ")");
    }

    @Implementation
    protected static void onUnityShareResultN(boolean result) {
        calls.add("onUnityShareResultN(" + result + ")");
    }

    @Implementation
    protected static void onBannerLoadedN(String name, String str) {
        calls.add("onBannerLoadedN(" + name + "," + str + ")");
    }

    @Implementation
    protected static void onInterstitialDismissedN(String name, String str) {
        calls.add("onInterstitialDismissedN(" + name + "," + str + ")");
    }

    @Implementation
    protected static void onFBShareN(String str) {
        calls.add("onFBShareN(" + str + ")");
    }

    @Implementation
    protected static void onDataDidChangeN(String key, String data) {
        calls.add("onDataDidChangeN(" + key + "," + data + ")");
    }
}
