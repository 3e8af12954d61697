/*
 * Stand-in for the ThinkingData Android SDK (an analytics service, not rebuilt): one instance per
 * project, with the members the project calls. Events take the super properties as the SDK's
 * do; everything is recorded where a test or the start example can read it, and nothing is sent.
 */
package cn.thinkingdata.android;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class ThinkingAnalyticsSDK {
    public final String appId;
    public final String serverUrl;
    public final boolean debug;
    /** Each tracked event: {"event": name, "properties": {...}}. */
    public final List<JSONObject> events = new ArrayList<>();
    public final JSONObject userProperties = new JSONObject();
    public final JSONObject superProperties = new JSONObject();
    public final String distinctId = UUID.randomUUID().toString();
    public String accountId;
    public boolean autoTrack;

    public ThinkingAnalyticsSDK(String appId, String serverUrl, boolean debug) {
        this.appId = appId;
        this.serverUrl = serverUrl;
        this.debug = debug;
    }

    public void track(String event, JSONObject properties) {
        try {
            JSONObject all = new JSONObject(superProperties.toString());
            merge(properties, all);
            events.add(new JSONObject().put("event", event).put("properties", all));
        } catch (JSONException ignored) {
        }
    }

    public void user_set(JSONObject properties) {
        merge(properties, userProperties);
    }

    /** Adds each number to the one the user holds under its key. */
    public void user_add(JSONObject properties) {
        for (Iterator<String> it = properties.keys(); it.hasNext(); ) {
            String key = it.next();
            try {
                userProperties.put(key, userProperties.optDouble(key, 0) + properties.getDouble(key));
            } catch (JSONException ignored) {
            }
        }
    }

    public void setSuperProperties(JSONObject properties) {
        merge(properties, superProperties);
    }

    public void unsetSuperProperty(String key) {
        superProperties.remove(key);
    }

    public void login(String accountId) {
        this.accountId = accountId;
    }

    public void logout() {
        this.accountId = null;
    }

    public String getDistinctId() {
        return distinctId;
    }

    public void enableAutoTrack() {
        autoTrack = true;
    }

    private static void merge(JSONObject from, JSONObject to) {
        if (from == null) return;
        for (Iterator<String> it = from.keys(); it.hasNext(); ) {
            String key = it.next();
            try {
                to.put(key, from.get(key));
            } catch (JSONException ignored) {
            }
        }
    }
}
