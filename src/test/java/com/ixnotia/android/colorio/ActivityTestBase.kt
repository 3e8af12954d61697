package com.ixnotia.android.colorio

import android.os.Looper
import com.fenrezo.ShadowUnityMessenger
import com.degoo.diguogameshow.MeltenoGameShow
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import java.time.Duration

/** The game activity under the real application, as the engine starts it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowUnityMessenger::class])
abstract class ActivityTestBase {
    protected lateinit var controller: ActivityController<UnityPlayerNativeActivity>
    protected lateinit var activity: UnityPlayerNativeActivity

    /** Lets the main looper run for a while, and the game show's ad id thread answer. */
    protected fun settle() {
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
            if (MeltenoGameShow.isInited()) return
            Thread.sleep(50)
        }
    }

    @Before
    fun setUp() {
        ShadowUnityMessenger.calls.clear()
        controller = Robolectric.buildActivity(UnityPlayerNativeActivity::class.java).setup()
        activity = controller.get()
        settle()
    }
}
