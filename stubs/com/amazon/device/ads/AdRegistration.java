/*
 * Stand-in for Amazon Publisher Services (an ad network SDK, not rebuilt): only the members the project calls; it
 * keeps what it is given and serves no ads over the network.
 */
package com.amazon.device.ads;

import android.content.Context;

public class AdRegistration {
    public static String appId;
    public static DTBAdNetworkInfo adNetworkInfo;
    public static String[] mraidSupportedVersions;
    public static MRAIDPolicy mraidPolicy;
    public static boolean testing;
    public static boolean logging;

    public static void getInstance(String id, Context context) {
        appId = id;
    }

    public static void setAdNetworkInfo(DTBAdNetworkInfo info) {
        adNetworkInfo = info;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        mraidSupportedVersions = versions;
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }

    public static void enableTesting(boolean enable) {
        testing = enable;
    }

    public static void enableLogging(boolean enable) {
        logging = enable;
    }
}
