/*
 * Keeps one wrapper per TALabel around a ThinkingAnalyticsSDK. init samples the install, stores
 * the listener, creates the SDK and sets base super properties. After that, every reporting call
 * goes through isOn, which needs the SDK, a sampled install and the listener's current answer.
 * Before init, or outside the sample, those calls do nothing. track also lets the listener rewrite
 * the properties before sending.
 */
package com.melteno.analytics.thinkingdata;

import android.util.Log;

import com.melteno.common.UserPrefs;

import java.util.EnumMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;

/**
 * One ThinkingData project. It records only once init has run, while its listener says it is on
 * and while this install is among the config's rate of installs.
 */
public class ThinkingData {
    private static final String TAG = "AnalyticsThinkingData";
    /**
     * Filled lazily by sharedInstance; the synchronized accessor keeps two threads from making two
     * instances for one label.
     */
    private static final Map<TALabel, ThinkingData> sInstances = new EnumMap<>(TALabel.class);

    private final TALabel mLabel;
    private ThinkingAnalyticsSDK mSDK;
    private ThinkingDataListener mListener;
    private boolean mSampled;
    private boolean mLog = false;
    /**
     * Read only when init creates the SDK, so setDebug has to come before init.
     */
    private boolean mDebug = false;

    private ThinkingData(TALabel label) {
        mLabel = label;
    }

    public static synchronized ThinkingData sharedInstance(TALabel label) {
        ThinkingData instance = sInstances.get(label);
        if (instance == null) {
            instance = new ThinkingData(label);
            sInstances.put(label, instance);
        }
        return instance;
    }

    public void setLog(boolean log) {
        mLog = log;
    }

    public void setDebug(boolean debug) {
        mDebug = debug;
    }

    /**
     * The install draws a number below 100 once (kept in UserPrefs) and reports while it lies below
     * the rate, a percentage.
     */
    public void init(ThinkingDataConfig config, ThinkingDataListener listener) {
        // Each label keeps its own draw, for example under ta_sample_DEFAULT.
        String key = "ta_sample_" + mLabel;
        // The draw, 0 to 99, is stored the first time only, so the install stays in or out of the
        // sample across launches.
        if (!UserPrefs.contains(key)) UserPrefs.setIntegerForKey(key, new Random().nextInt(100));
        // With a rate of 30, draws 0 to 29 report, which is about 30% of installs; a rate of 0
        // reports none and 100 reports all.
        mSampled = UserPrefs.getIntegerForKey(key, 0) < config.rate;
        mListener = listener;
        mSDK = new ThinkingAnalyticsSDK(config.appId, config.serverUrl, mDebug);
        JSONObject properties = new JSONObject();
        try {
            properties.put("bundle_id", config.bundleId);
            properties.put("app_open_time", config.appOpenTime);
            properties.put("country_code", config.countryCode);
        } catch (JSONException ignored) {
        }
        // Set directly on the SDK, bypassing isOn, so these properties are present even for
        // installs outside the sample.
        mSDK.setSuperProperties(properties);
    }

    public boolean isInitialized() {
        return mSDK != null;
    }

    public boolean isOn() {
        // The listener is asked on every call, so it can switch reporting on and off at run time.
        return mSDK != null && mSampled && mListener.isOn();
    }

    public ThinkingAnalyticsSDK getSDK() {
        return mSDK;
    }

    public void track(String event, JSONObject properties) {
        if (!isOn()) return;
        // The object the listener returns is what the SDK sends.
        JSONObject attrs = mListener.onWillTrackEvent(event, properties);
        if (mLog) Log.d(TAG, mLabel + " track: " + event + " " + attrs);
        mSDK.track(event, attrs);
    }

    public void userSet(JSONObject properties) {
        if (isOn()) mSDK.user_set(properties);
    }

    public void userAdd(JSONObject properties) {
        if (isOn()) mSDK.user_add(properties);
    }

    public void setSuperProperties(JSONObject properties) {
        if (isOn()) mSDK.setSuperProperties(properties);
    }

    public void unsetSuperProperty(String key) {
        if (isOn()) mSDK.unsetSuperProperty(key);
    }

    public void login(String accountId) {
        if (!isOn()) return;
        mSDK.login(accountId);
        // The listener is told only after the SDK has logged in, and not at all while reporting is
        // off.
        mListener.onLoggedIn(accountId);
    }

    public void logout() {
        if (!isOn()) return;
        mSDK.logout();
        mListener.onLoggedOut();
    }

    public String getDistinctId() {
        // Answers whenever the SDK exists, whether or not the install is sampled.
        return mSDK == null ? null : mSDK.getDistinctId();
    }

    public void enableAutoTrack() {
        if (isOn()) mSDK.enableAutoTrack();
    }
}
