/*
 * Checks the analytics wrappers against the state their SDK objects keep. For Firebase that is
 * events, default parameters, Crashlytics keys and the token. For ThinkingData it is events and
 * super and user properties, gated by a listener. For Adjust it is DMA sharing and organic
 * attribution, alongside AB code parsing. For UnitySta it is open counts and revenue totals. Each
 * test runs under a plain Application, with AppContext created in setUp. Listeners are how the
 * wrappers let the game shape tracking: onWillTrackEvent returns the properties that are logged,
 * and ThinkingData's isOn is checked when tracking.
 */
package com.melteno.analytics

import android.app.Application
import android.os.Looper
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.dralerix.melteno.template.UnityFirebase
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.melteno.analytics.firebase.AnalyticsFirebase
import com.melteno.analytics.firebase.FirebaseImpl
import com.melteno.analytics.firebase.FirebaseListener
import com.melteno.analytics.thinkingdata.TALabel
import com.melteno.analytics.thinkingdata.ThinkingData
import com.melteno.analytics.thinkingdata.ThinkingDataConfig
import com.melteno.analytics.thinkingdata.ThinkingDataImpl
import com.melteno.analytics.thinkingdata.ThinkingDataListener
import com.melteno.common.AppConfig
import com.melteno.common.AppContext
import com.melteno.sdk.TA
import com.zenbevio.melteno.ABTest
import com.tinypiece.android.common.support.ADSupport
import com.zenbevio.melteno.UnityAdjust
import com.zenbevio.melteno.UnitySta
import com.zenbevio.melteno.iap.IUnityPurchase
import com.zenbevio.melteno.iap.IUnitySkuDetails
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class AnalyticsTest {
    @Before
    fun setUp() {
        AppContext.getInstance().onCreate(AppConfig(RuntimeEnvironment.getApplication(), false, false, "game"))
    }

    @Test
    fun eventsPropertiesAndKeysReachFirebase() {
        // Set by the listener once a registration token is delivered, which is checked only after
        // the looper has run.
        var token: String? = null
        AnalyticsFirebase.getInstance().setListener(object : FirebaseListener {
            override fun onGetTokenDidComplete(registrationToken: String) { token = registrationToken }
            // The returned object is what gets logged, so the tracked event gains revenue 0.5
            // alongside its own level.
            override fun onWillTrackEvent(event: String, attrs: JSONObject?) = (attrs ?: JSONObject()).put("revenue", 0.5)
        })
        // The listener is set before init, and UnityFirebase gets its implementation before any of
        // its calls below.
        AnalyticsFirebase.getInstance().init()
        UnityFirebase.setImpl(FirebaseImpl())
        UnityFirebase.track("level_up", JSONObject().put("level", 3))
        UnityFirebase.setSuperProperty(JSONObject().put("cur_level", 3))
        // Logs an ad_impression with revenue 0.01 from admob, and passing null as the last
        // argument is accepted.
        UnityFirebase.logAdImpressionEvent(0.01, "admob", "banner", "unit", "p1", "self", null)
        UnityFirebase.setCrashlyticsCustomKeys(mapOf("cpu_arch" to "arm"))

        val firebase = AnalyticsFirebase.getInstance().firebaseAnalytics
        // Destructuring needs at least two events: the track, then the impression. The impression
        // at index 1 shows that setSuperProperty logged no event in between.
        val (levelUp, impression) = firebase.events
        assertEquals("level_up", levelUp.getString("name"))
        // The int 3 put into the attributes reads back as the long 3.
        assertEquals(3L, levelUp.getLong("level"))
        assertEquals(0.5, levelUp.getDouble("revenue"), 0.0)
        // setSuperProperty lands in Firebase's default event parameters.
        assertEquals(3L, firebase.defaultEventParameters.getLong("cur_level"))
        assertEquals("ad_impression", impression.getString("name"))
        assertEquals("admob", impression.getString("ad_source"))
        assertEquals("arm", FirebaseCrashlytics.getInstance().customKeys["cpu_arch"])
        // Idling lets the token callback run before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(token)
    }

    @Test
    fun eventsReachThinkingDataOnlyWhileItIsOn() {
        // Read by the listener's isOn, so setting it to false turns tracking off for later calls.
        var on = true
        // TA's implementation is set before its static calls are used.
        TA.setImpl(ThinkingDataImpl())
        // The config's US country code is added to the tracked event's properties, as the recharge
        // check shows.
        ThinkingData.sharedInstance(TALabel.DEFAULT).init(ThinkingDataConfig().setAppId("app").setServerUrl("http://localhost").setCountryCode("US"), object : ThinkingDataListener {
            override fun isOn() = on
            override fun onLoggedIn(accountId: String) {}
            override fun onLoggedOut() {}
            override fun onWillTrackEvent(event: String, attrs: JSONObject?) = (attrs ?: JSONObject()).put("added", event)
        })
        // Labels are passed to TA as the TALabel name string.
        TA.track("DEFAULT", "recharge", JSONObject().put("pay_reason", "gems"))
        TA.trackAdImpression("DEFAULT", "t1", "unit", "interstitial", "max", "np", "home")
        // The impression event still carries playing_ad_id, while the super properties no longer
        // hold it after this call.
        TA.unsetSuperProperty("playing_ad_id")
        // userAdd accumulates: two adds of 1.5 give a total_revenue of 3.0.
        TA.userAdd("DEFAULT", JSONObject().put("total_revenue", 1.5))
        TA.userAdd("DEFAULT", JSONObject().put("total_revenue", 1.5))
        on = false
        // With isOn false this event is dropped, so only two events are recorded.
        TA.track("DEFAULT", "dropped", null)

        val sdk = ThinkingData.sharedInstance(TALabel.DEFAULT).sdk
        assertEquals(listOf("recharge", "ad_impression"), sdk.events.map { it.getString("event") })
        val recharge = sdk.events[0].getJSONObject("properties")
        assertEquals("gems", recharge.getString("pay_reason"))
        assertEquals("recharge", recharge.getString("added"))
        assertEquals("US", recharge.getString("country_code"))
        assertEquals("t1", sdk.events[1].getJSONObject("properties").getString("playing_ad_id"))
        assertFalse(sdk.superProperties.has("playing_ad_id"))
        assertEquals(3.0, sdk.userProperties.getDouble("total_revenue"), 0.0)
        // FIRST_PARTY was never initialized here and reports off.
        assertFalse(TA.isOn("FIRST_PARTY"))
    }

    @Test
    fun attributionRules() {
        // Two gatherDMA calls leave the DMA flag set and record a single third-party sharing, with
        // eea, ad_personalization and ad_user_data all "1".
        UnityAdjust.gatherDMA(true)
        UnityAdjust.gatherDMA(false)
        assertTrue(UnityAdjust.hasDMAFlag())
        assertEquals(listOf(mapOf("eea" to "1", "ad_personalization" to "1", "ad_user_data" to "1")), Adjust.thirdPartySharings.map { it.granularOptions["google_dma"] })
        // With the code in the second element, cpi_video1_ab2_v65 gives AB code 2 and build code
        // 65; the one-element array tabs3 gives AB code 0.
        assertEquals(2, ABTest.parseABCode(arrayOf(null, "cpi_video1_ab2_v65")))
        assertEquals(65, ABTest.parseBuildCode(arrayOf(null, "cpi_video1_ab2_v65")))
        assertEquals(0, ABTest.parseABCode(arrayOf("tabs3")))
        // A network named Organic counts as organic.
        assertTrue(UnityAdjust.isOrganic(AdjustAttribution().apply { network = "Organic" }))
        // An IAP revenue call sends no Adjust event in this setup.
        UnityAdjust.onEventIapRevenue(1.99, "USD", "order")
        assertEquals(0, Adjust.events.size)
    }

    @Test
    fun statisticsCountOpensAndRevenueAndReachTheListener() {
        val paid = mutableListOf<Double>()
        UnitySta.setListener(object : UnitySta.Listener {
            override fun onAdRewarded(info: ADSupport.AdInfo, placement: String?) {}
            override fun onAdImpression(info: ADSupport.AdInfo, placement: String?) {}
            override fun onAdDidDismiss(info: ADSupport.AdInfo, placement: String?) {}
            override fun onRevenuePaid(info: ADSupport.AdInfo) { paid.add(info.price) }
            override fun onAdDidClick(info: ADSupport.AdInfo, placement: String?) {}
            override fun onIapStartPurchase(sku: String, skuDetails: IUnitySkuDetails?) {}
            override fun onIapPurchased(purchase: IUnityPurchase?, skuDetails: IUnitySkuDetails?) {}
            override fun onIabPurchaseFailed(sku: String, skuDetails: IUnitySkuDetails?, reason: String?) {}
        })
        // The first onAppOpen marks a first open and the second clears it; both count toward
        // today's opens, giving 2.
        UnitySta.onAppOpen()
        assertTrue(UnitySta.isFirstOpen())
        UnitySta.onAppOpen()
        assertFalse(UnitySta.isFirstOpen())
        assertEquals(2, UnitySta.getAppOpenTimesDaily())
        assertEquals("", UnitySta.getCountryCode())
        val info = ADSupport.AdInfo("t", "unit", "interstitial", "max", "np", 0.25, "USD", true, true)
        // Each onRevenuePaid reaches the listener with its price and adds to the running total:
        // 0.25 twice gives 0.5.
        UnitySta.onRevenuePaid(info)
        UnitySta.onRevenuePaid(info)
        assertEquals(listOf(0.25, 0.25), paid)
        assertEquals(0.5, UnitySta.getAdRevenue(), 1e-9)
    }
}
