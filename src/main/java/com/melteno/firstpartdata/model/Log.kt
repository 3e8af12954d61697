package com.melteno.firstpartdata.model

import android.content.Context
import android.content.pm.ApplicationInfo

/**
 * The SDK's log: important and error lines always, info lines in test mode or a debuggable app.
 */
object Log {
    private const val TAG = "FirstPartyData"
    private var isTestMode = false
    private var isDebuggable = false

    fun init(context: Context) {
        isDebuggable = (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    fun setTestMode(testMode: Boolean) {
        isTestMode = testMode
    }

    fun info(message: String) {
        if (isTestMode || isDebuggable) android.util.Log.i(TAG, message)
    }

    fun important(message: String) {
        android.util.Log.w(TAG, message)
    }

    fun error(message: String) {
        android.util.Log.e(TAG, message)
    }
}
