/*
 * Exposes the IUnityFirebase operations as static methods, so callers need no object, and forwards
 * each call with its arguments to the implementation installed by setImpl. Until a non-null
 * implementation is installed, or after setImpl(null), every call is silently dropped, and none of
 * the methods returns a result.
 */
package com.dralerix.melteno.template;

import android.os.Bundle;

import java.util.Map;

import org.json.JSONObject;

public class UnityFirebase {

    /**
     * Shared by all the static methods; instances made with the public constructor hold no state
     * of their own.
     */
    private static IUnityFirebase sImpl = null;

    public UnityFirebase() {
    }


    /**
     * Replaces any earlier implementation; calls made before this point are not queued and are
     * lost.
     */
    public static void setImpl(IUnityFirebase impl) {
        sImpl = impl;
    }

    public static IUnityFirebase getImpl() {
        return sImpl;
    }


    public static void login(String accountId) {
        if (null != sImpl) {
            sImpl.login(accountId);
        }
    }

    public static void logout() {
        if (null != sImpl) {
            sImpl.logout();
        }
    }

    /**
     * amount is passed as the interface's revenue argument.
     */
    public static void logRevenueEvent(String productId, double amount, String currency) {
        if (null != sImpl) {
            sImpl.logRevenueEvent(productId, amount, currency);
        }
    }

    public static void track(String eventName, JSONObject properties) {
        if (null != sImpl) {
            sImpl.track(eventName, properties);
        }
    }

    public static void logEvent(String name, Bundle params) {
        if (null != sImpl) {
            sImpl.logEvent(name, params);
        }
    }

    /**
     * The parameters pass through as one string rather than as a Bundle as in logEvent.
     */
    public static void analyticsLogEvent(final String name, final String params) {
        if (null != sImpl) {
            sImpl.analyticsLogEvent(name, params);
        }
    }

    public static void setUserProperty(String name, String value) {
        if (null != sImpl) {
            sImpl.setUserProperty(name, value);
        }
    }

    public static void setUserProperty(JSONObject properties) {
        if (null != sImpl) {
            sImpl.setUserProperty(properties);
        }
    }

    public static void setSuperProperty(JSONObject properties) {
        if (null != sImpl) {
            sImpl.setSuperProperty(properties);
        }
    }

    public static void setSuperProperty(String key) {
        if (null != sImpl) {
            sImpl.setSuperProperty(key);
        }
    }

    public static void recordException(String message) {
        if (null != sImpl) {
            sImpl.recordException(message);
        }
    }

    public static void recordException(Throwable ex) {
        if (null != sImpl) {
            sImpl.recordException(ex);
        }
    }

    public static void setCrashlyticsCustomKey(String key, String value) {
        if (null != sImpl) {
            sImpl.setCrashlyticsCustomKey(key, value);
        }
    }

    public static void setCrashlyticsCustomKeys(Map<String, String> keysAndValues) {
        if (null != sImpl) {
            sImpl.setCrashlyticsCustomKeys(keysAndValues);
        }
    }

    public static void property(JSONObject properties) {
        if (null != sImpl) {
            sImpl.property(properties);
        }
    }

    /**
     * All seven attribution strings are passed in the same order as the interface declares them.
     */
    public static void setAttribution(String source, String campaign, String network, String attributionId, String adset, String adgroup, String adid) {
        if (null != sImpl) {
            sImpl.setAttribution(source, campaign, network, attributionId, adset, adgroup, adid);
        }
    }


    public static void logAdImpressionEvent(double revenue, String network, String format, String unit, String placementId, String placementTag, String adType) {
        if (null != sImpl) {
            sImpl.logAdImpressionEvent(revenue, network, format, unit, placementId, placementTag, adType);
        }
    }

    public static void logAdRevenuesSplitEvent(double ecpm, String appPlacement) {
        if (null != sImpl) {
            sImpl.logAdRevenuesSplitEvent(ecpm, appPlacement);
        }
    }
    /**
     * Arguments are passed by position, so appPlacement, placementTag, adType and placementPrice
     * fill the interface's network, format, unitId and placement parameters.
     */
    public static void logAdEcpmEvent(double ecpm, String appPlacement, String placementTag, String adType, String placementPrice) {
        if (null != sImpl) {
            sImpl.logAdEcpmEvent(ecpm, appPlacement, placementTag, adType, placementPrice);
        }
    }


}
