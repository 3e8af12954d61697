package com.melteno.analytics.thinkingdata;

import org.json.JSONObject;

public interface ThinkingDataListener {
    /** Whether the project records at all; asked before each call. */
    boolean isOn();

    void onLoggedIn(String accountId);

    void onLoggedOut();

    /** Gives the properties that an event is tracked with; attrs may be null. */
    JSONObject onWillTrackEvent(String event, JSONObject attrs);
}
