/*
 * Reads and writes persisted launch-time, login-day and track-day values through suspendSafeCall,
 * logging any failure instead of passing it to the caller. Failed reads fall back to a default,
 * and the launch-time and login-day writes run on the injected IO dispatcher. An in-memory
 * foreground timer is also kept, and startTimeStatistics must come before stopTimeStatistics for a
 * duration to be logged.
 */
package com.melteno.firstpartdata.data

import com.melteno.firstpartdata.common.suspendSafeCall
import com.melteno.firstpartdata.model.Log
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

internal class TimeStatisticsRepositoryImp(
    private val timeDataSource: TimeDataSource,
    private val ioDispatcher: CoroutineDispatcher,
) : TimeStatisticsRepository {

    /**
     * On failure this yields null rather than a number, so callers must handle a missing launch
     * time.
     */
    override suspend fun getLastLaunchTime(): Long? = suspendSafeCall {
        timeDataSource.getLastLaunchTime()
    }.onFailure {
        Log.error(it.message ?: "Failed to get last launch time. Use default value 0.")
    }.getOrNull()

    override suspend fun saveLastLaunchTime(timestamp: Long) {
        suspendSafeCall {
            withContext(ioDispatcher) { timeDataSource.saveLastLaunchTime(timestamp) }
        }.onFailure {
            Log.error(it.message ?: "Failed to save last launch time.")
            it.printStackTrace()
        }
    }

    /**
     * A failed read returns 1, so callers never see a count below one on the failure path.
     */
    override suspend fun getLoginDays(): Int = suspendSafeCall {
        timeDataSource.getLoginDays()
    }.onFailure {
        Log.error(it.message ?: "Failed to get login days. Use default value 1.")
    }.getOrDefault(1)

    override suspend fun incrementLoginDays() {
        suspendSafeCall {
            withContext(ioDispatcher) { timeDataSource.incrementLoginDays() }
        }.onFailure {
            Log.error(it.message ?: "Failed to increment login days.")
            it.printStackTrace()
        }
    }

    override suspend fun getLastTrackDay(): Int = suspendSafeCall {
        timeDataSource.getLastTrackDay()
    }.onFailure {
        Log.error(it.message ?: "Failed to get last track day. Use default value 0.")
    }.getOrDefault(0)

    override suspend fun saveLastTrackDay(day: Int) {
        // Unlike the other writes, this runs on the caller's dispatcher.
        suspendSafeCall { timeDataSource.saveLastTrackDay(day) }
            .onFailure {
                Log.error(it.message ?: "Failed to save last track day.")
                it.printStackTrace()
            }
    }

    /**
     * Stores the first launch time; with sync or without, the write is awaited.
     */
    override suspend fun setLastLaunchTime(first: Long, sync: Boolean) = saveLastLaunchTime(first)

    /**
     * Zero means no timer is running; startTimeStatistics sets it and stopTimeStatistics clears
     * it.
     */
    private var foregroundSince = 0L

    override fun startTimeStatistics() {
        foregroundSince = System.currentTimeMillis()
    }

    override fun stopTimeStatistics() {
        // Logging is skipped when stop comes without a preceding start or twice in a row; for
        // example, start at 1000 ms and stop at 4500 ms logs 3500 ms.
        if (foregroundSince > 0) {
            Log.info("time in foreground: ${System.currentTimeMillis() - foregroundSince} ms")
            foregroundSince = 0
        }
    }
}
