/*
 * Forwards analytics calls to the ThinkingData instance that a label string names, resolving the
 * instance again on every call through ta. Most methods pass straight through. setAttribution
 * builds a JSON object and sends it as user properties through property. trackAdImpression first
 * sets a super property and then tracks an event with the ad's fields. Labels must be exact
 * TALabel constant names.
 */
package com.melteno.analytics.thinkingdata;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TA's implementation: each call goes to the ThinkingData project that its label names.
 */
public class ThinkingDataImpl {

    /**
     * TALabel.valueOf needs the exact constant name; an unknown label throws
     * IllegalArgumentException and a null label throws NullPointerException, so every public
     * method here fails the same way.
     */
    private static ThinkingData ta(String label) {
        return ThinkingData.sharedInstance(TALabel.valueOf(label));
    }

    public boolean isInitialized() {
        // Only the DEFAULT project's instance is asked; other labelled projects may be in a
        // different state.
        return ta(TALabel.DEFAULT.toString()).isInitialized();
    }

    public boolean isOn(String label) {
        return ta(label).isOn();
    }

    public void track(String label, String event, JSONObject properties) {
        ta(label).track(event, properties);
    }

    public void userAdd(String label, JSONObject properties) {
        ta(label).userAdd(properties);
    }

    public void property(String label, JSONObject properties) {
        ta(label).userSet(properties);
    }

    public void setSuperProperties(String label, JSONObject properties) {
        ta(label).setSuperProperties(properties);
    }

    public void unsetSuperProperty(String label, String key) {
        ta(label).unsetSuperProperty(key);
    }

    public void login(String label, String accountId) {
        ta(label).login(accountId);
    }

    public void logout(String label) {
        ta(label).logout();
    }

    public String getDistinctId(String label) {
        return ta(label).getDistinctId();
    }

    public void enableAutoTrack(String label) {
        ta(label).enableAutoTrack();
    }

    /**
     * The attribution becomes user properties of the project.
     */
    public void setAttribution(String label, String adid, String network, String campaign, String adgroup, String creative, String trackerName, String clickLabel) {
        JSONObject json = new JSONObject();
        try {
            // With org.json, putting a null value removes the key, so null arguments are left out
            // of the properties rather than sent as nulls.
            json.put("adid", adid);
            json.put("network", network);
            json.put("campaign", campaign);
            json.put("adgroup", adgroup);
            json.put("creative", creative);
            json.put("tracker_name", trackerName);
            json.put("click_label", clickLabel);
        } catch (JSONException ignored) {
        }
        // This runs even after a JSONException, sending the keys put up to that point.
        property(label, json);
    }

    /**
     * Tracks "ad_impression" and keeps the transaction id as the super property "playing_ad_id"
     * while the ad plays (it is unset when a full-screen ad is dismissed).
     */
    public void trackAdImpression(String label, String transactionId, String unitId, String adType, String platform, String networkPlacementId, String placement) {
        JSONObject json = new JSONObject();
        try {
            // The super property is set before the event is tracked below, so ad_impression
            // already carries playing_ad_id; if this put throws, none of the remaining fields are
            // added.
            setSuperProperties(label, new JSONObject().put("playing_ad_id", transactionId));
            json.put("transaction_id", transactionId);
            json.put("unit_id", unitId);
            json.put("ad_type", adType);
            json.put("platform", platform);
            json.put("network_placement_id", networkPlacementId);
            json.put("placement", placement);
        } catch (JSONException ignored) {
        }
        // This is tracked even when building the JSON failed, with whatever fields were put.
        track(label, "ad_impression", json);
    }
}
