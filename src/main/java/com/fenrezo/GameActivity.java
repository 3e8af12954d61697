/*
 * Hosts the Cocos2d-x game as an Android activity and wires it to ads, in-app purchases, privacy
 * consent, analytics and remote config, forwarding their events to the game through
 * UnityMessenger. onCreate builds a layout that holds a 320x50 dp banner container, then initSdk
 * runs initAdSupport, initDcb and initPrivacy once. initIap, initAd and requestRemoteConfig are
 * not called from this class, so they need an outside caller. An IP query started in onCreate
 * answers through onIP, which stores mCountryCode; initAd copies whatever mCountryCode holds when
 * it runs. Reward outcomes depend on two flags, willShowRewardInterstitial and
 * mRewardedCompletedSuccess, which ad callbacks set and then read when ads close.
 */
package com.fenrezo;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.window.OnBackInvokedDispatcher;

import com.dralerix.melteno.template.GameHandlerInterface;
import com.dralerix.melteno.template.PubShareService;
import com.dralerix.melteno.template.SHNotification;
import com.dralerix.melteno.template.UnityFB;
import com.dralerix.melteno.template.UnityFirebase;
import com.dralerix.melteno.template.UnityShare;
import com.dralerix.melteno.template.Utils;
import com.degoo.diguogameshow.MeltenoGameShow;
import com.degoo.diguogameshow.MeltenoGameShowDelegate;
import com.degoo.diguogameshow.MeltenoSta;
import com.degoo.diguogameshow.MeltenoStaListener;
import com.degoo.diguogameshow.FGAppItem;
import com.degoo.diguogameshow.FGHelper;
import com.degoo.diguogameshow.FGHelperDelegate;
import com.melteno.analytics.firebase.AnalyticsFirebase;
import com.melteno.analytics.thinkingdata.TALabel;
import com.melteno.billing.IUnityIap;
import com.melteno.billing.IUnityPurchase;
import com.melteno.billing.IUnitySkuDetails;
import com.melteno.billing.UnityBillingError;
import com.melteno.billing.UnityIap;
import com.melteno.billing.UnityIapCallback;
import com.melteno.common.AppContext;
import com.melteno.common.DGLog;
import com.melteno.common.util.PrivacyUtil;
import com.melteno.google_ad_manager.DGAdMediationManager;
import com.melteno.googlead.common.listener.DGAdExceptionHandler;
import com.melteno.googlead.common.listener.DGAdManagerListener;
import com.melteno.googlead.common.model.DGAdInfo;
import com.melteno.googlead.common.model.DGAdManager;
import com.melteno.googlead.common.model.DGAdReward;
import com.melteno.googlead.common.model.DGAdSettings;
import com.melteno.googlead.common.model.DGAdType;
import com.melteno.googlead.common.utils.DGAdLog;
import com.melteno.privacy.DGAdConsentDialog;
import com.melteno.privacy.DGSpreadPrivacyPolicy;
import com.melteno.privacy.PrivacyManager;
import com.melteno.privacy.tools.DGPrivacyUtils;
import com.melteno.sdk.TA;
import com.melteno.unityappsflyer.UnityAppsFlyer;
import com.ixnotia.android.DGFirebaseRemoteConfig;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.tinypiece.android.common.support.ADSupport;
import com.tinypiece.android.common.support.UISupport;
import com.zenbevio.melteno.RemoteConfig;
import com.zenbevio.melteno.UnityAdjust;
import com.zenbevio.melteno.UnitySta;

import java.util.EnumMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Abstract: subclasses supply the view that receives the ad layout and the runner for the render
 * thread.
 */
