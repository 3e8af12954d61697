/*
 * Stand-in for Adjust's AdjustConfig (see Adjust): the app token, environment and attribution
 * listener.
 */
package com.adjust.sdk;

import android.content.Context;

public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";
    public static final String AD_REVENUE_APPLOVIN_MAX = "applovin_max";
    public static final String AD_REVENUE_PUBLISHER = "publisher";

    public final String appToken;
    public final String environment;
    OnAttributionChangedListener listener;

    /**
     * The context is ignored here, while Adjust's own config keeps it for the SDK.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        this.listener = listener;
    }
}
