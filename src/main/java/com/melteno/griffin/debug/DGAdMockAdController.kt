/*
 * Fakes ad loads and shows for debugging when DataTransferStation.settings.isDebuggerEnabled is
 * set. addMockAd builds a DGAdInfo flagged with a DEBUG_MOCK_AD extra, records it in mockAdRecords
 * and showingMockAdInfoMap under one lock, and reports it as loaded to
 * DGAdHandler.adManagerListener. When a flagged ad is shown, showMockAd drops its record and
 * starts an activity found by class name, passing the transaction id. The showing entry stays
 * until removeShowingMockAdInfo runs or the launch fails. registerAdCacheMap lets the controller
 * read or purge mock entries in a cache map owned elsewhere.
 */
package com.melteno.griffin.debug

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.melteno.googlead.common.model.DGAdGrade
import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGAdMedian
import com.melteno.googlead.common.model.DGAdPlatform
import com.melteno.googlead.common.model.DGAdType
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog
import java.util.UUID

object DGAdMockAdController {

    /**
     * Key in responseExtras; isMockAd treats an ad as mock only when this boolean is true.
     */
    const val DEBUG_MOCK_AD = "debug_mock_ad"
    /**
     * Intent extra carrying the transaction id, with which the ad can be found again through
     * getShowingMockAdInfo.
     */
    const val EXTRA_TRANSACTION_ID = "debug_mock_transaction_id"
    /**
     * Resolved by name at show time; if it cannot be found, showMockAd reports a display failure.
     */
    private const val MOCK_AD_ACTIVITY_CLASS = "com.melteno.debug_griffin_ad_tool.settingActivity.mock.DebugMockAdActivity"
    private const val TAG = "DGAdMockAdController"

    /**
     * Also serves as the lock for showingMockAdInfoMap: every access to either collection is
     * inside synchronized(mockAdRecords).
     */
    private val mockAdRecords = mutableListOf<MockAdRecord>()
    /**
     * Set only through registerAdCacheMap, and only while debugging is on; while it is null, the
     * snapshot returns null and the cache purge does nothing.
     */
    private var adCacheMap: MutableMap<DGAdType, ArrayList<DGAdInfo>>? = null
    /**
     * Ads still findable by transaction id; unlike mockAdRecords it is not trimmed when the ad is
     * shown.
     */
    private val showingMockAdInfoMap = mutableMapOf<String, DGAdInfo>()

    /**
     * Returns false with no side effects when debugging is off. The price becomes adRevenue and is
     * scaled by 0.001 for adDollarRevenue, e.g. 2.0 gives 0.002.
     */
    fun addMockAd(grade: DGAdGrade, platform: DGAdPlatform, price: Double, type: DGAdType): Boolean {
        if (!DataTransferStation.settings.isDebuggerEnabled) {
            return false
        }

        // This id ties together the record, the showing-map entry and the intent extra.
        val transactionId = "debug_mock_${UUID.randomUUID()}"
        val responseExtras = Bundle().apply {
            putBoolean(DEBUG_MOCK_AD, true)
        }
        val adInfo = DGAdInfo(
            adPlatform = platform,
            adNetWork = platform.getName(),
            adType = type,
            adGrade = grade,
            adRevenue = price,
            adDollarRevenue = price * 0.001,
            adCurrencyCode = "debug",
            adCurrency = "USD",
            adUnitId = "debug_mock_unit",
            adNetworkUnitId = "debug_mock_network_unit",
            adMedian = DGAdMedian.Unknown,
            transactionId = transactionId,
            subs = isSubs(platform),
            loadedTimeMillis = System.currentTimeMillis(),
            responseExtras = responseExtras
        )
        synchronized(mockAdRecords) {
            mockAdRecords.add(MockAdRecord(transactionId, grade, type))
            showingMockAdInfoMap[transactionId] = adInfo
        }
        // Runs after the record and map entry are stored, so lookups by this transaction id
        // already succeed during the callback.
        DGAdHandler.adManagerListener.onAdLoaded(adInfo)
        return true
    }

    /**
     * Counts a copy taken under the lock; only High/Middle/Low grades and
     * Interstitial/RewardedVideo types are tallied, so other values appear only in the total.
     */
    fun getMockAdCacheSummary(): String {
        val records = synchronized(mockAdRecords) {
            mockAdRecords.toList()
        }
        val high = records.count { it.grade == DGAdGrade.High }
        val middle = records.count { it.grade == DGAdGrade.Middle }
        val low = records.count { it.grade == DGAdGrade.Low }
        val interstitial = records.count { it.type == DGAdType.Interstitial }
        val rewardedVideo = records.count { it.type == DGAdType.RewardedVideo }
        return "模拟广告缓存：${records.size} 个\n等级：H=$high，M=$middle，L=$low\n类型：In=$interstitial，Re=$rewardedVideo"
    }

