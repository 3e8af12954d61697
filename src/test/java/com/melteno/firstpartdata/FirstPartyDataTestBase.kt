/*
 * Shared setup for the FirstPartyData tests. It starts the library with a config and an analytics
 * service that records each logged event. It reaches the library's repository through the Koin
 * context, and offers helpers to feed a fixed set of ad calls, move the last launch a day back and
 * poll a condition. The events list is a CopyOnWriteArrayList, so the tests can read it through
 * waitFor while it may still be filling.
 */
package com.melteno.firstpartdata

import org.robolectric.RuntimeEnvironment
import com.melteno.firstpartdata.data.TimeStatisticsRepository
import com.melteno.firstpartdata.di.FirstPartyDataKoinContext
import com.melteno.firstpartdata.listener.AnalyticsService
import com.melteno.firstpartdata.model.FirstPartyDataConfig
import kotlinx.coroutines.runBlocking
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

/**
 * FirstPartyData is started once a process (surefire forks a JVM per test class), as in the app.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
abstract class FirstPartyDataTestBase {
    /**
     * One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
     */
    protected val day = 24 * 3600 * 1000L
    protected val events = CopyOnWriteArrayList<Pair<String, JSONObject>>()
    private val service = object : AnalyticsService {
        override fun setSuperProperties(properties: JSONObject) {}
        override fun setUserProperties(properties: JSONObject) {}
        override fun logEvent(eventName: String, params: JSONObject) { events.add(eventName to params) }
        override fun onAppForeGround() {}
        override fun onAppBackGround() {}
    }
    /**
     * A getter, so each use looks the repository up again in the Koin context that
     * FirstPartyData.init brings up.
     */
    protected val repository get() = FirstPartyDataKoinContext.koinApplication.koin.get<TimeStatisticsRepository>()

    /**
     * Starts FirstPartyData with the given first launch time and the country "US". It then blocks
     * until the repository holds a last launch time, so later reads see the stored start.
     */
    protected fun init(firstLaunchTime: Long) {
        FirstPartyData.init(RuntimeEnvironment.getApplication(), FirstPartyDataConfig(true, firstLaunchTime, "US"))
        FirstPartyData.addAnalyticsService(service)
        waitFor { runBlocking { repository.getLastLaunchTime() } != null }
    }

    /** The next day begins: the last launch lies more than 24 hours back. */
    protected fun nextDay() = runBlocking { repository.saveLastLaunchTime(System.currentTimeMillis() - day - 1000) }

    /**
     * Polls the condition every 20 ms and fails with "timed out" once 10 seconds pass without it
     * holding. A condition that is already true returns at once.
     */
    protected fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /**
     * Feeds one day of ads for the given source: two banner requests and one interstitial request.
     * Then two Low banner loads taking 100 and 300, one High interstitial load taking 500, and one
     * banner show. The tests' expected counts of 2 and 1 come from here.
     */
    protected fun feedAds(source: String?) {
        val trigger = FirstPartyData.trigger
        trigger.onAdRequest("banner", source)
        trigger.onAdRequest("banner", source)
        trigger.onAdLoad("banner", source, "Low", 100)
        trigger.onAdLoad("banner", source, "Low", 300)
        trigger.onAdRequest("interstitial", source)
        trigger.onAdLoad("interstitial", source, "High", 500)
        trigger.onAdShow("admob", "banner", "unit", 0.01, "id", "USD", source, "Low")
    }
}
