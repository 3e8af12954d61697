package com.melteno.firstpartdata.usecase

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.melteno.firstpartdata.model.Log

/**
 * Tells its callbacks when the app comes to the foreground (its first started activity) and goes
 * to the background (its last stopped one). The form with the application registers the
 * activity callbacks; the other form adds callbacks to them.
 */
internal class SetAppLifeCircleUsecase {
    private class Callbacks(val onForeground: () -> Unit, val onBackground: () -> Unit, val isSilent: Boolean)

    private val callbacksList = mutableListOf<Callbacks>()
    private var startedActivities = 0
    private var isRegistered = false

    fun setAppLifeCircleEvent(application: Application, onForeground: () -> Unit, onBackground: () -> Unit) {
        callbacksList.add(Callbacks(onForeground, onBackground, false))
        if (isRegistered) return
        isRegistered = true
        application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                if (startedActivities++ == 0) {
                    callbacksList.toList().forEach { notify(it, true) }
                }
            }

            override fun onActivityStopped(activity: Activity) {
                if (startedActivities > 0 && --startedActivities == 0) {
                    callbacksList.toList().forEach { notify(it, false) }
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        })
    }

    /**
     * @param isNotifyNow calls onForeground at once when the app is in the foreground already
     * @param isSilent logs nothing for these callbacks
     */
    fun setAppLifeCircleEvent(
        onForeground: () -> Unit,
        onBackground: () -> Unit,
        isNotifyNow: Boolean,
        isSilent: Boolean = false
    ) {
        val callbacks = Callbacks(onForeground, onBackground, isSilent)
        callbacksList.add(callbacks)
        if (isNotifyNow && startedActivities > 0) notify(callbacks, true)
    }

    private fun notify(callbacks: Callbacks, isForeground: Boolean) {
        if (!callbacks.isSilent) Log.important("app is in the ${if (isForeground) "foreground" else "background"}")
        if (isForeground) callbacks.onForeground() else callbacks.onBackground()
    }
}
