/*
 * Checks how UnityMessenger's callbacks are forwarded to the engine's native methods, which
 * ShadowUnityMessenger records as strings in its calls list. Each test creates AppContext with a
 * plain Application and clears that list, then calls a static callback and runs the main looper so
 * the posted work can happen. The tests show four things. Forwarding waits for the main looper.
 * Calls are held while a Cocos2dxActivity is paused. A null argument is recorded as an empty
 * string. A data change is dropped when it has no key, and also once the game activity is
 * destroyed.
 */
package com.fenrezo

import android.app.Application
import android.os.Looper
import com.melteno.common.AppConfig
import com.melteno.common.AppContext
import org.cocos2dx.lib.Cocos2dxActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class, shadows = [ShadowUnityMessenger::class])
class UnityMessengerTest {
    /**
     * This is the shadow's own live list, since the first test sees it grow after idling, so
     * clearing it in setUp resets what each test sees.
     */
    private val calls = ShadowUnityMessenger.calls

    @Before
    fun setUp() {
        // AppContext must exist before any UnityMessenger call; its last argument names
        // Cocos2dxActivity, the same class the pause and data-change tests build.
        AppContext.getInstance().onCreate(AppConfig(RuntimeEnvironment.getApplication(), false, false, Cocos2dxActivity::class.java.name))
        calls.clear()
    }

    /**
     * idleFor moves the main looper's clock forward by millis and runs whatever is due by then;
     * with 0 it runs only what is already due.
     */
    private fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    @Test
    fun callbacksReachTheEngineOnItsThread() {
        // The null first argument is recorded as an empty string before the comma.
        UnityMessenger.onBannerLoaded(null, "x")
        // Nothing is recorded until the looper runs, so the call is posted rather than made on the
        // calling thread.
        assertEquals(emptyList<String>(), calls)
        idle()
        assertEquals(listOf("onBannerLoadedN(,x)"), calls)
    }

    @Test
    fun dismissedIsHeldWhileTheGameIsPaused() {
        // setup() creates, starts and resumes the activity, and pause() then leaves it paused
        // while the calls below are made.
        val game = Robolectric.buildActivity(Cocos2dxActivity::class.java).setup().pause()
        UnityMessenger.onInterstitialDismissed("a", null)
        UnityMessenger.onFBLogin("ok")
        // Even a full second of looper time delivers nothing while the game is paused.
        idle(1000)
        assertEquals(emptyList<String>(), calls)
        // After resume, both held calls arrive within 300 ms, in the order they were made.
        game.resume()
        idle(300)
        assertEquals(listOf("onInterstitialDismissedN(a,)", "onFBLoginN(ok)"), calls)
    }

    @Test
    fun shareWithoutResultIsReportedAsCancel() {
        // With both arguments null, the share is reported as a JSON error of Cancel.
        UnityMessenger.onFBShare(null, null)
        idle()
        assertEquals(listOf("onFBShareN({\"err\":\"Cancel\"})"), calls)
    }

    @Test
    fun dataChangeNeedsTheGameAndAKey() {
        val game = Robolectric.buildActivity(Cocos2dxActivity::class.java).setup()
        // Of these three payloads only the one with a key reaches the engine; the keyless JSON and
        // the non-JSON text are dropped without any recorded call.
        UnityMessenger.onDataDidChange("{\"data\":\"5\"}")
        UnityMessenger.onDataDidChange("not json")
        UnityMessenger.onDataDidChange("{\"key\":\"coins\",\"data\":\"5\"}")
        idle(300)
        assertEquals(listOf("onDataDidChangeN(coins,5)"), calls)
        game.pause().stop().destroy()
        // Once the game activity is destroyed, even the two-argument form with a key is not
        // forwarded, so the count stays at one.
        UnityMessenger.onDataDidChange("coins", "6")
        idle(300)
        assertEquals(1, calls.size)
    }
}
