/*
 * Shows rewarded video ads for one placement from two sources: per-platform
 * DGAdRewardedVideoAdapter objects built on demand and cached by the base cache manager, and an
 * optional MAX rewarded ad created when a MAX id is given. Adapter callbacks update the cache
 * manager and report fill, impression, click, completion, failed play, close and revenue to the
 * placement listener. MAX callbacks push the loaded adapter into the shared DGAdCacheDataBase and
 * report the same events, treating the MAX reward as play completion. For AdMob-served MAX ads
 * this placement also receives paid events, and that revenue is stamped onto each later MAX event
 * until the next load resets it.
 */
package com.ixnotia.admediation.placement;

import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdCacheDataBase;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.DGAdSetting;
import com.ixnotia.admediation.DGGoogleAdMAXAdapter;
import com.ixnotia.admediation.adapter.DGAdRewardedVideoAdapter;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.max.DGAdMaxAd;
import com.ixnotia.admediation.max.DGAdMaxAdAdapter;
import com.ixnotia.admediation.max.DGAdMaxRewardedVideo;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdType;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

import java.util.Map;

public class DGAdRewardedVideoPlacement extends DGAdPlacement
        implements
        DGAdRewardedVideoAdapter.Listener,
        DGAdMaxRewardedVideo.Listener,
        OnPaidEventListener {
    private boolean mClicked = false;

    //[admob激励]真实流水
    private double revenueValue = 0;
    /**
     * Shared by all MAX callbacks together with revenueValue: reset to 0 and USD on each MAX load,
     * overwritten by onPaidEvent, and copied into the DGAdInfo before every MAX listener call.
     */
    private String revenueCurrency = "USD";

    public DGAdRewardedVideoPlacement(String placementId, String max_id, String maxPlacementId, DGAdPlacementListener listener) {
        super(placementId, listener);
        // The MAX rewarded ad exists only for a non-empty MAX id and receives the subsDiscount
        // from this placement's option data; unlike the interstitial placement it takes no
        // autoReload flag.
        if (!TextUtils.isEmpty(max_id)) {
            double subsDiscount = getPlacementData().getOption().getSubsDiscount();
            maxAd = new DGAdMaxRewardedVideo(max_id, maxPlacementId,
                    subsDiscount,
                    this);
        }
    }

    /**
     * Only a non-null adapter that is not invalidated is shown, after becoming the current adapter
     * so close or playback-error callbacks can clear it; any other case goes to
     * DGAdSetting.recordException, with the platform when the adapter exists.
     */
    private void showAdapter(DGAdAdapter adapter) {
        if (null != adapter && !adapter.isInvalidated()) {
            DGAdLog.d("DGAdRewardedVideoPlacement showAdapter:%s", adapter.getPlatformId());
            mClicked = false;
            setCurrentAdapter(adapter);
            adapter.showAd();
        } else {
            if (null == adapter) {
                DGAdSetting.recordException("DGAdRewardedVideoPlacement showAdapter:null");
            } else {
                DGAdSetting.recordException("DGAdRewardedVideoPlacement showAdapter:" + adapter.getPlatform());
            }
        }
    }

    @Override
    public void showAD(boolean fromUser) {
        // The base call always receives false, whatever fromUser is; a null from popCache reaches
        // showAdapter and is recorded there.
        super.showAD(false);
        showAdapter(popCache());
    }

    @Override
    public void showADByPlatforms(long platforms) {
        super.showADByPlatforms(platforms);
        // With no cached adapter for the platforms value, only an error is logged and showAdapter
        // is not called.
        DGAdAdapter adapter = popCache(platforms);
        if (null != adapter) {
            showAdapter(adapter);
        } else {
            DGAdLog.e("showADByPlatforms no cache!");
        }
    }

    @Override
    public DGAdAdapter adapterForPlatform(String platformId) {
        // An invalidated adapter from the base is reported through onRewardedVideoLoadFailure with
        // ADAPTER_NOT_FOUND, which reaches the cache manager, and the caller receives null.
        DGAdAdapter adapter = super.adapterForPlatform(platformId);
        if (null != adapter && adapter.isInvalidated()) {
            onRewardedVideoLoadFailure((DGAdRewardedVideoAdapter) adapter, DGAdErrorCode.ADAPTER_NOT_FOUND);
            adapter = null;
        }
        return adapter;
    }

    @Override
    public DGAdAdapter buildAdapter(String platformId) {
        Map<String, Object> info = getPlatformInfo(platformId);
        // Each platform adapter gets that platform's info map and this placement's ad type, with
        // this placement as its listener.
        return new DGAdRewardedVideoAdapter(platformId, info, getAdtype(), this);
    }

    // @ DGAdRewardedVideoAdapter.Listener
    @Override
    public void onRewardedVideoStart() {
        if (mListener != null) {
            // Adapter loads use the fixed platform name "Self"; MAX loads pass their own platform
            // through onStartLoad.
            mListener.onStartLoad(DGAdType.RewardedVideo, "Self");
        }
    }

    @Override
    public void onRewardedVideoLoadSuccess(DGAdRewardedVideoAdapter adapter) {
        DGAdLog.v("onRewardedVideoLoadSuccess:%s", adapter.getPlatformId());
        getCacheMgr().onAdLoaded(adapter);
        if (mListener != null) {
            mListener.onPlacementFilled(this, adapter.getAdInfo());
        }
    }

    @Override
    public void onRewardedVideoLoadFailure(DGAdRewardedVideoAdapter adapter, DGAdErrorCode error) {
        DGAdLog.v("onRewardedVideoLoadFailure:%s error:%s", adapter.getPlatformId(), error);
        // Failures are logged with their error code and passed only to the cache manager, never to
        // the listener.
        getCacheMgr().onAdFailedToLoad(adapter, error);
    }

    @Override
    public void onRewardedVideoStarted(DGAdRewardedVideoAdapter adapter) {
        DGAdLog.v("onRewardedVideoStarted:%s", adapter.getPlatformId());

        if (mListener != null) {
            mListener.onPlacementImpression(this, adapter.getAdInfo(), null);
        }
    }

    @Override
    public void onRewardedVideoPlaybackError(DGAdRewardedVideoAdapter adapter, DGAdErrorCode error) {
        DGAdLog.v("onRewardedVideoPlaybackError:%s error:%s", adapter.getPlatformId(), error);
        // A playback error cleans up like a close: with isSubs true both the interstitial and
        // rewarded caches are refreshed, and the current adapter is cleared, but the listener
        // hears a failed play rather than a dismissal.
        if (adapter.isSubs()) {
            DGAdCacheDataBase.getInstance().refresh(DGAdType.Interstitial);
            DGAdCacheDataBase.getInstance().refresh(DGAdType.RewardedVideo);
        }
        if (mListener != null) {
            mListener.onRewardedAdDidFailToPlay(this, adapter.getAdInfo());
        }
        setCurrentAdapter(null);
    }

    @Override
    public void onRewardedVideoClicked(DGAdRewardedVideoAdapter adapter) {
        DGAdLog.v("onRewardedVideoClicked:%s", adapter.getPlatformId());
        mClicked = true;

        if (mListener != null) {
            mListener.onPlacementClick(this, adapter.getAdInfo(), null);
        }
    }

    @Override
    public void onRewardedVideoClosed(DGAdRewardedVideoAdapter adapter) {
        DGAdLog.v("onRewardedVideoClosed:%s", adapter.getPlatformId());
        // Closing an adapter whose isSubs is true refreshes both ad types in DGAdCacheDataBase.
        if (adapter.isSubs()) {
            DGAdCacheDataBase.getInstance().refresh(DGAdType.Interstitial);
            DGAdCacheDataBase.getInstance().refresh(DGAdType.RewardedVideo);
        }
        if (mListener != null) {
            mListener.onPlacementDismissed(this, adapter.getAdInfo());
        }
        setCurrentAdapter(null);
    }

    @Override
    public void onRewardedVideoCompleted(DGAdRewardedVideoAdapter adapter) {
        DGAdLog.v("onRewardedVideoCompleted:%s", adapter.getPlatformId());
        if (mListener != null) {
            // Completion is reported apart from the close, so one showing can yield both a
            // completed play and a dismissal.
            mListener.onRewardedAdPlayCompleted(this, adapter.getAdInfo());
        }
    }

    @Override
    public void onRewardedVideoExpired(DGAdRewardedVideoAdapter adapter) {
        DGAdLog.v("onRewardedVideoExpired:%s", adapter.getPlatformId());
        // Expiry is passed only to the cache manager.
        getCacheMgr().onCacheExpired(adapter);
    }

    @Override
    public void onRevenuePaid(DGAdRewardedVideoAdapter adapter) {
        if (mListener != null) {
            mListener.onRevenuePaid(this, adapter.getAdInfo(), null);
        }
    }

    // @ DGAdMaxRewardedVideo.Listener
    @Override
    public void onStartLoad(DGAdType adType, String platform) {
        if (null != mListener) {
            mListener.onStartLoad(adType, platform);
        }
    }

    @Override
    public void onAdLoaded(DGAdMaxAd ma) {
        DGAdMaxAdAdapter adapter = ma.getAdapter();
        // MAX loads go to the shared DGAdCacheDataBase, not to this placement's cache manager.
        DGAdCacheDataBase.getInstance().pushCache(adapter);

        MaxAd maxAd = ma.getMaxAd();
        // [admob激励]拦截admob的激励广告,从而获取真实流水
        revenueValue = 0;
        // Both revenue fields are reset on every load so an earlier AdMob value does not carry
        // over; the fill report below carries these reset values.
        revenueCurrency = "USD";
        // Case-insensitive substring match: "Google AdMob" lowercases to "google admob", which
        // contains "admob", so the rewarded ad under the AdMob adapter gets this placement as its
        // paid-event listener.
        if (maxAd.getNetworkName().toLowerCase().contains("admob")) {
            DGAdLog.d("DGAdRewardedVideoPlacement admob激励价格:%s", ma.getAdapter().getFloorEcpm());
            DGGoogleAdMAXAdapter.getRewardedAd(DGGoogleAdMAXAdapter.getAdmobMAXAdapter(maxAd))
                    .setOnPaidEventListener(this);
        }

        if (null != mListener) {
            DGAdInfo adInfo = adapter.getAdInfo();
            adInfo.setPrice(revenueValue);
            adInfo.setCurrency(revenueCurrency);
            mListener.onPlacementFilled(this, adInfo);
        }
    }

    @Override
    public void onAdLoadFailed(String adUnitId, MaxError error) {
    }

    @Override
    public void onAdDisplayed(DGAdMaxAd ma) {
        if (null != mListener) {
            // Each MAX event copies the current revenue fields into the adapter's DGAdInfo, so the
            // listener sees the latest paid-event value, or 0 and USD before any.
            DGAdInfo adInfo = ma.getAdapter().getAdInfo();
            adInfo.setPrice(revenueValue);
            adInfo.setCurrency(revenueCurrency);
            mListener.onPlacementImpression(this, adInfo, null);
        }
    }

    @Override
    public void onAdHidden(DGAdMaxAd ma) {
        if (null != mListener) {
            DGAdInfo adInfo = ma.getAdapter().getAdInfo();
            adInfo.setPrice(revenueValue);
            adInfo.setCurrency(revenueCurrency);
            mListener.onPlacementDismissed(this, adInfo);
        }
        setCurrentAdapter(null);
    }

    @Override
    public void onAdClicked(DGAdMaxAd ma) {
        if (null != mListener) {
            DGAdInfo adInfo = ma.getAdapter().getAdInfo();
            adInfo.setPrice(revenueValue);
            adInfo.setCurrency(revenueCurrency);
            mListener.onPlacementClick(this, adInfo, null);
        }
    }

    @Override
    public void onAdDisplayFailed(DGAdMaxAd ma, MaxError error) {
        // Unlike the interstitial placement, a failed MAX display is reported as a failed play
        // rather than a dismissal; the current adapter is still cleared.
        if (null != mListener) {
            DGAdInfo adInfo = ma.getAdapter().getAdInfo();
            adInfo.setPrice(revenueValue);
            adInfo.setCurrency(revenueCurrency);
            mListener.onRewardedAdDidFailToPlay(this, adInfo);
        }
        setCurrentAdapter(null);
    }

    @Override
    public void onRewardedVideoStarted(DGAdMaxAd ma) {

    }

    @Override
    public void onRewardedVideoCompleted(DGAdMaxAd ma) {

    }

    /**
     * The MAX reward is what the listener receives as play completion; the reward object itself is
     * not passed on, and the MAX started and completed callbacks report nothing.
     */
    @Override
    public void onUserRewarded(DGAdMaxAd ma, MaxReward reward) {
        if (null != mListener) {
            DGAdInfo adInfo = ma.getAdapter().getAdInfo();
            adInfo.setPrice(revenueValue);
            adInfo.setCurrency(revenueCurrency);
            mListener.onRewardedAdPlayCompleted(this, adInfo);
        }
    }

    @Override
    public void onRevenuePaid(DGAdMaxAd ma) {
        if (null != mListener) {
            DGAdInfo adInfo = ma.getAdapter().getAdInfo();
            adInfo.setPrice(revenueValue);
            adInfo.setCurrency(revenueCurrency);
            mListener.onRevenuePaid(this, adInfo, null);
        }
    }

    /**
     * AdMob calls this for the ad registered in onAdLoaded; valueMicros is divided by 1000.0, so
     * 1,200,000 becomes 1200.0, and the currency code replaces USD for the following MAX
     * callbacks.
     */
    @Override
    public void onPaidEvent(AdValue adValue) {
        // [admob激励]拦截真实流水
        this.revenueValue = adValue.getValueMicros() / 1000.0;
        this.revenueCurrency = adValue.getCurrencyCode();
        DGAdLog.d("DGAdRewardedVideoPlacement admob真实激励价格:%s", this.revenueValue);
    }
}
