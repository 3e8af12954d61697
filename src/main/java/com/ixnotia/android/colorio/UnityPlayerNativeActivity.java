/*
 * Runs as the game's main Android activity on top of the Cocos2dx activity. onCreate adds a banner
 * container to the content view, wires ADSupport to two listeners and the MeltenoGameShow
 * delegate, and starts store, analytics, attribution and first-party tracking. Ad events come back
 * through mADSupportListener and dgGameDelegate, which relay them to the game through static
 * UnityMessenger calls and often pause or resume the banner, Bbanner and native ads around them.
 * Ad mediation setup in loadEcpm waits until MeltenoSta reports an IP lookup through onIP, which
 * first records the country and consent state. The fields willShowRewardInterstitial and
 * mRewardedCompletedSuccess are shared by the ad callbacks and decide which code videoDismiss
 * sends to the game.
 */
package com.ixnotia.android.colorio;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.welvotra.android.mergemania.R;
import com.dralerix.melteno.template.DDJni;
import com.dralerix.melteno.template.GameBaseHandlerInterface;
import com.dralerix.melteno.template.NativeHelper;
import com.dralerix.melteno.template.PubShareService;
import com.dralerix.melteno.template.SHNotification;
import com.dralerix.melteno.template.SHUtil;
import com.dralerix.melteno.template.UnityFB;
import com.dralerix.melteno.template.UnityFirebase;
import com.dralerix.melteno.template.UnityShare;
import com.dralerix.melteno.template.Utils;
import com.degoo.diguogameshow.AppConfig;
import com.degoo.diguogameshow.MeltenoGameShow;
import com.degoo.diguogameshow.MeltenoGameShowDelegate;
import com.degoo.diguogameshow.MeltenoSta;
import com.degoo.diguogameshow.MeltenoStaListener;
import com.degoo.diguogameshow.FGAppItem;
import com.degoo.diguogameshow.FGHelper;
import com.degoo.diguogameshow.FGHelperDelegate;
import com.degoo.diguogameshow.FGOnDeviceIdsRead;
import com.melteno.analytics.firebase.AnalyticsFirebase;
import com.melteno.analytics.thinkingdata.TALabel;
import com.melteno.analytics.thinkingdata.ThinkingData;
import com.melteno.analytics.thinkingdata.ThinkingDataConfig;
import com.melteno.analytics.thinkingdata.ThinkingDataListener;
import com.melteno.billing.DDIap;
import com.melteno.billing.UnityIap;
import com.melteno.common.AppContext;
import com.melteno.common.util.PrivacyUtil;
import com.melteno.sdk.TA;
import com.fenrezo.UnityMessenger;
import com.ixnotia.admediation.DGAdBannerView;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGAdRemoteConfig;
import com.ixnotia.admediation.DGAdSetting;
import com.ixnotia.admediation.Supports;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdConsentDialog;
import com.ixnotia.admediation.common.DGAdDips;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.android.DGFirebaseRemoteConfig;
import com.ixnotia.android.FirstPartyDataHelper;
import com.ixnotia.android.SpreadPrivacyPolicy;
import com.google.android.gms.ads.AdSize;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tinypiece.android.common.support.ADSupport;
import com.tinypiece.android.common.support.ADSupportListener;
import com.tinypiece.android.common.support.AdSupportListenerEx;
import com.tinypiece.android.common.support.UISupport;
import com.zenbevio.melteno.RemoteConfig;
import com.zenbevio.melteno.UnityAdjust;
import com.zenbevio.melteno.UnitySta;

import java.util.EnumMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game calls into the GameBaseHandlerInterface methods to drive ads, the store and dialogs.
 * MeltenoSta answers through onIP, FGHelper is given this activity as its delegate, and
 * RemoteConfig reports its fetch result through onComplete.
 */
public class UnityPlayerNativeActivity extends Cocos2dxActivity implements GameBaseHandlerInterface, MeltenoStaListener, FGHelperDelegate, RemoteConfig.OnCompleteListener {
    private static final String TAG = "UnityPlayerNativeActivity";

    /**
     * Bound to the main looper, so anything posted through it runs on the UI thread. It is handed
     * to ADSupport in onCreate and is also used by loadHandlerPostMethod.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * A one-shot flag. setWillPausingAllAdsOnNativeShow sets it, and the next showNativeAD call
     * also pauses the stickee and then clears it, so later native shows leave the stickee alone.
     */
    protected boolean mWillPausingAllAdsOnNativeShow = false;
    /**
     * Set while a rewarded interstitial is pending. Whichever interstitial dismissal arrives
     * first, from mediation or from MeltenoGameShow, clears it and sends videoDismiss(2).
     * onVideoDidClose clears it without sending that code.
     */
    protected boolean willShowRewardInterstitial = false;
    protected String mVideoToken = null;
    /**
     * Guards loadEcpm so that its handler, listener and mediation setup runs at most once per
     * activity instance, even if onIP fires again.
     */
    private boolean mInitedSdk = false;
    /**
     * Placement of the last Bbanner passed to showBbanner. It is cleared only by hideBbanner with
     * always=true, and onIabPurchaseFinished reads it to take the Bbanner down after a no-ad
     * purchase.
     */
    private String mBbannerPlacement = null;

    /**
     * Counts how many times onResume has pushed is_push_enabled to TA. While the count is below 2,
     * onStop re-arms the dirty flag. Trace: resume sends and sets the count to 1, stop re-arms,
     * resume sends and sets it to 2, stop no longer re-arms.
     */
    private int is_push_enabled_times = 0;
    /**
     * Starts true so the first onResume after TA is initialized reports the notification state. If
     * TA is not yet initialized on that resume, the flag stays true and the report waits for a
     * later resume.
     */
    private boolean is_push_enabled_dirty = true;

    /**
     * Created lazily by getBannerADLayout. onCreate adds it to the layout and hands the same
     * instance to ADSupport as the banner container.
     */
    private RelativeLayout mADContentLayout = null;

