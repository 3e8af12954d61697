/*
 * Stand-in for AppLovin MAX (an ad network SDK, not rebuilt): only the members the project calls; it
 * keeps what it is given and serves no ads over the network.
 */
package com.applovin.mediation;

public enum MaxAdFormat {
    BANNER("BANNER"), MREC("MREC"), LEADER("LEADER"), INTERSTITIAL("INTER"), REWARDED("REWARDED"),
    REWARDED_INTERSTITIAL("REWARDED_INTER"), NATIVE("NATIVE"), CROSS_PROMO("XPROMO");

    private final String label;

    MaxAdFormat(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
