/*
 * Stand-in for PubMatic OpenWrap (an ad network SDK, not rebuilt): only the members the project calls; it
 * keeps what it is given and serves no ads over the network.
 */
package com.pubmatic.sdk.common.models;

import java.net.URL;

public class POBApplicationInfo {
    public URL storeURL;

    public void setStoreURL(URL url) {
        storeURL = url;
    }
}
