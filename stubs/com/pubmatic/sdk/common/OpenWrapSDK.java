/*
 * Stand-in for PubMatic OpenWrap (an ad network SDK, not rebuilt): only the members the project calls; it
 * keeps what it is given and serves no ads over the network.
 */
package com.pubmatic.sdk.common;

import com.pubmatic.sdk.common.models.POBApplicationInfo;

public class OpenWrapSDK {
    public enum LogLevel { All }

    public static POBApplicationInfo applicationInfo;
    public static boolean sslEnabled;
    public static boolean useInternalBrowser;
    public static LogLevel logLevel;
    public static String ccpa;
    public static boolean coppa;
    public static boolean gdprEnabled;

    public static void setApplicationInfo(POBApplicationInfo info) {
        applicationInfo = info;
    }

    public static void setSSLEnabled(boolean enabled) {
        sslEnabled = enabled;
    }

    public static void setUseInternalBrowser(boolean use) {
        useInternalBrowser = use;
    }

    public static void setLogLevel(LogLevel level) {
        logLevel = level;
    }

    public static void setCCPA(String value) {
        ccpa = value;
    }

    public static void setCoppa(boolean value) {
        coppa = value;
    }

    public static void setGDPREnabled(boolean enabled) {
        gdprEnabled = enabled;
    }
}