    /**
     * Set only by onVideoDidComplete. It is reset when a video shows, fails or closes, so one
     * video's completion cannot reward the next.
     */
    private boolean mRewardedCompletedSuccess = false;
    // Ad and Rewards handling

    private final ADSupportListener mADSupportListener = new ADSupportListener() {

        @Override
        public void onAdMediationDidLaunch() {
        }

        @Override
        public void onBannerDidLoad(String placement, String token) {
        }

        @Override
        public void onBannerDidShow(String placement, String token) {
            // The impression is reported straight to the game. The load callbacks above are left
            // empty, so the game hears nothing until an ad is shown.
            UnityMessenger.onBannerShown(placement, token);
        }

        @Override
        public void onBannerDidClick(String placement, String token) {
            UnityMessenger.onBannerClicked(placement, token);
        }

        @Override
        public void onBbannerDidLoad(String placement, String token) {
        }

        @Override
        public void onBbannerDidShow(String placement, String token) {
            UnityMessenger.onBbannerShown(placement, token);
        }

        @Override
        public void onBbannerDidClick(String placement, String token) {
            UnityMessenger.onBbannerClicked(placement, token);
        }

        @Override
        public void onInterstitialDidLoad(String placement, String token) {
        }

        @Override
        public void onInterstitialDidShow(String placement, String token) {
            UnityMessenger.onInterstitialShown(placement, token);
        }

        @Override
        public void onInterstitialDidClick(String placement, String token) {
            // A click restores the same ads and re-hides the system bars, just as dismissal does
            // below, before the game is told.
            resumeADBanner();
            resumeNativeAD();
            resumeBbanner();
            hideSystemUI();

            UnityMessenger.onInterstitialClicked(placement, token);
        }

        @Override
        public void onInterstitialDidDismiss(String placement, String token) {
            resumeADBanner();
            resumeNativeAD();
            resumeBbanner();
            hideSystemUI();

            UnityMessenger.onInterstitialDismissed(placement, token);

            // A pending rewarded interstitial is settled here with code 2. Video closes use codes
            // 0 and 1.
            if (willShowRewardInterstitial) {
                setWillShowRewardInterstitial(false);
                UnityMessenger.videoDismiss(2);
            }
        }


        @Override
        public void onVideoDidLoad(String placement, String token) {
        }

        @Override
        public void onVideoDidShow(String placement, String token) {
            // Clears any completion left from an earlier video before this one starts.
            mRewardedCompletedSuccess = false;
            UnityMessenger.onRewardedVideoShown(placement, token);
        }

        @Override
        public void onVideoDidClick(String placement, String token) {
            UnityMessenger.onRewardedVideoClicked(placement, token);
        }

        @Override
        public void onVideoDidClose(String placement, String token) {
            // Re-hides the system bars and drops any pending rewarded interstitial before telling
            // the game.
            hideSystemUI();
            setWillShowRewardInterstitial(false);
            UnityMessenger.onRewardedVideoDismissed(placement, token);
            // Code 1 only if onVideoDidComplete ran for this video. If the user closes early, the
            // flag is still false and the game gets code 0.
            if (mRewardedCompletedSuccess) {
                UnityMessenger.videoDismiss(1);
            } else {
                UnityMessenger.videoDismiss(0);
            }

            // Reset after reporting, so a second close callback for the same video reports 0.
            mRewardedCompletedSuccess = false;
        }

        @Override
        public void onVideoDidComplete(String placement, String token) {
            mRewardedCompletedSuccess = true;
            UnityMessenger.onRewardedVideoCompleted(placement, token);
        }

        @Override
        public void onVideoDidFailToPlay(String placement, String token) {
            // A failed playback goes through the normal close path, so the game still gets a
            // dismissal, with code 0.
            mRewardedCompletedSuccess = false;
            onVideoDidClose(placement, token);
        }

        @Override
        public void onNativeDidLoad(String placement, String token) {
        }

        @Override
        public void onNativeDidShow(String placement, String token) {
            UnityMessenger.onNativeAdShown(placement, token);
        }

        @Override
        public void onNativeDidClick(String placement, String token) {
            UnityMessenger.onNativeAdClicked(placement, token);
        }

        @Override
        public void onExitDialogDidCancel() {
            // Undoes the pauses applied while the exit dialog was up, except pauseExitDialog,
            // which has no counterpart here.
            resumeADBanner();
            resumeNativeAD();
            resumeBbanner();
            resumeMCAdStickee();
        }

        @Override
        public void onPauseDialogDidShow() {
            // While the pause dialog is shown, the banner, native ad, Bbanner, stickee and exit
            // dialog are all paused. onPauseDialogDidClose resumes the same set in the same order.
            pauseADBanner();
            pauseNativeAD();
            pauseBbanner();
            pauseMCAdStickee();
            pauseExitDialog();
        }

        @Override
        public void onPauseDialogDidClose() {
            resumeADBanner();
            resumeNativeAD();
            resumeBbanner();
            resumeMCAdStickee();
            resumeExitDialog();
            // The game is told of the close through onNativeXDismissed with an empty placement,
            // because this callback carries no placement.
            UnityMessenger.onNativeXDismissed("");
        }

        @Override
        public void tapjoyContentIsReady() {
            UnityMessenger.tapjoyContentIsReady();
        }

        @Override
        public void addTapjoyCurrency(int currency) {
            UnityMessenger.addTapjoyCurrency(currency);
        }
    };

