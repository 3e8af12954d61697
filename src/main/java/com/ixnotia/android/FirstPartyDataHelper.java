package com.ixnotia.android;

import android.app.Application;

import com.dralerix.melteno.template.DDJni;
import com.melteno.analytics.thinkingdata.TALabel;
import com.melteno.firstpartdata.FirstPartyData;
import com.melteno.firstpartdata.listener.AnalyticsService;
import com.melteno.firstpartdata.model.FirstPartyDataConfig;
import com.melteno.sdk.TA;

import org.json.JSONObject;

/**
 * Starts the first-party ad data for the user's country, reporting to the first-party ThinkingData
 * instance, and sends the finished days' event. The ads layer (ADSupport) feeds its trigger.
 */
public class FirstPartyDataHelper {
    private static final String LABEL = TALabel.FIRST_PARTY.toString();

    public static void initialize(Application application, String countryCode) {
        if (FirstPartyData.INSTANCE.isInitialized()) return;
        FirstPartyData.INSTANCE.init(application, new FirstPartyDataConfig(DDJni.isTestOn("log"), 0L, countryCode));
        FirstPartyData.INSTANCE.addAnalyticsService(new AnalyticsService() {
            @Override
            public void setSuperProperties(JSONObject properties) {
                TA.setSuperProperties(LABEL, properties);
            }

            @Override
            public void setUserProperties(JSONObject properties) {
                TA.property(LABEL, properties);
            }

            @Override
            public void logEvent(String eventName, JSONObject params) {
                TA.track(LABEL, eventName, params);
            }

            // ThinkingData tracks the app's start and end itself.
            @Override
            public void onAppForeGround() {
            }

            @Override
            public void onAppBackGround() {
            }
        });
        FirstPartyData.INSTANCE.sentEvent();
    }
}
