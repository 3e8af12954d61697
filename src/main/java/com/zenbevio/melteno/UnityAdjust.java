package com.zenbevio.melteno;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAdRevenue;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.AdjustThirdPartySharing;
import com.dralerix.melteno.template.Utils;
import com.ixnotia.admediation.common.DGAdUtils;
import com.melteno.common.AppContext;
import com.melteno.common.UserPrefs;
import com.tinypiece.android.common.support.ADSupport;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's side of Adjust: attribution, session parameters, revenue events, the DMA consent and
 * the tracking links of house ads.
 */
public class UnityAdjust {
    private static final String TAG = "UnityAdjust";
    /** Manifest meta-data: the Adjust event token of in-app purchase revenue. */
    public static final String PURCHASE_TOKEN = "Adjust_Purchase_Token";
    private static final String DMA_FLAG = "adjust_dma";

    public static void onCreate(Context context, AdjustConfig config) {
        Adjust.onCreate(config);
    }

    public static JSONObject attrToJson(AdjustAttribution attr) {
        JSONObject json = new JSONObject();
        try {
            json.put("adid", attr.adid);
            json.put("network", attr.network);
            json.put("campaign", attr.campaign);
            json.put("adgroup", attr.adgroup);
            json.put("creative", attr.creative);
            json.put("tracker_name", attr.trackerName);
            json.put("click_label", attr.clickLabel);
        } catch (JSONException ignored) {
        }
        return json;
    }

    public static boolean isOrganic(AdjustAttribution attr) {
        return "Organic".equalsIgnoreCase(attr.network);
    }

    public static String adjustGetAttrNetwork() {
        AdjustAttribution attr = Adjust.getAttribution();
        return attr == null ? null : attr.network;
    }

    public static void addSessionCallbackParameter(String key, String value) {
        Adjust.addSessionCallbackParameter(key, value);
    }

    public static void removeSessionCallbackParameter(String key) {
        Adjust.removeSessionCallbackParameter(key);
    }

    /**
     * Sends the purchase revenue as the event of the manifest's purchase token, when it has one.
     */
    public static void onEventIapRevenue(double revenue, String currency, String orderId) {
        String token = DGAdUtils.getMetaData(AppContext.getContext(), PURCHASE_TOKEN);
        if (token == null || token.isEmpty()) return;
        AdjustEvent event = new AdjustEvent(token);
        event.setRevenue(revenue, currency);
        event.setOrderId(orderId);
        Adjust.trackEvent(event);
    }

    /**
     * Sends an ad's revenue, with MAX or the app itself as its mediation source.
     */
    public static void onEventAdRevenue(ADSupport.AdInfo info) {
        AdjustAdRevenue adRevenue = new AdjustAdRevenue(info.isMaxMediation() ? AdjustConfig.AD_REVENUE_APPLOVIN_MAX : AdjustConfig.AD_REVENUE_PUBLISHER);
        adRevenue.setRevenue(info.getPrice(), info.getCurrency());
        adRevenue.setAdRevenueNetwork(info.getPlatform());
        adRevenue.setAdRevenueUnit(info.getUnitId());
        adRevenue.setAdRevenuePlacement(info.getNetworkPlacementId());
        Adjust.trackAdRevenue(adRevenue);
    }

    /** Whether the DMA consent has been sent to Adjust already. */
    public static boolean hasDMAFlag() {
        return UserPrefs.getBoolForKey(DMA_FLAG, false);
    }

    /**
     * Sends Google's DMA options to Adjust once: in the EEA with consent to ad data and
     * personalization, elsewhere as outside the EEA.
     */
    public static void gatherDMA(boolean isEea) {
        if (hasDMAFlag()) return;
        AdjustThirdPartySharing sharing = new AdjustThirdPartySharing(null);
        sharing.addGranularOption("google_dma", "eea", isEea ? "1" : "0");
        if (isEea) {
            sharing.addGranularOption("google_dma", "ad_personalization", "1");
            sharing.addGranularOption("google_dma", "ad_user_data", "1");
        }
        Adjust.trackThirdPartySharing(sharing);
        UserPrefs.setBoolForKey(DMA_FLAG, true);
    }

    /**
     * Fills the link's macros ({tracker}, {campaign_macro} with the package, {adgroup} with the ad
     * type, {creative}, {gaid}, {andid}; the others empty) and requests it in the background.
     */
    public static void adjustTrackUrl(String url, String tracker, String packageName, String type, String creative) {
        Context context = AppContext.getContext();
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        final String link = url.replace("{tracker}", encode(tracker))
                .replace("{campaign_macro}", encode(packageName))
                .replace("{adgroup}", encode(type))
                .replace("{creative}", encode(creative))
                .replace("{gaid}", encode(Utils.getPlayAdId()))
                .replace("{andid}", encode(androidId))
                .replace("{idfa}", "").replace("{idfv}", "").replace("{fireadid}", "");
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
                Log.d(TAG, "adjustTrackUrl: " + connection.getResponseCode());
                connection.disconnect();
            } catch (Exception e) {
                Log.e(TAG, "adjustTrackUrl: " + e);
            }
        }).start();
    }

    private static String encode(String value) {
        try {
            return value == null ? "" : URLEncoder.encode(value, "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            return "";
        }
    }
}
