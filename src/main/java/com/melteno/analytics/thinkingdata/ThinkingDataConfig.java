package com.melteno.analytics.thinkingdata;

/**
 * How a ThinkingData project is set up; each setter returns the config, to chain them.
 */
public class ThinkingDataConfig {
    String appId;
    String serverUrl;
    String bundleId;
    int appOpenTime;
    String countryCode;
    /** The share of installs that report, in percent. */
    float rate = 100;

    public ThinkingDataConfig setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public ThinkingDataConfig setServerUrl(String serverUrl) {
        this.serverUrl = serverUrl;
        return this;
    }

    public ThinkingDataConfig setBundleId(String bundleId) {
        this.bundleId = bundleId;
        return this;
    }

    public ThinkingDataConfig setAppOpenTime(int appOpenTime) {
        this.appOpenTime = appOpenTime;
        return this;
    }

    public ThinkingDataConfig setCountryCode(String countryCode) {
        this.countryCode = countryCode;
        return this;
    }

    public ThinkingDataConfig setRate(float rate) {
        this.rate = rate;
        return this;
    }
}
