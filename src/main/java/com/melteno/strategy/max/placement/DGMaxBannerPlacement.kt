/*
 * Runs a list of MAX banner units built from a parsed config, keeping one unit active at a time
 * and moving to the next unit after a load failure. The constructor builds one DGMaxBanner per
 * unit id and pairs it by position with optional Amazon ids and a start delay. Each unit starts
 * inactive. show picks the node and activates only that one. Banners report back through
 * DGMaxListener: a load on the current node pins successfulIndex and cancels any queued retry,
 * while a failure queues one delayed retry on the next node. Lifecycle calls reach the current
 * node plus any banner awaiting attach recovery.
 */
package com.melteno.strategy.max.placement

import android.annotation.SuppressLint
import android.app.Activity
import com.melteno.googlead.common.model.BaseStrategy
import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog
import com.melteno.strategy.max.parse.MaxBannerParse
import com.melteno.strategy.max.strategy.DGMaxBanner
import java.util.concurrent.TimeUnit

@SuppressLint("LongLogTag")
class DGMaxBannerPlacement(activity: Activity, private val maxBannerConfig: MaxBannerParse) :
    DGMaxPlacement(),
    DGMaxListener {

    companion object {
        private const val TAG = "DGMaxBannerPlacement"
    }

    /**
     * Order matches the configured unit ids; currentIndex and cursor index into this list.
     */
    private val dgMaxBannerList: ArrayList<DGMaxBanner> by lazy { ArrayList() }
    /**
     * The node that show, hideBanner, pause, resume and setBannerPosition act on.
     */
    private var currentIndex = 0
    /**
     * Next index fetchCursor hands out; it can equal the list size until the next fetch wraps it
     * to 0.
     */
    private var cursor = 0
    private var hasStarted = false
    private var isLoadSuccess = false
    /**
     * Once set, show returns to this node, and onAdLoaded accepts no other index.
     */
    private var successfulIndex: Int? = null
    /**
     * Non-null while a retry is queued, so a second failure cannot queue another.
     */
    private var serialRetryRunnable: Runnable? = null
    /**
     * Counts retries scheduled after the last node has failed, and picks the step in
     * requestInterval.
     */
    private var retryAttempt = 0

    /**
     * With a single unit, onAdLoadFailed returns at once and no failover is scheduled.
     */
    private var isSingle: Boolean = false

    init {
        val maxUnitIds = maxBannerConfig.unitId
        val amazonIds = maxBannerConfig.amazonUnitId
        val amazonPadIds = maxBannerConfig.amazonPadUnitId
        isSingle = maxUnitIds.size == 1
        for ((unitIndex, unitId) in maxUnitIds.withIndex()) {
            val amazonUnitId = if (unitIndex < amazonIds.size) amazonIds[unitIndex] else null
            val amazonPadUnitId = if (unitIndex < amazonPadIds.size) {
                amazonPadIds[unitIndex]
            } else {
                null
            }
            val requestDelayStartTime = maxBannerConfig.requestStartDelay
            val delayStartTime = if (unitIndex < requestDelayStartTime.size) {
                requestDelayStartTime[unitIndex]
            } else {
                // Missing delays fall back to the first entry, e.g. delays [3] with three units
                // gives 3 for each, so requestStartDelay needs at least one value.
                requestDelayStartTime[0]
            }
            dgMaxBannerList.add(
                DGMaxBanner(
                    activity,
                    unitId,
                    amazonPadUnitId,
                    amazonUnitId,
                    delayStartTime,
                    maxBannerConfig.admobPlatformPrices,
                    isSingle,
                    this
                ).apply { serialActive = false }
            )
        }
    }

    /**
     * Loading is driven from show and the retry runnable, not from here.
     */
    override fun loadAd() {}

    override fun hideBanner() {
        dgMaxBannerList.forEach { it.cancelPendingDisplay() }
        // Banners waiting for attach recovery are hidden too; the current one is left out here
        // because it is hidden just below.
        dgMaxBannerList.filter {
            it.isAttachRecoveryPending && it !== dgMaxBannerList.getOrNull(currentIndex)
        }.forEach { it.hideBanner() }
        // On an empty list currentIndex 0 would be out of range.
        if (dgMaxBannerList.isNotEmpty()) {
            dgMaxBannerList[currentIndex].hideBanner()
        }
    }

    override fun setBannerPosition(isTop: Boolean) {
        if (dgMaxBannerList.isNotEmpty()) {
            dgMaxBannerList[currentIndex].setBannerPosition(isTop)
        }
    }

    override fun show(token: String, adPlatform: Long?, transactionId: String?) {
        if (dgMaxBannerList.isNotEmpty()) {
            // The first show calls fetchCursor, which sets currentIndex to 0 and cursor to 1.
            if (!hasStarted) {
                fetchCursor()
                hasStarted = true
            }
            // A node that has already loaded takes precedence over the cursor position.
            successfulIndex?.let { currentIndex = it }
            activateCurrentNode()
            dgMaxBannerList[currentIndex].showAd(token, adPlatform)
            dgMaxBannerList.forEach { it.shown = true }
            dgMaxBannerList.forEach { it.restorePendingDisplay() }
        }
    }

    override fun pause() {
        dgMaxBannerList.forEach { it.updateLifecycleState(true) }
        dgMaxBannerList.filter {
            it.isAttachRecoveryPending && it !== dgMaxBannerList.getOrNull(currentIndex)
        }.forEach { it.pause() }
        if (dgMaxBannerList.isNotEmpty()) {
            dgMaxBannerList[currentIndex].pause()
        }
    }

    override fun resume() {
        dgMaxBannerList.forEach { it.updateLifecycleState(false) }
        dgMaxBannerList.filter {
            it.isAttachRecoveryPending && it !== dgMaxBannerList.getOrNull(currentIndex)
        }.forEach { it.resume() }
        if (dgMaxBannerList.isNotEmpty()) {
            dgMaxBannerList[currentIndex].resume()
        }
        // The current node is left out here; every other banner restores any display it had
        // pending.
        dgMaxBannerList.filter { it !== dgMaxBannerList.getOrNull(currentIndex) }
            .forEach { it.restorePendingDisplay() }
    }

    override fun disableAd() {
        // The queued retry is cancelled first so it cannot load a node after the ad is disabled.
        DGAdHandler.cancelRunnable(serialRetryRunnable)
        serialRetryRunnable = null
        dgMaxBannerList.forEach {
            it.disableAd()
            it.serialActive = false
        }
    }

    private fun activateCurrentNode() {
        dgMaxBannerList.forEachIndexed { index, banner ->
            banner.serialActive = index == currentIndex
        }
    }

    /**
     * Wraps the cursor at the list size, makes it current and moves past it. With 3 banners and
     * cursor 3, it returns 0 and leaves currentIndex 0 and cursor 1.
     */
    private fun fetchCursor(): Int {
        var tempCursor = cursor
        if (cursor >= dgMaxBannerList.size) {
            cursor = 0
            tempCursor = 0
        }
        currentIndex = cursor
        cursor = currentIndex + 1
        DGAdLog.d(TAG, "MAX 横幅广告当前游标：$tempCursor")
        return tempCursor
    }

    /**
     * Called right after a failure, while cursor is still currentIndex + 1. If nodes remain, it
     * uses requestInsideInterval[cursor - 1], or the last entry when the list is shorter than
     * cursor, or 2s when it is empty. Past the last node it steps through the first
     * requestInterval list, clamped to its end, e.g. [10, 30] gives 10s, 30s, 30s; an empty list
     * gives 5s.
     */
    private fun fetchDelayMillis(): Long {
        return if (cursor < dgMaxBannerList.size) {
            val retryIntervals = maxBannerConfig.requestInsideInterval
            val nextDelaySeconds = when {
                retryIntervals.isEmpty() -> 2
                retryIntervals.size < cursor -> retryIntervals[retryIntervals.size - 1]
                else -> retryIntervals[cursor - 1]
            }
            DGAdLog.d(TAG, "失败延迟时间:$nextDelaySeconds")
            TimeUnit.SECONDS.toMillis(nextDelaySeconds.toLong())
        } else {
            retryAttempt++
            val retryIntervals = maxBannerConfig.requestInterval.ifEmpty { listOf(listOf()) }[0]
            val delayMillis = if (retryIntervals.isNotEmpty()) {
                val interval = (retryAttempt - 1).coerceAtMost(retryIntervals.size - 1)
                TimeUnit.SECONDS.toMillis(retryIntervals[interval].toLong())
            } else {
                TimeUnit.SECONDS.toMillis(5)
            }
            DGAdLog.d(TAG, "失败延迟时间:$delayMillis")
            delayMillis
        }
    }

    override fun onAdLoaded(dgAdInfo: DGAdInfo, strategy: BaseStrategy<*>) {
        try {
            // Callbacks from any node other than the current one are ignored.
            val loadedIndex = dgMaxBannerList.indexOf(strategy)
            if (loadedIndex < 0 || loadedIndex != currentIndex) {
                return
            }
            val chosenIndex = successfulIndex
            if (chosenIndex == null || chosenIndex == loadedIndex) {
                isLoadSuccess = true
                successfulIndex = loadedIndex
                DGAdHandler.cancelRunnable(serialRetryRunnable)
                serialRetryRunnable = null
                activateCurrentNode()
            }
        } catch (e: Exception) {
            DGAdHandler.onException(e)
        }
    }

    override fun onAdLoadFailed(strategy: BaseStrategy<*>) {
        try {
            // Failures are ignored after any success, with a single unit, or when they come from a
            // non-current node.
            if (isLoadSuccess || isSingle || dgMaxBannerList.getOrNull(currentIndex) !== strategy) {
                return
            }
            // The failed node's own auto refresh stops; the next attempt comes from the runnable
            // below.
            dgMaxBannerList[currentIndex].stopSerialAutoRefresh()
            if (serialRetryRunnable != null) {
                return
            }
            val runnable = Runnable {
                // The reference is cleared first so a later failure can queue again. isLoadSuccess
                // is checked again because a load may have succeeded during the delay.
                serialRetryRunnable = null
                if (isLoadSuccess) return@Runnable
                fetchCursor()
                activateCurrentNode()
                dgMaxBannerList[currentIndex].load(false)
            }
            serialRetryRunnable = runnable
            // The delay is computed now, before the runnable advances the cursor.
            DGAdHandler.postInMain(runnable, fetchDelayMillis())
        } catch (e: Exception) {
            DGAdHandler.onException(e)
        }
    }

    override fun onAdDisplayed() {}

    override fun onAdDisplayFailed(strategy: BaseStrategy<*>) {
        // Only banners waiting to reattach are rescheduled.
        val banner = strategy as? DGMaxBanner ?: return
        if (!banner.isAttachRecoveryPending) return
        val index = dgMaxBannerList.indexOf(banner)
        if (index < 0) return
        // Nodes before the last use requestInsideInterval at their own index, falling back to its
        // last entry or 2s. The last node uses the first requestInterval value or 5s. Negative
        // values become 0. For example, index 1 of 3 with intervals [2] waits 2s.
        val delaySeconds = if (index < dgMaxBannerList.lastIndex) {
            val intervals = maxBannerConfig.requestInsideInterval
            intervals.getOrNull(index) ?: intervals.lastOrNull() ?: 2
        } else {
            maxBannerConfig.requestInterval.firstOrNull()?.firstOrNull() ?: 5
        }.coerceAtLeast(0)
        banner.scheduleAttachRecovery(TimeUnit.SECONDS.toMillis(delaySeconds.toLong()))
    }

    override fun onAdHidden(strategy: BaseStrategy<*>) {}

    override fun onAdClicked() {}
}
