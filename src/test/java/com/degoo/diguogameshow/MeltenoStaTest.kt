/*
 * A Robolectric test that the network country reaches MeltenoSta's listener in upper case, and
 * that the stored country code then decides isTAOn, first with no country list and then against
 * one.
 */
package com.degoo.diguogameshow

import android.app.Application
import android.content.Context
import android.os.Looper
import android.telephony.TelephonyManager
import com.melteno.common.AppConfig as CommonAppConfig
import com.melteno.common.AppContext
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
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MeltenoStaTest {
    @Test
    fun countryReachesTheListenerAndDecidesThinkingData() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.getInstance().onCreate(CommonAppConfig(app, false, false, "game"))
        // The country is set in lower case as "de", so the expected "DE true" shows it was
        // upper-cased.
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setNetworkCountryIso("de")
        val seen = mutableListOf<String>()
        MeltenoSta.setListener(object : MeltenoStaListener {
            override fun onIP(ip: String, country: String, found: Boolean) { seen.add("$country $found") }
            override fun onNetworkInfo(info: String) {}
        })
        MeltenoSta.queryIP()
        // Idles the main looper so that any result queryIP posts there reaches the listener before
        // the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("DE true"), seen)

        UnitySta.setCountryCode("DE")
        assertTrue(MeltenoSta.isTAOn())
        AppConfig.set(JSONObject().put("ta.countries", "US,GB"), true)
        assertFalse(MeltenoSta.isTAOn())
        // After "US,GB" ruled out DE, the lower-case "gb" still turns TA on, so the match ignores
        // case.
        UnitySta.setCountryCode("gb")
        assertTrue(MeltenoSta.isTAOn())
    }
}
