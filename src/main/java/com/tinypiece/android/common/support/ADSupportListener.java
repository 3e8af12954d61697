/*
 * Declares the callbacks an implementer receives for ad events and for a few dialog and reward
 * events. The interface holds no state and sets no call order. Each ad callback gets a placement
 * and a token string, the launch and dialog callbacks get no arguments, and one callback gets an
 * int amount.
 */
package com.tinypiece.android.common.support;

/**
 * Hears of the ads of each kind (banner, bbanner, interstitial, rewarded video, native) by
 * placement and token, of the exit and pause dialogs and of the offerwall.
 */
public interface ADSupportListener {
    void onAdMediationDidLaunch();

    void onBannerDidLoad(String placement, String token);

    void onBannerDidShow(String placement, String token);

    void onBannerDidClick(String placement, String token);

    void onBbannerDidLoad(String placement, String token);

    void onBbannerDidShow(String placement, String token);

    void onBbannerDidClick(String placement, String token);

    void onInterstitialDidLoad(String placement, String token);

    void onInterstitialDidShow(String placement, String token);

    void onInterstitialDidClick(String placement, String token);

    void onInterstitialDidDismiss(String placement, String token);

    void onVideoDidLoad(String placement, String token);

    void onVideoDidShow(String placement, String token);

    void onVideoDidClick(String placement, String token);

    void onVideoDidClose(String placement, String token);

    void onVideoDidComplete(String placement, String token);

    /**
     * This is the only failure callback here; no other ad kind has one.
     */
    void onVideoDidFailToPlay(String placement, String token);

    void onNativeDidLoad(String placement, String token);

    void onNativeDidShow(String placement, String token);

    void onNativeDidClick(String placement, String token);

    void onExitDialogDidCancel();

    void onPauseDialogDidShow();

    void onPauseDialogDidClose();

    void tapjoyContentIsReady();

    /**
     * The only callback that carries a number instead of strings.
     */
    void addTapjoyCurrency(int currency);
}
