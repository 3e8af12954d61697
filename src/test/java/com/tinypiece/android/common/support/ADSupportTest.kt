/*
 * Drives ADSupport against the ad mediation classes on Robolectric's main looper. It checks,
 * through the event strings the base class records, which listener calls each ad brings and in
 * what order. One test covers the app banner with its one-second delay and its pause, one walks
 * the mediation formats after loadEcpm fills them, and one covers the GDPR consent dialog shown by
 * initCMP. Steps that post work are followed by idle before their result is read.
 */
package com.tinypiece.android.common.support

import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import android.app.AlertDialog
import android.content.DialogInterface
import com.applovin.sdk.AppLovinPrivacySettings
import com.ixnotia.admediation.DGAdMediationManager
import com.ixnotia.admediation.common.DGAdConsentDialog
import com.ixnotia.admediation.common.DGAdUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

class ADSupportTest : ADSupportTestBase() {
    @Test
    fun bannerShowsAfterItsDelayAndPauses() {
        val layout = RelativeLayout(activity).apply { layoutParams = RelativeLayout.LayoutParams(320, 50) }
        ads.setBannerContentLayout(layout)
        // showBanner returns 50, matching the height of the layout set just before. The banner is
        // added only after the delay given as the first argument, 1 here. So after idle alone the
        // layout is still empty, and it holds the banner only after one more second of looper
        // time.
        assertEquals(50f, ads.showBanner(1f, true, false, 0, null, "main"), 0f)
        idle()
        assertEquals(0, layout.childCount)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val banner = layout.getChildAt(0)
        banner.performClick()
        // The show brings impression and a revenue of 0.001 USD. The click then gives both
        // ADSupportListener's onBannerDidClick and AdSupportListenerEx's click.
        assertEquals(listOf("onBannerDidShow main, ", "impression main Banner", "revenue 0.001 USD", "onBannerDidClick main, ", "click main"), events)
        ads.pauseADBanner()
        assertEquals(View.GONE, banner.visibility)
        ads.resumeADBanner()
        assertEquals(View.VISIBLE, banner.visibility)
        // With no ad as the default, a new showBanner hides the banner already shown.
        DGAdMediationManager.getInstance().setNoAdDefault()
        ads.showBanner(0f, false, false, 0, null, "main")
        idle()
        assertEquals(View.GONE, banner.visibility)
    }

