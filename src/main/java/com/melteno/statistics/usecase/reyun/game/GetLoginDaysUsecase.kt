/*
 * Counts a user's login days by comparing the current time with a last-launch time stored in
 * TimeStatisticsRepository. It also computes UTC calendar days since install. The invoke operator
 * chooses a rule by country. When that rule fires, it increments the count and stores the current
 * time before reading the count back. As a result, the stored launch time moves only on days that
 * are counted.
 */
package com.melteno.statistics.usecase.reyun.game

import com.melteno.common.model.statistics.Country
import com.melteno.data.statistics.repository.TimeStatisticsRepository
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class GetLoginDaysUsecase(private val timeStatisticsRepository: TimeStatisticsRepository) {

    companion object {
        const val TAG = "GetLoginDayUsecase"
    }

    // Domestic users get a new login day after local midnight, others after a full 24 hours.
    suspend operator fun invoke(country: Country): Int {
        val currentTime = Date().time
        val saveLastLaunchTime = timeStatisticsRepository.getLastLaunchTime()
        if (isDomestic(country)) {
            if (isCrossedMidnight(saveLastLaunchTime, currentTime)) {
                timeStatisticsRepository.incrementLoginDays()
                timeStatisticsRepository.saveLastLaunchTime(currentTime)
            }
        } else {
            // The timestamp is saved only when a day is counted, so the 24-hour window runs from
            // the last counted launch. If a launch is counted at 10:00, a relaunch at 09:00 the
            // next day (23 h) is not counted, but one at 10:00 is.
            if (isCrossed24Hours(saveLastLaunchTime, currentTime)) {
                timeStatisticsRepository.incrementLoginDays()
                timeStatisticsRepository.saveLastLaunchTime(currentTime)
            }
        }
        return timeStatisticsRepository.getLoginDays()
    }

    private fun isCrossedMidnight(time1: Long, time2: Long): Boolean {
        val calendar1 = Calendar.getInstance()
        val calendar2 = Calendar.getInstance()

        calendar1.timeInMillis = time1
        calendar2.timeInMillis = time2

        // Uses the device's default time zone. Checking the year first makes 31 Dec 23:59 to 1 Jan
        // 00:01 count as crossed, even though DAY_OF_YEAR drops to 1.
        val year1 = calendar1.get(Calendar.YEAR)
        val year2 = calendar2.get(Calendar.YEAR)
        val day1 = calendar1.get(Calendar.DAY_OF_YEAR)
        val day2 = calendar2.get(Calendar.DAY_OF_YEAR)

        return year2 > year1 || (year2 == year1 && day2 > day1)
    }

    private fun isDomestic(country: Country): Boolean {
        return country == Country.CN
    }


    fun getUtcNaturalDay(firstInstallTime: Long, currentTime: Long): Int {
        val utcCalendar: TimeZone = TimeZone.getTimeZone("UTC")
        val firstInstallCalendar = Calendar.getInstance(utcCalendar)
        val currentTimeCalendar = Calendar.getInstance(utcCalendar)

        firstInstallCalendar.timeInMillis = firstInstallTime
        currentTimeCalendar.timeInMillis = currentTime

        // Truncating both times to UTC midnight makes the result count calendar days rather than
        // elapsed 24-hour spans.
        firstInstallCalendar.set(Calendar.HOUR_OF_DAY, 0)
        firstInstallCalendar.set(Calendar.MINUTE, 0)
        firstInstallCalendar.set(Calendar.SECOND, 0)
        firstInstallCalendar.set(Calendar.MILLISECOND, 0)

        currentTimeCalendar.set(Calendar.HOUR_OF_DAY, 0)
        currentTimeCalendar.set(Calendar.MINUTE, 0)
        currentTimeCalendar.set(Calendar.SECOND, 0)
        currentTimeCalendar.set(Calendar.MILLISECOND, 0)

        val millisecondsInADay: Long = 24 * 60 * 60 * 1000
        val daysDifference = (currentTimeCalendar.timeInMillis - firstInstallCalendar.timeInMillis) / millisecondsInADay

        // The install day itself is day 1. Installing at 23:00 UTC and calling at 01:00 UTC the
        // next day gives a difference of 1, so the result is 2.
        return daysDifference.toInt() + 1
    }

    private fun isCrossed24Hours(time1: Long, time2: Long): Boolean {
        val diff = time2 - time1
        // The threshold is 86,400,000 ms. A clock set backwards gives a negative diff, so no new
        // day is counted.
        return diff >= 24 * 60 * 60 * 1000
    }

}
