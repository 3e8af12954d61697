/*
 * Stand-in for AppLovin MAX (an ad network SDK, not rebuilt): only the members the project calls; it
 * keeps what it is given and serves no ads over the network.
 */
package com.applovin.sdk;

import android.content.Context;

import java.util.Locale;

public class AppLovinSdk {
    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    private static AppLovinSdk sInstance;
    private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
    public String mediationProvider;
    public boolean initialized;

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (sInstance == null) sInstance = new AppLovinSdk();
        return sInstance;
    }

    public AppLovinSdkSettings getSettings() {
        return settings;
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    /** Initializes at once; the country is the device locale's, as no server is asked. */
    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        getInstance(context).initialized = true;
        listener.onSdkInitialized(new AppLovinSdkConfiguration(Locale.getDefault().getCountry()));
    }

    public void showMediationDebugger() {
    }
}
