/*
 * Loads and shows the AppLovin MAX banner, medium-rectangle bbanner, interstitial, rewarded
 * interstitial and rewarded ads once loadEcpm has started the mediation, and passes native and
 * house ads on to NativeHelper and MeltenoGameShow. A single instance holds the activity, the
 * handler that runs delayed shows and reloads, and each format's placement, flags and AdInfo,
 * which the MAX listeners read when they report to the two listeners. Every load goes through
 * request, which records the request time per format and informs the first-party trigger, so
 * loaded can report how long the load took. A failed load is retried after RELOAD_DELAY, while a
 * full-screen ad that was hidden or failed to display is reloaded at once.
 */
package com.tinypiece.android.common.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.mediation.ads.MaxRewardedInterstitialAd;
import com.degoo.diguogameshow.FGNativeAd;
import com.degoo.diguogameshow.MeltenoGameShow;
import com.degoo.diguogameshow.MeltenoGameShowDelegate;
import com.dralerix.melteno.template.NativeHelper;
import com.dralerix.melteno.template.NativeHelperListener;
import com.fenrezo.UnityMessenger;
import com.ixnotia.admediation.DGAdBannerView;
import com.ixnotia.admediation.DGAdMediationManager;
import com.ixnotia.admediation.DGAdNativeHelper;
import com.ixnotia.admediation.Supports;
import com.ixnotia.admediation.common.DGAdDips;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdType;
import com.melteno.firstpartdata.FirstPartyData;
import com.melteno.firstpartdata.listener.Trigger;
import com.melteno.googlead.common.model.DGAdPlatform;
import com.tinypiece.android.common.R;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * The app's ads, through the mediation (MAX and the networks that Supports starts). The banner,
 * interstitial and rewarded units are the manifest's meta-data; a loaded ad is shown on request,
 * and its show, click, reward, close and revenue reach the ADSupportListener (by placement and
 * token) and the AdSupportListenerEx (with its AdInfo). A closed or failed ad is loaded again.
 * After a no-ads purchase (DGAdMediationManager.setNoAdDefault) only rewarded ads show. The
 * native ads (the game's, NativeAdX as the pause dialog, the exit dialog's) go through
 * NativeHelper, and the game show's house ads through MeltenoGameShow.
 */
public class ADSupport implements NativeHelperListener {
    public static final String BANNER_UNIT = "com.melteno.max.banner";
    /** The bbanner: a medium rectangle that the game places at a rect of its screen. */
    public static final String BBANNER_UNIT = "com.melteno.max.bbanner";
    public static final String INTERSTITIAL_UNIT = "com.melteno.max.interstitial";
    public static final String REWARDED_UNIT = "com.melteno.max.rewarded";
    public static final String REWARDED_INTERSTITIAL_UNIT = "com.melteno.max.rewarded_interstitial";
    /**
     * Ten seconds, in the milliseconds Handler.postDelayed takes: the wait before a failed load of
     * any format is requested again.
     */
    private static final long RELOAD_DELAY = 10 * 1000L;
    /** The source of every ad, for the first-party ad data: the MAX mediation. */
    private static final String AD_SOURCE = "max";
    /**
     * Made lazily under getInstance's class lock and kept for the life of the process.
     */
    private static ADSupport sInstance;

