/*
 * Forwards analytics calls to a single ThinkingDataImpl that setImpl stores in a static field,
 * passing the project label through unchanged. Every call checks that field first: before setImpl,
 * or after setImpl(null), void calls do nothing, checks give false and getDistinctId gives null.
 * unsetSuperProperty and getDistinctId take no label and always use TALabel.DEFAULT, and the
 * enableAutoTrack overload without a label does the same.
 */
package com.melteno.sdk;

import com.melteno.analytics.thinkingdata.TALabel;
import com.melteno.analytics.thinkingdata.ThinkingDataImpl;

import org.json.JSONObject;

/**
 * Static facade over ThinkingData, by the label of a project (TALabel's names). While no
 * implementation is set, calls are dropped.
 */
public class TA {
    /**
     * The one target of every call here; setImpl replaces it, so calls go to whichever
     * implementation was set last.
     */
    private static ThinkingDataImpl sImpl = null;

    public static void setImpl(ThinkingDataImpl impl) {
        sImpl = impl;
    }

    public static boolean isInitialized() {
        // False before setImpl and also while the set implementation itself is not initialized.
        return sImpl != null && sImpl.isInitialized();
    }

    public static boolean isOn(String label) {
        return sImpl != null && sImpl.isOn(label);
    }

    public static void track(String label, String event, JSONObject properties) {
        if (sImpl != null) sImpl.track(label, event, properties);
    }

    public static void userAdd(String label, JSONObject properties) {
        if (sImpl != null) sImpl.userAdd(label, properties);
    }

    public static void property(String label, JSONObject properties) {
        if (sImpl != null) sImpl.property(label, properties);
    }

    public static void setSuperProperties(String label, JSONObject properties) {
        if (sImpl != null) sImpl.setSuperProperties(label, properties);
    }

    public static void unsetSuperProperty(String key) {
        // Takes no label, so the key is only removed from the DEFAULT label's super properties.
        if (sImpl != null) sImpl.unsetSuperProperty(TALabel.DEFAULT.toString(), key);
    }

    public static void login(String label, String accountId) {
        if (sImpl != null) sImpl.login(label, accountId);
    }

    public static void logout(String label) {
        if (sImpl != null) sImpl.logout(label);
    }

    public static String getDistinctId() {
        // Only the DEFAULT label's distinct id can be read here, and there is none before setImpl.
        return sImpl == null ? null : sImpl.getDistinctId(TALabel.DEFAULT.toString());
    }

    public static void enableAutoTrack() {
        // Same as enableAutoTrack(String) with the DEFAULT label.
        enableAutoTrack(TALabel.DEFAULT.toString());
    }

    public static void enableAutoTrack(String label) {
        if (sImpl != null) sImpl.enableAutoTrack(label);
    }

    public static void setAttribution(String label, String adid, String network, String campaign, String adgroup, String creative, String trackerName, String clickLabel) {
        if (sImpl != null) sImpl.setAttribution(label, adid, network, campaign, adgroup, creative, trackerName, clickLabel);
    }

    public static void trackAdImpression(String label, String transactionId, String unitId, String adType, String platform, String networkPlacementId, String placement) {
        if (sImpl != null) sImpl.trackAdImpression(label, transactionId, unitId, adType, platform, networkPlacementId, placement);
    }
}
