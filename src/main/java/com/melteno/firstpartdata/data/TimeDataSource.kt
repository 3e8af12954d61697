/*
 * Storage for the launch time, the login-day count and the last tracked day; the launch stream
 * emits strings.
 */
package com.melteno.firstpartdata.data

import kotlinx.coroutines.flow.Flow

interface TimeDataSource {
    fun getLastTimeLaunchStream(): Flow<String>
    suspend fun getLoginDays(): Int
    suspend fun incrementLoginDays()
    suspend fun getLastTrackDay(): Int
    suspend fun saveLastTrackDay(day: Int)
    suspend fun saveLastLaunchTime(timestamp: Long)
    suspend fun getLastLaunchTime(): Long?
}
