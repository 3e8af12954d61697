/*
 * Checks UnityGame's static state and its two listener kinds. Level calls reach Listener and
 * ListenerEx and keep the victory count, the account id is stored and only a change is told, and
 * the game activity's pause and stop set the app's stop and pause flags. The tests run the main
 * looper before reading what the listeners saw.
 */
package com.zenbevio.melteno

import android.app.Application
import android.os.Looper
import com.melteno.common.AppConfig
import com.melteno.common.AppContext
import org.cocos2dx.lib.Cocos2dxActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UnityGameTest {
    private val seen = mutableListOf<String>()
    private val listener = object : UnityGame.Listener {
        override fun onUserLevelDidChange(level: Int) { seen.add("user $level") }
        override fun onGameLevelDidChange(level: Int) { seen.add("victories $level") }
        override fun onGameEvent(key: String, data: String?) { seen.add("event $key $data") }
        override fun onGameAccountDidChange(id: String) { seen.add("account $id") }
    }
    private val listenerEx = object : UnityGame.ListenerEx {
        override fun onLevelStart(level: Int) { seen.add("start $level") }
        override fun onLevelComplete(level: Int) { seen.add("complete $level") }
        override fun onLevelFail(level: Int) { seen.add("fail $level") }
        override fun onLevelExit(level: Int) { seen.add("exit $level") }
    }

    @Before
    fun setUp() {
        AppContext.getInstance().onCreate(AppConfig(RuntimeEnvironment.getApplication(), false, false, Cocos2dxActivity::class.java.name))
        UnityGame.addListener(listener)
        UnityGame.addListener(listenerEx)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun levelsKeepTheVictoryCountAndReachTheListeners() {
        // onPlayLevel(3, 5, …) tells the victory count 5 before the start of level 3. The lost
        // level 3 with the same count 5 tells only fail. The won level 4 with 6 tells the new
        // count 6 before complete, so getVictoryCount ends at 6.
        UnityGame.onPlayLevel(3, 5, "x")
        UnityGame.onLevelEnd(3, false, 5, "x")
        UnityGame.onLevelEnd(4, true, 6, "x")
        // An event with only a key reaches the listener with null data.
        UnityGame.onGameEvent("tap")
        idle()
        assertEquals(listOf("victories 5", "start 3", "fail 3", "victories 6", "complete 4", "event tap null"), seen)
        assertEquals(6, UnityGame.getVictoryCount())
    }

    @Test
    fun accountIdIsKeptAndOnlyAChangeIsNotified() {
        // The id starts empty. Setting "a" twice tells one change, and "b" tells another. "c", set
        // after the listener is removed, is stored but told to no one.
        assertEquals("", UnityGame.getAccountId())
        UnityGame.setAccountId("a")
        UnityGame.setAccountId("a")
        UnityGame.setAccountId("b")
        idle()
        UnityGame.removeListener(listener)
        UnityGame.setAccountId("c")
        idle()
        assertEquals(listOf("account a", "account b"), seen)
        assertEquals("c", UnityGame.getAccountId())
    }

    @Test
    fun appPauseIsToldFromTheGamePause() {
        // A pause alone leaves isAppDidStop false. A stop sets both it and isAppPausedByUser.
        // Starting and resuming again clears both, and they stay clear after the next pause.
        UnityGame.setContext()
        val game = Robolectric.buildActivity(Cocos2dxActivity::class.java).setup()
        assertTrue(UnityGame.isGameActivity(game.get()))
        game.pause()
        assertFalse(UnityGame.isAppDidStop())
        game.stop()
        assertTrue(UnityGame.isAppDidStop())
        assertTrue(UnityGame.isAppPausedByUser())
        game.start().resume().pause()
        assertFalse(UnityGame.isAppDidStop())
        assertFalse(UnityGame.isAppPausedByUser())
    }
}
