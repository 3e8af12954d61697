/*
 * Reports one ad request event and one ad load event to every analytics service for each finished
 * login day that has not been reported yet. invoke works out which days those are from the
 * login-day count and the stored last tracked day, and records each day as tracked before building
 * its events. sentEvent reads that day's grouped ad counts from AdRepository and fills two JSON
 * parameter objects with them. Per-source keys and the load-time and count arrays are used only
 * when some ad row has an ad source.
 */
package com.melteno.firstpartdata.usecase

import com.melteno.firstpartdata.common.prettyPrintString
import com.melteno.firstpartdata.data.AdRepository
import com.melteno.firstpartdata.data.TimeStatisticsRepository
import com.melteno.firstpartdata.listener.AnalyticsService
import com.melteno.firstpartdata.model.AdAction
import com.melteno.firstpartdata.model.AdMetric
import com.melteno.firstpartdata.model.Country
import com.melteno.firstpartdata.model.EventName
import com.melteno.firstpartdata.model.FlowSeq
import com.melteno.firstpartdata.model.Log

import org.json.JSONArray
import org.json.JSONObject

/**
 * Works only through its three injected dependencies and keeps no state between calls, so the
 * tracked-day progress lives entirely in TimeStatisticsRepository.
 */
internal class SendEventUsecase(
    private val getLoginDaysUsecase: GetLoginDaysUsecase,
    private val timeStatisticsRepository: TimeStatisticsRepository,
    private val adRepository: AdRepository,
) {
    /**
     * Walks the last tracked day forward one day at a time until it is one below loginDays, so the
     * current day is never reported. For example, loginDays 5 and lastTrackDay 2 skip i = 2 and 3,
     * then send day 3 at i = 4 and day 4 at i = 5, leaving 4 stored.
     */
    suspend operator fun invoke(country: Country, analyticsServiceList: List<AnalyticsService>) {
        val loginDays = getLoginDaysUsecase(country)
        var lastTrackDay = timeStatisticsRepository.getLastTrackDay()
        Log.important("SendEventUsecase loginDays: $loginDays")
        Log.important("SendEventUsecase getLastTrackDay: lastTrackDay: $lastTrackDay")
        // On the first login day there is no earlier day to report, and the range 2..loginDays
        // would be empty anyway.
        if (loginDays <= 1) {
            return
        }
        for (i in 2..loginDays) {
            if (i > lastTrackDay + 1) {
                // The day is saved before its events are built, so if sentEvent throws, that day
                // is already marked as tracked and is not tried again.
                timeStatisticsRepository.saveLastTrackDay(lastTrackDay + 1)
                lastTrackDay += 1
                sentEvent(lastTrackDay, analyticsServiceList)
            }
        }
    }

    private suspend fun sentEvent(
        loginDay: Int,
        analyticsServiceList: List<AnalyticsService>,
    ) {
        // This flag picks the key scheme: false keys counts by ad format only, true keys them by
        // format and source and adds the array statistics.
        val isLeopard = adRepository.isAnyAdSourceNonNull()
        val requestEventParams = JSONObject().apply {
            put(AdMetric.FLOW_SEQ.key, FlowSeq.AD_REQUEST.value)
        }
        val loadEventParams = JSONObject().apply {
            put(AdMetric.FLOW_SEQ.key, FlowSeq.AD_LOAD.value)
        }
        Log.important("isLeopard: $isLeopard")
        // 一次性查询所有 (ad_format, ad_action, ad_source) 组合的数量
        val adInfoCountList = adRepository.getCountAdActionFormatSource(loginDay)
        // With no rows the day sends no events, although invoke has already stored it as tracked.
        if (0 == adInfoCountList.size) {
            Log.important("adInfoCountList is empty， no need report")
            return
        }
        if (!isLeopard) {
            for (item in adInfoCountList) {
                val key = "daily_request_${item.adFormat}"
                var origin = 0
                if (requestEventParams.has(key)) {
                    origin = requestEventParams.getInt(key)
                }
                // Writing the current value back guarantees a key exists, with 0, for every format
                // seen, even one that only has rows for other actions.
                requestEventParams.put(key, origin)
                // A count is written only while the key still holds 0, so once a key has a nonzero
                // count, later rows for the same key leave it unchanged.
                if (item.adAction == AdAction.REQUEST.action && 0 == origin) {
                    val result = item.count
                    requestEventParams.put(key, result)
                    Log.info("getRequestEvent: $key: $result")
                }
            }
            for (item in adInfoCountList) {
                val key = "daily_load_${item.adFormat}"
                var origin = 0
                if (loadEventParams.has(key)) {
                    origin = loadEventParams.getInt(key)
                }
                loadEventParams.put(key, origin)
                if (item.adAction == AdAction.LOAD.action && 0 == origin) {
                    val result = item.count
                    loadEventParams.put(key, result)
                    Log.info("getLoadEvent: $key: $result")
                }
            }
        } else {
            // 预先获取平均加载时间
            val averageLoadTimes =
                adRepository.getAverageLoadTimeByFormatAndSource(loginDay)
            // 查询 ad_format + ad_source 的组合数量
            val formatSourceCounts = adRepository.getAdFormatSourceCount(loginDay)

            // 请求与加载参数处理
            for (item in adInfoCountList) {
                // Per-source variant of the keys above, such as daily_request_<format>_<source>,
                // following the same first-nonzero rule.
                val key = "daily_request_${item.adFormat}_${item.adSource}"
                var origin = 0
                if (requestEventParams.has(key)) {
                    origin = requestEventParams.getInt(key)
                }
                requestEventParams.put(key, origin)
                if (item.adAction == AdAction.REQUEST.action && 0 == origin) {
                    val result = item.count
                    requestEventParams.put(key, result)
                    Log.info("getRequestEvent: $key: $result")
                }
            }
            for (item in adInfoCountList) {
                val key = "daily_load_${item.adFormat}_${item.adSource}"
                var origin = 0
                if (loadEventParams.has(key)) {
                    origin = loadEventParams.getInt(key)
                }
                loadEventParams.put(key, origin)
                if (item.adAction == AdAction.LOAD.action && 0 == origin) {
                    val result = item.count
                    loadEventParams.put(key, result)
                    Log.info("getLoadEvent: $key: $result")
                }
            }

            // 加载时间处理
            for (item in averageLoadTimes) {
                val key = "ad_loadtime_${item.adFormatSource}"
                // The array always holds three values in the order low, middle, high.
                val arrayValue = doubleArrayOf(
                    item.averageLoadTimeLow,
                    item.averageLoadTimeMiddle,
                    item.averageLoadTimeHigh
                )
                loadEventParams.put(key, JSONArray(arrayValue.toList()))
                Log.info("getLoadEvent: $key: ${arrayValue.contentToString()}")
            }

            // 组合统计处理
            for (item in formatSourceCounts) {
                val key = "daily_load_${item.adFormatSource}"
                // Counts follow the same low, middle, high order as the load-time arrays.
                val arrayValue = intArrayOf(item.lowCount, item.middleCount, item.highCount)
                loadEventParams.put(key, JSONArray(arrayValue.toList()))
                Log.info("getLoadEvent: $key: ${arrayValue.contentToString()}")
            }
        }


        Log.important("final requestEventParams: $requestEventParams")
        Log.important("final loadEventParams: ${prettyPrintString(loadEventParams)}")
        // The same two JSON objects go to every service, each receiving the request event first
        // and then the load event.
        analyticsServiceList.forEach { analyticsService ->
            analyticsService.logEvent(
                eventName = EventName.AD_REQUEST.eventName,
                params = requestEventParams,
            )
            analyticsService.logEvent(
                eventName = EventName.AD_LOAD.eventName,
                params = loadEventParams,
            )
            Log.important("sentEvent: $analyticsService sent event")
        }
    }
}
