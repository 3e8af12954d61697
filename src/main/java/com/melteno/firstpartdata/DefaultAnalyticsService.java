/*
 * Forwards JSON payloads that arrive as strings to every analytics service registered with
 * FirstPartyData. Each method parses its string first, so malformed JSON throws inside the try, is
 * printed, and no service is called. An empty service list is logged as important and skipped,
 * except in trackAdScene.
 */
package com.melteno.firstpartdata;

import com.melteno.firstpartdata.listener.AnalyticsService;
import com.melteno.firstpartdata.model.Log;

import java.util.List;

import org.json.JSONObject;

public class DefaultAnalyticsService {

    public static void setSuperProperties(String message){
        try{
            // Parsing happens before the service lookup, so bad input never reaches a service.
            JSONObject params = new JSONObject(message);
            List<AnalyticsService> list = FirstPartyData.INSTANCE.getAnalyticsServices();
            if(list.isEmpty()){
                Log.INSTANCE.important("No analytics service found");
                return;
            }
            // Every service receives the same JSONObject instance, in list order.
            for (AnalyticsService ser : list) {
                ser.setSuperProperties(params);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void setUserProperties(String message){
        try{
            JSONObject params = new JSONObject(message);
            List<AnalyticsService> list = FirstPartyData.INSTANCE.getAnalyticsServices();
            if(list.isEmpty()){
                Log.INSTANCE.important("No analytics service found");
                return;
            }
            for (AnalyticsService ser : list) {
                ser.setUserProperties(params);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void logEvent(String name ,String params){
        try{
            // params holds the JSON event body; name is passed to each service unchanged.
            JSONObject message = new JSONObject(params);
            List<AnalyticsService> list = FirstPartyData.INSTANCE.getAnalyticsServices();
            if(list.isEmpty()){
                Log.INSTANCE.important("No analytics service found");
                return;
            }
            for (AnalyticsService ser : list) {
                ser.logEvent(name, message);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public static void trackAdScene (String scene ,String ad_format ,boolean ad_ready_status) {
        try {
            JSONObject prop = new JSONObject();
            // Only this single key is sent as a super property.
            prop.put("cur_scence", scene);
            List<AnalyticsService> list = FirstPartyData.INSTANCE.getAnalyticsServices();
            // There is no empty-list check here: with no services the loop does nothing and the
            // trigger is still notified.
            for (AnalyticsService ser : list) {
                ser.setSuperProperties(prop);
            }
            // The trigger is notified after the scene is set; an exception from either step is
            // printed and ends the call.
            FirstPartyData.INSTANCE.getTrigger().onAdIsReady(ad_format, ad_ready_status);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
