/*
 * Sets up the app's analytics, attribution, crash reporting and ad and purchase tracking at
 * startup, in the main process only. onCreate runs in a fixed order: it builds the shared
 * AppConfig, then the default TA instance, then Adjust (only when a token is in manifest
 * metadata), then Firebase, then the game listeners. Later steps read state the earlier ones set,
 * such as the TA distinct id and the log flag. The class also gets UnitySta ad and in-app purchase
 * callbacks and turns them into revenue and recharge events. Two static fields carry the purchase
 * in progress, so its start, success and failure events share one transaction id.
 */
package com.ixnotia.android.colorio;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.OnAttributionChangedListener;
import com.dralerix.melteno.template.DDJni;
import com.dralerix.melteno.template.UnityFirebase;
import com.dralerix.melteno.template.Utils;
import com.degoo.diguogameshow.MeltenoGameShow;
import com.degoo.diguogameshow.MeltenoSta;
import com.melteno.analytics.firebase.AnalyticsFirebase;
import com.melteno.analytics.firebase.FirebaseImpl;
import com.melteno.analytics.firebase.FirebaseListener;
import com.melteno.analytics.thinkingdata.TALabel;
import com.melteno.analytics.thinkingdata.ThinkingData;
import com.melteno.analytics.thinkingdata.ThinkingDataConfig;
import com.melteno.analytics.thinkingdata.ThinkingDataImpl;
import com.melteno.analytics.thinkingdata.ThinkingDataListener;
import com.melteno.common.AppConfig;
import com.melteno.common.AppContext;
import com.melteno.common.Security;
import com.melteno.common.handler.ExceptionHandler;
import com.melteno.common.util.AppUtil;
import com.melteno.common.util.DeviceUtil;
import com.melteno.sdk.TA;
import com.fenrezo.UnityMessenger;
import com.ixnotia.admediation.common.DGAdUtils;
import com.tinypiece.android.common.support.ADSupport;
import com.zenbevio.melteno.ABTest;
import com.zenbevio.melteno.UnityActivityLifecycleCallbacks;
import com.zenbevio.melteno.UnityAdjust;
import com.zenbevio.melteno.UnityGame;
import com.zenbevio.melteno.UnitySta;
import com.melteno.common.UserPrefs;
import com.zenbevio.melteno.iap.IUnityPurchase;
import com.zenbevio.melteno.iap.IUnitySkuDetails;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalApplication extends Application implements UnitySta.Listener {
    /**
     * Manifest metadata key whose value is used as the Adjust app token; when that value is null
     * or empty, the whole Adjust setup in onCreate is skipped.
     */
    protected static final String Adjust_App_Token = "Adjust_App_Token";
    /**
     * Manifest metadata keys for the default TA setup; initDefaultTA reads the app id, server URL
     * and bundle id entries.
     */
    public final static String THINKING_DATA_SERVER_URL = "com.melteno.thinkingdata.url";
    public final static String THINKING_DATA_SERVER_PLATFORM = "com.melteno.thinkingdata.platform";
    public final static String THINKING_DATA_FIRST_PARTY_APP_ID = "com.melteno.thinkingdata.firstparty.appid";
    public final static String THINKING_DATA_APP_ID = "com.melteno.thinkingdata.appid";
    public final static String THINKING_BUNDLE_ID = "com.melteno.thinkingdata.bundleid";

    /**
     * SKU of the purchase begun in onIapStartPurchase; the success and failure callbacks send TA
     * events only when their SKU equals it, then set it to null so a repeat callback for that SKU
     * no longer matches.
     */
    static String sPurchasingSku;
    /**
     * Made at purchase start as a random UUID, a dash and the SKU, e.g. "<uuid>-coins_100"; it is
     * not cleared on success or failure, so it holds until the next purchase start replaces it.
     */
    static String sPurchasingTransactionId;

    @Override
    public void onCreate() {
        super.onCreate();
        //if process is not main
        final String packageName = this.getApplicationInfo().packageName;
        final String processName = AppUtil.getProcessName(this);
        // Android runs Application.onCreate in every process of the app; a process whose name is
        // not the package name returns here, so the SDK setup below happens only in the main
        // process.
        if (!packageName.equals(processName)) {
            return;
        }

        //init melteno
        String cls = UnityPlayerNativeActivity.class.getName();
        final boolean isDebugOn = DDJni.isTestOn("debug");
        final boolean isLogOn = DDJni.isTestOn("log");

        // AppConfig takes the "debug" and "log" test switches and the Unity activity class name;
        // its log and debug flags are read again later by the TA and Firebase setup.
        AppConfig config = new AppConfig(this, isDebugOn, isLogOn, cls);
        // Routes exceptions and custom crash keys reported through AppConfig to UnityFirebase
        // crash reporting.
        config.setExceptionHandler(new ExceptionHandler() {
            @Override
            public void onException(Throwable e) {
                UnityFirebase.recordException(e);
            }
            @Override
            public void setExceptionCustomKey(String key, String value) {
                UnityFirebase.setCrashlyticsCustomKey(key, value);
            }
        });
        // AppContext must be set up before initDefaultTA, which reads AppContext.getContext() and
        // the config's log and debug flags.
        AppContext.getInstance().onCreate(config);
        Utils.setContext(this);
        // Registers this class for the UnitySta ad and purchase callbacks below, then records the
        // app open with UnitySta and ABTest.
        UnitySta.setListener(this);
        UnitySta.onAppOpen();
        ABTest.onAppOpen();

        // The DEFAULT TA instance is configured before TA gets its implementation, and both come
        // before TA.getDistinctId is read in the Adjust setup.
        initDefaultTA();
        TA.setImpl(new ThinkingDataImpl());

        String adjustToken = DGAdUtils.getMetaData(this, Adjust_App_Token);
        if (adjustToken != null && !adjustToken.isEmpty()) {
            AdjustConfig adjustConfig = new AdjustConfig(this, adjustToken, AdjustConfig.ENVIRONMENT_PRODUCTION);
            adjustConfig.setOnAttributionChangedListener(new OnAttributionChangedListener() {
                @Override
                public void onAttributionChanged(AdjustAttribution attr) {
                    UnityFirebase.setAttribution(attr.adid, attr.network, attr.campaign, attr.adgroup, attr.creative, attr.trackerName, attr.clickLabel);
                    MeltenoGameShow.pending("network", attr.network);

                    // Both values stay 0 unless a branch sets them. With no adgroup and no
                    // creative, and the "abtest" switch on, a random code of 0, 1 or 2 is chosen
                    // with the current version code; otherwise both are parsed from the adgroup
                    // and creative strings.
                    int abCode = 0;
                    int abVersion = 0;
                    if (TextUtils.isEmpty(attr.adgroup) && TextUtils.isEmpty(attr.creative)) {
                        if (DDJni.isTestOn("abtest")) {
                            abCode = new Random().nextInt(3);
                            abVersion = DDJni.getAppVersionCode();
                        }
                    } else {
                        abCode = ABTest.parseABCode(new String[]{attr.adgroup, attr.creative});
                        abVersion = ABTest.parseBuildCode(new String[]{attr.adgroup, attr.creative});
                    }
                    ABTest.setABCode(abCode, abVersion);

                    //thinking data
                    TA.setAttribution(TALabel.DEFAULT.toString(),attr.adid, attr.network, attr.campaign, attr.adgroup, attr.creative, attr.trackerName, attr.clickLabel);

                    // If a put throws JSONException, neither the TA nor the Firebase first-party
                    // property is sent; the failure is only logged.
                    JSONObject json = new JSONObject();
                    try {
                        json.put("tracker_name", attr.trackerName);
                        json.put("network_name", attr.network);
                        json.put("campaign_id", attr.campaign);
                        //first party
                        TA.property(TALabel.FIRST_PARTY.toString(), json);
                        UnityFirebase.property(json);
                    } catch (JSONException e) {
                        Log.e("AnalyticsThinkingData", "onAttributionChanged: " + e);
                        Log.e("AnalyticsFirebase", "onAttributionChanged: " + e);
                    }
                    // Passes the full attribution as JSON to the Unity side under the "attr" key.
                    UnityMessenger.onDataDidChange("attr", UnityAdjust.attrToJson(attr).toString());

                    // The attribution steps above always run. Only the interstitial setup below
                    // needs MeltenoGameShow to be initialized.
                    if(!MeltenoGameShow.isInited()) {
                        return;
                    }

                    boolean isLocalSettingOn = com.degoo.diguogameshow.AppConfig.getIsLocalCBInterstititial();
                    boolean isApplicationOn = DGAdUtils.getMetaDataBoolean(GlobalApplication.this, "com.melteno.dcb.interstitial.on");
                    // Interstitial setup needs both the local setting and the manifest flag.
                    // Organic installs have interstitials turned off unless the "Non-Organic" test
                    // switch is on, in which case one is cached as for non-organic installs.
                    if (isLocalSettingOn && isApplicationOn) {
                        if (UnityAdjust.isOrganic(attr)) {
                            boolean isTestOn = DDJni.isTestOn("Non-Organic");
                            if (isTestOn) {
                                MeltenoGameShow.cacheInterstitial();
                            } else {
                                MeltenoGameShow.setInterstitialEnable(false);
                            }
                        } else {
                            MeltenoGameShow.cacheInterstitial();
                        }
                    }
                }
            });
            // Starts Adjust with the config above; the TA distinct id is then added as a session
            // callback parameter only when it is not empty.
            UnityAdjust.onCreate(this, adjustConfig);
            String taDistinctId = TA.getDistinctId();
            if (!TextUtils.isEmpty(taDistinctId)) {
                UnityAdjust.addSessionCallbackParameter("ta_distinct_id", taDistinctId);
            }

            // Ties Adjust resume and pause to each activity's resume and pause; this is registered
            // only when an Adjust token was found.
            registerActivityLifecycleCallbacks(new UnityActivityLifecycleCallbacks() {
                @Override
                public void onActivityResumed(Activity activity) {
                    Adjust.onResume();
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    Adjust.onPause();
                }
            });
        }

        //Firebase
        AnalyticsFirebase.getInstance().setListener(new FirebaseListener() {
            @Override
            public void onGetTokenDidComplete(String registrationToken) {
                // Hands the push token to Adjust first, then to MeltenoGameShow.
                Adjust.setPushToken(registrationToken, AppContext.getContext());
                try {
                    MeltenoGameShow.pending("token", registrationToken);
                    if(DDJni.isTestOn("")) {
                        Log.e("GlobalApplication", "AnalyticsFirebase onComplete: " + registrationToken);
                    }
                } catch (UnsatisfiedLinkError e) {
                    Log.e("GlobalApplication", "onCreate fail: " + e);
                }
            }

            @Override
            public JSONObject onWillTrackEvent(String event, JSONObject attrs) {
                // A null attrs becomes a new empty object. A "revenue" value from
                // UnitySta.getAdRevenue is added only when absent, so a caller's own revenue is
                // kept. The object passed in is changed in place and returned.
                JSONObject ret = attrs;
                if (ret == null) {
                    ret = new JSONObject();
                }
                if (!ret.has("revenue")) {
                    // add default revenue
                    try {
                        ret.put("revenue", UnitySta.getAdRevenue());
                    } catch (JSONException e) {
                        Log.e("AnalyticsFirebase", " revenue track fail: " + e);
                    }
                }
                return ret;
            }
        });
        // The log flag is set before init, so it applies to the Firebase setup.
        AnalyticsFirebase.getInstance().setLog(AppContext.getInstance().getAppConfig().isEnableLog());
        AnalyticsFirebase.getInstance().init();
        UnityFirebase.setImpl(new FirebaseImpl());
        // Runs after the Firebase implementation is set, so the custom crash keys reach it.
        collectCrashlyticsCustomData();

        //Thinking Data
        UnityGame.addListener(new UnityGame.Listener() {
            @Override
            public void onGameEvent(String event, String data) {
            }

            @Override
            public void onGameAccountDidChange(String id) {
                // Each new game account id becomes the TA login of the DEFAULT instance.
                TA.login(TALabel.DEFAULT.toString(), id);
            }

            @Override
            public void onUserLevelDidChange(int level) {
                // user_level is set as a super property on the FIRST_PARTY TA instance and on
                // Firebase; a JSON failure skips both.
                final JSONObject json = new JSONObject();
                try {
                    json.put("user_level", level);
                    //first party
                    TA.setSuperProperties(TALabel.FIRST_PARTY.toString(), json);
                    UnityFirebase.setSuperProperty(json);
                } catch (JSONException e) {
                    Log.e("AnalyticsThinkingData", " first party onUserLevelDidChange Fail: " + e);
                    Log.e("AnalyticsFirebase", " first party onUserLevelDidChange Fail: " + e);
                }
            }

            @Override
            public void onGameLevelDidChange(int level) {
                // cur_level is handled like user_level: a super property for FIRST_PARTY TA and
                // Firebase, and both are skipped on a JSON failure.
                final JSONObject json = new JSONObject();
                try {
                    json.put("cur_level", level);
                    //first party
                    TA.setSuperProperties(TALabel.FIRST_PARTY.toString(), json);
                    UnityFirebase.setSuperProperty(json);
                } catch (JSONException e) {
                    Log.e("AnalyticsThinkingData", " first party onGameLevelDidChange Fail: " + e);
                    Log.e("AnalyticsFirebase", " first party onGameLevelDidChange Fail: " + e);
                }
            }
        });
    }

    /**
     * Builds the DEFAULT TA config from three manifest entries, the daily app-open count and
     * country code from UnitySta, and a sampling rate from the game-show config. Log and debug
     * flags are set on the shared instance before init is called with the config and listener.
     */
    private void initDefaultTA() {
        String taAppId;
        String taServerUrl;
        String bundleId;

        ThinkingDataConfig config = new ThinkingDataConfig();

        taAppId = DGAdUtils.getMetaData(AppContext.getContext(), THINKING_DATA_APP_ID);
        taServerUrl = DGAdUtils.getMetaData(AppContext.getContext(), THINKING_DATA_SERVER_URL);
        bundleId = DGAdUtils.getMetaData(AppContext.getContext(), THINKING_BUNDLE_ID);

        config.setAppId(taAppId)
                .setServerUrl(taServerUrl)
                .setBundleId(bundleId)
                .setAppOpenTime(UnitySta.getAppOpenTimesDaily())
                .setCountryCode(UnitySta.getCountryCode())
                .setRate(com.degoo.diguogameshow.AppConfig.getTARate(AppContext.getContext()));

        ThinkingData.sharedInstance(TALabel.DEFAULT).setLog(AppContext.getInstance().getAppConfig().isEnableLog());
        ThinkingData.sharedInstance(TALabel.DEFAULT).setDebug(AppContext.getInstance().getAppConfig().isDebug());

        ThinkingData.sharedInstance(TALabel.DEFAULT).init(config, new ThinkingDataListener() {
            @Override
            public boolean isOn() {
                // Once MeltenoGameShow is initialized, its switch decides. Before that, the country
                // setting decides, and with no country code the result is on.
                if (MeltenoGameShow.isInited()) {
                    return MeltenoSta.isTAOn();
                } else {
                    String resCountryCode = UnitySta.getCountryCode();
                    if (!TextUtils.isEmpty(resCountryCode)) {
                        return com.degoo.diguogameshow.AppConfig.isTAOn(Utils.getContext(), resCountryCode);
                    }
                    return true;
                }
            }

            @Override
            public void onLoggedIn(String accountId) {
                // Mirrors the TA account id into Adjust session parameters, and onLoggedOut
                // removes it again.
                UnityAdjust.addSessionCallbackParameter("ta_account_id", accountId);
            }

            @Override
            public void onLoggedOut() {
                UnityAdjust.removeSessionCallbackParameter("ta_account_id");
            }

            @Override
            public JSONObject onWillTrackEvent(String event, JSONObject attrs) {
                // Events go out with their attributes unchanged, except that null becomes an empty
                // object.
                JSONObject ret;
                ret = attrs;
                if (ret == null) {
                    ret = new JSONObject();
                }
                return ret;
            }
        });
    }

    /**
     * Each paid ad revenue goes both to Adjust and to a Firebase ad impression event, whose
     * mediation label is "max" or "self".
     */
    private static void onAdRevenue(ADSupport.AdInfo info) {
        UnityAdjust.onEventAdRevenue(info);
        UnityFirebase.logAdImpressionEvent(info.getPrice(),info.getPlatform(),info.getAdType(),info.getUnitId(),info.getNetworkPlacementId(),info.isMaxMediation()?"max":"self", null);
    }

    @Override
    public void onAdRewarded(ADSupport.AdInfo info, String placement) {
        //not used
    }

    @Override
    public void onAdImpression(ADSupport.AdInfo info, String placement) {
       // Only full-screen ad impressions are tracked in TA, with the ad's transaction id and the
       // placement.
       if (info.isFullScreenAd()) {
           TA.trackAdImpression(TALabel.DEFAULT.toString(),
                  info.getTransactionId(), info.getUnitId(), info.getAdType(), info.getPlatform(), info.getNetworkPlacementId(), placement);
       }
    }

    @Override
    public void onAdDidDismiss(ADSupport.AdInfo info, String placement) {
        // When a full-screen ad closes, the playing_ad_id super property is removed, so later
        // events no longer carry it.
        if (info.isFullScreenAd()) {
            TA.unsetSuperProperty("playing_ad_id");
        }
    }

    @Override
    public void onRevenuePaid(ADSupport.AdInfo info) {
        onAdRevenue(info);
    }

    @Override
    public void onAdDidClick(ADSupport.AdInfo info, String placement) {
        //not used
    }

    @Override
    public void onIapStartPurchase(String sku, IUnitySkuDetails skuDetails) {
        // Both static fields are set before the TA switch is checked, so SKU matching on success
        // or failure works even when TA is off.
        sPurchasingSku = sku;
        sPurchasingTransactionId = UUID.randomUUID().toString() + "-" + sku;
        if (TA.isOn(TALabel.DEFAULT.toString())) {
            JSONObject json = new JSONObject();
            // Defaults to true when nothing is stored; only onIapPurchased sets it to false.
            boolean isFirstPay = UserPrefs.getBoolForKey("is_first_pay", true);

            try {
                json.put("pay_reason", sku);
                json.put("is_first_pay", isFirstPay);
                if (sPurchasingTransactionId != null) {
                    json.put("transaction_id", sPurchasingTransactionId);
                }

                if (skuDetails != null) {
                    // Price micros become currency units, e.g. 1990000 / 1000000 = 1.99; dividing
                    // by a power of ten always ends, so BigDecimal.divide gives an exact result.
                    BigDecimal price = new BigDecimal(skuDetails.getPriceAmountMicros()).divide(new BigDecimal(1000000));
                    double priceValue = price.doubleValue();
                    json.put("pay_type", skuDetails.getPriceCurrencyCode());
                    json.put("pay_amount", priceValue);
                }
            } catch (JSONException ignored) {
            }

            TA.track(TALabel.DEFAULT.toString(),"recharge", json);
        }
    }

    @Override
    public void onIapPurchased(IUnityPurchase purchase, IUnitySkuDetails skuDetails) {
        // The Adjust revenue event is sent for each purchase with details, whether or not the SKU
        // matches or TA is on.
        if (purchase != null && skuDetails != null) {
            BigDecimal price = new BigDecimal(skuDetails.getPriceAmountMicros()).divide(new BigDecimal(1000000));
            double priceValue = price.doubleValue();
            UnityAdjust.onEventIapRevenue(priceValue, skuDetails.getPriceCurrencyCode(), purchase.getOrderId());

            // The flag is read before it is cleared, so the success event of the first purchase
            // still reports is_first_pay as true.
            boolean isFirstPay = UserPrefs.getBoolForKey("is_first_pay", true);
            if (isFirstPay) {
                UserPrefs.setBoolForKey("is_first_pay",false);
            }

            // The TA events below are sent only when this purchase is the one started in
            // onIapStartPurchase; the pending SKU is then cleared.
            if (purchase.getSku().equals(sPurchasingSku)){
                sPurchasingSku = null;
                if (TA.isOn(TALabel.DEFAULT.toString())) {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("pay_reason", purchase.getSku());
                        json.put("is_first_pay", isFirstPay);
                        json.put("pay_type", skuDetails.getPriceCurrencyCode());
                        json.put("pay_amount", priceValue);
                        if (sPurchasingTransactionId != null) {
                            json.put("transaction_id", sPurchasingTransactionId);
                        }
                    } catch (JSONException ignored) {
                    }

                    TA.track(TALabel.DEFAULT.toString(),"recharge_success", json);

                    //calculate user total revenue
                    JSONObject json2 = new JSONObject();
                    try {
                        json2.put("total_revenue", priceValue);
                    } catch (JSONException ignored) {
                    }
                    TA.userAdd(TALabel.DEFAULT.toString(), json2);
                }
            }
        }
    }

    @Override
    public void onIabPurchaseFailed(String sku, IUnitySkuDetails skuDetails, String reason) {
        // A failure is reported only for the pending SKU, which is then cleared; is_first_pay is
        // read but not changed.
        if (sku.equals(sPurchasingSku)) {
            sPurchasingSku = null;
            if (TA.isOn(TALabel.DEFAULT.toString())) {
                JSONObject json = new JSONObject();

                boolean isFirstPay = UserPrefs.getBoolForKey("is_first_pay", true);
                try {
                    json.put("pay_reason", sku);
                    json.put("is_first_pay", isFirstPay);
                    if (sPurchasingTransactionId != null) {
                        json.put("transaction_id", sPurchasingTransactionId);
                    }

                    if (skuDetails != null) {
                        BigDecimal price = new BigDecimal(skuDetails.getPriceAmountMicros()).divide(new BigDecimal(1000000));
                        double priceValue = price.doubleValue();
                        json.put("pay_type", skuDetails.getPriceCurrencyCode());
                        json.put("pay_amount", priceValue);
                    }
                } catch (JSONException ignored) {
                }

                TA.track(TALabel.DEFAULT.toString(),"recharge_fail", json);
            }
        }
    }

    /**
     * Collects device and install details as Crashlytics custom keys; each value is added only
     * when it is not null, and device_type is always set. All keys are sent in one call at the
     * end, so any exception, such as a failed package lookup, drops them all without an error.
     */
    private void collectCrashlyticsCustomData(){
        try {
            Map<String, String> customKeys = new HashMap<>();
            String cpuArch = System.getProperty("os.arch");
            if (cpuArch != null) {
                customKeys.put("cpu_arch", cpuArch);
            }

            boolean isDeviceReal = !DeviceUtil.isEmulator();
            customKeys.put("device_type", isDeviceReal ? "device" : "emulator");

            String sha1 = Security.getCertificateSHA1();
            if (sha1 != null) {
                customKeys.put("fingerprint", sha1);
            }

            // Looks up this app's own package to get the path of its installed APK.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (packageInfo != null) {
                String sourceDir = packageInfo.applicationInfo.sourceDir;
                if (sourceDir != null) {
                    customKeys.put("source_dir", sourceDir);
                }
            }

            String adjustNetworkValue = UnityAdjust.adjustGetAttrNetwork();
            if (adjustNetworkValue != null) {
                customKeys.put("attr_network", adjustNetworkValue);
            }

            UnityFirebase.setCrashlyticsCustomKeys(customKeys);
        } catch (Exception ignored) {

        }
    }
}
