/*
 * Declares the analytics and crash-reporting operations that UnityFirebase forwards to whatever
 * implementation is installed through setImpl. They cover account login and logout, events in
 * JSONObject, Bundle and String forms, user and super properties, exceptions with custom keys,
 * attribution, and ad impression, revenue-split and eCPM events.
 */
package com.dralerix.melteno.template;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

/**
 * Every method returns void, so callers going through UnityFirebase get back no result and no
 * failure signal.
 */
public interface IUnityFirebase {
    void login(String accountId);

    void logout();

    void logRevenueEvent(String productId, double revenue, String currency);

    void track(String eventName, JSONObject properties);

    void logEvent(String name, Bundle params);

    void analyticsLogEvent(String name, String params);

    void setUserProperty(String name, String value);

    void setUserProperty(JSONObject properties);

    void setSuperProperty(JSONObject properties);

    void setSuperProperty(String key);

    void recordException(String message);

    void recordException(Throwable ex);

    void setCrashlyticsCustomKey(String key, String value);

    void setCrashlyticsCustomKeys(Map<String, String> keysAndValues);

    void property(JSONObject properties);

    void setAttribution(String source, String campaign, String network, String attributionId, String adset, String adgroup, String adid);

    void logAdImpressionEvent(double revenue, String network, String format, String unit, String placementId, String placementTag, String adType);

    void logAdRevenuesSplitEvent(double ecpm, String appPlacement);

    void logAdEcpmEvent(double ecpm, String network, String format, String unitId, String placement);
}
