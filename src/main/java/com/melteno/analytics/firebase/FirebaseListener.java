package com.melteno.analytics.firebase;

import org.json.JSONObject;

public interface FirebaseListener {
    void onGetTokenDidComplete(String registrationToken);

    /**
     * Gives the properties that an event is sent with; attrs may be null.
     */
    JSONObject onWillTrackEvent(String event, JSONObject attrs);
}
