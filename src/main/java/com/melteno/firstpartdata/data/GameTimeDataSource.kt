/*
 * Implements TimeDataSource on a Preferences DataStore, keeping the last launch time and last
 * tracked day as text and a login-day counter. Readers take the first snapshot of the data flow,
 * except the launch-time stream, which emits on every change.
 */
package com.melteno.firstpartdata.data

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.emptyPreferences

import com.melteno.firstpartdata.PreferenceKey

import java.io.IOException

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class GameTimeDataSource(private val statisticsPreference: DataStore<Preferences>) :
    TimeDataSource {

    override fun getLastTimeLaunchStream(): Flow<String> {
        // A read IOException becomes empty preferences, so the stream emits an empty string
        // instead of failing; other exceptions still propagate.
        return statisticsPreference.data
            .catch { exception ->
                if (exception is IOException) emit(emptyPreferences()) else throw exception
            }
            .map { preferences -> preferences[PreferenceKey.LAST_LAUNCH_TIME] ?: "" }
    }

    override suspend fun getLoginDays(): Int {
        val firstPreferences = statisticsPreference.data
            .catch { exception ->
                if (exception is IOException) emit(emptyPreferences()) else throw exception
            }
            .first()
        // A missing counter counts as day 1.
        return firstPreferences[PreferenceKey.LOGIN_DAYS] ?: 1
    }

    override suspend fun incrementLoginDays() {
        try {
            statisticsPreference.edit { preferences ->
                val current = preferences[PreferenceKey.LOGIN_DAYS] ?: 1
                preferences[PreferenceKey.LOGIN_DAYS] = current + 1
            }
        } catch (e: Exception) {
            // Write failures are only printed, so the counter can stay unchanged without the
            // caller knowing.
            e.printStackTrace()
        }
    }

    override suspend fun getLastTrackDay(): Int {
        // A missing value gives 0; the stored text is parsed back with toInt, matching
        // saveLastTrackDay.
        return statisticsPreference.data.first()[PreferenceKey.LAST_TRACK_DAY]?.toInt() ?: 0
    }

    override suspend fun saveLastTrackDay(day: Int) {
        statisticsPreference.edit { preferences ->
            preferences[PreferenceKey.LAST_TRACK_DAY] = day.toString()
        }
    }

    override suspend fun saveLastLaunchTime(timestamp: Long) {
        try {
            statisticsPreference.edit { preferences ->
                preferences[PreferenceKey.LAST_LAUNCH_TIME] = timestamp.toString()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override suspend fun getLastLaunchTime(): Long? {
        // Returns null when no launch time has been saved yet.
        return statisticsPreference.data.first()[PreferenceKey.LAST_LAUNCH_TIME]?.toLong()
    }
}
