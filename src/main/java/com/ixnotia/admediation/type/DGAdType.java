/*
 * The ad formats the mediation handles, with Unknown standing for none of them.
 */
package com.ixnotia.admediation.type;

public enum DGAdType {
    Unknown,
    Banner,
    Interstitial,
    RewardedVideo,
    Native
}