    private Activity mActivity;
    /**
     * Runs on the main looper by default; setGameHandle replaces it, and each delayed banner show,
     * pending-show timeout and reload posts to whichever handler is set when it is scheduled.
     */
    private Handler mGameHandler = new Handler(Looper.getMainLooper());
    private ADSupportListener mListener;
    private AdSupportListenerEx mAdListener;
    private MaxInterstitialAd mInterstitial;
    private MaxRewardedAd mRewarded;
    /** Its events go through the interstitial's callbacks, with the reward besides. */
    private MaxRewardedInterstitialAd mRewardedInterstitial;
    /**
     * Kept so that interstitialOf can use a callback's unit id to pick which of the two
     * full-screen ads sharing mInterstitialListener to load again.
     */
    private String mRewardedInterstitialUnit;
    /**
     * Set at show time and read by the shared interstitial listener, so its events carry the
     * placement of the last show of either interstitial.
     */
    private String mInterstitialPlacement = "";
    private String mVideoPlacement = "";
    /**
     * Passed back with every rewarded-video event to ADSupportListener; empty rather than null.
     */
    private String mVideoToken = "";
    /**
     * Built again in each interstitial onAdDisplayed; both interstitials' revenue listeners report
     * it, and onRevenuePaid skips it while it is still null.
     */
    private AdInfo mInterstitialInfo;
    private AdInfo mVideoInfo;
    /**
     * Set before the mediation starts and never cleared, so loadEcpm runs its setup at most once
     * for the instance.
     */
    private boolean mLaunching = false;
    private RelativeLayout mBannerContentLayout;
    private MaxAdView mBanner;
    private String mBannerPlacement = "";
    private AdInfo mBannerInfo;
    /**
     * mBannerShown, mBannerPaused and mSuspended together drive updateBanner: shown and not paused
     * makes the banner visible, and refreshing also needs it not to be suspended.
     */
    private boolean mBannerShown = false;
    private boolean mBannerPaused = false;
    private boolean mSuspended = false;
    private MaxAdView mBbanner;
    /**
     * True from the current view's load until hideBbanner(always) replaces the view; showBbanner
     * requires it.
     */
    private boolean mBbannerLoaded = false;
    private boolean mBbannerShown = false;
    private boolean mBbannerPaused = false;
    private String mBbannerPlacement = "";
    private AdInfo mBbannerInfo;
    private AdInfo mNativeInfo;
    private boolean mAutoSpreadBanner = false;
    /** The placement of an interstitial that "show ad with platforms" waits for, or null. */
    private String mPendingPlacement;

    /** The ads of the game activity; an activity given here becomes the one the ads show in. */
    public static synchronized ADSupport getInstance(Context context) {
        if (sInstance == null) sInstance = new ADSupport();
        // A later call with an Activity replaces the stored one, while any other Context leaves it
        // as it was.
        if (context instanceof Activity) sInstance.mActivity = (Activity) context;
        return sInstance;
    }

    public void setGameHandle(Handler handler) {
        mGameHandler = handler;
    }

    public void setADSupportListener(ADSupportListener listener) {
        mListener = listener;
    }

    public void setAdListener(AdSupportListenerEx listener) {
        mAdListener = listener;
    }

    /** Starts the mediation once, then loads the full-screen ads. */
    public void loadEcpm() {
        // A second call returns here, even before the mediation's callback has run.
        if (mLaunching) return;
        mLaunching = true;
        // The setup runs in the mediation's start callback, so ads are made only after it starts;
        // mActivity must already be set through getInstance, since every unit id is read from its
        // manifest meta-data.
        DGAdMediationManager.getInstance().start(mActivity, () -> {
            mInterstitial = new MaxInterstitialAd(DGAdUtils.getMetaData(mActivity, INTERSTITIAL_UNIT), mActivity);
            mInterstitial.setListener(mInterstitialListener);
            mInterstitial.setRevenueListener(ad -> onRevenuePaid(mInterstitialInfo));
            request(MaxAdFormat.INTERSTITIAL, mInterstitial::loadAd);
            // The bbanner loads along with the interstitial, in its own view that stays hidden
            // until showBbanner.
            loadBbanner();
            mRewardedInterstitialUnit = DGAdUtils.getMetaData(mActivity, REWARDED_INTERSTITIAL_UNIT);
            mRewardedInterstitial = new MaxRewardedInterstitialAd(mRewardedInterstitialUnit, mActivity);
            // Both interstitials share one listener, so their events report through the same
            // mInterstitialPlacement and mInterstitialInfo.
            mRewardedInterstitial.setListener(mInterstitialListener);
            mRewardedInterstitial.setRevenueListener(ad -> onRevenuePaid(mInterstitialInfo));
            request(MaxAdFormat.REWARDED_INTERSTITIAL, mRewardedInterstitial::loadAd);
            mRewarded = MaxRewardedAd.getInstance(DGAdUtils.getMetaData(mActivity, REWARDED_UNIT), mActivity);
            mRewarded.setListener(mRewardedListener);
            mRewarded.setRevenueListener(ad -> onRevenuePaid(mVideoInfo));
            // The first rewarded load uses the same Runnable that the listener reuses for reloads.
            mLoadRewarded.run();
            // Making the game's, the NativeAdX and the exit dialog's native ads loads them.
            NativeHelper.getInstance().setListener(this);
            DGAdNativeHelper.getInstance().setAdListener(mNativeListener);
            NativeHelper.hasNativeAd();
            NativeHelper.hasNativeAdX();
            NativeHelper.hasNativeAdExit();
            if (mListener != null) mListener.onAdMediationDidLaunch();
        });
    }

