/*
 * Stand-in for AppLovin MAX (an ad network SDK, not rebuilt): only the members the project calls; it
 * keeps what it is given and serves no ads over the network.
 */
package com.applovin.mediation;

/** A loaded ad: its unit, format, the network that filled it and its revenue per impression. */
public interface MaxAd {
    String getAdUnitId();

    MaxAdFormat getFormat();

    String getNetworkPlacement();

    String getNetworkName();

    double getRevenue();
}
