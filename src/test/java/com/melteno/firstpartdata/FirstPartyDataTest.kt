/*
 * Checks that the ad counts recorded through FirstPartyData's trigger are sent once a new day
 * starts. They go out as two events, ad_request then ad_load, with keys by format and source. The
 * base class starts the library, feeds the ads and moves the last launch a day back before
 * sentEvent is called.
 */
package com.melteno.firstpartdata

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test

class FirstPartyDataTest : FirstPartyDataTestBase() {
    @Test
    fun dailyEventCountsTheAdsOfTheFinishedDayBySource() {
        init(0)
        feedAds("admob")
        nextDay()
        FirstPartyData.sentEvent()
        waitFor { events.size == 2 }

        assertEquals("ad_request", events[0].first)
        val request = events[0].second
        assertEquals(3, request.getInt("flow_seq"))
        assertEquals(2, request.getInt("daily_request_banner_admob"))
        assertEquals(1, request.getInt("daily_request_interstitial_admob"))
        assertEquals("ad_load", events[1].first)
        val load = events[1].second
        assertEquals(4, load.getInt("flow_seq"))
        // the load counts by level take the place of the plain count
        assertEquals(2, load.getJSONArray("daily_load_banner_admob").getInt(0))
        assertEquals(200.0, load.getJSONArray("ad_loadtime_banner_admob").getDouble(0), 0.0)
        assertEquals(500.0, load.getJSONArray("ad_loadtime_interstitial_admob").getDouble(2), 0.0)
        assertEquals(1, load.getJSONArray("daily_load_interstitial_admob").getInt(2))
        // the day is reported once
        assertEquals(1, runBlocking { repository.getLastTrackDay() })
    }

}
