package com.tinypiece.android.common.support

import android.app.Application
import android.graphics.Rect
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.ixnotia.admediation.DGAdMediationManager
import com.ixnotia.admediation.common.DGAdUtils
import com.melteno.common.AppConfig
import com.melteno.common.AppContext
import org.cocos2dx.lib.Cocos2dxActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.lang.reflect.Proxy
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ADSupportTest {
    private val events = mutableListOf<String>()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Taps the ad on show (CLOSE, or the ad itself). */
    private fun tap(close: Boolean) {
        val root = ShadowDialog.getLatestDialog().window!!.decorView.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        (if (close) root.getChildAt(1) else root).performClick()
        idle()
    }

    private lateinit var activity: Cocos2dxActivity
    private lateinit var ads: ADSupport

    @Before
    fun setUp() {
        AppContext.getInstance().onCreate(AppConfig(RuntimeEnvironment.getApplication(), false, false, Cocos2dxActivity::class.java.name))
        activity = Robolectric.buildActivity(Cocos2dxActivity::class.java).setup().get()
        ads = ADSupport.getInstance(activity)
        ads.setADSupportListener(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ADSupportListener::class.java)) { _, method, args ->
            if (method.name.matches(Regex("on(Banner|Bbanner|Interstitial|Video)Did(Show|Click|Dismiss|Close|Complete)"))) events.add("${method.name} ${args.joinToString()}")
            null
        } as ADSupportListener)
        ads.setAdListener(object : AdSupportListenerEx {
            override fun onAdImpression(s: String, adInfo: ADSupport.AdInfo) { events.add("impression $s ${adInfo.adType}") }
            override fun onAdRewarded(s: String, adInfo: ADSupport.AdInfo) { events.add("rewarded $s") }
            override fun onAdDidClick(s: String, adInfo: ADSupport.AdInfo) { events.add("click $s") }
            override fun onAdDidDismiss(s: String, adInfo: ADSupport.AdInfo) { events.add("dismiss $s") }
            override fun onRevenuePaid(adInfo: ADSupport.AdInfo) { events.add("revenue ${adInfo.price} ${adInfo.currency}") }
        })
    }

    @Test
    fun bannerShowsAfterItsDelayAndPauses() {
        val layout = RelativeLayout(activity).apply { layoutParams = RelativeLayout.LayoutParams(320, 50) }
        ads.setBannerContentLayout(layout)
        assertEquals(50f, ads.showBanner(1f, true, false, 0, null, "main"), 0f)
        idle()
        assertEquals(0, layout.childCount)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        val banner = layout.getChildAt(0)
        banner.performClick()
        assertEquals(listOf("onBannerDidShow main, ", "impression main Banner", "revenue 0.001 USD", "onBannerDidClick main, ", "click main"), events)
        ads.pauseADBanner()
        assertEquals(View.GONE, banner.visibility)
        ads.resumeADBanner()
        assertEquals(View.VISIBLE, banner.visibility)
        DGAdMediationManager.getInstance().setNoAdDefault()
        ads.showBanner(0f, false, false, 0, null, "main")
        idle()
        assertEquals(View.GONE, banner.visibility)
    }

    @Test
    fun mediationAdsShowAndReportTheirEvents() {
        assertFalse(ads.showGameInterstitialAd("home", "scene"))
        assertFalse(ads.hasBbanner("channel"))
        ads.loadEcpm()
        idle()

        assertTrue(ads.hasBbanner("channel"))
        ads.showBbanner("channel", "levels", Rect(10, 20, 310, 270), false)
        val bbanner = DGAdUtils.getAdParentLayout().getChildAt(0)
        assertEquals(300, bbanner.layoutParams.width)
        bbanner.performClick()
        ads.pauseBbanner()
        assertEquals(View.GONE, bbanner.visibility)
        ads.resumeBbanner()
        assertEquals(View.VISIBLE, bbanner.visibility)
        ads.hideBbanner("channel", true)
        assertEquals(null, bbanner.parent)
        assertEquals(listOf("onBbannerDidShow levels, ", "impression levels Unknown", "revenue 0.001 USD", "onBbannerDidClick levels, ", "click levels"), events)
        events.clear()

        assertTrue(ads.showGameInterstitialAd("home", "scene"))
        assertFalse(ads.isGameInterstitialAdReady("home"))
        tap(close = false)
        tap(close = true)
        assertTrue(ads.isGameInterstitialAdReady("home"))
        assertEquals(listOf("onInterstitialDidShow home, ", "impression home Interstitial", "revenue 0.001 USD",
                "onInterstitialDidClick home, ", "click home", "onInterstitialDidDismiss home, ", "dismiss home"), events)

        events.clear()
        ads.setRewardedVideoToken("t1")
        ads.showRewardVideo()
        tap(close = true)
        assertEquals(listOf("onVideoDidShow rewarded_video, t1", "impression rewarded_video RewardedVideo", "revenue 0.001 USD",
                "onVideoDidComplete rewarded_video, t1", "rewarded rewarded_video", "onVideoDidClose rewarded_video, t1", "dismiss rewarded_video"), events)
        assertTrue(ads.isRewardVideoReady())

        events.clear()
        assertTrue(ads.showRewardedGameInterstitialAd())
        tap(close = true)
        assertEquals(listOf("onInterstitialDidShow rewarded_interstitial, ", "impression rewarded_interstitial Unknown", "revenue 0.001 USD",
                "rewarded rewarded_interstitial", "onInterstitialDidDismiss rewarded_interstitial, ", "dismiss rewarded_interstitial"), events)
        assertTrue(ads.isGameRewardedInterstitialAdReady())

        DGAdMediationManager.getInstance().setNoAdDefault()
        assertFalse(ads.showGameInterstitialAd("home", "scene"))
        assertTrue(ads.isRewardVideoReady())
    }
}
