/*
 * Counts the days a user has logged in, kept in TimeStatisticsRepository. Each invoke compares the
 * stored last launch time with now; on reaching a new day it increments the count and saves now,
 * then returns the stored count. CN uses calendar-day changes, other countries need 24 elapsed
 * hours.
 */
package com.melteno.firstpartdata.usecase

import com.melteno.firstpartdata.common.safeCall
import com.melteno.firstpartdata.common.suspendSafeCall
import com.melteno.firstpartdata.data.TimeStatisticsRepository
import com.melteno.firstpartdata.model.Country
import com.melteno.firstpartdata.model.Log
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

internal class GetLoginDaysUsecase (
    private val timeStatisticsRepository: TimeStatisticsRepository
) {
        suspend operator fun invoke(country: Country): Int {
            val result = suspendSafeCall {
                val nowTime = Date().time
                // With no stored time this falls back to now, so the gap is zero and no day is
                // counted on that call.
                val lastLaunchTime = timeStatisticsRepository.getLastLaunchTime() ?: nowTime
                // 国内跨天，海外24小时
                if(!isDomestic(country)) {
                    if (isCrossed24Hours(lastLaunchTime, nowTime)) {
                        timeStatisticsRepository.incrementLoginDays()
                        // The saved time only moves on a counted day, so 10:00 then 09:59 the next
                        // day is 23h59m and counts nothing.
                        timeStatisticsRepository.saveLastLaunchTime(nowTime)
                    }
                }else {
                    if (isCrossedMidnight(lastLaunchTime, nowTime)) {
                        timeStatisticsRepository.incrementLoginDays()
                        timeStatisticsRepository.saveLastLaunchTime(nowTime)
                    }
                }

            }
            if (result.isFailure) {
                Log.error("Failed to get login days. Use default value 1.")
                // Any failure in the block returns one day instead of the stored count.
                return 1
            }
            return timeStatisticsRepository.getLoginDays()
        }

    // True when both times fall on different calendar days
    private fun isCrossedMidnight(time1: Long, time2: Long): Boolean {
        return safeCall {
            // Calendar.getInstance uses the default time zone, so 23:50 then 00:10 the next day
            // counts as a crossing.
            val calendar1 = Calendar.getInstance().apply { timeInMillis = time1 }
            val calendar2 = Calendar.getInstance().apply { timeInMillis = time2 }
            calendar1.get(Calendar.YEAR) != calendar2.get(Calendar.YEAR) ||
                calendar1.get(Calendar.DAY_OF_YEAR) != calendar2.get(Calendar.DAY_OF_YEAR)
        } ?: false
    }

    // 跨天则返回true，否则返回false
    private fun isCrossed24Hours(time1: Long, time2: Long): Boolean {
        return safeCall {
            time2 - time1 >= TimeUnit.HOURS.toMillis(24)
        } ?: false
    }

    private fun isDomestic(country: Country): Boolean{
        return country == Country.CN

    }
}