    public void setBannerContentLayout(RelativeLayout layout) {
        mBannerContentLayout = layout;
    }

    /**
     * Shows the banner in the banner layout after delay seconds, loading it the first time; gives
     * the height of the banner layout in pixels, 0 without one.
     */
    public float showBanner(float delay, boolean firstTime, boolean scrollView, int location, String channel, String placement) {
        // Without a banner layout nothing is scheduled and 0 is returned.
        if (mBannerContentLayout == null) return 0;
        mBannerPlacement = placement == null ? "" : placement;
        mGameHandler.postDelayed(() -> {
            // The banner view is made and loaded on the first run only; later runs just mark it
            // shown.
            if (mBanner == null) {
                mBanner = new MaxAdView(DGAdUtils.getMetaData(mActivity, BANNER_UNIT), mActivity);
                mBanner.setListener(mBannerListener);
                mBanner.setRevenueListener(ad -> onRevenuePaid(mBannerInfo));
                Point size = DGAdBannerView.getBannerSize();
                // Without a known banner size the view takes the layout's full height; otherwise
                // size.y goes through DGAdDips.dipsToIntPixels.
                int height = size == null ? ViewGroup.LayoutParams.MATCH_PARENT : DGAdDips.dipsToIntPixels(size.y, mActivity);
                mBannerContentLayout.addView(mBanner, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                request(MaxAdFormat.BANNER, mBanner::loadAd);
            }
            mBannerShown = true;
            updateBanner();
        }, (long) (delay * 1000));
        // The height is read now, before the delayed show runs, and is the layout's own height
        // parameter, which can be a negative constant such as MATCH_PARENT (-1) rather than a
        // pixel count.
        ViewGroup.LayoutParams params = mBannerContentLayout.getLayoutParams();
        return params == null ? 0 : params.height;
    }

    public void pauseADBanner() {
        mBannerPaused = true;
        updateBanner();
    }

    public void resumeADBanner() {
        mBannerPaused = false;
        updateBanner();
    }

    /** While suspended (the app in the background), the banner does not refresh. */
    public void setSuspend(boolean suspend) {
        mSuspended = suspend;
        updateBanner();
    }

    private boolean isBannerVisible() {
        // No-ads mode keeps the banner hidden even when it is shown and not paused.
        return mBannerShown && !mBannerPaused && !DGAdMediationManager.getInstance().isNoAd();
    }

    /** Where the network has no banner, the game show's house banner stands in its place. */
    public void setAutoSpreadBanner(boolean autoSpread) {
        mAutoSpreadBanner = autoSpread;
    }

    private void updateBanner() {
        // Until the first delayed showBanner run there is no banner, so pause, resume and suspend
        // only record their flag, and that run applies it.
        if (mBanner == null) return;
        boolean visible = isBannerVisible();
        mBannerContentLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        mBanner.setVisibility(visible ? View.VISIBLE : View.GONE);
        // Auto-refresh runs only while the banner is visible and not suspended; any other state
        // stops it.
        if (visible && !mSuspended) mBanner.startAutoRefresh();
        else mBanner.stopAutoRefresh();
    }

    private void loadBbanner() {
        // Each call makes a new view, so the flag stays down until that view's own load arrives.
        mBbannerLoaded = false;
        mBbanner = new MaxAdView(DGAdUtils.getMetaData(mActivity, BBANNER_UNIT), MaxAdFormat.MREC, mActivity);
        mBbanner.setListener(mBbannerListener);
        mBbanner.setRevenueListener(ad -> onRevenuePaid(mBbannerInfo));
        mBbanner.setVisibility(View.GONE);
        // Added at zero size to the ad parent layout; showBbanner later gives it the game's rect.
        DGAdUtils.getAdParentLayout().addView(mBbanner, new RelativeLayout.LayoutParams(0, 0));
        request(MaxAdFormat.MREC, mBbanner::loadAd);
    }

    public boolean hasBbanner(String channel) {
        // Ready simply means the current view has loaded; channel plays no part.
        return mBbannerLoaded;
    }

    /** Shows the loaded bbanner over bounds (screen pixels). */
    public void showBbanner(String channel, String placement, Rect bounds, boolean around) {
        if (!mBbannerLoaded || DGAdMediationManager.getInstance().isNoAd()) return;
        mBbannerPlacement = placement == null ? "" : placement;
        // bounds map straight to size and margins: Rect(10, 20, 310, 270) gives a 300 by 250 view
        // at left 10, top 20.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(bounds.width(), bounds.height());
        params.leftMargin = bounds.left;
        params.topMargin = bounds.top;
        mBbanner.setLayoutParams(params);
        mBbannerShown = true;
        mBbannerPaused = false;
        // Built at each show from the last loaded ad, so each show gets a fresh transaction id.
        mBbannerInfo = info(mBbannerAd, false);
        // Show and impression are reported here, at the game's request, not from a MAX display
        // callback.
        if (mListener != null) mListener.onBbannerDidShow(mBbannerPlacement, "");
        if (mAdListener != null) mAdListener.onAdImpression(mBbannerPlacement, mBbannerInfo);
        updateBbanner();
    }

    /** Hides the bbanner; for good (always) it is dropped and another one loaded. */
    public void hideBbanner(String channel, boolean always) {
        mBbannerShown = false;
        updateBbanner();
        if (always && mBbanner != null) {
            // The old view leaves the layout before loadBbanner puts a new one in its place; until
            // that one loads, hasBbanner is false.
            DGAdUtils.removeView(mBbanner);
            loadBbanner();
        }
    }

    public void pauseBbanner() {
        mBbannerPaused = true;
        updateBbanner();
    }

    public void resumeBbanner() {
        mBbannerPaused = false;
        updateBbanner();
    }

    public void resumeBbanner(String channel, String placement) {
        mBbannerPlacement = placement == null ? "" : placement;
        resumeBbanner();
    }

    private void updateBbanner() {
        if (mBbanner != null) mBbanner.setVisibility(mBbannerShown && !mBbannerPaused ? View.VISIBLE : View.GONE);
    }

    public boolean isGameInterstitialAdReady(String localID) {
        // localID plays no part in readiness.
        return mInterstitial != null && mInterstitial.isReady() && !DGAdMediationManager.getInstance().isNoAd();
    }

    /** Shows the interstitial under the placement localID; false when none is ready. */
    public boolean showGameInterstitialAd(String localID, String sceneID) {
        if (!isGameInterstitialAdReady(localID)) return false;
        mInterstitialPlacement = localID == null ? "" : localID;
        mInterstitial.showAd(mInterstitialPlacement);
        return true;
    }

    /** An interstitial of the network or of the game show is ready. */
    public boolean hasAdWithPlatforms(String placement, long timeout) {
        return isGameInterstitialAdReady(placement) || hasMeltenoInterstitial();
    }

    /**
     * Shows the network's interstitial, else the game show's; with neither ready, the network's
     * is shown when it loads within timeout milliseconds. False when nothing is shown or awaited.
     */
    public boolean showAdWithPlatforms(String placement, String channel, long timeout) {
        // The channel is passed on as the scene id.
        if (showGameInterstitialAd(placement, channel)) return true;
        if (hasMeltenoInterstitial()) {
            showMeltenoInterstitial(placement);
            return true;
        }
        // With no wait asked for, no interstitial made yet, or no-ads mode, nothing is awaited.
        if (timeout <= 0 || mInterstitial == null || DGAdMediationManager.getInstance().isNoAd()) return false;
        String pending = placement == null ? "" : placement;
        // Only the latest call is awaited: a later call replaces the pending placement, and the
        // interstitial listener's next load takes it.
        mPendingPlacement = pending;
        // After timeout ms the wait lapses unless a load has already taken it: with timeout 3000
        // and a load at 2000 ms, the load shows the ad and clears the value, and the check at 3000
        // matches nothing; two calls with the same placement match, so the earlier timeout ends
        // the later wait.
        mGameHandler.postDelayed(() -> {
            if (pending.equals(mPendingPlacement)) mPendingPlacement = null;
        }, timeout);
        return true;
    }

    public void loadMeltenoGameShow(MeltenoGameShowDelegate delegate) {
        MeltenoGameShow.setDelegate(mActivity, delegate);
    }

    public boolean hasMeltenoInterstitial() {
        return MeltenoGameShow.hasInterstitial() && !DGAdMediationManager.getInstance().isNoAd();
    }

    public void showMeltenoInterstitial(String placement) {
        if (hasMeltenoInterstitial()) MeltenoGameShow.showInterstitial(placement);
    }

    public boolean hasNativeAd() {
        return NativeHelper.hasNativeAd() && !DGAdMediationManager.getInstance().isNoAd();
    }

    public boolean hasAdmobNativeAd() {
        return NativeHelper.hasAdmobNativeAd() && !DGAdMediationManager.getInstance().isNoAd();
    }

    /** Places the game's native ad (screen pixels). */
    public void setNativeAdRect(float top, float left, float width, float height, boolean autoResume) {
        // The game passes top before left and NativeHelper takes left first, so the two are
        // swapped here.
        NativeHelper.setNativeAdRect(left, top, width, height, autoResume);
    }

    public void showNativeAd(String channel, String placement) {
        if (hasNativeAd()) NativeHelper.showNativeAd(false, null, placement);
    }

    public void hideNativeAd(boolean autoResume) {
        NativeHelper.hideNativeAd(autoResume);
    }

    public void doPresentAnimation(NativeHelper.NativeAnimation animation, long delay) {
        NativeHelper.doPresentAnimation(animation, delay);
    }

    public void pauseNativeAd() {
        DGAdNativeHelper.getNativeAd().pause();
    }

    public void resumeNativeAd() {
        DGAdNativeHelper.getNativeAd().resume();
    }

    public void resumeNativeAd(String channel) {
        resumeNativeAd();
    }

    public boolean hasNativeAdX() {
        return NativeHelper.hasNativeAdX() && !DGAdMediationManager.getInstance().isNoAd();
    }

    /** Shows the NativeAdX as the pause dialog; its CLOSE button closes it (onCloseNative). */
    public void showNativeAdX(String placement, String scene, int campaign) {
        if (!hasNativeAdX()) return;
        NativeHelper.showNativeAdX(null, placement, campaign);
        // The pause dialog is reported as shown as soon as the show is asked for.
        if (mListener != null) mListener.onPauseDialogDidShow();
    }

    /** Back opens the exit dialog, with its native ad where one is loaded, or closes an open one. */
    public void onBackPressed() {
        // In no-ads mode back does nothing here.
        if (!DGAdMediationManager.getInstance().isNoAd()) {
            NativeHelper.showNativeAdExit(false, null, "exit");
        }
    }

    public void pauseExitDialog() {
        setExitDialogVisible(false);
    }

    public void resumeExitDialog() {
        setExitDialogVisible(true);
    }

    private void setExitDialogVisible(boolean visible) {
        // The exit dialog is found through its no button's id in the ad parent layout, and that
        // button's parent is hidden or shown; without an open dialog nothing changes.
        View no = DGAdUtils.getAdParentLayout().findViewById(R.id.no);
        if (no != null) ((View) no.getParent()).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onCloseExit(boolean cancel) {
        // Only a confirmed exit quits the app through Unity; a cancel is reported to the game
        // instead.
        if (!cancel) UnityMessenger.onAppQuit();
        else if (mListener != null) mListener.onExitDialogDidCancel();
    }

    @Override
    public void onCloseNative(DGAdNativeHelper.NativeAd ad) {
        if (mListener != null) mListener.onPauseDialogDidClose();
    }

    @Override
    public void onCloseNative(FGNativeAd ad) {
    }

    /** No Tapjoy network is started in this mediation, so there are no Tapjoy rewards. */
    public boolean hasTapjoyRewards() {
        return false;
    }

    public void showTapjoyRewards() {
    }

    public void onResume() {
        // Coming back clears the suspended flag, which restarts the banner's refresh if the banner
        // is visible.
        setSuspend(false);
    }

    // The networks here need none of the activity's other events.
    public void onStart() {
    }

    public void onStop() {
    }

    public void onPause() {
    }

    public void onRestart() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onDestroy() {
    }

    public boolean isGameRewardedInterstitialAdReady() {
        return mRewardedInterstitial != null && mRewardedInterstitial.isReady();
    }

    /** Shows the rewarded interstitial; false when none is ready. */
    public boolean showRewardedGameInterstitialAd() {
        if (!isGameRewardedInterstitialAdReady()) return false;
        // The placement is fixed, and the shared listener reports it with this ad's events.
        mInterstitialPlacement = "rewarded_interstitial";
        mRewardedInterstitial.showAd(mInterstitialPlacement);
        return true;
    }

    public void setRewardedVideoToken(String token) {
        mVideoToken = token == null ? "" : token;
    }

    public boolean isRewardVideoReady() {
        return mRewarded != null && mRewarded.isReady();
    }

    public void showRewardVideo() {
        if (!isRewardVideoReady()) return;
        mVideoPlacement = "rewarded_video";
        mRewarded.showAd(mVideoPlacement);
    }

    /**
     * Each call draws a new random transaction id, so two info calls on one MaxAd give different
     * ids; price is the ad's revenue marked as USD, and maxMediation is always true.
     */
    private AdInfo info(MaxAd ad, boolean fullScreen) {
        DGAdType type = Supports.getAdType(ad);
        return new AdInfo(UUID.randomUUID().toString(), ad.getAdUnitId(), type.name(),
                DGAdPlatform.Companion.platformToString(Supports.getAdPlatform(ad)), ad.getNetworkPlacement(),
                ad.getRevenue(), "USD", fullScreen, true);
    }

    private void onRevenuePaid(AdInfo info) {
        // Nothing is sent before an AdInfo exists or without an AdSupportListenerEx.
        if (mAdListener != null && info != null) mAdListener.onRevenuePaid(info);
    }

    /**
     * Built once, so every reload posts this same Runnable; it reads mRewarded when it runs, after
     * loadEcpm has set it.
     */
    private final Runnable mLoadRewarded = () -> request(MaxAdFormat.REWARDED, mRewarded::loadAd);
    /**
     * Keyed by format, so a second request of one format overwrites the first one's time; the two
     * interstitials stay apart because their formats differ.
     */
    private final Map<MaxAdFormat, Long> mRequestTimes = new HashMap<>();

    /** The first-party ad data's trigger, once the first-party data is started. */
    private static Trigger firstPartyTrigger() {
        // Null until first-party data starts, so requests and loads before then go unreported.
        return FirstPartyData.INSTANCE.isInitialized() ? FirstPartyData.INSTANCE.getTrigger() : null;
    }

    /** Loads an ad of the format, and tells the first-party ad data of the request. */
    private void request(MaxAdFormat format, Runnable load) {
        // Recorded before the load starts, so loaded measures from this point.
        mRequestTimes.put(format, SystemClock.elapsedRealtime());
        Trigger trigger = firstPartyTrigger();
        // The format label is lowercased with Locale.ROOT, so the text does not depend on the
        // device's language.
        if (trigger != null) trigger.onAdRequest(format.getLabel().toLowerCase(Locale.ROOT), AD_SOURCE);
        load.run();
    }

    /** Tells the first-party ad data of a loaded ad, its grade and how long it took. */
    private void loaded(MaxAd ad) {
        Trigger trigger = firstPartyTrigger();
        // A format with no recorded time gives a null duration; requested at 5000 and loaded at
        // 6250 elapsed ms gives 1250.
        Long requested = mRequestTimes.get(ad.getFormat());
        if (trigger != null) trigger.onAdLoad(ad.getFormat().getLabel().toLowerCase(Locale.ROOT), AD_SOURCE,
                Supports.getGrade(ad).name(), requested == null ? null : (int) (SystemClock.elapsedRealtime() - requested));
    }

    private void reload(Runnable load, long delay) {
        // A delay of 0 still posts, so the reload runs only after the current callback returns.
        mGameHandler.postDelayed(load, delay);
    }

    /** Loads again the interstitial or rewarded interstitial of this unit. */
    private Runnable interstitialOf(String adUnitId) {
        // Any unit id other than the rewarded interstitial's, null included, loads the plain
        // interstitial again.
        boolean rewarded = adUnitId != null && adUnitId.equals(mRewardedInterstitialUnit);
        return rewarded ? () -> request(MaxAdFormat.REWARDED_INTERSTITIAL, mRewardedInterstitial::loadAd)
                : () -> request(MaxAdFormat.INTERSTITIAL, mInterstitial::loadAd);
    }

    private final DGAdNativeHelper.AdListener mNativeListener = new DGAdNativeHelper.AdListener() {
        @Override
        public void onNativeDidLoad(String placement) {
            if (mListener != null) mListener.onNativeDidLoad(placement, "");
        }

        @Override
        public void onNativeDidShow(String placement, MaxAd ad) {
            // A native show reports its impression and pays its revenue at once, whereas the other
            // formats' revenue comes through MAX revenue listeners.
            mNativeInfo = info(ad, false);
            if (mListener != null) mListener.onNativeDidShow(placement, "");
            if (mAdListener != null) mAdListener.onAdImpression(placement, mNativeInfo);
            onRevenuePaid(mNativeInfo);
        }

        @Override
        public void onNativeDidClick(String placement, MaxAd ad) {
            if (mListener != null) mListener.onNativeDidClick(placement, "");
            // Clicks carry the AdInfo of the last native show.
            if (mAdListener != null) mAdListener.onAdDidClick(placement, mNativeInfo);
        }
    };

    /** A banner view's listener: only load, click and failure matter to a banner. */
    private abstract static class ViewAdListener implements MaxAdViewAdListener {
        @Override
        public void onAdDisplayed(MaxAd ad) {
        }

        @Override
        public void onAdHidden(MaxAd ad) {
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
        }

        @Override
        public void onAdExpanded(MaxAd ad) {
        }

        @Override
        public void onAdCollapsed(MaxAd ad) {
        }
    }

    private MaxAd mBbannerAd;

    private final MaxAdViewAdListener mBbannerListener = new ViewAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            loaded(ad);
            // Kept so that showBbanner can build its AdInfo from the latest load.
            mBbannerAd = ad;
            mBbannerLoaded = true;
            if (mListener != null) mListener.onBbannerDidLoad(mBbannerPlacement, "");
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            if (mListener != null) mListener.onBbannerDidClick(mBbannerPlacement, "");
            if (mAdListener != null) mAdListener.onAdDidClick(mBbannerPlacement, mBbannerInfo);
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            DGAdMediationManager.getInstance().debug(mActivity, "bbanner failed: " + error.getMessage());
            // The retry reads mBbanner when it runs, so after hideBbanner(always) it loads the new
            // view.
            reload(() -> request(MaxAdFormat.MREC, mBbanner::loadAd), RELOAD_DELAY);
        }

    };

