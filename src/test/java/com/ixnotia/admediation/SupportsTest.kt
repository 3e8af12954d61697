/*
 * Exercises Supports, which maps AppLovin MAX ad data onto the mediation layer's own grade, type
 * and platform values and starts the ad networks. setUp creates AppContext and installs an
 * exception handler that collects each reported throwable's message into errors. This lets the
 * tests check which inputs were reported instead of failing the call. The ad helper builds a MaxAd
 * from a format, a network name and a revenue. The second test checks that the country code set
 * through DGAdUtils decides the privacy values given to Amazon, PubMatic OpenWrap and AppLovin,
 * and that the country reaches Supports' listener.
 */
package com.ixnotia.admediation

import android.app.Activity
import android.app.Application
import android.preference.PreferenceManager
import com.amazon.device.ads.AdRegistration
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.sdk.AppLovinPrivacySettings
import com.applovin.sdk.AppLovinSdk
import com.ixnotia.admediation.common.DGAdUtils
import com.ixnotia.admediation.type.DGAdCacheGroupGrade
import com.ixnotia.admediation.type.DGAdType
import com.melteno.common.AppConfig
import com.melteno.common.AppContext
import com.melteno.googlead.common.model.DGAdPlatform
import com.pubmatic.sdk.common.OpenWrapSDK
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SupportsTest {
    /**
     * Filled by the handler from setUp, in report order; JUnit makes a new test instance for each
     * test, so each test starts with an empty list.
     */
    private val errors = mutableListOf<String?>()

    @Before
    fun setUp() {
        AppContext.getInstance().onCreate(AppConfig(RuntimeEnvironment.getApplication(), false, false, "game"))
        // Reported exceptions go to this handler rather than out of the call, which is how the
        // unknown network and the null ad below leave their messages.
        DGAdSetting.setExceptionHandler(object : DGAdSetting.ExceptionHandler {
            override fun onException(throwable: Throwable) { errors.add(throwable.message) }
            override fun setExceptionCustomKey(key: String, value: String) {}
        })
    }

    /**
     * Unit id and network placement are both "unit"; only format, network and revenue vary between
     * the calls below.
     */
    private fun ad(format: MaxAdFormat, network: String, revenue: Double) = object : MaxAd {
        override fun getAdUnitId() = "unit"
        override fun getNetworkPlacement() = "unit"
        override fun getFormat() = format
        override fun getNetworkName() = network
        override fun getRevenue() = revenue
    }

    @Test
    fun loadedAdsAreTypedGradedAndNamed() {
        // Revenue picks the grade: 0.012 gives High, 0.005 gives Middle and 0.001 gives Low, so
        // the cut-offs lie between those values.
        assertEquals(DGAdCacheGroupGrade.High, Supports.getGrade(ad(MaxAdFormat.INTERSTITIAL, "AppLovin", 0.012)))
        assertEquals(DGAdCacheGroupGrade.Middle, Supports.getGrade(ad(MaxAdFormat.INTERSTITIAL, "AppLovin", 0.005)))
        assertEquals(DGAdCacheGroupGrade.Low, Supports.getGrade(ad(MaxAdFormat.INTERSTITIAL, "AppLovin", 0.001)))
        // A LEADER ad counts as a banner, while an MREC maps to Unknown.
        assertEquals(DGAdType.Banner, Supports.getAdType(ad(MaxAdFormat.LEADER, "AppLovin", 0.0)))
        assertEquals(DGAdType.Unknown, Supports.getAdType(ad(MaxAdFormat.MREC, "AppLovin", 0.0)))
        // A known network name maps to its platform; an unknown one falls back to AppLovin and
        // reports "unknown network:Nowhere".
        assertEquals(DGAdPlatform.InMobi, Supports.getAdPlatform(ad(MaxAdFormat.BANNER, "InMobi", 0.0)))
        assertEquals(DGAdPlatform.AppLovin, Supports.getAdPlatform(ad(MaxAdFormat.BANNER, "Nowhere", 0.0)))
        // A null ad gives Low and reports "check failed".
        assertEquals(DGAdCacheGroupGrade.Low, Supports.getGrade(null))
        // Only these two inputs were reported, in this order; the other calls reported nothing.
        assertEquals(listOf("unknown network:Nowhere", "check failed"), errors)
    }

    @Test
    fun networksStartWithTheUsersPrivacy() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // DE is set before init so the networks start under the rules for that country.
        DGAdUtils.setCountryCode("DE")
        // init stores the Amazon app id and turns GDPR on for OpenWrap. It also gives OpenWrap a
        // CCPA string and writes the same string to the default shared preferences under
        // IABUSPrivacy_String.
        Supports.init(activity, "amazon-app")
        assertEquals("amazon-app", AdRegistration.appId)
        assertEquals("1YYN", OpenWrapSDK.ccpa)
        assertTrue(OpenWrapSDK.gdprEnabled)
        assertEquals("1YYN", PreferenceManager.getDefaultSharedPreferences(activity).getString("IABUSPrivacy_String", null))

        var country: String? = null
        // The listener is handed the country code when MAX is initialized.
        Supports.setListener { country = it }
        DGAdUtils.setCountryCode("US")
        // With US set and consent true, AppLovin records user consent with no do-not-sell flag,
        // and the listener receives "US".
        Supports.initMAX(activity, true)
        assertTrue(AppLovinPrivacySettings.hasUserConsent)
        assertFalse(AppLovinPrivacySettings.doNotSell)
        assertEquals("US", country)
        // initMAX also puts REWARDED among the formats listed under AppLovin's
        // disable_auto_retry_ad_formats extra parameter.
        assertTrue(AppLovinSdk.getInstance(activity).settings.extraParameters["disable_auto_retry_ad_formats"]!!.contains("REWARDED"))
        // Under Robolectric, Google Play services are reported as unavailable.
        assertFalse(Supports.checkGooglePlayServices(activity))
    }
}
