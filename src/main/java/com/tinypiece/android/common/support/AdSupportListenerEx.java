package com.tinypiece.android.common.support;

/**
 * Hears of each ad's impression, reward, click, dismissal and paid revenue, with its AdInfo.
 */
public interface AdSupportListenerEx {
    void onAdImpression(String placement, ADSupport.AdInfo adInfo);

    void onAdRewarded(String placement, ADSupport.AdInfo adInfo);

    void onAdDidClick(String placement, ADSupport.AdInfo adInfo);

    void onAdDidDismiss(String placement, ADSupport.AdInfo adInfo);

    void onRevenuePaid(ADSupport.AdInfo adInfo);
}
