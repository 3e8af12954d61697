/*
 * Lets Robolectric start the application named in the manifest and checks what its start connects.
 * Firebase and ThinkingData tracking are covered, as is the first-open flag. Adjust attribution
 * must be copied into both analytics' user properties, and ad revenue must reach Adjust and
 * Firebase. The main looper is idled after start and after the attribution callback so that work
 * posted by them runs before the checks.
 */
package com.ixnotia.android.colorio

import android.os.Looper
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.dralerix.melteno.template.UnityFirebase
import com.melteno.analytics.firebase.AnalyticsFirebase
import com.melteno.analytics.thinkingdata.TALabel
import com.melteno.analytics.thinkingdata.ThinkingData
import com.tinypiece.android.common.support.ADSupport
import com.zenbevio.melteno.UnitySta
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The real application, started by the manifest, and what its start sets going. */
@RunWith(RobolectricTestRunner::class)
class GlobalApplicationTest {
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun startSetsAnalyticsAttributionAndAdRevenueGoing() {
        // With no application given in @Config, Robolectric builds the one the manifest names.
        assertTrue(RuntimeEnvironment.getApplication() is GlobalApplication)
        // Runs work that the start posted before the analytics instances are read.
        idle()
        val firebase = AnalyticsFirebase.getInstance().firebaseAnalytics
        val ta = ThinkingData.sharedInstance(TALabel.DEFAULT).sdk
        UnityFirebase.track("level_up", JSONObject())
        assertEquals("level_up", firebase.events.last().getString("name"))
        // isFirstOpen stays true until onAppOpen has been called once.
        assertTrue(UnitySta.isFirstOpen())
        UnitySta.onAppOpen()
        assertFalse(UnitySta.isFirstOpen())

        // Attribution comes in through Adjust's callback. After idling, its network is among
        // Firebase's user property values and is ThinkingData's network user property.
        Adjust.attributionChanged(AdjustAttribution().apply { adid = "a1"; network = "Facebook Installs"; campaign = "c1"; trackerName = "t1" })
        idle()
        assertTrue("Facebook Installs" in firebase.userProperties.values)
        assertEquals("Facebook Installs", ta.userProperties.getString("network"))

        // AdInfo takes, in order, an id (t2), unit, format, network, placement, revenue 0.002 with
        // currency USD, and two flags.
        val interstitial = ADSupport.AdInfo("t2", "unit", "Interstitial", "AppLovin", "np", 0.002, "USD", true, true)
        // One revenue call reaches Adjust as ad revenue and Firebase as an ad_impression event
        // carrying the same value.
        UnitySta.onRevenuePaid(interstitial)
        assertEquals(0.002, Adjust.adRevenues.last().revenue, 0.0)
        assertEquals("USD", Adjust.adRevenues.last().currency)
        assertEquals("ad_impression", firebase.events.last().getString("name"))
        assertEquals(0.002, firebase.events.last().getDouble("value"), 0.0)
        // The impression with placement home puts the AdInfo id into playing_ad_id on the tracked
        // ThinkingData event.
        UnitySta.onAdImpressionEvent(interstitial, "home")
        assertEquals("t2", ta.events.last().getJSONObject("properties").getString("playing_ad_id"))
        // a banner is not a full-screen ad: TA hears no impression of it
        val count = ta.events.size
        // This AdInfo differs in format and in a false first flag; counting events before and
        // after shows none was added.
        UnitySta.onAdImpressionEvent(ADSupport.AdInfo("t3", "unit", "Banner", "AppLovin", "np", 0.001, "USD", false, true), "home")
        assertEquals(count, ta.events.size)
    }
}
