/*
 * A singleton around Firebase Analytics. init has to run first, because it creates the
 * FirebaseAnalytics that logEvent and getFirebaseAnalytics hand on. It also requests the messaging
 * token for the listener. track lets the listener replace an event's JSON properties, converts
 * them with toBundle and logs them; logEvent sends a Bundle unchanged.
 */
package com.melteno.analytics.firebase;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melteno.common.AppContext;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * The app's Firebase Analytics: events go through the listener's onWillTrackEvent before they are
 * logged.
 */
public class AnalyticsFirebase {
    private static final String TAG = "AnalyticsFirebase";
    /**
     * One instance per process, made when the class loads.
     */
    private static final AnalyticsFirebase sInstance = new AnalyticsFirebase();

    private FirebaseAnalytics mFirebaseAnalytics;
    private FirebaseListener mListener;
    private boolean mLog = false;

    public static AnalyticsFirebase getInstance() {
        return sInstance;
    }

    public void setLog(boolean log) {
        mLog = log;
    }

    public void setListener(FirebaseListener listener) {
        mListener = listener;
    }

    /**
     * The messaging token, once it is had, goes to the listener.
     */
    public void init() {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(AppContext.getContext());
        // The listener is read when the token arrives, so one set after init but before that still
        // receives it; a failed request reaches no one.
        FirebaseMessaging.getInstance(AppContext.getContext()).getToken().addOnCompleteListener(task -> {
            if (task.isSuccessful() && mListener != null) mListener.onGetTokenDidComplete(task.getResult());
        });
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return mFirebaseAnalytics;
    }

    public void logEvent(String name, Bundle params) {
        // Optional logcat output, off until setLog(true).
        if (mLog) Log.d(TAG, "logEvent: " + name + " " + params);
        mFirebaseAnalytics.logEvent(name, params);
    }

    public void track(String event, JSONObject attrs) {
        // The listener's result replaces attrs outright; a null result sends the event with no
        // parameters.
        if (mListener != null) attrs = mListener.onWillTrackEvent(event, attrs);
        logEvent(event, toBundle(attrs));
    }

    /**
     * Whole numbers become longs, other numbers doubles, and the rest text, as Firebase takes them.
     */
    static Bundle toBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        if (json == null) return bundle;
        for (Iterator<String> it = json.keys(); it.hasNext(); ) {
            String key = it.next();
            Object value = json.opt(key);
            // For example, {"level":3,"score":1.5,"won":true} gives level as the long 3, score as
            // the double 1.5 and won as the text "true".
            if (value instanceof Integer || value instanceof Long) {
                bundle.putLong(key, ((Number) value).longValue());
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else {
                // JSONObject.NULL ends up as the text "null", and nested objects or arrays as
                // their JSON text.
                bundle.putString(key, String.valueOf(value));
            }
        }
        return bundle;
    }
}
