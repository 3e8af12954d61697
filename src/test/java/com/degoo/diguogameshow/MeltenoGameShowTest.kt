/*
 * Robolectric tests that drive the house interstitial, the "more" stickee and app config caching
 * through MeltenoGameShow and ADSupport. start() builds the activity and hands ADSupport a
 * recording delegate, and tap() clicks inside the latest dialog. The tests then compare the
 * recorded delegate calls and the config reads against expected lists and values.
 */
package com.degoo.diguogameshow

import android.app.Application
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.melteno.common.AppConfig as CommonAppConfig
import com.melteno.common.AppContext
import com.tinypiece.android.common.support.ADSupport
import org.cocos2dx.lib.Cocos2dxActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.lang.reflect.Proxy

/** The game show's house ads and app config, with a recording delegate in place of the activity's. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MeltenoGameShowTest {
    /**
     * Records each delegate call except shouldDisplayMore, as its method name followed by its
     * arguments joined by ", ", with app items shown by their adjust_creative.
     */
    private val events = mutableListOf<String>()
    /**
     * The answer given to shouldDisplayMore; the first test sets it to true before its second
     * start() and only then sees the stickee events.
     */
    private var showMore = false
    private lateinit var activity: Cocos2dxActivity

    private fun start(): ADSupport {
        // AppContext is set up with the Robolectric application before the activity is built.
        AppContext.getInstance().onCreate(CommonAppConfig(RuntimeEnvironment.getApplication(), false, false, Cocos2dxActivity::class.java.name))
        activity = Robolectric.buildActivity(Cocos2dxActivity::class.java).setup().get()
        val ads = ADSupport.getInstance(activity)
        // A java.lang.reflect.Proxy implements the delegate and routes every method through this
        // one handler, which returns null for all methods except shouldDisplayMore.
        ads.loadMeltenoGameShow(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(MeltenoGameShowDelegate::class.java)) { _, method, args ->
            if (method.name == "shouldDisplayMore") return@newProxyInstance showMore
            events.add(method.name + (args?.let { " " + it.joinToString { a -> if (a is FGAppItem) a.adjust_creative else "$a" } } ?: ""))
            null
        } as MeltenoGameShowDelegate)
        return ads
    }

    private fun tap(close: Boolean) {
        // The latest dialog's content holds one layout; its child 0 is tapped as the ad and its
        // child 1 as the close control.
        val root = ShadowDialog.getLatestDialog().window!!.decorView.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as ViewGroup
        root.getChildAt(if (close) 1 else 0).performClick()
        // Runs the queued main-looper work so the tap's delegate calls are recorded before the
        // next assertion.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun houseInterstitialAndTheMoreStickee() {
        val ads = start()
        MeltenoGameShow.start()
        MeltenoGameShow.cacheAppConfig()
        // Caching the config alone records no delegate call and leaves no house interstitial.
        assertEquals(listOf<String>(), events)
        assertFalse(ads.hasMeltenoInterstitial())

        MeltenoGameShow.cacheInterstitial()
        assertTrue(ads.hasMeltenoInterstitial())
        ads.showMeltenoInterstitial("level")
        tap(close = false)
        tap(close = true)
        assertEquals(listOf("didDisplayInterstitial level, house", "didClickInterstitial level, house", "didCloseInterstitial"), events)
        MeltenoGameShow.setInterstitialEnable(false)
        assertFalse(ads.hasMeltenoInterstitial())

        events.clear()
        showMore = true
        MeltenoGameShow.start()
        val stickee = activity.findViewById<ViewGroup>(android.R.id.content)!!
        assertEquals(listOf("didRefreshMore 1, 20", "didDisplayStickee more"), events)
        // The stickee is expected to be the content view's last child, with the more view as its
        // first child.
        val more = (stickee.getChildAt(stickee.childCount - 1) as ViewGroup).getChildAt(0)
        MeltenoGameShow.onPause()
        assertEquals(View.GONE, more.visibility)
        MeltenoGameShow.onResume()
        more.performClick()
        assertEquals(listOf("didRefreshMore 1, 20", "didDisplayStickee more", "didClickStickee more", "didDisplayMore more"), events)
    }

    @Test
    fun appConfigIsToldUpdatedOnceAndGivesDefaultsForMissingKeys() {
        start()
        val updates = mutableListOf<Boolean>()
        AppConfig.setListener { updated -> updates.add(updated) }
        MeltenoGameShow.cacheAppConfig()
        MeltenoGameShow.cacheAppConfig()
        // Only the first cacheAppConfig reports an update; the second reports false.
        assertEquals(listOf(true, false), updates)
        val context = RuntimeEnvironment.getApplication()
        // Keys that are present win over the defaults passed in (true over false, 3 over 0); the
        // last two reads expect the given defaults back.
        assertTrue(AppConfig.getGameFunctionSetting(context, "ad_cmp_on", false))
        assertEquals(3f, AppConfig.getGameFunctionSetting(context, "ad_cmp_continues_times", 0f))
        assertEquals(0.5f, AppConfig.getGameFunctionSettingFloat("ta.first_party.rate", 0.5f))
        assertEquals("US", AppConfig.getGameFunctionSettingString("ta.first_party.countries", "US"))
    }
}
