/*
 * Reads and writes launch time, login days and the last tracked day, and starts or stops the time
 * statistics built on them.
 */
package com.melteno.firstpartdata.data

interface TimeStatisticsRepository {
    suspend fun getLastLaunchTime(): Long?
    suspend fun saveLastLaunchTime(timestamp: Long)
    suspend fun setLastLaunchTime(first: Long, sync: Boolean)
    suspend fun getLoginDays(): Int
    suspend fun incrementLoginDays()
    suspend fun getLastTrackDay(): Int
    suspend fun saveLastTrackDay(day: Int)
    fun startTimeStatistics()
    fun stopTimeStatistics()
}