    private final MaxAdViewAdListener mBannerListener = new ViewAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            loaded(ad);
            // A real banner replaces any house banner put up after an earlier failure.
            MeltenoGameShow.hideBanner(mBannerPlacement);
            mBannerInfo = info(ad, false);
            if (mListener != null) mListener.onBannerDidLoad(mBannerPlacement, "");
            // The load is always reported, but show and impression only while the banner is
            // visible, so a load during a pause or in no-ads mode counts no impression.
            if (!isBannerVisible()) return;
            if (mListener != null) mListener.onBannerDidShow(mBannerPlacement, "");
            if (mAdListener != null) mAdListener.onAdImpression(mBannerPlacement, mBannerInfo);
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            if (mListener != null) mListener.onBannerDidClick(mBannerPlacement, "");
            if (mAdListener != null) mAdListener.onAdDidClick(mBannerPlacement, mBannerInfo);
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            DGAdMediationManager.getInstance().debug(mActivity, "banner failed: " + error.getMessage());
            // The house banner stands in only with auto-spread on and the banner meant to be
            // visible; the real banner is still retried.
            if (mAutoSpreadBanner && isBannerVisible()) MeltenoGameShow.showBanner(mBannerContentLayout, mBannerPlacement);
            reload(() -> request(MaxAdFormat.BANNER, mBanner::loadAd), RELOAD_DELAY);
        }

    };

    private final MaxRewardedAdListener mInterstitialListener = new MaxRewardedAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            loaded(ad);
            if (mListener != null) mListener.onInterstitialDidLoad(mInterstitialPlacement, "");
            // Any load through this shared listener, of either unit, takes the pending placement
            // once and tries the plain interstitial for it; if that one is not ready, nothing is
            // shown and the wait ends.
            String pending = mPendingPlacement;
            mPendingPlacement = null;
            if (pending != null) showGameInterstitialAd(pending, "");
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            // Made at display, so the clicks, reward and dismissal that follow report the same
            // transaction id.
            mInterstitialInfo = info(ad, true);
            DGAdMediationManager.getInstance().debug(mActivity, "interstitial shown: " + mInterstitialPlacement);
            if (mListener != null) mListener.onInterstitialDidShow(mInterstitialPlacement, "");
            if (mAdListener != null) mAdListener.onAdImpression(mInterstitialPlacement, mInterstitialInfo);
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            if (mListener != null) mListener.onInterstitialDidClick(mInterstitialPlacement, "");
            if (mAdListener != null) mAdListener.onAdDidClick(mInterstitialPlacement, mInterstitialInfo);
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            if (mListener != null) mListener.onInterstitialDidDismiss(mInterstitialPlacement, "");
            if (mAdListener != null) mAdListener.onAdDidDismiss(mInterstitialPlacement, mInterstitialInfo);
            // The unit id picks which of the two interstitials to load again, at once, since the
            // one shown has been used.
            reload(interstitialOf(ad.getAdUnitId()), 0);
        }

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            // Reached through the rewarded interstitial; its reward goes only to
            // AdSupportListenerEx, with no ADSupportListener event.
            if (mAdListener != null) mAdListener.onAdRewarded(mInterstitialPlacement, mInterstitialInfo);
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            DGAdMediationManager.getInstance().debug(mActivity, "interstitial failed: " + error.getMessage());
            reload(interstitialOf(adUnitId), RELOAD_DELAY);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            // A failed display reaches the game as a dismiss, with no AdSupportListenerEx event,
            // and the ad loads again at once.
            if (mListener != null) mListener.onInterstitialDidDismiss(mInterstitialPlacement, "");
            reload(interstitialOf(ad.getAdUnitId()), 0);
        }
    };

    private final MaxRewardedAdListener mRewardedListener = new MaxRewardedAdListener() {
        @Override
        public void onAdLoaded(MaxAd ad) {
            loaded(ad);
            if (mListener != null) mListener.onVideoDidLoad(mVideoPlacement, mVideoToken);
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            mVideoInfo = info(ad, true);
            DGAdMediationManager.getInstance().debug(mActivity, "rewarded video shown: " + mVideoPlacement);
            if (mListener != null) mListener.onVideoDidShow(mVideoPlacement, mVideoToken);
            if (mAdListener != null) mAdListener.onAdImpression(mVideoPlacement, mVideoInfo);
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            if (mListener != null) mListener.onVideoDidClick(mVideoPlacement, mVideoToken);
            if (mAdListener != null) mAdListener.onAdDidClick(mVideoPlacement, mVideoInfo);
        }

        @Override
        public void onUserRewarded(MaxAd ad, MaxReward reward) {
            // For the game, the reward is the video's completion.
            if (mListener != null) mListener.onVideoDidComplete(mVideoPlacement, mVideoToken);
            if (mAdListener != null) mAdListener.onAdRewarded(mVideoPlacement, mVideoInfo);
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            if (mListener != null) mListener.onVideoDidClose(mVideoPlacement, mVideoToken);
            if (mAdListener != null) mAdListener.onAdDidDismiss(mVideoPlacement, mVideoInfo);
            // A closed video is replaced at once with a fresh load.
            reload(mLoadRewarded, 0);
        }

        @Override
        public void onAdLoadFailed(String adUnitId, MaxError error) {
            DGAdMediationManager.getInstance().debug(mActivity, "rewarded video failed: " + error.getMessage());
            reload(mLoadRewarded, RELOAD_DELAY);
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError error) {
            if (mListener != null) mListener.onVideoDidFailToPlay(mVideoPlacement, mVideoToken);
            // A video that failed to play is also loaded again at once.
            reload(mLoadRewarded, 0);
        }
    };

    /**
     * One shown ad and what it earned.
     */
    public static class AdInfo {
        private final String transactionId;
        private final String unitId;
        private final String adType;
        private final String platform;
        private final String networkPlacementId;
        /**
         * The ad's revenue when info was built, in currency, which info always sets to USD.
         */
        private final double price;
        private final String currency;
        /**
         * info sets this true for the interstitials and the rewarded video, and false for the
         * banner, bbanner and native ads.
         */
        private final boolean fullScreenAd;
        /**
         * Always true where this class builds an AdInfo.
         */
        private final boolean maxMediation;

        public AdInfo(String transactionId, String unitId, String adType, String platform, String networkPlacementId, double price, String currency, boolean fullScreenAd, boolean maxMediation) {
            this.transactionId = transactionId;
            this.unitId = unitId;
            this.adType = adType;
            this.platform = platform;
            this.networkPlacementId = networkPlacementId;
            this.price = price;
            this.currency = currency;
            this.fullScreenAd = fullScreenAd;
            this.maxMediation = maxMediation;
        }

        public String getTransactionId() {
            return transactionId;
        }

        public String getUnitId() {
            return unitId;
        }

        public String getAdType() {
            return adType;
        }

        public String getPlatform() {
            return platform;
        }

        public String getNetworkPlacementId() {
            return networkPlacementId;
        }

        public double getPrice() {
            return price;
        }

        public String getCurrency() {
            return currency;
        }

        public boolean isFullScreenAd() {
            return fullScreenAd;
        }

        public boolean isMaxMediation() {
            return maxMediation;
        }
    }
}
