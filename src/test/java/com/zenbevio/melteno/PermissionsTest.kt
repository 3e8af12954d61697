/*
 * Checks Permissions against a game activity built on Robolectric. A comma-separated request
 * reaches the activity with Permissions' request code, and results reach the listeners as JSON
 * only under that code. The notification permission is asked once. Notifications count as off when
 * the app or its default_channel is blocked. AppContext is started with the game activity's class
 * before each test.
 */
package com.zenbevio.melteno

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import com.melteno.common.AppConfig
import com.melteno.common.AppContext
import org.cocos2dx.lib.Cocos2dxActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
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
class PermissionsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        AppContext.getInstance().onCreate(AppConfig(app, false, false, Cocos2dxActivity::class.java.name))
    }

    private fun game() = Robolectric.buildActivity(Cocos2dxActivity::class.java).setup().get()

    @Test
    fun requestGoesToTheActivityAndItsResultToTheListeners() {
        val activity = game()
        val results = mutableListOf<String>()
        Permissions.addListener { results.add(it) }
        // The string is split at the comma into two permissions, asked together in one request
        // once the main looper runs.
        Permissions.requestPermissions("${Permissions.POST_NOTIFICATIONS},android.permission.CAMERA")
        shadowOf(Looper.getMainLooper()).idle()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Permissions.REQUEST_CODE, request.requestCode)
        assertArrayEquals(arrayOf(Permissions.POST_NOTIFICATIONS, "android.permission.CAMERA"), request.requestedPermissions)
        // A result under another code (1) is dropped. The one under REQUEST_CODE reaches the
        // listener as a JSON object of permission to result, here -1, Android's PERMISSION_DENIED.
        Permissions.onRequestPermissionsResult(1, arrayOf(Permissions.POST_NOTIFICATIONS), intArrayOf(0))
        Permissions.onRequestPermissionsResult(Permissions.REQUEST_CODE, arrayOf(Permissions.POST_NOTIFICATIONS), intArrayOf(-1))
        assertEquals(listOf("{\"${Permissions.POST_NOTIFICATIONS}\":-1}"), results)
    }

    @Test
    fun notificationPermissionIsAskedOnce() {
        val first = game()
        // The first call asks for POST_NOTIFICATIONS. The second asks nothing even from a new
        // activity, so the record that it was asked outlives the activity.
        Permissions.requestNotificationPermission(first)
        assertArrayEquals(arrayOf(Permissions.POST_NOTIFICATIONS), shadowOf(first).lastRequestedPermission.requestedPermissions)
        val second = game()
        Permissions.requestNotificationPermission(second)
        assertNull(shadowOf(second).lastRequestedPermission)
    }

    @Test
    fun notificationsAreOffWhenTheAppOrItsChannelIsBlocked() {
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // With no channel and notifications enabled, the check is true. A default_channel of
        // importance NONE turns it false, and so does disabling notifications for the app once
        // that channel is deleted.
        assertTrue(Permissions.isNotificationSysOn(app))
        assertTrue(Permissions.hasPermission(Permissions.WRITE_EXTERNAL_STORAGE))
        manager.createNotificationChannel(NotificationChannel("default_channel", "default", NotificationManager.IMPORTANCE_NONE))
        assertFalse(Permissions.isNotificationSysOn(app))
        manager.deleteNotificationChannel("default_channel")
        shadowOf(manager).setNotificationsEnabled(false)
        assertFalse(Permissions.isNotificationSysOn(app))
    }
}
