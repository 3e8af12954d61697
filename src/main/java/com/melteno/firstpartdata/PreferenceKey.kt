package com.melteno.firstpartdata

import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey

/**
 * Keys of the SDK's preferences (base_preferences). Times and days are kept as strings.
 */
object PreferenceKey {
    val LAST_LAUNCH_TIME = stringPreferencesKey("last_launch_time")
    val LOGIN_DAYS = intPreferencesKey("login_days")
    val LAST_TRACK_DAY = stringPreferencesKey("last_track_day")
}
