/*
 * Starts the real game activity through ActivityTestBase and checks that a notification-settings
 * query and a share each send their answer to the engine. It then checks that pausing and resuming
 * the activity toggles AppContext's paused flag and the banner's auto refresh together.
 */
package com.ixnotia.android.colorio

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.applovin.mediation.ads.MaxAdView
import com.dralerix.melteno.template.SHNotification
import com.dralerix.melteno.template.UnityShare
import com.fenrezo.ShadowUnityMessenger
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The game activity's queries, share and lifecycle, in a process of its own (the ads are made once a process). */
class ActivityLifecycleTest : ActivityTestBase() {
    @Test
    fun notificationShareAndLifecycleReachTheGame() {
        SHNotification.queryNotificationSetting()
        UnityShare.share("my score")
        // A second of looper time lets both posted answers arrive; containsAll ignores their order
        // and any other recorded calls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(ShadowUnityMessenger.calls.containsAll(listOf("onQueryNotificatonSettingN(true)", "onUnityShareResultN(true)")))
        // Depth-first search of the view tree that returns the first MaxAdView found, the banner
        // the activity added to its window.
        fun find(view: View): MaxAdView? = view as? MaxAdView
                ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { find(group.getChildAt(it)) } }
        // The !! fails the test if no banner view was added at launch.
        val banner = find(activity.window.decorView)!!
        // Pausing marks the game paused and stops the banner refreshing; resume undoes both.
        controller.pause()
        assertTrue(com.melteno.common.AppContext.getInstance().isGameDidPause)
        assertFalse(banner.autoRefresh)
        controller.resume()
        assertFalse(com.melteno.common.AppContext.getInstance().isGameDidPause)
        assertTrue(banner.autoRefresh)
    }
}
