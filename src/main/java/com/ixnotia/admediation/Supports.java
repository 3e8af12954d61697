/*
 * Sets up several ad SDKs around an AppLovin MAX mediation layer. init configures InMobi, Amazon,
 * AdMob and PubMatic, whose privacy flags come from one GDPR check; initMAX starts MAX separately
 * and reports the country code through one static Listener. The other helpers map a loaded MaxAd
 * to this library's ad type, platform and price grade, cache the Google advertising ID in shared
 * preferences for getAdvertisingId, and check Google Play services. The listener is read only
 * inside MAX's init callback, so setListener has to run before that callback fires.
 */
package com.ixnotia.admediation;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;

import com.amazon.device.ads.AdRegistration;
import com.amazon.device.ads.DTBAdNetwork;
import com.amazon.device.ads.DTBAdNetworkInfo;
import com.amazon.device.ads.MRAIDPolicy;
import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkSettings;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.melteno.googlead.common.model.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.inmobi.sdk.InMobiSdk;
import com.inmobi.unifiedId.InMobiUnifiedIdService;
import com.inmobi.unifiedId.InMobiUserDataModel;
import com.pubmatic.sdk.common.OpenWrapSDK;
import com.pubmatic.sdk.common.models.POBApplicationInfo;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class Supports {
    /**
     * Preference key under which inmobiDataUpload caches the advertising ID and getAdvertisingId
     * reads it back.
     */
    private static final String kPlayAdId = "gps_adid";
    /**
     * Shared by all callers: setListener replaces it and only the MAX init callback reads it, so
     * at most one listener is notified.
     */
    private static Listener listener;

    public interface Listener{
        void onMaxInitialized(String countryCode);
    }

    /**
     * BANNER and LEADER both become Banner; formats with no branch here, such as MREC or
     * REWARDED_INTERSTITIAL, yield Unknown.
     */
    public static DGAdType getAdType(MaxAd ad){
        if(ad.getFormat() == MaxAdFormat.BANNER || ad.getFormat() == MaxAdFormat.LEADER){
            return DGAdType.Banner;
        }else if(ad.getFormat() == MaxAdFormat.INTERSTITIAL){
            return DGAdType.Interstitial;
        }else if(ad.getFormat() == MaxAdFormat.REWARDED){
            return DGAdType.RewardedVideo;
        }else if (ad.getFormat() == MaxAdFormat.NATIVE){
            return DGAdType.Native;
        }else{
            return DGAdType.Unknown;
        }
    }

    public static DGAdPlatform getAdPlatform(MaxAd ad){
        // A network name that stringToPlatform does not recognise is recorded via
        // DGAdSetting.recordException, and the ad is then attributed to AppLovin rather than
        // Unknown.
        DGAdPlatform result = DGAdPlatform.Companion.stringToPlatform(ad.getNetworkName());
        if(DGAdPlatform.Unknown != result) {
            return result;
        }

        DGAdSetting.recordException(String.format("unknown network:%s", ad.getNetworkName()));
        return DGAdPlatform.AppLovin;
    }

    public static DGAdCacheGroupGrade getGrade(MaxAd ad){
        if(ad != null){
            DGAdType adType = Supports.getAdType(ad);
            // getRevenue is per impression, so multiplying by 1000 gives a per-thousand price
            // comparable with the floors. For example, 0.0025 becomes 2.5, which is graded Middle
            // if the High floor is 5 and the Middle floor is 2.
            double realPrice = ad.getRevenue() * 1000;
            // High is checked first, so a price clearing both floors is graded High; anything
            // below the Middle floor falls through to Low.
            if(realPrice >= DGAdConfig.getInstance().getFloorPrice(adType, DGAdCacheGroupGrade.High)){
                return DGAdCacheGroupGrade.High;
            }else if(realPrice >= DGAdConfig.getInstance().getFloorPrice(adType, DGAdCacheGroupGrade.Middle)){
                return DGAdCacheGroupGrade.Middle;
            }
        }else{
            // A null ad fails the state check; if checkState returns, the method falls through to
            // Low.
            DGAdAssert.checkState(false);
        }

        return DGAdCacheGroupGrade.Low;
    }

    public static void init(final Context context, String amazonAppId){

        // Starts the asynchronous advertising-ID lookup first; the InMobi push it schedules
        // happens later and is skipped if InMobi is not initialised by then.
        inmobiDataUpload(context);
        // Amazon is configured only when an app ID is supplied; null or empty skips it.
        if (!TextUtils.isEmpty(amazonAppId)) {
            initAmazon(context, amazonAppId);
        }

        // The GDPR decision is taken once and passed inverted, so AdMob and PubMatic get the same
        // consent state; MAX is not started by this method.
        boolean underGDPR = DGAdUtils.fallUnderGDPR();
        initAdmob(context, !underGDPR);
        initPubMatic(context, !underGDPR);
    }

    public static void inmobiDataUpload(final Context context) {
        // The advertising-ID lookup blocks, so it runs off the main thread. Each call creates a
        // new single-thread executor, shut down once its task has run.
        ExecutorService executor = Executors.newSingleThreadExecutor();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    final String adid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
                    // A null or empty ID ends the task with nothing cached or uploaded.
                    if (TextUtils.isEmpty(adid)) return;

                    SharedPreferences prefs = DGAdUtils.getSharedPreferences();
                    // Writes only when the ID differs from the cached one, so an unchanged ID
                    // causes no preference write.
                    if (!adid.equals(prefs.getString(kPlayAdId, null))) {
                        prefs.edit().putString(kPlayAdId, adid).apply();
                    }

                    // dataUpload is posted to the UI thread with 3 * 1000L = 3000 as the delay
                    // argument; it returns early if InMobi is still not initialised when it runs.
                    DGAdUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            dataUpload(context, adid);
                        }
                    }, 3 * 1000L);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // shutdown lets the already submitted task run to completion and does not block the
        // caller.
        executor.shutdown();
    }

    public static void dataUpload(Context context, String adid) {
        // If InMobi has not finished initialising, the ID is dropped; nothing queues it for a
        // later attempt.
        if (!InMobiSdk.isSDKInitialized()) {
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        // The advertising ID goes out as the appSpecificUniqueId extra of the unified-ID user
        // data.
        map.put("appSpecificUniqueId", adid);
        InMobiUserDataModel model = new InMobiUserDataModel.Builder().extras(map).build();
        InMobiUnifiedIdService.push(model);
    }

    public static void initMAX(Context context, boolean disableAutoRetry){
        // Settings are changed on the shared SDK instance before initializeSdk, so they apply to
        // this initialisation.
        AppLovinSdkSettings settings = AppLovinSdk.getInstance(context).getSettings();
        if(DGAdSetting.isDebug()) {
            settings.setVerboseLogging( true );
        }

        // The user is marked as not age restricted unconditionally, whatever the GDPR check says.
        AppLovinPrivacySettings.setIsAgeRestrictedUser(false, context);

        AppLovinSdk.getInstance( context ).setMediationProvider( "max" );

        // Turn off MAX's automatic load retries for these ad formats.
        if(disableAutoRetry) {
            // MAX takes a comma-separated list of format labels, so TextUtils.join builds one
            // string from all eight formats.
            settings.setExtraParameter("disable_auto_retry_ad_formats", TextUtils.join(",", new String[]{
                    MaxAdFormat.BANNER.getLabel(),
                    MaxAdFormat.MREC.getLabel(),
                    MaxAdFormat.LEADER.getLabel(),
                    MaxAdFormat.INTERSTITIAL.getLabel(),
                    MaxAdFormat.REWARDED.getLabel(),
                    MaxAdFormat.REWARDED_INTERSTITIAL.getLabel(),
                    MaxAdFormat.NATIVE.getLabel(),
                    MaxAdFormat.CROSS_PROMO.getLabel()
            }));
        }

        if(DGAdSetting.isTestAdModel()) {
            // In test mode one fixed advertising ID is registered as a MAX test device.
            List<String> testDeviceAdvertisingIds = new ArrayList<>(Arrays.asList("90b3def2-db0b-44d5-875c-d38a37c99b53"));
            settings.setTestDeviceAdvertisingIds(testDeviceAdvertisingIds);
        }

        AppLovinSdk.initializeSdk( context, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration)
            {
                // Consent is decided when the SDK reports ready, not when initMAX is called. Under
                // GDPR, consent is false and do-not-sell is true; otherwise consent is true and
                // do-not-sell is false.
                boolean underGDPR = DGAdUtils.fallUnderGDPR();
                AppLovinPrivacySettings.setHasUserConsent(!underGDPR, context);
                if(!underGDPR){
                    AppLovinPrivacySettings.setDoNotSell(false, context);
                } else{
                    AppLovinPrivacySettings.setDoNotSell(true, context);
                }
                if(DGAdSetting.isDebug()){
                    AppLovinSdk.getInstance(context).showMediationDebugger();
                }

                // The country code reaches a listener only if setListener ran before this
                // callback; a later registration misses it.
                if(listener != null)
                    listener.onMaxInitialized(configuration.getCountryCode());
            }
        } );
    }

    public static void initPubMatic(Context context, boolean notUnderGDPR){
        POBApplicationInfo applicationInfo = new POBApplicationInfo();
        try{
            // The store URL is built from the package name. A malformed URL is swallowed, and the
            // application info is then set without a store URL.
            URL appStoreUrl = new URL("https://play.google.com/store/apps/details?id=" + context.getPackageName());
            applicationInfo.setStoreURL(appStoreUrl);
        }catch(Exception e){}
        OpenWrapSDK.setApplicationInfo(applicationInfo);
        OpenWrapSDK.setSSLEnabled(true);
        OpenWrapSDK.setUseInternalBrowser(true);
        if(DGAdSetting.isDebug()){
            OpenWrapSDK.setLogLevel(OpenWrapSDK.LogLevel.All);
        }
        // These strings match the US privacy strings written in initAdmob, so the values in each
        // branch have to be changed together.
        if(notUnderGDPR){
            OpenWrapSDK.setCCPA("1YNN");
            OpenWrapSDK.setCoppa(false);
            OpenWrapSDK.setGDPREnabled(false);
        }else{
            OpenWrapSDK.setCCPA("1YYN");
            OpenWrapSDK.setCoppa(true);
            OpenWrapSDK.setGDPREnabled(true);
        }
    }


    public static void initAmazon(Context context, String appId){
        // Registers the app ID with the Amazon SDK before the remaining static settings are
        // applied.
        AdRegistration.getInstance(appId, context);
        // Declares MAX as the mediating network, matching initMAX.
        AdRegistration.setAdNetworkInfo(new DTBAdNetworkInfo( DTBAdNetwork.MAX));
        AdRegistration.setMRAIDSupportedVersions(new String[]{"1.0", "2.0", "3.0"});
        AdRegistration.setMRAIDPolicy( MRAIDPolicy.CUSTOM);
        // Test mode and logging follow the same DGAdSetting flags used by the other SDK setups.
        AdRegistration.enableTesting(DGAdSetting.isTestAdModel());
        AdRegistration.enableLogging(DGAdSetting.isDebug());
    }

    public static void initAdmob(Context context, boolean notUnderGDPR){

        // The US privacy string goes to the app's default preferences, where the ad SDK reads it.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        if(notUnderGDPR){
            editor.putString("IABUSPrivacy_String", "1YNN");
        }else{
            editor.putString("IABUSPrivacy_String", "1YYN");
        }
        // commit writes synchronously, so the privacy string is stored before MobileAds.initialize
        // runs below.
        editor.commit();

        // Initialisation failures are only logged; the test-device setup below still runs.
        try{
            MobileAds.initialize(context, new OnInitializationCompleteListener() {
                @Override
                public void onInitializationComplete(InitializationStatus initializationStatus) {
                    DGAdLog.d("MobileAds onInitializationComplete");
                }
            });
        }catch (Exception e){
            DGAdLog.d("MobileAds initialize fail");
        }
        if(DGAdSetting.isTestAdModel()){
            // AdMob test device id: upper-case MD5 of ANDROID_ID
            String adid1 = DGAdUtils.md5(Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID));
            // If md5 yields null or empty, no test device is registered.
            if(!TextUtils.isEmpty(adid1)){
                List<String> testDeviceIds = Arrays.asList(adid1.toUpperCase());
                RequestConfiguration configuration =
                        new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
                MobileAds.setRequestConfiguration(configuration);
            }
        }
    }

    /**
     * Returns the ID cached by inmobiDataUpload, or null if no lookup has stored one yet.
     */
    public static String getAdvertisingId() {
       return DGAdUtils.getSharedPreferences().getString(kPlayAdId, null);
    }

    public static boolean checkGooglePlayServices(final Activity activity) {

        GoogleApiAvailabilityLight instance = GoogleApiAvailabilityLight.getInstance();
        // A null availability instance and an IllegalStateException from the check both count as
        // unavailable.
        if (instance != null) {
            int result = 0;
            try {
                result = instance.isGooglePlayServicesAvailable(activity);
            } catch (IllegalStateException e) {
                return false;
            }

            if (result != ConnectionResult.SUCCESS) {
                // Only an outdated Play services install gets a dialog; every other failure
                // returns false without any UI.
                if (ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED == result) {

                    final Intent intent = instance.getErrorResolutionIntent(activity, result, "");
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder(activity);
                    alertBuilder.setMessage(instance.getErrorString(result));
                    alertBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // OK starts the resolution intent with request code 1000, which the
                            // activity receives in onActivityResult.
                            activity.startActivityForResult(intent, 1000);
                        }
                    });

                    // Back or outside taps cannot dismiss the dialog, so OK is its only exit; the
                    // dialog is not shown at all if the activity is finishing.
                    alertBuilder.setCancelable(false);
                    if (!activity.isFinishing()) {
                        alertBuilder.show();
                    }
                }

                // false is returned at once even when the dialog is shown, so the caller learns
                // nothing of the user's choice.
                return false;
            }

            return true;
        }

        return false;
    }

    public static void setListener(Listener listener){
        Supports.listener = listener;
    }
}