public abstract class GameActivity extends Cocos2dxActivity implements GameHandlerInterface, MeltenoStaListener
		, FGHelperDelegate, RemoteConfig.OnCompleteListener
{
    /**
     * Set by the game through setWillShowRewardInterstitial. When an interstitial closes while
     * this is true, the flag is cleared and videoDismiss(2) is sent once. Closing a rewarded video
     * also clears it.
     */
    protected boolean willShowRewardInterstitial = false;
    /**
     * Cleared when a rewarded video is displayed and set by onUserRewarded. onAdHidden reads it to
     * choose videoDismiss(1) or videoDismiss(0), then clears it for the next video.
     */
    private boolean mRewardedCompletedSuccess = false;
    /**
     * Makes initAd one-shot: later calls return at once, even when they pass different settings.
     */
    private boolean mIsAdInitialized = false;
    /**
     * Set before the init steps run, so a second call to initSdk, including one made while they
     * are running, returns without repeating them.
     */
    private boolean mIsSdkInitialized = false;
    /**
     * Banner container, created lazily by getBannerADLayout. The game layout and ADSupport must
     * both get this same instance.
     */
    private RelativeLayout mADContentLayout = null;
	/**
	 * Null until onIP runs; it then holds the country from the IP query or the FGHelper fallback.
	 */
	private String mCountryCode;
	
	private static final boolean EVENT_LOAD_BANNER = false;

	/**
	 * Only the root activity of its task does the setup. Any other instance finishes right after
	 * super.onCreate, with no layout, SDKs or IP query.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        if (!isTaskRoot()) {
            finish();
            return;
        }
		registerOnBackInvokedCallbackCompat();
		DGLog.i("CocosEngine", "CocosEngine version : 3.17.2.13");
		MeltenoSta.setListener(this);
		// A full-size RelativeLayout is added to the content view and the banner container is
		// placed in it, giving the banner a parent inside the game's view tree.
		ViewGroup.LayoutParams framelayout_params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        RelativeLayout cocosLayout=new RelativeLayout(this);
        cocosLayout.setLayoutParams(framelayout_params);
        getContentView().addView(cocosLayout);
        RelativeLayout bannerAdLayout= getBannerADLayout();
        cocosLayout.addView(bannerAdLayout);
        UISupport.getInstance().setMainView(getContentView());
        PubShareService.getInstance().setGameHandler(this);
        initSdk();
        AppContext.crashlyticsLog("query ip ..");
        // The answer arrives through onIP, which is the only place mCountryCode is set.
        MeltenoSta.queryIP();
        // The banner starts hidden until the game calls showBanner.
        hideBanner();

		// Share results go straight to UnityMessenger. This static hook is replaced each time
		// onCreate passes the task-root check.
		UnityShare.sUnityShareCallback = UnityMessenger::onUnityShareResult;
	}

	abstract protected ViewGroup getContentView();
	/**
	 * On API 33 and above, back navigation goes through the OnBackInvokedDispatcher, so
	 * onBackPressed is registered there at default priority. Older versions keep calling
	 * onBackPressed directly.
	 */
	private void registerOnBackInvokedCallbackCompat()
	{
		if (Build.VERSION.SDK_INT >= 33) {
			getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, this::onBackPressed);
		}
	}
    /**
     * Converts 320x50 dp to pixels with the screen density. At density 2.0 this gives 640x100 px.
     * The layout is built on the first call and returned on every later call.
     */
    private RelativeLayout getBannerADLayout()
    {
        if(null==mADContentLayout)
        {
            mADContentLayout=new RelativeLayout(this);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 320, metrics);
            int height=(int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, metrics);
			RelativeLayout.LayoutParams layout_params = new RelativeLayout.LayoutParams(width, height);
            mADContentLayout.setLayoutParams(layout_params);
        }
        return mADContentLayout;
    }
    public void hideSystemUI()
    {
        UISupport.getInstance().hideSystemUI();
    }
    @Override
    public void hideBanner()
    {
        ADSupport.getInstance().hideBanner();
    }
    public void showBanner(String scene, boolean top){
        ADSupport.getInstance().showBanner(scene, top);
    }
    @Override
    protected void onStart() 
    {
        super.onStart();
        hideSystemUI();
    }
    @Override
    protected void onPause() 
    {
    	// Pause and resume mirror each other: the paused flag, MeltenoGameShow and notifications are
    	// flipped the other way in onResume. A change here needs a matching change there.
    	super.onPause();
		Utils.setAppPaused(true);
        MeltenoGameShow.onPause();
        SHNotification.switchNotification(true);
    }
    @Override
    protected void onResume()
    {
        super.onResume();
		Utils.setAppPaused(false);
        // Immersive mode is reapplied here, in onStart, when focus returns, and after full-screen
        // ads hide.
        hideSystemUI();
        MeltenoGameShow.onResume();
        SHNotification.switchNotification(false);
    }
    @Override
    public void onLowMemory() 
    {
        super.onLowMemory();
        AppContext.crashlyticsLog("onLowMemory");
    }
    @Override
    public void onTrimMemory(int level)
    {
        super.onTrimMemory(level);
        AppContext.crashlyticsLog("onTrimMemory %d", level);
    }
    /**
     * No dialog is shown; the interface call does nothing here.
     */
    @Override
    public void showExitConfirmDlg() {}
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        AppContext.crashlyticsLog("onWindowFocusChanged %d", hasFocus);
        if(hasFocus)
            hideSystemUI();
    }
    @Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        AppContext.crashlyticsLog("onActivityResult requestCode %d resultCode %d", requestCode, resultCode);
        // UnityFB sees the result before the superclass does.
        UnityFB.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
    @Override
	public void showInterstitialAd(String scene, String from)
	{
        AppContext.crashlyticsLog("showInterstitialAd %s %s", scene, from);
		ADSupport.getInstance().showInterstitialAd(scene, from);
	}
	@Override
	public boolean isInterstitialAdReady(String scene) {
		return ADSupport.getInstance().isGameInterstitialAdReady(scene);
	}
	@Override
	public void showAdWithPlatforms(String scene, String name, long platforms) {
		AppContext.crashlyticsLog("showAdWithPlatforms %s %s %d", scene, name, platforms);
		ADSupport.getInstance().showAdWithPlatforms(scene, name, platforms);
	}
	@Override
	public boolean isAdWithPlatformsReady(String ad_scene, long platforms) {
		return ADSupport.getInstance().isAdWithPlatformsReady(ad_scene, platforms);
	}
	@Override
	public boolean isRewardVideoReady()
	{
		return ADSupport.getInstance().isRewardVideoReady();
    }
	/**
	 * If no video is ready, nothing is shown and no dismiss event follows, so the caller gets no
	 * answer for that request.
	 */
	@Override
	public void showRewardVideo(String name)
	{
        AppContext.crashlyticsLog("showRewardVideo %s", name);
		boolean isDisplayVideoAd=ADSupport.getInstance().isRewardVideoReady();
		if(isDisplayVideoAd)
		{
			ADSupport.getInstance().showRewardVideo(name);
		}
	}
	@Override
	public void setWillShowRewardInterstitial(boolean value)
	{
		willShowRewardInterstitial = value;
	}
	/**
	 * ADSupport gets its context and banner container in initAdSupport before initDcb asks it to
	 * load MeltenoGameShow.
	 */
	public void initSdk()
    {
        if(mIsSdkInitialized)
            return ;
        mIsSdkInitialized=true;
        initAdSupport();
		initDcb();
		initPrivacy();
    }

	/**
	 * A dismissed consent dialog reports the user's choice to the game. Any link tapped opens the
	 * same privacy policy, whatever its UrlType.
	 */
	protected void initPrivacy() { // dialog
		DGPrivacyUtils.setContext(this);
		PrivacyManager.getInstance().addConsentDialogListener(new DGAdConsentDialog.Listener() {
			@Override
			public void onDismissWithConsent(boolean userConsentGranted) {
				UnityMessenger.onConsentDismissWithResult(userConsentGranted);
			}

			@Override
			public void onClickUrl(DGAdConsentDialog.UrlType urlType) {
				DGSpreadPrivacyPolicy.showPrivacyPolicy(GameActivity.this);
			}
		});
	}
	/**
	 * Installs the given billing agent in the UnityIap singleton and registers a callback that
	 * turns billing events into UnityMessenger calls. Start, revoke and sku-query failure events
	 * are ignored. If the no-ads state already holds, banners are disabled at once here, and again
	 * after each later purchase.
	 */
	protected void initIap(IUnityIap iapAgent) {
        AppContext.crashlyticsLog("initIap ..");
		UnityIap.getInstance().setImpl(iapAgent);
        UnityIap.getInstance().addCallback(new UnityIapCallback() {
			@Override
			public void onIapSetupDidFinish(boolean on) {
				UnityMessenger.onIabSetupFinished(on);
			}

			@Override
			public void onIapPurchaseDidStart(String productId, IUnitySkuDetails details) {

			}

			@Override
			public void onIapPurchaseDidRevoke(IUnityPurchase purchase) {

			}

			@Override
			public void onIapPurchaseDidFinish(IUnityPurchase purchase, IUnitySkuDetails details) {
				// The no-ads state is rechecked after every successful purchase. Buying that item
				// therefore hides the banner and stops banner ads without a restart.
				if (UnityIap.isIAPNoAD()) {
					ADSupport.getInstance().hideBanner();
					DGAdMediationManager.INSTANCE.disableAd(DGAdType.Banner);
				}
				UnityMessenger.onProductPurchaseSucceeded(purchase.getOriginalJson());
			}

			@Override
			public void onIapPurchaseDidFail(String productId, IUnitySkuDetails details,
											 String message, UnityBillingError id) {
				UnityMessenger.onProductPurchaseFailed(productId);
			}

			@Override
			public void onIapSubscriptionDidUpdate(IUnityPurchase[] purchase) {
				// Each purchase's original JSON is parsed into the array. An entry that fails to
				// parse is dropped silently, so the game may get fewer entries than purchases. A
				// null list reaches the game as null, not as an empty array.
				if (purchase != null) {
					JSONArray purchaseJSONArray = new JSONArray();
					for (IUnityPurchase purchaseItem : purchase) {
						try {
							JSONObject purchaseJSON = new JSONObject(purchaseItem.getOriginalJson());
							purchaseJSONArray.put(purchaseJSON);
						} catch (JSONException e) {
						}
					}
					UnityMessenger.onSubscriptions(purchaseJSONArray);
				} else {
					UnityMessenger.onSubscriptions(null);
				}
			}

			@Override
			public void onIapQuerySkuDetailDidSucceed(IUnitySkuDetails[] details) {
				// Builds one object that maps each sku to the value of getPrice, e.g.
				// {"coins_100":"$0.99"}. A repeated sku keeps the last price, and an entry that
				// throws is skipped.
				JSONObject skuDetailsJSON = new JSONObject();
				for (int i = 0 ; i != details.length ; ++i) {
					IUnitySkuDetails item = details[i];
					try {
						skuDetailsJSON.put(item.getSku(), item.getPrice());
					} catch (JSONException e) {
					}
				}
				UnityMessenger.onProductValidateSucceeded(skuDetailsJSON.toString());
			}

			@Override
			public void onIapQuerySkuDetailDidFail(String message) {

			}
		});

		if (UnityIap.isIAPNoAD()) {
			DGAdMediationManager.INSTANCE.disableAd(DGAdType.Banner);
		}
        AppContext.crashlyticsLog("initIap Done");
	}
	
	/**
	 * Same no-ads check as the purchase callback, for callers that report a purchase by sku. The
	 * sku itself is not used.
	 */
	public void onIabPurchaseFinished(String sku) 
	{
		if (UnityIap.isIAPNoAD()) {
			hideBanner();
			DGAdMediationManager.INSTANCE.disableAd(DGAdType.Banner);
		}
	}
	
	/**
	 * Callbacks from the MeltenoGameShow placements. Interstitial show and click and the banner
	 * callbacks send Adjust tracking only when the item has a non-empty adjust_tracker. Most other
	 * callbacks switch to the UI thread before messaging the game.
	 */
	private final MeltenoGameShowDelegate dgGameDelegate = new MeltenoGameShowDelegate() {

        @Override
        public void didReciveError(String placementKey, String appId, String error) {
        }

        @Override
        public void didDisplayInterstitial(String placementKey, FGAppItem appItem) {
            UnityMessenger.interstitialDidShow(placementKey);
            // Items with a null or empty tracker get no tracking URL, but the game is still told
            // about the display.
            if (appItem != null && appItem.adjust_tracker != null && !appItem.adjust_tracker.isEmpty())
                UnityAdjust.trackImpressionUrl(appItem.adjust_tracker, getPackageName(), "interstitial", appItem.adjust_creative);
        }

        @Override
        public void didClickInterstitial(String placementKey, FGAppItem appItem) {
            UnityMessenger.interstitialDidClick(placementKey);
            if (appItem != null && appItem.adjust_tracker != null && !appItem.adjust_tracker.isEmpty())
                UnityAdjust.trackClickUrl(appItem.adjust_tracker, getPackageName(), "interstitial", appItem.adjust_creative);
        }

        @Override
        public void didDisplayStartInterstitial(String placementKey) {
            runOnUiThread(() -> UnityMessenger.startInterstitialDidShow(placementKey));
        }

        @Override
        public void didClickStartInterstitial(String placementKey) {
            runOnUiThread(() -> UnityMessenger.startInterstitialDidClick(placementKey));
        }

        @Override
        public void didCloseInterstitial() {
            // The interstitial dismissal is sent first, with an empty placement key. If a reward
            // interstitial is pending, the flag is cleared and videoDismiss(2) follows, on the UI
            // thread.
            runOnUiThread(() -> {
                UnityMessenger.interstitialDidClose("");
                if (willShowRewardInterstitial) {
                    setWillShowRewardInterstitial(false);
                    UnityMessenger.videoDismiss(2);
                }
            });
        }

        @Override
        public void didDisplayAlert(String placementKey) {
        }

        @Override
        public void didClickAlert(String placementKey) {
        }

        @Override
        public void didClickMore(String placementKey) {
        }

        @Override
        public boolean shouldDisplayInterstitial() {
            return true;
        }

        @Override
        public void didDisplayStickee(String placementKey) {
            runOnUiThread(() -> UnityMessenger.stickeeDidShow(placementKey));
        }

        @Override
        public void didClickStickee(String placementKey) {
            runOnUiThread(() -> UnityMessenger.stickeeDidClick(placementKey));
        }

        @Override
        public boolean shouldDisplayMore() {
            // Uses Adjust when it has an implementation, otherwise AppsFlyer. More is shown only
            // once an attribution network is known and the install is not organic, or in debug
            // builds. With neither SDK present, or no network yet, it stays hidden.
            if (UnityAdjust.getInstance().getImpl() != null) {
                if (TextUtils.isEmpty(UnityAdjust.adjustGetAttrNetwork())) {
                    return false;
                }
                return !UnityAdjust.isOrganic() || AppContext.getInstance().isDebug();
            } else if (UnityAppsFlyer.getImpl() != null) {
                if (TextUtils.isEmpty(UnityAppsFlyer.getAttrNetwork())) {
                    return false;
                }
                return !UnityAppsFlyer.isOrganic() || AppContext.getInstance().isDebug();
            }
            return false;
        }

        @Override
        public void didRefreshMore(long duration, long delay) {
            runOnUiThread(() -> UnityMessenger.moreDidRefresh(duration, delay));
        }

        @Override
        public void didDisplayMore(String placementKey) {
            runOnUiThread(() -> UnityMessenger.moreDidShow(placementKey));
        }

        @Override
        public void didCacheAlertData() {
        }

        @Override
        public void didDisplayNative(String placementKey) {
        }

        @Override
        public void didHideNative(String placementKey) {
        }

        @Override
        public void didClickNative(String placementKey) {
        }

        @Override
        public void didDisplayBanner(String placementKey, FGAppItem appItem) {
            if (appItem != null && appItem.adjust_tracker != null && !appItem.adjust_tracker.isEmpty())
                UnityAdjust.trackImpressionUrl(appItem.adjust_tracker, getPackageName(), "banner", appItem.adjust_creative);
        }

        @Override
        public void didClickBanner(String placementKey, FGAppItem appItem) {
            if (appItem != null && appItem.adjust_tracker != null && !appItem.adjust_tracker.isEmpty())
                UnityAdjust.trackClickUrl(appItem.adjust_tracker, getPackageName(), "banner", appItem.adjust_creative);
        }

        @Override
        public void didHideBanner(String placementKey) {
        }
    };
	/**
	 * Gives ADSupport this activity, the shared banner container and a listener that turns
	 * mediation events into UnityMessenger calls chosen by ad type.
	 */
	protected void initAdSupport()
	{
        AppContext.crashlyticsLog("initAdSupport ..");
        ADSupport.getInstance().setContext(this);
        ADSupport.getInstance().setBannerContentLayout(getBannerADLayout());

        ADSupport.getInstance().setAdListener(new DGAdManagerListener() {
			@Override
			public void onUserRewarded(DGAdInfo adInfo, DGAdReward reward) {
				// The flag is set before messaging, so the later onAdHidden for this video reports
				// videoDismiss(1).
				mRewardedCompletedSuccess=true;
				UnityMessenger.onRewardedVideoCompleted(adInfo.getToken(), adInfo.getPlatform().getName());
			}

			@Override
			public void onAdLoaded(DGAdInfo adInfo) {
				// Banner loads are not reported. Interstitial and rewarded loads reach the game
				// with the unit id rather than the token.
				if (adInfo.getAdType() != DGAdType.Banner) {
					if (adInfo.getAdType() == DGAdType.Interstitial) {
						UnityMessenger.onInterstitialLoaded(adInfo.getUnitId(), adInfo.getPlatform().getName());
					} else if (adInfo.getAdType() == DGAdType.RewardedVideo) {
						UnityMessenger.onRewardedVideoLoaded(adInfo.getUnitId(), adInfo.getPlatform().getName());
					}
				}


			}

			@Override
			public void onAdLoadFailed(String unitId, String message) {
			}

			@Override
			public void onAdDisplayed(DGAdInfo adInfo) {
				if (adInfo.getAdType() == DGAdType.Banner) {
					UnityMessenger.onBannerShown(adInfo.getToken(), adInfo.getPlatform().getName());
				} else if (adInfo.getAdType() == DGAdType.Interstitial) {
					UnityMessenger.onInterstitialShown(adInfo.getToken(), adInfo.getPlatform().getName());
				} else if (adInfo.getAdType() == DGAdType.RewardedVideo) {
					// Reset on every new rewarded display, so a reward from an earlier video
					// cannot count for this one.
					mRewardedCompletedSuccess = false;
					UnityMessenger.onRewardedVideoShown(adInfo.getToken(), adInfo.getPlatform().getName());
				}
			}

			@Override
			public void onAdDisplayFailed(DGAdInfo adInfo) {
				// A rewarded video that fails to display goes through onAdHidden, so the game
				// still gets its dismissal and a videoDismiss code. A failed interstitial sends
				// nothing.
				if (adInfo.getAdType() == DGAdType.RewardedVideo) {
					onAdHidden(adInfo);
				}

			}

			@Override
			public void onAdClicked(DGAdInfo adInfo) {
				if (adInfo.getAdType() == DGAdType.Banner) {
					UnityMessenger.onBannerClicked(adInfo.getToken(), adInfo.getPlatform().getName());
				} else if (adInfo.getAdType() == DGAdType.Interstitial) {
					UnityMessenger.onInterstitialClicked(adInfo.getToken(), adInfo.getPlatform().getName());
				} else if (adInfo.getAdType() == DGAdType.RewardedVideo) {
					UnityMessenger.onRewardedVideoClicked(adInfo.getToken(), adInfo.getPlatform().getName());
				}
			}

			@Override
			public void onAdHidden(DGAdInfo adInfo) {
				// Immersive mode is reapplied when any full-screen ad closes.
				if (adInfo.getAdType().isFullScreenAd()) {
					hideSystemUI();
				}
				if (adInfo.getAdType() == DGAdType.Interstitial) {
					UnityMessenger.onInterstitialDismissed(adInfo.getToken(), adInfo.getPlatform().getName());
					if (willShowRewardInterstitial) {
						setWillShowRewardInterstitial(false);
						UnityMessenger.videoDismiss(2);
					}
				} else if (adInfo.getAdType() == DGAdType.RewardedVideo) {
					// Code 1 means onUserRewarded fired since this video was displayed; otherwise
					// the code is 0. Code 2 comes only from the interstitial path above. The flag
					// is cleared afterwards.
					setWillShowRewardInterstitial(false);
					UnityMessenger.onRewardedVideoDismissed(adInfo.getToken(), adInfo.getPlatform().getName());
					if (mRewardedCompletedSuccess)
						UnityMessenger.videoDismiss(1);
					else
						UnityMessenger.videoDismiss(0);
					mRewardedCompletedSuccess=false;
				}
			}

			@Override
			public void onSdkInitStart(String sdkType) {

			}

			@Override
			public void onSdkInitComplete(String sdkType) {

			}

			@Override
			public void onAdStartLoad(DGAdType adType, String sdkType) {

			}

			@Override
			public void onBidResponse(DGAdInfo adInfo) {

			}

			@Override
			public void onBidResponseFailure(DGAdInfo adInfo) {

			}

			@Override
			public void onRewardedVideoStarted(DGAdInfo adInfo) {

			}


			@Override
			public void onRewardedVideoCompleted(DGAdInfo adInfo) {

			}
		});
        AppContext.crashlyticsLog("initAdSupport done");
	}
	/**
	 * Loads the MeltenoGameShow placements and asks FGHelper for the Google advertising id.
	 * Everything in the callback runs only when that lookup answers, including
	 * MeltenoGameShow.start.
	 */
	protected void initDcb() {
        AppContext.crashlyticsLog("initDcb ..");
        ADSupport.getInstance().loadMeltenoGameShow(dgGameDelegate);

        FGHelper.setDelegate(this);
        FGHelper.getGoogleAdId(this, id -> {
            String devID = null;
            // A null id leaves devID null, so no gaid property is sent, and the stored play ad id
            // is not touched.
            if (id != null) {
                devID = id;
                Utils.setPlayAdId(id);
                AppContext.getInstance().getDeviceInfo().setPlayAdId(id);
            }
            // The Android id falls back to FGHelper's SSAID only when device info has none. A
            // non-null result is stored back into device info.
            String ssid = AppContext.getInstance().getDeviceInfo().androidId;
            if (TextUtils.isEmpty(ssid)) {
                ssid = FGHelper.getSSAID(GameActivity.this);
                if (ssid != null) {
                    AppContext.getInstance().getDeviceInfo().androidId = ssid;
                }
            }

            // Only non-empty ids are added, so the properties update may be an empty object.
            JSONObject props = new JSONObject();
            try {
                if (!TextUtils.isEmpty(devID)) {
                    props.put("gaid", devID);
                }
                if (!TextUtils.isEmpty(ssid)) {
                    props.put("android_id", ssid);
                }
            } catch (JSONException exception) {
            }
            TA.updateProperties(TALabel.DEFAULT.toString(), props);

            MeltenoGameShow.start();
            MeltenoGameShow.cacheAppConfig();
            // DGPrivacyUtils also gets a country from onIP; the last of the two calls sets the
            // value.
            DGPrivacyUtils.setCountryCode(FGHelper.getCountryCode());
        });
        AppContext.crashlyticsLog("initDcb done");
	}
	/**
	 * One-shot. The exception handler sends ad SDK custom keys and exceptions to Crashlytics
	 * through UnityFirebase, then ADSupport is initialized. The settings get mCountryCode as it is
	 * now, which is null if onIP has not answered yet.
	 */
	protected void initAd(DGAdManager adManager, DGAdSettings settings) {
        if(mIsAdInitialized)
            return ;
        AppContext.crashlyticsLog("initAd ..");
        mIsAdInitialized=true;

		// Ad exception handle
		DGAdMediationManager.INSTANCE.setAdExceptionHandler(new DGAdExceptionHandler() {
			@Override
			public void setExceptionCustomKey(String key, String value) {
				DGAdLog.INSTANCE.w("Ad", String.format("setExceptionCustomKey: %s %s", key, value));
				UnityFirebase.setCrashlyticsCustomKey(key, value);
			}

			@Override
			public void onAdException(Exception e) {
				DGAdLog.INSTANCE.e("Ad", String.format("onAdException: %s", e.getMessage()));
				UnityFirebase.recordException(e);
			}
		});

		settings.setCountryCode(mCountryCode);
        ADSupport.getInstance().initAd(this, adManager, settings);
        AppContext.crashlyticsLog("initAd Done");
	}

    public boolean hasMeltenoInterstitial() {
        return ADSupport.getInstance().hasMeltenoInterstitial();
    }

    public void showMeltenoInterstitial(String scene) {
		ADSupport.getInstance().showMeltenoInterstitial(scene);
	}
	
	@Override
	public void onNetworkInfo(String jsonData) {

	}

	/**
	 * A non-empty country from the IP query is stored and passed to UnitySta, DGPrivacyUtils and
	 * the analytics super properties. Otherwise FGHelper's country is stored but not passed on. On
	 * both paths auto tracking is enabled and DMA consent is gathered from the EEA check.
	 */
	@Override
	public void onIP(String jsonData, String countryCode, boolean hasData)
	{
        AppContext.crashlyticsLog("query ip status: %b country: %s", hasData, countryCode);
		if(!TextUtils.isEmpty(countryCode))
		{
			mCountryCode = countryCode;
			UnitySta.setCountryCode(countryCode);
			DGPrivacyUtils.setCountryCode(countryCode);
			JSONObject props = new JSONObject();
			try {
				props.put("country_code", countryCode);
			} catch (JSONException e) {
			}
			TA.setSuperProperties(TALabel.DEFAULT.toString(), props);
		}else{
			// No country from the IP query, fall back to FGHelper
			mCountryCode = FGHelper.getCountryCode(this);
		}
		// The Crashlytics key is set on both paths, with whichever country was stored.
		AppContext.setExceptionCustomKey("country_code", mCountryCode);

		TA.enableAutoTrack();

        boolean isEEA=PrivacyUtil.isEEAUser(mCountryCode);
        firebaseGatherDMA(isEEA);
        UnityAdjust.gatherDMA(isEEA);
	}

    /**
     * Acts only for EEA users when UnityAdjust.hasDMAFlag() is false. It turns Firebase collection
     * on and sets all four consent types to granted. Other users are left unchanged here.
     */
    private void firebaseGatherDMA(boolean isEEA)
    {
        if(isEEA)
        {
            if(!UnityAdjust.hasDMAFlag())
            {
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

	/**
	 * Returns the Adjust id, the AppsFlyer UID if Adjust has no implementation, or "" if neither
	 * has one. A null Adjust id becomes "", but the AppsFlyer value is returned as it comes.
	 */
	@Override
	public String getAdjustId() {
		if (UnityAdjust.getInstance().getImpl() != null) {
			String adjustId = UnityAdjust.adjustGetAdid();
			return adjustId == null ? "" : adjustId;
		} else if (UnityAppsFlyer.getImpl() != null) {
			return UnityAppsFlyer.getAppsFlyerUID();
		}
		return "";
	}

	/**
	 * While mCountryCode is empty, each call asks FGHelper again; that result is not stored.
	 */
	public String getCountryCode(){
		if (TextUtils.isEmpty(mCountryCode)) {
			// Default value
			return FGHelper.getCountryCode(this);
		}
		return mCountryCode;
	}

	/**
	 * Game work runs on the render thread that the subclass supplies through runOnRenderThread.
	 */
	@Override
	public void runOnGameThread(Runnable runnable) {
		runOnRenderThread(runnable);
	}

	protected abstract void runOnRenderThread(Runnable runnable);

	/**
	 * Only the success flag reaches the game; fromCache is ignored.
	 */
	@Override
	public void onComplete(boolean success, boolean fromCache) {
		UnityMessenger.onRemoteConfigSuccess(success);
		if (AppContext.getInstance().isEnableLog()) {
			Log.w("FirebaseRemoteConfig", "firebase request: " + success);
		}
	}

	/**
	 * The Firebase implementation must be set before fetch. This activity is the listener, so the
	 * result comes back through onComplete.
	 */
	public void requestRemoteConfig() {
		RemoteConfig.setImpl(new DGFirebaseRemoteConfig());
		RemoteConfig.fetch(this, this);
	}
}