    @Test
    fun mediationAdsShowAndReportTheirEvents() {
        // Before loadEcpm nothing is loaded, so both the interstitial and the bbanner report as
        // not available.
        assertFalse(ads.showGameInterstitialAd("home", "scene"))
        assertFalse(ads.hasBbanner("channel"))
        ads.loadEcpm()
        idle()

        assertTrue(ads.hasBbanner("channel"))
        // The rect runs from 10 to 310 across, so the bbanner's width is 310 − 10 = 300.
        ads.showBbanner("channel", "levels", Rect(10, 20, 310, 270), false)
        val bbanner = DGAdUtils.getAdParentLayout().getChildAt(0)
        assertEquals(300, bbanner.layoutParams.width)
        bbanner.performClick()
        ads.pauseBbanner()
        assertEquals(View.GONE, bbanner.visibility)
        ads.resumeBbanner()
        assertEquals(View.VISIBLE, bbanner.visibility)
        // Hiding with true detaches the bbanner from its parent, which is why its parent is null
        // below.
        ads.hideBbanner("channel", true)
        assertEquals(null, bbanner.parent)
        assertEquals(listOf("onBbannerDidShow levels, ", "impression levels Unknown", "revenue 0.001 USD", "onBbannerDidClick levels, ", "click levels"), events)
        events.clear()

        // While it is shown, the "home" interstitial is not ready. A tap on the ad clicks it and a
        // tap on CLOSE dismisses it, after which it reports ready again.
        assertTrue(ads.showGameInterstitialAd("home", "scene"))
        assertFalse(ads.isGameInterstitialAdReady("home"))
        tap(close = false)
        tap(close = true)
        assertTrue(ads.isGameInterstitialAdReady("home"))
        assertEquals(listOf("onInterstitialDidShow home, ", "impression home Interstitial", "revenue 0.001 USD",
                "onInterstitialDidClick home, ", "click home", "onInterstitialDidDismiss home, ", "dismiss home"), events)

        events.clear()
        // The token rides with each rewarded video callback, after the placement name, as in
        // "rewarded_video, t1".
        ads.setRewardedVideoToken("t1")
        ads.showRewardVideo()
        tap(close = true)
        assertEquals(listOf("onVideoDidShow rewarded_video, t1", "impression rewarded_video RewardedVideo", "revenue 0.001 USD",
                "onVideoDidComplete rewarded_video, t1", "rewarded rewarded_video", "onVideoDidClose rewarded_video, t1", "dismiss rewarded_video"), events)
        assertTrue(ads.isRewardVideoReady())

        events.clear()
        // The rewarded interstitial reports its impression with the type Unknown. Unlike the plain
        // interstitial, it gives a reward before its dismiss.
        assertTrue(ads.showRewardedGameInterstitialAd())
        tap(close = true)
        assertEquals(listOf("onInterstitialDidShow rewarded_interstitial, ", "impression rewarded_interstitial Unknown", "revenue 0.001 USD",
                "rewarded rewarded_interstitial", "onInterstitialDidDismiss rewarded_interstitial, ", "dismiss rewarded_interstitial"), events)
        assertTrue(ads.isGameRewardedInterstitialAdReady())

        events.clear()
        // For "level" with 0, the first show takes the ad, and the next check and show both fail.
        // "next" with 1000 still shows one.
        assertTrue(ads.hasAdWithPlatforms("level", 0))
        assertTrue(ads.showAdWithPlatforms("level", "", 0))
        assertFalse(ads.hasAdWithPlatforms("level", 0))
        assertFalse(ads.showAdWithPlatforms("level", "", 0))
        assertTrue(ads.showAdWithPlatforms("next", "", 1000))
        tap(close = true)
        assertTrue("onInterstitialDidShow next, " in events)

        // With no ad as the default, the interstitial can no longer be shown, while the rewarded
        // video still reports ready.
        DGAdMediationManager.getInstance().setNoAdDefault()
        assertFalse(ads.showGameInterstitialAd("home", "scene"))
        assertTrue(ads.isRewardVideoReady())
    }

    @Test
    fun consentIsAskedUnderTheGdprUntilTheUserAgrees() {
        val answers = mutableListOf<String>()
        DGAdMediationManager.getInstance().setCMPConsentDialogListener(object : DGAdConsentDialog.Listener {
            override fun onClickUrl(urlType: DGAdConsentDialog.UrlType) { answers.add(urlType.name) }
            override fun onDismissWithConsent(consent: Boolean) { answers.add("consent $consent") }
        })
        // With the country US, initCMP shows no dialog. With DE it shows "Your privacy": its
        // neutral button reports PrivacyPolicy and leaves the dialog open, and the positive one
        // closes it with consent, which AppLovin's setting then holds. A later initCMP brings no
        // new dialog.
        DGAdUtils.setCountryCode("US")
        DGAdMediationManager.getInstance().initCMP(activity, true, 3)
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog())
        DGAdUtils.setCountryCode("DE")
        DGAdMediationManager.getInstance().initCMP(activity, true, 3)
        val dialog = ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
        assertEquals("Your privacy", shadowOf(dialog).title)
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick()
        assertTrue(dialog.isShowing)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
        assertEquals(listOf("PrivacyPolicy", "consent true"), answers)
        assertTrue(AppLovinPrivacySettings.hasUserConsent)
        DGAdMediationManager.getInstance().initCMP(activity, true, 3)
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog())
    }
}
