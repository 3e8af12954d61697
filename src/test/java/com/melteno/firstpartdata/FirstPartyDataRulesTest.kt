package com.melteno.firstpartdata

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test

class FirstPartyDataRulesTest : FirstPartyDataTestBase() {
    @Test
    fun firstLaunchDayEmptyDayAndKeysByFormatOnly() {
        val first = System.currentTimeMillis() - day - 1000
        init(first)
        // a first run stores the configured first launch
        assertEquals(first, runBlocking { repository.getLastLaunchTime() })
        // more than 24 hours later: the ads count on day 2
        feedAds(null)
        assertEquals(2, runBlocking { repository.getLoginDays() })
        nextDay()
        FirstPartyData.sentEvent()
        waitFor { events.size == 2 }
        assertEquals(2, runBlocking { repository.getLastTrackDay() })

        // the empty day 1 sent nothing; without sources the keys are by format alone
        assertEquals(listOf("ad_request", "ad_load"), events.map { it.first })
        assertEquals(2, events[0].second.getInt("daily_request_banner"))
        assertEquals(1, events[0].second.getInt("daily_request_interstitial"))
        assertEquals(2, events[1].second.getInt("daily_load_banner"))
        assertFalse(events[1].second.has("ad_loadtime_banner_null"))
    }
}
