/*
 * Contract for the game activity: it is registered with PubShareService.setGameHandler, and Java
 * code answering the game fetches it with getGameHandler. Its methods cover loading and showing
 * ads (banners, bbanners, interstitials, rewarded video, native ads and the house interstitial),
 * work posted to the handler or to the game thread, the store purchase result and platform
 * queries. Nothing in the interface fixes an order of calls; that rests with the implementer.
 */
package com.dralerix.melteno.template;

import android.graphics.Rect;

/**
 * What the game (the engine, and the Java side through PubShareService) asks of its activity:
 * ads, the exit dialog, the store's no-ads purchase and the platform.
 */
public interface GameBaseHandlerInterface {
    void loadAD();

    void loadHandlerPostMethod(Runnable r);

    void saveAssetsFileToSD(String filename);

    float showAD(boolean firstTime, boolean scrollView, int location);

    float showBanner(float delay, boolean firstTime, boolean scrollView, int location, String channel_name, String placement);

    void pauseADBanner();

    void resumeADBanner();

    boolean showGameInterstitialAd(String localID, String sceneID);

    boolean isGameInterstitialAdReady(String localID);

    boolean showAdWithPlatforms(String placement, String channel, long timeout);

    boolean hasAdWithPlatforms(String placement, long timeout);

    boolean showGameRewardedInterstitialAd();

    boolean isGameRewardedInterstitialAdReady();

    boolean isRewardVideoReady();

    void showRewardVideo();

    void setRewardVideoToken(String token);

    void setWillShowRewardInterstitial(boolean flag);

    void setWillPausingAllAdsOnNativeShow();

    boolean hasNativeAd();

    boolean hasAdMobNativeAd();

    /**
     * Arguments come top first, then left, unlike DGAdNativeHelper.setNativeAdRect, which takes x
     * before y.
     */
    void setNativeAdRect(float top, float left, float width, float height);

    void showNativeAD(String openid, String gameChannelName);

    /**
     * Uses the same top, left, width, height order as setNativeAdRect.
     */
    void showNativeAD(String openid, float top, float left, float width, float height, String gameChannelName);

    void hideNativeAD(boolean flag);

    /**
     * Takes the NativeHelper.NativeAnimation type, whereas DGAdNativeHelper.doPresentAnimation
     * takes an int code and a delay in milliseconds.
     */
    void doPresentAnimation(NativeHelper.NativeAnimation animationType, long delay);

    void pauseNativeAD();

    void resumeNativeAD(String gameChannelName);

    boolean hasTapjoyRewards();

    void showTapjoyRewards();

    void startGAIScreenForApp(String screenName);

    void pauseMCAdStickee();

    void resumeMCAdStickee();

    void setADLayoutUp(boolean up);

    void setIsPlayingMiniGame(boolean playing);

    void initSdk();

    void loadEcpm();

    /** A purchase of sku went through the store. */
    void onIabPurchaseFinished(String purchaseSku);

    boolean hasBbanner(String channel);

    void showBbanner(String channel, String placement, Rect bounds, boolean around);

    void hideBbanner(String channel, boolean always);

    void resumeBbanner(String channel, String placement);

    void showExitConfirmDlg();

    /**
     * Takes only a placement, where showGameInterstitialAd takes both a localID and a sceneID.
     */
    boolean hasMeltenoInterstitial();

    void showMeltenoInterstitial(String placement);

    boolean hasNativeAdX();

    void showNativeAdX(String placement, String scene, int campaign);

    String getAdjustId();

    boolean isAndroid();

    boolean isAmazon();

    int getPlatform();

    void runOnGameThread(Runnable run);
}
