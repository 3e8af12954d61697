/*
 * Implements IUnityFirebase by routing analytics calls through the AnalyticsFirebase singleton,
 * which has to be initialised first, and exception calls to Crashlytics. Event methods either
 * build a Bundle with Firebase's parameter names or pass JSON on to track, where the listener can
 * rewrite it. User properties are set one key at a time as text. Super properties accumulate in
 * one JSON object that is resent whole as Firebase's default event parameters.
 */
package com.melteno.analytics.firebase;

import android.os.Bundle;

import com.dralerix.melteno.template.IUnityFirebase;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * UnityFirebase's implementation: events and properties go to Firebase Analytics through
 * AnalyticsFirebase, exceptions and custom keys to Crashlytics.
 */
public class FirebaseImpl implements IUnityFirebase {
    /** The super properties, sent with every event as Firebase's default parameters. */
    private final JSONObject mSuperProperties = new JSONObject();

    private static AnalyticsFirebase analytics() {
        return AnalyticsFirebase.getInstance();
    }

    /**
     * Both invalid JSON and null text give null instead of an exception.
     */
    private static JSONObject parse(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    @Override
    public void login(String accountId) {
        analytics().getFirebaseAnalytics().setUserId(accountId);
    }

    @Override
    public void logout() {
        // A null user id clears the one set by login.
        analytics().getFirebaseAnalytics().setUserId(null);
    }

    @Override
    public void logRevenueEvent(String productId, double revenue, String currency) {
        Bundle params = new Bundle();
        params.putString("item_id", productId);
        params.putDouble("value", revenue);
        params.putString("currency", currency);
        analytics().logEvent("purchase", params);
    }

    @Override
    public void track(String eventName, JSONObject properties) {
        analytics().track(eventName, properties);
    }

    @Override
    public void logEvent(String name, Bundle params) {
        analytics().logEvent(name, params);
    }

    /**
     * params is the events' properties as JSON text.
     */
    @Override
    public void analyticsLogEvent(String name, String params) {
        // Text that does not parse still logs the event. The listener is handed null properties,
        // and if it keeps them the event goes out with no parameters.
        analytics().track(name, parse(params));
    }

    @Override
    public void setUserProperty(String name, String value) {
        analytics().getFirebaseAnalytics().setUserProperty(name, value);
    }

    @Override
    public void setUserProperty(JSONObject properties) {
        for (Iterator<String> it = properties.keys(); it.hasNext(); ) {
            String key = it.next();
            // optString turns non-text values into text, so 3 is set as "3".
            setUserProperty(key, properties.optString(key));
        }
    }

    @Override
    public void setSuperProperty(JSONObject properties) {
        for (Iterator<String> it = properties.keys(); it.hasNext(); ) {
            String key = it.next();
            try {
                // Later calls add keys and overwrite ones seen before; earlier keys stay until
                // replaced.
                mSuperProperties.put(key, properties.get(key));
            } catch (JSONException ignored) {
            }
        }
        // The whole accumulated set is converted and sent again on every call, not only the new
        // keys.
        analytics().getFirebaseAnalytics().setDefaultEventParameters(AnalyticsFirebase.toBundle(mSuperProperties));
    }

    /**
     * key is the super properties as JSON text.
     */
    @Override
    public void setSuperProperty(String key) {
        JSONObject properties = parse(key);
        // Text that does not parse changes nothing.
        if (properties != null) setSuperProperty(properties);
    }

    @Override
    public void recordException(String message) {
        // The Exception is created here, so its stack trace points into this method.
        FirebaseCrashlytics.getInstance().recordException(new Exception(message));
    }

    @Override
    public void recordException(Throwable ex) {
        FirebaseCrashlytics.getInstance().recordException(ex);
    }

    @Override
    public void setCrashlyticsCustomKey(String key, String value) {
        FirebaseCrashlytics.getInstance().setCustomKey(key, value);
    }

    @Override
    public void setCrashlyticsCustomKeys(Map<String, String> keysAndValues) {
        for (Map.Entry<String, String> entry : keysAndValues.entrySet()) {
            // Each pair is set separately through setCrashlyticsCustomKey.
            setCrashlyticsCustomKey(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void property(JSONObject properties) {
        // Delegates to setUserProperty(JSONObject), so each key becomes a text user property.
        setUserProperty(properties);
    }

    @Override
    public void setAttribution(String source, String campaign, String network, String attributionId, String adset, String adgroup, String adid) {
        // names and values line up by index. A null value skips its property and leaves any
        // earlier value of it in place.
        String[] names = {"source", "campaign", "network", "attribution_id", "adset", "adgroup", "adid"};
        String[] values = {source, campaign, network, attributionId, adset, adgroup, adid};
        for (int i = 0; i < names.length; i++) {
            if (values[i] != null) setUserProperty(names[i], values[i]);
        }
    }

    @Override
    public void logAdImpressionEvent(double revenue, String network, String format, String unit, String placementId, String placementTag, String adType) {
        Bundle params = new Bundle();
        params.putDouble("value", revenue);
        // The currency is always reported as USD, whatever is passed.
        params.putString("currency", "USD");
        params.putString("ad_source", network);
        params.putString("ad_format", format);
        params.putString("ad_unit_name", unit);
        params.putString("placement_id", placementId);
        params.putString("placement_tag", placementTag);
        params.putString("ad_type", adType);
        // Logged as ad_impression with Firebase's ad parameter names.
        analytics().logEvent("ad_impression", params);
    }

    @Override
    public void logAdRevenuesSplitEvent(double ecpm, String appPlacement) {
        Bundle params = new Bundle();
        params.putDouble("value", ecpm);
        params.putString("placement", appPlacement);
        // The ecpm goes out as the event's value parameter, alongside the app's placement.
        analytics().logEvent("ad_revenue_split", params);
    }

    @Override
    public void logAdEcpmEvent(double ecpm, String network, String format, String unitId, String placement) {
        Bundle params = new Bundle();
        params.putDouble("value", ecpm);
        params.putString("ad_source", network);
        params.putString("ad_format", format);
        params.putString("ad_unit_name", unitId);
        params.putString("placement", placement);
        // As with the split event, the ecpm is sent as value, here with the network, format and
        // unit.
        analytics().logEvent("ad_ecpm", params);
    }
}