    private final MeltenoGameShowDelegate dgGameDelegate = new MeltenoGameShowDelegate() {
        @Override
        public boolean shouldDisplayMore() {
            // Returns true for non-organic installs. Organic installs get true only when the
            // "Non-Organic" test switch is on. While attribution or its network is still null, it
            // returns false.
            AdjustAttribution attribution = Adjust.getAttribution();
            if (attribution != null && attribution.network != null) {
                if (!UnityAdjust.isOrganic(attribution))
                    return true;
                return DDJni.isTestOn("Non-Organic");
            }
            return false;
        }

        @Override
        public void didRefreshMore(long total, long maxTotal) {
            // Wrapped in runOnUiThread, so UnityMessenger is called on the UI thread whatever
            // thread the delegate was invoked on.
            runOnUiThread(() -> UnityMessenger.moreDidRefresh(total, maxTotal));
        }

        @Override
        public void didDisplayMore(String placement) {
            runOnUiThread(() -> UnityMessenger.moreDidShow(placement));
        }

        @Override
        public void didDisplayInterstitial(String localID, FGAppItem reserved) {
            // Unlike the close callback, this one calls UnityMessenger directly on the invoking
            // thread.
            UnityMessenger.interstitialDidShow(localID);

            // Tracking happens only for items carrying a non-empty adjust_tracker. Displays use
            // the impression template, and clicks further down use the click template.
            if (reserved != null && reserved.adjust_tracker != null && !reserved.adjust_tracker.isEmpty()) {
                String url = "https://view.adjust.com/impression/{tracker}?campaign={campaign_macro}&adgroup={adgroup}&creative={creative}&idfa={idfa}&idfv={idfv}&gps_adid={gaid}&android_id={andid}&fire_adid={fireadid}";
                // The template goes to UnityAdjust.adjustTrackUrl together with the tracker,
                // package name, ad kind "interstitial" and the item's creative.
                UnityAdjust.adjustTrackUrl(url, reserved.adjust_tracker, getPackageName(), "interstitial", reserved.adjust_creative);
            }
        }

        @Override
        public void didCloseInterstitial() {
            // Both steps run on the UI thread. The pending rewarded interstitial is settled with
            // code 2, as in the mediation listener's dismissal.
            runOnUiThread(() -> {
                UnityMessenger.interstitialDidClose("");
                if (willShowRewardInterstitial) {
                    setWillShowRewardInterstitial(false);
                    UnityMessenger.videoDismiss(2);
                }
            });
        }

        @Override
        public void didClickInterstitial(String localID, FGAppItem reserved) {
            UnityMessenger.interstitialDidClick(localID);

            if (reserved != null && reserved.adjust_tracker != null && !reserved.adjust_tracker.isEmpty()) {
                String url = "https://app.adjust.com/{tracker}?campaign={campaign_macro}&adgroup={adgroup}&creative={creative}&idfa={idfa}&idfv={idfv}&gps_adid={gaid}&android_id={andid}&fire_adid={fireadid}";
                UnityAdjust.adjustTrackUrl(url, reserved.adjust_tracker, getPackageName(), "interstitial", reserved.adjust_creative);
            }
        }

        @Override
        public void didDisplayStartInterstitial(String localID) {
            runOnUiThread(() -> UnityMessenger.startInterstitialDidShow(localID));
        }

        @Override
        public void didClickStartInterstitial(String localID) {
            runOnUiThread(() -> UnityMessenger.startInterstitialDidClick(localID));
        }

        @Override
        public void didDisplayStickee(String placement) {
            runOnUiThread(() -> UnityMessenger.stickeeDidShow(placement));
        }

        @Override
        public void didClickStickee(String placement) {
            runOnUiThread(() -> UnityMessenger.stickeeDidClick(placement));
        }

        @Override
        public void didDisplayBanner(String placement, FGAppItem appItem) {
            // Banner impressions are tracked the same way as interstitial ones, with ad kind
            // "banner".
            if (appItem != null && appItem.adjust_tracker != null && !appItem.adjust_tracker.isEmpty()) {
                String url = "https://view.adjust.com/impression/{tracker}?campaign={campaign_macro}&adgroup={adgroup}&creative={creative}&idfa={idfa}&idfv={idfv}&gps_adid={gaid}&android_id={andid}&fire_adid={fireadid}";
                UnityAdjust.adjustTrackUrl(url, appItem.adjust_tracker, getPackageName(), "banner", appItem.adjust_creative);
            }
        }

        @Override
        public void didHideBanner(String placement) {

        }

        @Override
        public void didClickBanner(String placement, FGAppItem appItem) {
            // Click counterpart of didDisplayBanner, using the click template.
            if (appItem != null && appItem.adjust_tracker != null && !appItem.adjust_tracker.isEmpty()) {
                String url = "https://app.adjust.com/{tracker}?campaign={campaign_macro}&adgroup={adgroup}&creative={creative}&idfa={idfa}&idfv={idfv}&gps_adid={gaid}&android_id={andid}&fire_adid={fireadid}";
                UnityAdjust.adjustTrackUrl(url, appItem.adjust_tracker, getPackageName(), "banner", appItem.adjust_creative);
            }
        }

        @Override
        public void didDisplayNative(String placement) {
        }

        @Override
        public void didClickNative(String placement) {
        }

        @Override
        public void didHideNative(String placement) {
        }
    };
    protected static final String Adjust_App_Token = "Adjust_App_Token";

    // Lifecycle Overrides

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature has to be called before any content is added, so it and the display
        // cutout setup come before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        SHUtil.enableDisplayCutout(this, true);

        super.setEnableVirtualButton(false);

        super.onCreate(savedInstanceState);

        // A second instance launched into an existing task finishes here, after super.onCreate,
        // leaving the user in the running game. None of the ad, analytics or store setup below
        // runs for it.
        if (!isTaskRoot()) {
            //NOTE: avoid multiple running task
            finish();
            return;
        }

        // Registers the activity with Utils first, before any of the helpers below start.
        Utils.setActivity(this);

        // The remote config fetch happens only on first open, and its result comes back through
        // onComplete.
        if(UnitySta.isFirstOpen())
            requestRemoteConfig();

        // Registers the listener before queryIP runs further down, so the IP result reaches onIP,
        // which in turn starts loadEcpm.
        MeltenoSta.setListener(this);

        //The main layout for game.
        ViewGroup uiGroup = findViewById(android.R.id.content);

        //Init UISupport.
        UISupport ui = UISupport.getInstance();
        // UISupport keeps the content view as its main view. hideSystemUI delegates to UISupport
        // throughout this activity.
        ui.setMainView(uiGroup);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // A full-size RelativeLayout is laid over the game content. The fixed-size banner
        // container is then placed inside it.
        RelativeLayout bl = new RelativeLayout(this);
        bl.setLayoutParams(params);
        uiGroup.addView(bl);

