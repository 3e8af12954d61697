/*
 * Shows interstitial ads for one placement from two sources: per-platform DGAdInterstitialAdapter
 * objects built on demand and held by the base cache manager, and an optional MAX interstitial
 * created when a MAX id is given. Adapter callbacks feed loads, failures and expiries into the
 * cache manager and forward fill, impression, click, dismiss and revenue events to the placement
 * listener. MAX callbacks push the loaded adapter into the shared DGAdCacheDataBase and forward
 * the same events. When a MAX ad comes from an AdMob network, this placement registers as its
 * paid-event listener, and the revenue received is stamped onto later MAX events until the next
 * load resets it.
 */
package com.ixnotia.admediation.placement;

import android.text.TextUtils;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.ixnotia.admediation.DGAdAdapter;
import com.ixnotia.admediation.DGAdCacheDataBase;
import com.ixnotia.admediation.DGAdInfo;
import com.ixnotia.admediation.DGAdPlacement;
import com.ixnotia.admediation.DGAdSetting;
import com.ixnotia.admediation.DGGoogleAdMAXAdapter;
import com.ixnotia.admediation.adapter.DGAdInterstitialAdapter;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.max.DGAdMaxAd;
import com.ixnotia.admediation.max.DGAdMaxAdAdapter;
import com.ixnotia.admediation.max.DGAdMaxInterstitial;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdType;
import com.google.android.gms.ads.AdValue;
import com.google.android.gms.ads.OnPaidEventListener;

import java.util.Map;

public class DGAdInterstitialPlacement extends DGAdPlacement implements DGAdInterstitialAdapter.Listener, DGAdMaxAd.Listener, OnPaidEventListener {
    /**
     * Set when the adapter reports a click, so that onLeaveApplication does not report a second
     * click for the same showing; cleared each time an adapter is shown.
     */
    private boolean mClicked = false;

    // [admob插屏]真实流水
    private double revenueValue = 0;
    /**
     * Shared by all MAX callbacks together with revenueValue: reset to 0 and USD on each MAX load,
     * overwritten by onPaidEvent, and copied into the DGAdInfo before every MAX listener call.
     */
    private String revenueCurrency = "USD";

    public DGAdInterstitialPlacement(String placementId, String max_id, String maxPlacementId, boolean autoReload, DGAdPlacementListener listener) {
        super(placementId, listener);
        // The MAX interstitial exists only for a non-empty MAX id; it receives the subsDiscount
        // from this placement's option data and the autoReload flag.
        if (!TextUtils.isEmpty(max_id)) {
            double subsDiscount = getPlacementData().getOption().getSubsDiscount();
            maxAd = new DGAdMaxInterstitial(max_id, maxPlacementId,
                    autoReload,
                    subsDiscount,
                    this);
        }
    }

    /**
     * Only a non-null adapter that is not invalidated is shown; it becomes the current adapter
     * first, so the dismiss callbacks can clear it. Otherwise nothing is shown and the case goes
     * to DGAdSetting.recordException, with the platform when the adapter exists.
     */
    private void showAdapter(DGAdAdapter adapter) {
        if (null != adapter && !adapter.isInvalidated()) {
            DGAdLog.d("DGAdInterstitialPlacement showAdapter:%s", adapter.getPlatformId());
            mClicked = false;
            setCurrentAdapter(adapter);
            adapter.showAd();
        } else {
            if (null == adapter) {
                DGAdSetting.recordException("DGAdInterstitialPlacement showAdapter:null");
            } else {
                DGAdSetting.recordException("DGAdInterstitialPlacement showAdapter:" + adapter.getPlatform());
            }
        }
    }

    @Override
    public void showAD(boolean fromUser) {
        // The base call always receives false, whatever fromUser is; the ad shown is whatever
        // popCache returns, including null, which showAdapter records.
        super.showAD(false);
        showAdapter(popCache());
    }

    @Override
    public void showADByPlatforms(long platforms) {
        super.showADByPlatforms(platforms);
        // When no cached adapter matches the platforms value, only an error is logged and
        // showAdapter is not reached.
        DGAdAdapter adapter = popCache(platforms);
        if (null != adapter) {
            showAdapter(adapter);
        } else {
            DGAdLog.e("showADByPlatforms no cache!");
        }
    }

    @Override
    public DGAdAdapter adapterForPlatform(String platformId) {
        // An invalidated adapter from the base is reported to the cache manager as a load failure
        // with ADAPTER_NOT_FOUND and replaced by null, so callers get either a usable adapter or
        // null.
        DGAdAdapter adapter = super.adapterForPlatform(platformId);
        if (null != adapter && adapter.isInvalidated()) {
            onInterstitialFailed((DGAdInterstitialAdapter) adapter, DGAdErrorCode.ADAPTER_NOT_FOUND);
            adapter = null;
        }
        return adapter;
    }

    @Override
    public DGAdAdapter buildAdapter(String platformId) {
        // Each platform adapter gets that platform's info map and this placement's ad type, and
        // reports back to this placement as its listener.
        Map<String, Object> info = getPlatformInfo(platformId);
        return new DGAdInterstitialAdapter(platformId, info, getAdtype(), this);
    }