    /**
     * Each list is copied into a new map, so later changes to the cache lists do not show in the
     * result; null when no cache was registered.
     */
    fun getAdCacheMapSnapshot(): Map<DGAdType, List<DGAdInfo>>? {
        val source = adCacheMap ?: return null
        val snapshot = mutableMapOf<DGAdType, List<DGAdInfo>>()
        for ((adType, adList) in source) {
            snapshot[adType] = adList.toList()
        }
        return snapshot
    }

    /**
     * Clears records and the showing map together, then removes flagged ads from the registered
     * cache, if any.
     */
    fun clearMockAds() {
        synchronized(mockAdRecords) {
            mockAdRecords.clear()
            showingMockAdInfoMap.clear()
        }
        clearMockAdsFromCache()
    }

    fun isMockAd(adInfo: DGAdInfo?): Boolean {
        return adInfo?.responseExtras?.getBoolean(DEBUG_MOCK_AD, false) == true
    }

    fun registerAdCacheMap(adCacheMap: MutableMap<DGAdType, ArrayList<DGAdInfo>>) {
        if (!DataTransferStation.settings.isDebuggerEnabled) {
            return
        }
        DGAdMockAdController.adCacheMap = adCacheMap
    }

    fun getShowingMockAdInfo(transactionId: String?): DGAdInfo? {
        if (transactionId == null) {
            return null
        }
        synchronized(mockAdRecords) {
            return showingMockAdInfoMap[transactionId]
        }
    }

    fun removeShowingMockAdInfo(transactionId: String?) {
        if (transactionId == null) {
            return
        }
        synchronized(mockAdRecords) {
            showingMockAdInfoMap.remove(transactionId)
        }
    }

    /**
     * Returns true whenever debugging is on and the ad is flagged, even if the launch fails, since
     * that case is handled here by dropping the showing entry and calling onAdDisplayFailed; the
     * caller then skips the real helpers.
     */
    fun showMockAd(activity: Activity, adInfo: DGAdInfo): Boolean {
        if (!DataTransferStation.settings.isDebuggerEnabled || !isMockAd(adInfo)) {
            return false
        }
        // Dropped before launching, so the summary stops counting this ad whether or not the
        // launch works.
        removeMockAdRecord(adInfo.transactionId)
        try {
            val activityClass = Class.forName(MOCK_AD_ACTIVITY_CLASS)
            val intent = Intent(activity, activityClass).apply {
                putExtra(EXTRA_TRANSACTION_ID, adInfo.transactionId)
            }
            activity.startActivity(intent)
        } catch (e: Exception) {
            removeShowingMockAdInfo(adInfo.transactionId)
            DGAdLog.e(TAG, "启动模拟广告失败: ${e.message}")
            e.printStackTrace()
            DGAdHandler.adManagerListener.onAdDisplayFailed(adInfo)
        }
        return true
    }

    private fun clearMockAdsFromCache() {
        val cache = adCacheMap ?: return
        for (adList in cache.values) {
            // Edits the registered lists in place, so the map's owner sees the mock ads disappear.
            adList.removeAll { isMockAd(it) }
        }
    }

    /**
     * Removes only the first record with the given id and leaves any later duplicates.
     */
    private fun removeMockAdRecord(transactionId: String?) {
        if (transactionId == null) {
            return
        }
        synchronized(mockAdRecords) {
            val iterator = mockAdRecords.iterator()
            while (iterator.hasNext()) {
                if (iterator.next().transactionId == transactionId) {
                    iterator.remove()
                    return
                }
            }
        }
    }

    /**
     * True for every platform except Admob, GoogleAdManager and Facebook; stored as the mock ad's
     * subs flag.
     */
    private fun isSubs(adPlatform: DGAdPlatform): Boolean {
        return adPlatform != DGAdPlatform.Admob
                && adPlatform != DGAdPlatform.GoogleAdManager
                && adPlatform != DGAdPlatform.Facebook
    }

    private data class MockAdRecord(
        val transactionId: String,
        val grade: DGAdGrade,
        val type: DGAdType
    )
}