        RelativeLayout ah = getBannerADLayout();
        bl.addView(ah);

        //Social Share service
        PubShareService ps = PubShareService.getInstance();
        ps.setGameHandler(this);

        // Facebook service
        UnityFB.getInstance().onCreate();

        // Local Notification
        SHNotification.createNotificationDefaultChannel(this);

        // ADSupport
        ADSupport as = ADSupport.getInstance(this);
        // ADSupport gets its handler, banner container and listeners before loadMeltenoGameShow
        // here and before showAD later in onCreate.
        as.setGameHandle(mHandler);
        as.setBannerContentLayout(ah);
        as.setADSupportListener(mADSupportListener);
        // This second listener only forwards impression, reward, click, dismiss and revenue data
        // to UnitySta for analytics. Game and UI reactions go through mADSupportListener.
        as.setAdListener(new AdSupportListenerEx() {
            @Override
            public void onAdImpression(String placement, ADSupport.AdInfo adInfo) {
                UnitySta.onAdImpressionEvent(adInfo, placement);
            }

            @Override
            public void onAdRewarded(String placement, ADSupport.AdInfo adInfo) {
                UnitySta.onAdRewarded(adInfo, placement);
            }

            @Override
            public void onAdDidClick(String placement, ADSupport.AdInfo adInfo) {
                UnitySta.onAdDidClick(adInfo, placement);
            }

            @Override
            public void onAdDidDismiss(String placement, ADSupport.AdInfo adInfo) {
                UnitySta.onAdDidDismiss(adInfo, placement);
            }

            @Override
            public void onRevenuePaid(ADSupport.AdInfo adInfo) {
                UnitySta.onRevenuePaid(adInfo);
            }
        });
        as.loadMeltenoGameShow(dgGameDelegate);

        FGHelper.setDelegate(this);
        final UnityPlayerNativeActivity activity = this;
        // The rest of the MeltenoGameShow startup waits for the Google advertising id callback, so
        // it runs after onCreate's later steps may already have run.
        FGHelper.getGoogleAdId(this, new FGOnDeviceIdsRead() {
            @Override
            public void onGoogleAdIdRead(String adId) {
                // A null id leaves whatever Utils already holds.
                if (adId != null)
                    Utils.setPlayAdId(adId);

                MeltenoGameShow.start();

                // Set up the consent dialog once the app config is available
                AppConfig.setListener(updated -> {
                    boolean cmpOn = AppConfig.getGameFunctionSetting(activity, "ad_cmp_on", false);
                    int continuesTimes = (int) AppConfig.getGameFunctionSetting(activity, "ad_cmp_continues_times", 0f);
                    activity.runOnUiThread(() -> DGAdMediationManager.getInstance().initCMP(activity, cmpOn, continuesTimes));
                });
                // The listener above is registered before this call.
                MeltenoGameShow.cacheAppConfig();

                // The auto-spread banner is turned on only when this manifest meta-data flag is
                // true.
                if (DGAdUtils.getMetaDataBoolean(activity, "com.melteno.dcb.banner.on"))
                    ADSupport.getInstance(activity).setAutoSpreadBanner(true);

                DGAdUtils.getMetaDataBoolean(activity, "com.melteno.dcb.more.on");

                // Both the AppConfig local flag and the manifest flag must be on. Then non-organic
                // installs cache an interstitial, and organic ones do so only under the
                // "Non-Organic" test switch, otherwise interstitials are disabled. While
                // attribution or its network is unknown, neither branch runs.
                if (AppConfig.getIsLocalCBInterstititial()
                        && DGAdUtils.getMetaDataBoolean(activity, "com.melteno.dcb.interstitial.on")) {
                    AdjustAttribution attribution = Adjust.getAttribution();
                    if (attribution != null && attribution.network != null) {
                        if (!UnityAdjust.isOrganic(attribution)) {
                            MeltenoGameShow.cacheInterstitial();
                        } else if (DDJni.isTestOn("Non-Organic")) {
                            MeltenoGameShow.cacheInterstitial();
                        } else {
                            MeltenoGameShow.setInterstitialEnable(false);
                        }
                    }
                }
            }
        });

        // Sets up UnityIap if it is not already initialised.
        initSdk();

