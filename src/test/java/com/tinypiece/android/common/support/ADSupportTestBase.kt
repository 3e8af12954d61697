/*
 * Shared fixture for the ADSupport tests. Before each test it starts AppContext with the game
 * activity's class, builds that activity on Robolectric and gets ADSupport for it. It then
 * attaches two listeners that write each callback as a string into events, so a test can compare a
 * whole sequence at once. idle runs the main looper, and tap clicks inside the dialog an ad shows.
 */
package com.tinypiece.android.common.support

import android.app.Application
import android.os.Looper
import android.view.ViewGroup
import com.tinypiece.android.common.R
import com.melteno.common.AppConfig
import com.melteno.common.AppContext
import org.cocos2dx.lib.Cocos2dxActivity
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.lang.reflect.Proxy

/** What ADSupport's tests share: the game activity, ADSupport with its listeners recording the events. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
abstract class ADSupportTestBase {
    protected val events = mutableListOf<String>()

    protected fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Taps the ad on show (CLOSE, or the ad itself). */
    protected fun tap(close: Boolean) {
        // The ad dialog's content holds one root view. Its second child is used as CLOSE and the
        // root itself as the ad, and idle then runs what the click posts.
        val root = ShadowDialog.getLatestDialog().window!!.decorView.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        (if (close) root.getChildAt(1) else root).performClick()
        idle()
    }

    protected lateinit var activity: Cocos2dxActivity
    protected lateinit var ads: ADSupport

    @Before
    fun setUp() {
        AppContext.getInstance().onCreate(AppConfig(RuntimeEnvironment.getApplication(), false, false, Cocos2dxActivity::class.java.name))
        activity = Robolectric.buildActivity(Cocos2dxActivity::class.java).setup().get()
        ads = ADSupport.getInstance(activity)
        // A dynamic proxy stands for ADSupportListener, and only methods whose names match the
        // pattern are recorded, as the name plus the arguments joined with ", ". For example,
        // onBannerDidShow("main", "") becomes "onBannerDidShow main, ". Argument-less calls such
        // as onPauseDialogDidShow are recorded by name alone.
        ads.setADSupportListener(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(ADSupportListener::class.java)) { _, method, args ->
            if (method.name.matches(Regex("on(Banner|Bbanner|Interstitial|Video|Native|PauseDialog|ExitDialog)Did(Show|Click|Dismiss|Close|Complete|Cancel)"))) events.add(method.name + (args?.let { " " + it.joinToString() } ?: ""))
            null
        } as ADSupportListener)
        ads.setAdListener(object : AdSupportListenerEx {
            // Records the same ad's impression, reward, click, dismiss and revenue in a shorter
            // form, such as "impression main Banner" or "revenue 0.001 USD".
            override fun onAdImpression(s: String, adInfo: ADSupport.AdInfo) { events.add("impression $s ${adInfo.adType}") }
            override fun onAdRewarded(s: String, adInfo: ADSupport.AdInfo) { events.add("rewarded $s") }
            override fun onAdDidClick(s: String, adInfo: ADSupport.AdInfo) { events.add("click $s") }
            override fun onAdDidDismiss(s: String, adInfo: ADSupport.AdInfo) { events.add("dismiss $s") }
            override fun onRevenuePaid(adInfo: ADSupport.AdInfo) { events.add("revenue ${adInfo.price} ${adInfo.currency}") }
        })
    }
}
