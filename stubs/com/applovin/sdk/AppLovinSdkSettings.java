/*
 * Stand-in for AppLovin MAX (an ad network SDK, not rebuilt): only the members the project calls; it
 * keeps what it is given and serves no ads over the network.
 */
package com.applovin.sdk;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppLovinSdkSettings {
    public boolean verboseLogging;
    public final Map<String, String> extraParameters = new HashMap<>();
    public List<String> testDeviceAdvertisingIds;

    public void setVerboseLogging(boolean verbose) {
        verboseLogging = verbose;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    public void setTestDeviceAdvertisingIds(List<String> ids) {
        testDeviceAdvertisingIds = ids;
    }
}
