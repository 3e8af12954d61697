/*
 * Stand-in for InMobi (an ad network SDK, not rebuilt): only the members the project calls; it
 * keeps what it is given and serves no ads over the network.
 */
package com.inmobi.sdk;

public class InMobiSdk {
    public static boolean initialized;

    public static boolean isSDKInitialized() {
        return initialized;
    }
}