    // @ DGAdInterstitialAdapter.Listener
    @Override
    public void onInterstitialStart() {
        if (mListener != null) {
            // Adapter loads are reported with the fixed platform name "Self", while MAX loads pass
            // their own platform through onStartLoad.
            mListener.onStartLoad(DGAdType.Interstitial, "Self");
        }
    }

    @Override
    public void onInterstitialLoaded(DGAdInterstitialAdapter adapter) {
        DGAdLog.v("onInterstitialLoaded:%s", adapter.getPlatformId());
        getCacheMgr().onAdLoaded(adapter);
        if (mListener != null) {
            mListener.onPlacementFilled(this, adapter.getAdInfo());
        }
    }

    @Override
    public void onInterstitialFailed(DGAdInterstitialAdapter adapter, DGAdErrorCode error) {
        DGAdLog.v("onInterstitialFailed:%s", adapter.getPlatformId());
        // Load failures reach only the cache manager; the listener is not told.
        getCacheMgr().onAdFailedToLoad(adapter, error);
    }

    @Override
    public void onInterstitialShown(DGAdInterstitialAdapter adapter) {
        DGAdLog.v("onInterstitialShown:%s", adapter.getPlatformId());
        if (mListener != null) {
            mListener.onPlacementImpression(this, adapter.getAdInfo(), null);
        }
    }

    @Override
    public void onInterstitialClicked(DGAdInterstitialAdapter adapter) {
        DGAdLog.v("onInterstitialClicked:%s", adapter.getPlatformId());
        mClicked = true;
        if (mListener != null) {
            mListener.onPlacementClick(this, adapter.getAdInfo(), null);
        }
    }

    @Override
    public void onLeaveApplication(DGAdInterstitialAdapter adapter) {
        DGAdLog.v("onLeaveApplication:%s", adapter.getPlatformId());
        // Leaving the app counts as a click only when no click was reported since the ad was
        // shown, so these two callbacks give at most one click per showing.
        if (!mClicked && mListener != null) {
            mListener.onPlacementClick(this, adapter.getAdInfo(), null);
        }
    }

    @Override
    public void onInterstitialDismissed(DGAdInterstitialAdapter adapter) {
        DGAdLog.v("onInterstitialDismissed:%s", adapter.getPlatformId());
        // Dismissing an adapter whose isSubs is true refreshes both the interstitial and rewarded
        // caches in DGAdCacheDataBase, not just this type.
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
    public void onInterstitialExpired(DGAdInterstitialAdapter adapter) {
        DGAdLog.v("onInterstitialExpired:%s", adapter.getPlatformId());
        // Expiry is passed only to the cache manager.
        getCacheMgr().onCacheExpired(adapter);
    }

    @Override
    public void onRevenuePaid(DGAdInterstitialAdapter adapter) {
        if (mListener != null) {
            mListener.onRevenuePaid(this, adapter.getAdInfo(), null);
        }
    }

    // @ DGAdMaxAd.Listener
    @Override
    public void onStartLoad(DGAdType adType, String platform) {
        if (null != mListener) {
            mListener.onStartLoad(adType, platform);
        }
    }

    @Override
    public void onAdLoaded(DGAdMaxAd ma) {
        // MAX loads go to the shared DGAdCacheDataBase, not to this placement's cache manager.
        DGAdMaxAdAdapter adapter = ma.getAdapter();
        DGAdCacheDataBase.getInstance().pushCache(adapter);

        // [admob插屏]拦截admob的插页广告,从而获取真实流水
        MaxAd maxAd = ma.getMaxAd();
        // Reset on every load so revenue from an earlier AdMob ad does not carry over; the fill
        // report below carries these reset values.
        revenueValue = 0;
        revenueCurrency = "USD";
        // Case-insensitive substring match: a network name "Google AdMob" lowercases to "google
        // admob", which contains "admob". Other networks keep 0 and USD for all later events.
        if (maxAd.getNetworkName().toLowerCase().contains("admob")) {
            DGAdLog.d("DGAdInterstitialPlacement admob插屏价格:%s", ma.getAdapter().getFloorEcpm());
            DGGoogleAdMAXAdapter.getInterstitialAd(DGGoogleAdMAXAdapter.getAdmobMAXAdapter(maxAd))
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
        // A failed display is reported to the listener as a dismissal, which also clears the
        // current adapter.
        onAdHidden(ma);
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
     * 2,500,000 becomes 2500.0, and the currency code replaces USD for the MAX callbacks that
     * follow.
     */
    @Override
    public void onPaidEvent(AdValue adValue) {
        // [admob插屏]拦截真实流水
        this.revenueValue = adValue.getValueMicros() / 1000.0;
        this.revenueCurrency = adValue.getCurrencyCode();
        DGAdLog.d("DGAdInterstitialPlacement admob真实插屏价格:%s", this.revenueValue);
    }
}