        // Width is the screen width in dp, and height is AdMob's anchored adaptive height for that
        // width in the current orientation. The resulting size is stored for DGAdBannerView.
        if (DGAdUtils.isAdmobAdaptiveBannerOn()) {
            int adWidth = DGAdDips.screenWidthAsIntDips(this);
            int adHeight = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth).getHeight();
            DGAdBannerView.setBannerSize(new Point(adWidth, adHeight));
        }

        // This is an initial country from FGHelper. onIP replaces it once an IP lookup returns a
        // country.
        DGAdUtils.setCountryCode(FGHelper.getCountryCode());

        // Defaults when AppConfig has no value: sampling rate 100, tracking on, and the country
        // list "US".
        final float rate = AppConfig.getGameFunctionSettingFloat("ta.first_party.rate", 100f);
        final boolean is_on = AppConfig.getGameFunctionSettingBool("ta.first_party.is_on", true);
        final String countries = AppConfig.getGameFunctionSettingString("ta.first_party.countries", "US");
        initFirstParty(getApplication(), rate, is_on, countries);

        MeltenoSta.queryIP();

        // Shows the banner after AppConfig's HBanner delay, with no channel or placement.
        showAD(false, false, 0);

        UnityShare.sUnityShareCallback = UnityMessenger::onUnityShareResult;

        // When attribution is already known at launch, it is sent to TA's default label.
        // tracker_name, network_name and campaign_id also go out as first-party TA and Firebase
        // properties. If attribution is null, nothing is sent.
        AdjustAttribution attr = Adjust.getAttribution();
        if (attr != null) {
            TA.setAttribution(TALabel.DEFAULT.toString(), attr.adid, attr.network, attr.campaign, attr.adgroup, attr.creative, attr.trackerName, attr.clickLabel);

            JSONObject json = new JSONObject();
            try {
                json.put("tracker_name", attr.trackerName);
                json.put("network_name", attr.network);
                json.put("campaign_id", attr.campaign);
                TA.property(TALabel.FIRST_PARTY.toString(), json);
                UnityFirebase.property(json);
            } catch (JSONException e) {
                Log.e("AnalyticsThinkingData", "onAttributionChanged: " + e);
                Log.e("AnalyticsFirebase", "onAttributionChanged: " + e);
            }
        }

        // A launch from a push notification is tracked as resume_by_push with resume_type
        // "launch", only when TA's default label is on. onNewIntent tracks the same event with
        // "resume".
        String push_data = SHNotification.getContent(getIntent());
        if (!TextUtils.isEmpty(push_data) && TA.isOn(TALabel.DEFAULT.toString())) {
            JSONObject json = new JSONObject();
            try {
                json.put("push_content", push_data);
                json.put("resume_type", "launch");
            } catch (JSONException e) {

            }
            TA.track(TALabel.DEFAULT.toString(), "resume_by_push", json);
        }

        // When the Play services check fails, the failure is recorded as a Crashlytics custom key.
        if (!Supports.checkGooglePlayServices(this)) {
            UnityFirebase.setCrashlyticsCustomKey("checkGooglePlayServices", "false");
        }
    }


    /**
     * Builds the first-party ThinkingData config from manifest meta-data, the daily open count,
     * the upper-cased UnitySta country and the sampling rate. Logging and debug mode are set from
     * AppConfig before init, and FirstPartyDataHelper is initialised afterwards.
     */
    private static void initFirstParty(Application application, float rate, final boolean is_on, final String countries) {

        // Create a configuration instance by app id and server url.
        ThinkingDataConfig config = new ThinkingDataConfig();

        config.setAppId(DGAdUtils.getMetaData(AppContext.getContext(), GlobalApplication.THINKING_DATA_FIRST_PARTY_APP_ID))
                .setServerUrl(DGAdUtils.getMetaData(AppContext.getContext(), GlobalApplication.THINKING_DATA_SERVER_URL))
                .setBundleId(DGAdUtils.getMetaData(AppContext.getContext(), GlobalApplication.THINKING_BUNDLE_ID))
                .setAppOpenTime(UnitySta.getAppOpenTimesDaily())
                .setCountryCode(UnitySta.getCountryCode().toUpperCase())
                .setRate(rate);

        //Set the log
        ThinkingData.sharedInstance(TALabel.FIRST_PARTY).setLog(AppContext.getInstance().getAppConfig().isEnableLog());

        //Set the debug mode
        ThinkingData.sharedInstance(TALabel.FIRST_PARTY).setDebug(AppContext.getInstance().getAppConfig().isDebug());

        ThinkingData.sharedInstance(TALabel.FIRST_PARTY).init(config, new ThinkingDataListener() {
            @Override
            public boolean isOn() {
                // When is_on is false, the result is false. Otherwise a known country must appear
                // in countries, compared upper-case as a substring, so countries "US,GB" with
                // country "gb" gives true. An empty country code leaves is_on as the answer.
                boolean ret = is_on;
                if (ret && !TextUtils.isEmpty(UnitySta.getCountryCode()))
                    ret = countries.toUpperCase().contains(UnitySta.getCountryCode().toUpperCase());
                return ret;
            }

            @Override
            public void onLoggedIn(String accountID) {
            }

            @Override
            public void onLoggedOut() {
            }

            @Override
            public JSONObject onWillTrackEvent(String event, JSONObject pro) {
                // Each tracked event gets a properties object, with an empty one standing in for
                // null.
                return pro != null ? pro : new JSONObject();
            }
        });

        // Uses FGHelper's country rather than UnitySta's value that the config above used.
        FirstPartyDataHelper.initialize(application, FGHelper.getCountryCode().toUpperCase());
    }

    private RelativeLayout getBannerADLayout() {
        // Built once, so every caller gets the same container. For example, 320 by 50 dp at
        // density 2.0 gives 640 by 100 px.
        if (mADContentLayout == null) {
            mADContentLayout = new RelativeLayout(this);

            // set banner size immediately not after loaded.
            int width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, this.getResources().getDisplayMetrics());
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, this.getResources().getDisplayMetrics());
            RelativeLayout.LayoutParams sizeParams = new RelativeLayout.LayoutParams(width, height);
            mADContentLayout.setLayoutParams(sizeParams);
        }

        return mADContentLayout;
    }

    public void hideSystemUI() {
        UISupport.getInstance().hideSystemUI();
    }

    // GameBaseHandlerInterface Delegates

    @Override
    public void loadAD() {
    }

    @Override
    public void loadHandlerPostMethod(Runnable r) {
        // The runnable is queued on the main looper and runs later, even if the caller is already
        // on the UI thread.
        mHandler.post(r);
    }

    @Override
    public void saveAssetsFileToSD(String filename) {
    }

    // Mediation Handling

    @Override
    public float showAD(boolean firstTime, boolean scrollView, int location) {
        // The delay comes from AppConfig.getHBannerShowTime, and channel and placement are null.
        // The float returned is whatever ADSupport.showBanner returns.
        return showBanner(AppConfig.getHBannerShowTime(), firstTime, scrollView, location, null, null);
    }

    @Override
    public float showBanner(float delay, boolean firstTime, boolean scrollView, int location, String channel_name, String placement) {
        return ADSupport.getInstance(this).showBanner(delay, firstTime, scrollView, location, channel_name, placement);
    }

    @Override
    public void pauseADBanner() {
        ADSupport.getInstance(UnityPlayerNativeActivity.this).pauseADBanner();
    }

    @Override
    public void resumeADBanner() {
        ADSupport.getInstance(UnityPlayerNativeActivity.this).resumeADBanner();
    }

    protected void delayedShowNormalAlert(float delay) {
    }

    // Lifecycle Overrides

    @Override
    protected void onStart() {
        super.onStart();

        UnityIap.getInstance().onStart();

        // The system bars are re-hidden on each start, on resume and whenever focus returns.
        hideSystemUI();

        ADSupport.getInstance(this).onStart();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent must come first, because getIntent on the next line otherwise returns the
        // launch intent instead of this one.
        setIntent(intent);

        String push_data = SHNotification.getContent(getIntent());
        if (!TextUtils.isEmpty(push_data) && TA.isOn(TALabel.DEFAULT.toString())){
            JSONObject json = new JSONObject();
            try {
                json.put("push_content", push_data);
                json.put("resume_type", "resume");
            } catch (JSONException e) {

            }
            TA.track(TALabel.DEFAULT.toString(), "resume_by_push", json);
        }
        ADSupport.getInstance(this).onNewIntent(intent);
    }

    @Override
    protected void onDestroy() {
        // A second instance set nothing up in onCreate; the running game keeps its ads, store and
        // process.
        if (!isTaskRoot()) {
            super.onDestroy();
            return;
        }
        // ADSupport is torn down before super.onDestroy and the store after it. terminateProcess
        // comes last, so destroying the root instance ends the app process.
        ADSupport.getInstance(this).onDestroy();
        super.onDestroy();

        DDIap.getInstance().onDestroy();
        Cocos2dxHelper.terminateProcess();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Marks the app paused and suspends ADSupport. SHNotification.switchNotification gets true
        // here and false in onResume.
        Utils.setAppPaused(true);
        ADSupport.getInstance(this).onPause();
        ADSupport.getInstance(this).setSuspend(true);

        MeltenoGameShow.onPause();

        UnityIap.getInstance().onPause();

        SHNotification.switchNotification(true);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Utils.setAppPaused(false);

        hideSystemUI();

        ADSupport.getInstance(this).onResume();

        MeltenoGameShow.onResume();

        UnityIap.getInstance().onResume();

        // Sends whether system notifications are enabled as a super property to both TA labels.
        // The field comments explain how often this runs.
        if (is_push_enabled_dirty && TA.isInitialized()) {
            ++is_push_enabled_times;
            is_push_enabled_dirty = false;
            JSONObject json = new JSONObject();
            try {
                json.put("is_push_enabled", SHNotification.isNotificationSysOn(this));
            } catch (JSONException e) {

            }
            TA.setSuperProperties(TALabel.DEFAULT.toString(), json);
            TA.setSuperProperties(TALabel.FIRST_PARTY.toString(), json);
        }

        SHNotification.switchNotification(false);
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Once two reports have been sent, stopping no longer schedules another.
        if (is_push_enabled_times < 2) {
            is_push_enabled_dirty = true;
        }

        UnityIap.getInstance().onStop();

        ADSupport.getInstance(this).onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back does not finish the activity. Only ADSupport
        // and the game react.
        ADSupport.getInstance(this).onBackPressed();
        UnityMessenger.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onRestart() {
        super.onRestart();
        ADSupport.getInstance(this).onRestart();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);

        if (hasFocus)
            hideSystemUI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // DDIap and UnityFB see the result before the superclass, and ADSupport sees it after.
        DDIap.getInstance().onActivityResult(requestCode, resultCode, data);
        UnityFB.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

        ADSupport.getInstance(this).onActivityResult(requestCode, resultCode, data);
    }

    // Melteno AD stuff

    @Override
    public boolean showGameInterstitialAd(String localID, String sceneID) {
        return ADSupport.getInstance(this).showGameInterstitialAd(localID, sceneID);
    }

    @Override
    public boolean isGameInterstitialAdReady(String localID) {
        return ADSupport.getInstance(this).isGameInterstitialAdReady(localID);
    }

    @Override
    public boolean showAdWithPlatforms(String placement, String channel, long timeout) {
        return ADSupport.getInstance(this).showAdWithPlatforms(placement, channel, timeout);
    }

    @Override
    public boolean hasAdWithPlatforms(String placement, long timeout) {
        return ADSupport.getInstance(this).hasAdWithPlatforms(placement, timeout);
    }

    @Override
    public boolean showGameRewardedInterstitialAd() {
        return ADSupport.getInstance(this).showRewardedGameInterstitialAd();
    }

    @Override
    public boolean isGameRewardedInterstitialAdReady() {
        return ADSupport.getInstance(this).isGameRewardedInterstitialAdReady();
    }

    // AdMob Rewarded Video stuff

    @Override
    public boolean isRewardVideoReady() {
        return ADSupport.getInstance(this).isRewardVideoReady();
    }

    @Override
    public void showRewardVideo() {
        // When no video is ready, nothing is shown and the game gets no callback from here.
        if (ADSupport.getInstance(this).isRewardVideoReady()) {
            ADSupport.getInstance(this).showRewardVideo();
        }
    }

    @Override
    public void setRewardVideoToken(String token) {
        // The token is kept in mVideoToken and handed to ADSupport for the next rewarded video.
        mVideoToken = token;

        ADSupport.getInstance(this).setRewardedVideoToken(mVideoToken);
    }

    @Override
    public void setWillShowRewardInterstitial(boolean flag) {
        willShowRewardInterstitial = flag;
    }

    // AdMob Native stuff

    @Override
    public void setWillPausingAllAdsOnNativeShow() {
        mWillPausingAllAdsOnNativeShow = true;
    }

    @Override
    public boolean hasNativeAd() {
        return ADSupport.getInstance(this).hasNativeAd();
    }

    @Override
    public boolean hasAdMobNativeAd() {
        return ADSupport.getInstance(this).hasAdmobNativeAd();
    }

    @Override
    public void setNativeAdRect(float top, float left, float width, float height) {
        ADSupport.getInstance(this).setNativeAdRect(top, left, width, height, true);
    }

    @Override
    public void showNativeAD(String openid, String gameChannelName) {
        // With both openid and channel null or empty, this only resumes the native ad for that
        // channel. No banner or Bbanner is paused in that case.
        if ((openid == null || openid.isEmpty()) && (gameChannelName == null || gameChannelName.isEmpty())) {
            resumeNativeAD(gameChannelName);
            return;
        }

        // Showing a native ad pauses the banner and Bbanner. hideNativeAD resumes them.
        ADSupport.getInstance(this).showNativeAd(gameChannelName, openid);
        pauseADBanner();
        pauseBbanner();

        if (mWillPausingAllAdsOnNativeShow) {
            pauseMCAdStickee();
            mWillPausingAllAdsOnNativeShow = false;
        }
    }

    @Override
    public void showNativeAD(String openid, float top, float left, float width, float height, String gameChannelName) {
        // Same as the other showNativeAD overload, except the rect is set first and the
        // empty-argument check is skipped.
        ADSupport.getInstance(this).setNativeAdRect(top, left, width, height, true);
        ADSupport.getInstance(this).showNativeAd(gameChannelName, openid);
        pauseADBanner();
        pauseBbanner();

        if (mWillPausingAllAdsOnNativeShow) {
            pauseMCAdStickee();
            mWillPausingAllAdsOnNativeShow = false;
        }
    }

    @Override
    public void hideNativeAD(boolean flag) {
        // Resumes the banner, Bbanner and stickee that the show methods paused.
        ADSupport.getInstance(this).hideNativeAd(flag);
        resumeADBanner();
        resumeBbanner();
        resumeMCAdStickee();
    }

    @Override
    public void doPresentAnimation(NativeHelper.NativeAnimation animationType, long delay) {
        ADSupport.getInstance(this).doPresentAnimation(animationType, delay);
    }

    @Override
    public void pauseNativeAD() {
        ADSupport.getInstance(this).pauseNativeAd();
    }

    public void resumeNativeAD() {
        ADSupport.getInstance(this).resumeNativeAd();
    }

    @Override
    public void resumeNativeAD(String gameChannelName) {
        ADSupport.getInstance(this).resumeNativeAd(gameChannelName);
    }

    public void pauseExitDialog() {
        ADSupport.getInstance(this).pauseExitDialog();
    }

    public void resumeExitDialog() {
        ADSupport.getInstance(this).resumeExitDialog();
    }

    @Override
    public boolean hasTapjoyRewards() {
        return ADSupport.getInstance(this).hasTapjoyRewards();
    }

    @Override
    public void showTapjoyRewards() {
        ADSupport.getInstance(this).showTapjoyRewards();
    }

    public void showChartboost(String s) {
    }

    @Override
    public void startGAIScreenForApp(String screenName) {
    }

    @Override
    public void pauseMCAdStickee() {
    }

    @Override
    public void resumeMCAdStickee() {
    }

    @Override
    public void setADLayoutUp(boolean up) {
    }

    @Override
    public void setIsPlayingMiniGame(boolean playing) {
    }


    @Override
    public void initSdk() {
        // Setup runs only when UnityIap is not yet inited, and DGAdAssert.checkState is given the
        // result of setup.
        if (!UnityIap.getInstance().isInited())
            DGAdAssert.checkState(UnityIap.getInstance().setup(this), "Iap 配置错误！");
    }


    @Override
    public void loadEcpm() {
        if (mInitedSdk)
            return;
        mInitedSdk = true;

        // Ad library exceptions and custom keys are routed to Firebase Crashlytics through
        // UnityFirebase.
        DGAdSetting.setExceptionHandler(new DGAdSetting.ExceptionHandler() {
            @Override
            public void onException(Throwable throwable) {
                UnityFirebase.recordException(throwable);
            }

            @Override
            public void setExceptionCustomKey(String key, String value) {
                UnityFirebase.setCrashlyticsCustomKey(key, value);
            }
        });

        // The ad library's remote config reads are answered from AppConfig's game function
        // settings.
        DGAdRemoteConfig.getInstance().setListener(new DGAdRemoteConfig.Listener() {
            @Override
            public boolean getBoolForKey(String key, boolean defaultValue) {
                return AppConfig.getGameFunctionSettingBool(key, defaultValue);
            }

            @Override
            public int getIntForKey(String key, int defaultValue) {
                // The stored value is read as a float and truncated, so 2.7 gives 2.
                return (int) AppConfig.getGameFunctionSettingFloat(key, defaultValue);
            }

            @Override
            public double getDoubleForKey(String key, double defaultValue) {
                // The default is narrowed to float and widened back, so a double default such as
                // 0.1 comes back with float precision.
                return AppConfig.getGameFunctionSettingFloat(key, (float) defaultValue);
            }

            @Override
            public String getStringForKey(String key, String defaultValue) {
                return AppConfig.getGameFunctionSettingString(key, defaultValue);
            }
        });

        // The "ad" test switch turns on debug mode, test ads and debug toasts before ADSupport
        // starts loading.
        if (DDJni.isTestOn("ad")) {
            DGAdSetting.setDebug(true);
            DGAdSetting.setTestAdModel(true);
            DGAdMediationManager.getInstance().enableToastDebug(true);
        }
        ADSupport.getInstance(this).loadEcpm();

        DGAdMediationManager.getInstance().setCMPConsentDialogListener(new DGAdConsentDialog.Listener() {
            @Override
            public void onClickUrl(DGAdConsentDialog.UrlType urlType) {
                // Every URL type in the consent dialog opens the same privacy policy.
                SpreadPrivacyPolicy.showPrivacyPolicy(UnityPlayerNativeActivity.this);
            }

            @Override
            public void onDismissWithConsent(boolean consent) {
                UnityMessenger.onConsentDismissWithResult(consent);
            }
        });
    }

    @Override
    public void onNetworkInfo(String info) {
    }

    @Override
    public void onIabPurchaseFinished(String purchaseSku) {
        // Only when UnityIap reports the no-ad state does this re-run showAD, permanently hide the
        // last Bbanner placement and apply the mediation manager's no-ad default.
        boolean noAD = UnityIap.isIAPNoAD();
        if (noAD) {
            showAD(false, false, 0);

            if (mBbannerPlacement != null)
                hideBbanner(mBbannerPlacement, true);

            DGAdMediationManager.getInstance().setNoAdDefault();
        }
    }

    @Override
    public boolean hasBbanner(String channel) {
        return ADSupport.getInstance(this).hasBbanner(channel);
    }

    @Override
    public void showBbanner(String channel, String placement, Rect bounds, boolean around) {
        // The placement is remembered before the show call, so onIabPurchaseFinished can find it
        // whether or not the show succeeds.
        mBbannerPlacement = placement;
        ADSupport.getInstance(this).showBbanner(channel, placement, bounds, around);
    }

    @Override
    public void hideBbanner(String channel, boolean always) {
        // Only a permanent hide forgets the placement. A temporary hide keeps it.
        if (always)
            mBbannerPlacement = null;
        ADSupport.getInstance(this).hideBbanner(channel, always);
    }

    @Override
    public void resumeBbanner(String channel, String placement) {
        ADSupport.getInstance(this).resumeBbanner(channel, placement);
    }

    public void pauseBbanner() {
        ADSupport.getInstance(UnityPlayerNativeActivity.this).pauseBbanner();
    }

    public void resumeBbanner() {
        ADSupport.getInstance(UnityPlayerNativeActivity.this).resumeBbanner();
    }

    @Override
    public void showExitConfirmDlg() {
        // OK sends onAppQuit to the game, and Cancel just closes the dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_TRADITIONAL);
        builder
                .setTitle(com.bytedance.R.string.app_name)
                .setMessage(R.string.dlg_exit_title)
                .setPositiveButton(R.string.dlg_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UnityMessenger.onAppQuit();
                    }
                })
                .setNegativeButton(R.string.dlg_cancel, null)
                .show();
    }

    @Override
    public boolean hasMeltenoInterstitial() {
        return ADSupport.getInstance(this).hasMeltenoInterstitial();
    }

    @Override
    public void showMeltenoInterstitial(String placement) {
        ADSupport.getInstance(this).showMeltenoInterstitial(placement);
    }

    @Override
    public boolean hasNativeAdX() {
        return ADSupport.getInstance(this).hasNativeAdX();
    }

    @Override
    public void showNativeAdX(String placement, String scene, int campaign) {
        // All other ad surfaces are paused before NativeAdX is shown.
        pauseADBanner();
        pauseNativeAD();
        pauseBbanner();
        pauseMCAdStickee();

        ADSupport.getInstance(this).showNativeAdX(placement, scene, campaign);
    }

    @Override
    public void onIP(String ip, String country, boolean found) {
        // A non-empty country replaces the initial one in DGAdUtils and UnitySta and is sent as a
        // country_code super property to both TA labels.
        if (!TextUtils.isEmpty(country)) {
            DGAdUtils.setCountryCode(country);
            UnitySta.setCountryCode(country);
            JSONObject json = new JSONObject();
            try {
                json.put("country_code", country);
            } catch (JSONException e) {
            }
            TA.setSuperProperties(TALabel.DEFAULT.toString(), json);
            TA.setSuperProperties(TALabel.FIRST_PARTY.toString(), json);
        }

        // The EEA check uses the IP country when present and otherwise FGHelper's country.
        boolean isEEA = PrivacyUtil.isEEAUser(TextUtils.isEmpty(country) ? FGHelper.getCountryCode() : country);
        checkDMA(isEEA);

        // Auto-tracking for both TA labels starts only after the IP result. loadEcpm then starts
        // mediation, with its own guard keeping that to once.
        TA.enableAutoTrack();
        TA.enableAutoTrack(TALabel.FIRST_PARTY.toString());
        loadEcpm();
    }

    @Override
    public String getAdjustId() {
        // Returns an empty string while Adjust has no adid.
        String id = Adjust.getAdid();
        return id != null ? id : "";
    }

    @Override
    public boolean isAndroid() {
        return true;
    }

    @Override
    public boolean isAmazon() {
        return false;
    }

    @Override
    public int getPlatform() {
        return 2;
    }

    @Override
    public void runOnGameThread(Runnable run) {
        // Queues the runnable onto the Cocos2dx GL thread.
        Cocos2dxHelper.runOnGLThread(run);
    }

    @Override
    public void onComplete(boolean success, boolean fromCache) {
        // Only the success flag goes to the game. fromCache is not used.
        UnityMessenger.onRemoteConfigSuccess(success);
        Log.w("FirebaseABTest", "firebase request: " + success);
    }

    public void requestRemoteConfig() {
        // The implementation must be set before fetch. This activity acts as both the context and
        // the completion listener.
        RemoteConfig.setImpl(new DGFirebaseRemoteConfig());

        RemoteConfig.fetch(this, this);
    }

    private void checkDMA(final boolean isEea) {
        if(DDJni.isTestOn(""))
            Log.d(TAG, "isEEAUser: " + isEea + " hasDMAFlag: " + UnityAdjust.hasDMAFlag());

        // Firebase consent is handled before the Adjust call, with the same isEea value.
        firebaseGatherDMA(isEea);
        UnityAdjust.gatherDMA(isEea);
    }

    private void firebaseGatherDMA(boolean isEea) {
        // Runs only for EEA users when UnityAdjust reports no DMA flag. It enables collection and
        // grants all four consent types. In every other case Firebase consent is left as it was.
        if (isEea && !UnityAdjust.hasDMAFlag()) {
            AnalyticsFirebase.getInstance().getFirebaseAnalytics().setAnalyticsCollectionEnabled(true);
            Map<FirebaseAnalytics.ConsentType, FirebaseAnalytics.ConsentStatus> consentMap = new EnumMap<>(FirebaseAnalytics.ConsentType.class);
            consentMap.put(FirebaseAnalytics.ConsentType.ANALYTICS_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
            consentMap.put(FirebaseAnalytics.ConsentType.AD_STORAGE, FirebaseAnalytics.ConsentStatus.GRANTED);
            consentMap.put(FirebaseAnalytics.ConsentType.AD_USER_DATA, FirebaseAnalytics.ConsentStatus.GRANTED);
            consentMap.put(FirebaseAnalytics.ConsentType.AD_PERSONALIZATION, FirebaseAnalytics.ConsentStatus.GRANTED);
            AnalyticsFirebase.getInstance().getFirebaseAnalytics().setConsent(consentMap);

        }
    }
}
