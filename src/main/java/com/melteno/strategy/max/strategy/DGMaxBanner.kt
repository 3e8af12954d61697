/*
 * Runs one AppLovin MAX banner slot for an activity. It builds a MaxAdView inside a DGAdBannerView
 * container attached to the activity's ad parent layout, optionally gets an Amazon bid first, then
 * loads MAX and passes load, display, click, hide and revenue events to the DGMaxListener and the
 * DGAdHandler listeners. Visibility and auto-refresh follow one gate that combines the shown flag,
 * pause state, the serial-active flag, global context data and the activity state. Posted display
 * work is invalidated by displayGeneration, and attachFailureGeneration invalidates every older
 * load, refresh and recovery callback once the views are torn down. A banner hidden after loading
 * is reloaded on the next show, with a 60-second timeout and exponential retry.
 */
package com.melteno.strategy.max.strategy

import android.app.Activity
import android.os.SystemClock
import android.text.TextUtils
import android.util.ArrayMap
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdResponse
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdFormat
import com.applovin.mediation.MaxAdRevenueListener
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.applovin.mediation.ads.MaxAdView
import com.applovin.sdk.AppLovinSdkUtils
import com.melteno.admobadapter.AdmobHelper
import com.melteno.amazonadapter.AmazonHelper
import com.melteno.googlead.common.model.BaseStrategy
import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGAdPlatform
import com.melteno.googlead.common.model.DGAdType
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog
import com.melteno.googlead.common.utils.DGAdUtil
import com.melteno.googlead.common.utils.DebugDataStatistic
import com.melteno.googlead.common.utils.DebugStartData
import com.melteno.googlead.common.utils.lowerContains
import com.melteno.googleadmanageradapter.GoogleAdManagerHelper
import com.melteno.strategy.max.MaxBannerAttachGuard
import com.melteno.strategy.max.placement.DGMaxListener
import com.melteno.strategy.max.utils.MaxUtils
import com.melteno.strategy.max.view.DGAdBannerView
import com.melteno.strategy.max.view.ViewUtils
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import java.util.UUID

/**
 * startDelayTime is in seconds and is multiplied by 1000 before posting. admobPlatformPriceMap is
 * keyed by MAX network placement and gives a fallback price for AdMob ads with no paid event. When
 * isSingle is false, a new view starts invisible with auto-refresh stopped, and a display attempt
 * with no loaded ad stops refresh instead of showing.
 */
class DGMaxBanner(
    private val activity: Activity,
    private val unitId: String,
    private val amazonPadUnitId: String?,
    private val amazonUnitId: String?,
    private val startDelayTime: Int,
    private val admobPlatformPriceMap: ArrayMap<String, Double>,
    private val isSingle: Boolean,
    private val dgMaxListener: DGMaxListener
) : BaseStrategy<MaxAdView>() {

    companion object {
        private const val TAG = "DGMaxBanner"
        /**
         * Compared against SystemClock.uptimeMillis differences, so time spent in deep sleep is
         * not counted toward the hide-refresh timeout.
         */
        private const val REFRESH_AFTER_HIDE_TIMEOUT_MILLIS = 60_000L
    }

    /**
     * One DebugStartData is reused for every request: setTime marks the load start, and
     * setDebugRequest fills in the outcome and hands it to DebugDataStatistic.
     */
    private val debugStartData by lazy { DebugStartData() }
    private var maxAd: MaxAd? = null
    private var bannerView: DGAdBannerView? = null
    private var adParentLayout: ViewGroup? = null
    private var adView: MaxAdView? = null
    /**
     * Set by trySetPaidEvent from the network name, and read by the paid-event listener to choose
     * the revenue source label.
     */
    private var isAdmobAd = false
    /**
     * When false, showAd returns false, loads are skipped, and listener callbacks stop
     * auto-refresh instead of acting.
     */
    private var isSerialActive = true
    private var initialLoadRunnable: Runnable? = null
    private var displayRunnable: Runnable? = null
    private var refreshAfterHideRunnable: Runnable? = null
    private var refreshAfterHideTimeoutRunnable: Runnable? = null
    /**
     * True while the banner is shown with a loaded ad but the posted display has not finished, so
     * restorePendingDisplay knows to run it again.
     */
    private var isDisplayPending = false
    /**
     * Incremented by cancelPendingDisplay. A posted display runnable compares its captured value
     * so that a stale runnable does nothing even if it already started running.
     */
    private var displayGeneration = 0L
    /**
     * Marks that a loaded banner was hidden and must be reloaded the next time it can be
     * displayed. setShown(false) and pause keep it, and clearRefreshAfterHide resets it.
     */
    private var refreshAfterHidePending = false
    /**
     * True from the moment a hide-refresh load starts until it succeeds, fails or times out. While
     * it is set, scheduleRefreshAfterHide only arms the timeout.
     */
    private var refreshAfterHideLoading = false
    /**
     * Backoff index capped at 4. retryRefreshAfterHide turns it into a delay.
     */
    private var refreshAfterHideAttempt = 0
    private var refreshAfterHideStartedAt = 0L
    private var isShown = false
    /**
     * Null until setBannerPosition is called. It is reapplied only to containers rebuilt after an
     * attach failure.
     */
    private var explicitBannerPosition: Boolean? = null
    /**
     * Shared by the listener pair of the current view. releaseAttachViews marks it invalid and
     * swaps in a fresh one, so events from the old view are ignored.
     */
    private var viewCallbacks = ViewCallbacks()
    /**
     * Incremented on every view release. Each load, refresh and recovery runnable captures it and
     * aborts if it changed.
     */
    private var attachFailureGeneration = 0L
    internal var isAttachRecoveryPending = false
        private set
    private var attachRecoveryRunnable: Runnable? = null
    /**
     * The last requested recovery delay. resume and setShown reuse it when they reschedule
     * recovery.
     */
    private var attachRecoveryDelayMillis: Long = 5000L
    /**
     * Reset to 0.0 and "USD" on each load, then overwritten by the Google paid event if one
     * arrives.
     */
    private var revenueValue = 0.0
    private var revenueCurrency = "USD"
    private var revenueSource = "Max"
    private var token = ""
    /**
     * A new UUID is assigned per successful load. It is cleared on hide, display failure and
     * attach failure, so later ad info carries an empty id.
     */
    private var transId = ""

    /**
     * While attach recovery is pending, only the token and shown flag are stored, and resume
     * schedules the recovery instead of a load. A banner already shown with a view just resumes.
     * Otherwise a delayed first load starts, unless a view exists or a hide refresh is pending,
     * which resume already handles.
     */
    override fun showAd(token: String, adPlatform: Long?): Boolean {
        if (!isSerialActive) return false
        if (isAttachRecoveryPending) {
            this.token = token
            isShown = true
            resume()
            return true
        }
        
        if (isShown && adView != null) {
            resume()
            return true
        }
        
        this.token = token
        isShown = true
        
        resume()
        
        if (adView == null && !refreshAfterHidePending) {
            loadAd(true)
        }
        
        return true
    }

    /**
     * Hiding cancels the hide-refresh timers but leaves refreshAfterHidePending set, so the next
     * show still reloads. During attach recovery, the flag starts or cancels the recovery timer.
     */
    fun setShown(isShown: Boolean) {
        this.isShown = isShown
        if (!isShown) {
            cancelRefreshAfterHide()
            isDisplayPending = false
            cancelPendingDisplay()
        }
        if (isAttachRecoveryPending) {
            if (isShown) scheduleAttachRecovery(attachRecoveryDelayMillis)
            else cancelAttachRecovery()
        }
    }

    /**
     * Deactivating cancels every scheduled task and hides both views, but keeps adView and maxAd.
     * Reactivating only sets the flag; display resumes on a later showAd or resume call.
     */
    internal fun setSerialActive(active: Boolean) {
        if (isSerialActive == active) return
        isSerialActive = active
        if (!active) {
            clearRefreshAfterHide()
            DGAdHandler.cancelRunnable(initialLoadRunnable)
            initialLoadRunnable = null
            cancelPendingDisplay()
            cancelAttachRecovery()
            stopSerialAutoRefresh()
            adView?.visibility = View.GONE
            bannerView?.visibility = View.GONE
        }
    }

    /**
     * Stops refresh at once, and again in a posted task. The second stop runs only if the same
     * view is still current and the slot is still inactive, or non-single with no loaded ad.
     */
    internal fun stopSerialAutoRefresh() {
        val view = adView ?: return
        view.stopAutoRefresh()
        DGAdHandler.postInMain({
            if (view === adView && (!isSerialActive || !isSingle && maxAd == null)) {
                view.stopAutoRefresh()
            }
        })
    }

    /**
     * Loads are ignored until showAd or setShown(true) marks the banner as shown.
     */
    override fun load(isFirstLoad: Boolean) {
        if (!isShown) return
        loadAd(isFirstLoad)
    }

    /**
     * During attach recovery the views are already released, so only the pause flag and timers
     * change.
     */
    override fun pause() {
        updateLifecycleState(true)
        cancelRefreshAfterHide()
        cancelAttachRecovery()
        if (!isAttachRecoveryPending) {
            DGAdLog.d(TAG, "MAX 横幅广告暂停，广告位：$unitId")
            adView?.stopAutoRefresh()
            adView?.visibility = View.GONE
        }
    }

    override fun resume() {
        updateLifecycleState(false)
        // Recovery replaces the normal resume path entirely, using the last stored delay.
        if (isAttachRecoveryPending) {
            scheduleAttachRecovery(attachRecoveryDelayMillis)
            return
        }

        DGAdLog.d(TAG, "MAX 横幅广告恢复，广告位：$unitId")
        // A pending hide refresh with no view has nothing for updateDisplayState to act on, so it
        // is scheduled directly here.
        if (refreshAfterHidePending && adView == null) scheduleRefreshAfterHide()
        updateDisplayState()
    }

    /**
     * setPause comes from BaseStrategy and feeds isPause in the gates. Pausing also bumps
     * displayGeneration so that any queued display is discarded.
     */
    internal fun updateLifecycleState(paused: Boolean) {
        setPause(paused)
        if (paused) {
            cancelPendingDisplay()
        }
    }

    /**
     * Every condition must hold. Global context data can veto display independently of this slot,
     * and a finishing or destroyed activity always blocks it.
     */
    private fun canDisplayBanner(): Boolean {
        val data = DataTransferStation.getContextData()
        return isSerialActive &&
            isShown &&
            !isPause() &&
            !isAttachRecoveryPending &&
            !data.isPaused() &&
            data.isBannerVisible() &&
            !data.isBannerDisabled() &&
            !activity.isFinishing &&
            !activity.isDestroyed
    }

    private fun updateDisplayState() {
        // Cancelling first guarantees at most one display runnable, tied to the newest generation.
        cancelPendingDisplay()
        val view = adView ?: return
        // Pending only when there is something to show. A shown banner with no loaded ad is not
        // restored later.
        isDisplayPending = isShown && maxAd != null
        val currentGeneration = displayGeneration
        if (canDisplayBanner()) {
            displayRunnable = Runnable {
                if (currentGeneration != displayGeneration) return@Runnable
                displayRunnable = null
                // The gate is rechecked after each step that touches views, so if a step changes
                // the generation, the view or the gate, the remaining steps are skipped.
                if (!isDisplayCurrent(currentGeneration, view)) return@Runnable
                // A non-single slot with no loaded ad stays hidden and does not refresh on its
                // own.
                if (!isSingle && maxAd == null && !refreshAfterHidePending) {
                    stopSerialAutoRefresh()
                    return@Runnable
                }
                view.visibility = View.VISIBLE
                if (!isDisplayCurrent(currentGeneration, view)) return@Runnable
                val currentBannerView = getBannerView()
                if (!isDisplayCurrent(currentGeneration, view)) return@Runnable
                currentBannerView?.visibility = View.VISIBLE
                if (!isDisplayCurrent(currentGeneration, view)) return@Runnable
                // A reload owed from an earlier hide takes priority over resuming auto-refresh;
                // scheduleRefreshAfterHide performs the load itself.
                if (refreshAfterHidePending) {
                    scheduleRefreshAfterHide()
                } else {
                    view.startAutoRefresh()
                }
                // Cleared only if still current, so an interrupted display stays pending and
                // restorePendingDisplay can retry it.
                if (isDisplayCurrent(currentGeneration, view)) isDisplayPending = false
            }
            DGAdHandler.postInMain(displayRunnable!!)
        } else {
            // Blocked while hidden with a loaded ad: the next display must reload instead of
            // showing the stale creative.
            if (!isShown && maxAd != null) refreshAfterHidePending = true
            cancelRefreshAfterHide()
            view.stopAutoRefresh()
            if (currentGeneration == displayGeneration && view === adView) {
                view.visibility = View.GONE
                if (currentGeneration == displayGeneration && view === adView) {
                    bannerView?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Combines the generation check, view identity and the display gate. Each step of the display
     * runnable uses it.
     */
    private fun isDisplayCurrent(generation: Long, view: MaxAdView): Boolean =
        generation == displayGeneration && view === adView && canDisplayBanner()

    internal fun cancelPendingDisplay() {
        displayGeneration++
        DGAdHandler.cancelRunnable(displayRunnable)
        displayRunnable = null
    }

    /**
     * Does nothing unless a display was interrupted after a load and the gate is now open.
     */
    internal fun restorePendingDisplay() {
        if (isDisplayPending && maxAd != null && canDisplayBanner()) {
            updateDisplayState()
        }
    }

    /**
     * Cancels only the timers and keeps the pending, loading and attempt state.
     * clearRefreshAfterHide below resets all of it.
     */
    private fun cancelRefreshAfterHide() {
        DGAdHandler.cancelRunnable(refreshAfterHideRunnable)
        refreshAfterHideRunnable = null
        DGAdHandler.cancelRunnable(refreshAfterHideTimeoutRunnable)
        refreshAfterHideTimeoutRunnable = null
    }

    private fun clearRefreshAfterHide() {
        cancelRefreshAfterHide()
        refreshAfterHidePending = false
        refreshAfterHideLoading = false
        refreshAfterHideAttempt = 0
        refreshAfterHideStartedAt = 0L
    }

    /**
     * At most one refresh runnable exists at a time. If a load is already in flight, only the
     * timeout is armed. The runnable marks loading and records the start time. It then either
     * builds a new view through createLoadAd(true) or reloads the existing view with auto-refresh
     * stopped. Finally it arms the timeout, and any exception goes to the backoff path.
     */
    private fun scheduleRefreshAfterHide(delayMillis: Long = 0L) {
        if (!refreshAfterHidePending || refreshAfterHideRunnable != null || !canDisplayBanner()) return
        if (refreshAfterHideLoading) {
            scheduleRefreshAfterHideTimeout()
            return
        }
        val generation = attachFailureGeneration
        refreshAfterHideRunnable = Runnable {
            refreshAfterHideRunnable = null
            if (generation != attachFailureGeneration || !refreshAfterHidePending || refreshAfterHideLoading || !canDisplayBanner()) {
                return@Runnable
            }
            // This must be set before createLoadAd(true), because loadMaxAd loads a hide-recovery
            // request only while both refreshAfterHidePending and refreshAfterHideLoading are
            // true.
            refreshAfterHideLoading = true
            refreshAfterHideStartedAt = SystemClock.uptimeMillis()
            try {
                val currentAdView = adView
                if (currentAdView == null) {
                    createLoadAd(true)
                } else {
                    currentAdView.stopAutoRefresh()
                    if (currentAdView !== adView || generation != attachFailureGeneration) return@Runnable
                    if (!canDisplayBanner()) {
                        refreshAfterHideLoading = false
                        return@Runnable
                    }
                    DGAdLog.d(TAG, "横幅广告隐藏后恢复加载，广告位：$unitId")
                    debugStartData.setTime(System.currentTimeMillis())
                    currentAdView.loadAd()
                }
                scheduleRefreshAfterHideTimeout()
            } catch (e: Exception) {
                onRefreshAfterHideException(e, generation)
            }
        }
        DGAdHandler.postInMain(refreshAfterHideRunnable!!, delayMillis)
    }

    /**
     * Delay is the remaining part of 60 seconds since the load started, floored at 0. Example:
     * started at uptime 100000, now 125000, gives 60000 − 25000 = 35000 ms. On expiry, the views
     * are released without entering attach recovery, and a fresh view is built by the next
     * refresh.
     */
    private fun scheduleRefreshAfterHideTimeout() {
        if (!refreshAfterHidePending || !refreshAfterHideLoading || refreshAfterHideTimeoutRunnable != null || !canDisplayBanner()) return

        val generation = attachFailureGeneration
        val delay = (REFRESH_AFTER_HIDE_TIMEOUT_MILLIS - (SystemClock.uptimeMillis() - refreshAfterHideStartedAt))
            .coerceAtLeast(0L)
        refreshAfterHideTimeoutRunnable = Runnable {
            refreshAfterHideTimeoutRunnable = null
            if (generation != attachFailureGeneration || !refreshAfterHidePending || !refreshAfterHideLoading || !canDisplayBanner()) {
                return@Runnable
            }

            val timeoutException = IllegalStateException("横幅广告恢复加载超过 60 秒未收到结果，重建同一广告位：$unitId")
            DGAdLog.e(TAG, timeoutException.message ?: "横幅广告恢复加载超时")
            releaseAttachViews(false)
            // releaseAttachViews resets the hide-refresh state, so the pending flag must be
            // restored before rescheduling.
            refreshAfterHidePending = true
            scheduleRefreshAfterHide()
            DGAdHandler.onException(timeoutException)
        }
        DGAdHandler.postInMain(refreshAfterHideTimeoutRunnable!!, delay)
    }

    /**
     * Retries only if no release happened since the load began. The exception is always reported.
     */
    private fun onRefreshAfterHideException(error: Exception, generation: Long) {
        if (generation == attachFailureGeneration && refreshAfterHidePending) {
            refreshAfterHideLoading = false
            cancelRefreshAfterHide()
            retryRefreshAfterHide()
        }
        DGAdHandler.onException(error)
    }

    private fun retryRefreshAfterHide() {
        if (!refreshAfterHidePending || refreshAfterHideRunnable != null) return
        // Delay is 5000 shifted left by the attempt, capped at 60000 ms: attempts 0 to 4 give
        // 5000, 10000, 20000, 40000, then 80000 capped to 60000. The attempt then stays at 4.
        val delay = (5_000L shl refreshAfterHideAttempt.coerceAtMost(4)).coerceAtMost(60_000L)
        refreshAfterHideAttempt = (refreshAfterHideAttempt + 1).coerceAtMost(4)
        DGAdLog.d(TAG, "横幅广告恢复加载失败，等待 ${delay / 1000} 秒重试，广告位：$unitId")
        scheduleRefreshAfterHide(delay)
    }

    // 加载广告
    private fun loadAd(isFirstLoad: Boolean) {
        // A first load waits startDelayTime seconds, for example 3 gives 3000 ms. A second
        // first-load request while one is queued is ignored, and the queued load is dropped if an
        // attach failure happened in between.
        if (isAttachRecoveryPending || !isSerialActive) return
        val generation = attachFailureGeneration
        if (isFirstLoad) {
            if (initialLoadRunnable == null) {
                DGAdLog.d(TAG, "MAX 横幅广告首次加载，延迟 $startDelayTime 秒")

                initialLoadRunnable = Runnable {
                    initialLoadRunnable = null
                    if (generation != attachFailureGeneration || isAttachRecoveryPending) return@Runnable
                    createLoadAd()
                }
                DGAdHandler.postInMain(initialLoadRunnable!!, startDelayTime * 1000L)
            }
        } else {
            createLoadAd()
        }
    }

    /**
     * Cancels any queued first load so that a direct load does not trigger a second one. It
     * creates the view if needed, picks the LEADER format and pad Amazon id on tablets, otherwise
     * BANNER, and, when an Amazon id exists, requests an Amazon bid first. The bid response or
     * error is attached to the view as a local extra parameter before the MAX load.
     */
    private fun createLoadAd(forHideRecovery: Boolean = false) {
        if (!isSerialActive) return
        DGAdHandler.cancelRunnable(initialLoadRunnable)
        initialLoadRunnable = null
        DGAdLog.d(TAG, "MAX 横幅广告正在加载，广告位：$unitId")

        val generation = attachFailureGeneration
        createBannerAd()
        // If creating or attaching the view caused a release or pending recovery, this load
        // belongs to a dead generation and is abandoned.
        if (generation != attachFailureGeneration || isAttachRecoveryPending) return
        // A view rebuilt for hide recovery must not refresh on its own; only the explicit loadAd
        // in loadMaxAd runs.
        if (forHideRecovery) adView?.stopAutoRefresh()

        val adFormat: MaxAdFormat
        val amazonId: String?

        // 平板使用 LEADER 尺寸，手机使用 BANNER 尺寸
        if (AppLovinSdkUtils.isTablet(activity)) {
            adFormat = MaxAdFormat.LEADER
            amazonId = amazonPadUnitId
        } else {
            adFormat = MaxAdFormat.BANNER
            amazonId = amazonUnitId
        }

        debugStartData.setTime(System.currentTimeMillis())
        // 如果 Amazon id 为空，直接加载max 广告
        if (TextUtils.isEmpty(amazonId)) {
            loadMaxAd(generation, forHideRecovery)
        } else {
            try {
                val size = adFormat.getSize()
                AmazonHelper.loadAmazonBannerAd(
                    amazonId!!,
                    size.width,
                    size.height,
                    object : AmazonHelper.AmazonCallback {
                        override fun onFailure(adError: AdError) {
                            // Amazon callbacks can arrive after a release or deactivation, so the
                            // captured generation is checked before touching the current view.
                            if (generation != attachFailureGeneration || !isSerialActive) return
                            adView?.setLocalExtraParameter("amazon_ad_error", adError)
                            loadMaxAd(generation, forHideRecovery)
                        }

                        override fun onSuccess(dtbAdResponse: DTBAdResponse) {
                            if (generation != attachFailureGeneration || !isSerialActive) return
                            adView?.setLocalExtraParameter("amazon_ad_response", dtbAdResponse)
                            loadMaxAd(generation, forHideRecovery)
                        }
                    }
                )
            } catch (e: Exception) {
                // Any Amazon failure falls through to a plain MAX load. It is reported only for
                // hide recovery.
                if (forHideRecovery) DGAdHandler.onException(e)
                loadMaxAd(generation, forHideRecovery)
            }
        }
    }

    /**
     * Normal loads call loadAd directly. A hide-recovery load runs only while that recovery is
     * still pending and loading. If the gate has closed, loading is cleared so the next show can
     * schedule a new attempt.
     */
    private fun loadMaxAd(generation: Long, forHideRecovery: Boolean) {
        if (generation != attachFailureGeneration || !isSerialActive) return
        if (!forHideRecovery) {
            adView?.loadAd()
        } else if (refreshAfterHidePending && refreshAfterHideLoading) {
            if (!canDisplayBanner()) {
                refreshAfterHideLoading = false
                cancelRefreshAfterHide()
                return
            }
            try {
                adView?.loadAd()
            } catch (e: Exception) {
                onRefreshAfterHideException(e, generation)
            }
        }
    }

    /**
     * With both arguments null, any loaded ad counts. With platforms given, the loaded ad's
     * network name is mapped through stringToPlatform and tested with isHit. grades alone, or no
     * loaded ad, gives false.
     */
    override fun isAdReady(grades: Long?, platforms: Long?): Boolean {
        if (grades == null && platforms == null) {
            return maxAd != null
        }
        if (platforms != null && maxAd != null) {
            val networkName = maxAd!!.networkName
            val platform = DGAdUtil.stringToPlatform(networkName)
            return platform.isHit(platforms)
        }
        return false
    }

    /**
     * Unlike hideBanner, this drops any pending hide refresh and removes all children of the
     * container and the parent layout, while adView and maxAd are kept.
     */
    override fun disableAd() {
        clearRefreshAfterHide()
        isDisplayPending = false
        cancelPendingDisplay()
        cancelAttachRecovery()
        if (isAttachRecoveryPending) {
            isShown = false
            return
        }
        if (isShown) {
            isShown = false
            pause()
            getBannerView()?.removeAllViews()
            adParentLayout?.removeAllViews()
        }
    }

    /**
     * Stored even during recovery so that a rebuilt container gets the same position.
     */
    override fun setBannerPosition(isTop: Boolean) {
        explicitBannerPosition = isTop
        if (!isAttachRecoveryPending) getBannerView()?.setPosition(isTop)
    }

    /**
     * Runs only when no view exists. Each listener getter builds a new wrapper bound to the
     * current viewCallbacks. The height comes from the adaptive BANNER size in dp converted to
     * pixels, with full width. addView failures are only logged and the view is kept.
     */
    private fun createBannerAd() {
        if (adView == null) {
            adView = MaxAdView(unitId, activity)
            adView!!.setListener(myMaxAdViewAdListener)
            adView!!.setRevenueListener(myMaxAdRevenueListener)

            val height: Int = MaxAdFormat.BANNER.getAdaptiveSize(activity).height
            val heightPx = AppLovinSdkUtils.dpToPx(activity, height)

            adView!!.layoutParams =
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightPx)

            adView!!.setExtraParameter("adaptive_banner", "true")
            adView!!.setExtraParameter("allow_pause_auto_refresh_immediately", "true")

            // A non-single view stays hidden and does not refresh until updateDisplayState shows
            // it.
            if (!isSingle) {
                adView!!.stopAutoRefresh()
                adView!!.visibility = View.INVISIBLE
            }
            
            try {
                getBannerView()?.addView(adView)
            } catch (e: Exception) {
                DGAdLog.e(TAG, "创建横幅广告失败：${e.message}")
            }
        }
    }

    /**
     * Keeps the views attached and, if an ad was loaded, marks a reload for the next show. During
     * recovery only the shown flag is cleared.
     */
    override fun hideBanner() {
        cancelRefreshAfterHide()
        isDisplayPending = false
        cancelPendingDisplay()
        cancelAttachRecovery()
        if (isAttachRecoveryPending) {
            isShown = false
            return
        }
        if (isShown) {
            if (maxAd != null) refreshAfterHidePending = true
            isShown = false
            getBannerView()?.visibility = View.GONE
            adView?.stopAutoRefresh()
            adView?.visibility = View.GONE
        }
    }

    /**
     * Creates the container lazily and re-adds it to the activity's ad parent layout whenever it
     * has no parent, refreshing adParentLayout each time. The stored position is applied only to
     * containers built after at least one attach failure.
     */
    private fun getBannerView(): DGAdBannerView? {
        if (bannerView == null) {
            bannerView = DGAdBannerView(activity)
            if (attachFailureGeneration > 0L && explicitBannerPosition != null) {
                bannerView?.setPosition(explicitBannerPosition!!)
            }
        }
        if (bannerView?.parent == null) {
            adParentLayout = ViewUtils.getAdParentLayout(activity)
            adParentLayout?.addView(bannerView)
        }
        return bannerView
    }

    // 执行恢复相关操作，异常只上报和记录日志，不向外抛出
    private inline fun runAttachGuarded(operation: String, block: () -> Unit) {
        try {
            block()
        } catch (e: Exception) {
            MaxBannerAttachGuard.reportException(e)
            // The log call is guarded separately, so a failure while logging cannot escape the
            // recovery path.
            try {
                Log.e("MaxBannerAttachGuard", "MAX 横幅广告恢复失败，操作：$operation", e)
            } catch (ignored: Exception) {
            }
        }
    }

    private fun onAttachFailure(ad: MaxAd, callbacks: ViewCallbacks) {
        // Marking the ad lets the revenue and paid-event listeners of this view drop events for
        // it.
        callbacks.failedAd = ad
        releaseAttachViews()
        var adInfo: DGAdInfo? = null
        // Ad info is built after the release but before transId is cleared, so the report keeps
        // the failed impression's id.
        runAttachGuarded("保存失败广告信息") { adInfo = createDGAdInfo(ad) }
        transId = ""
        DGAdHandler.postInMain({
            runAttachGuarded("通知展示事件观察者") {
                adInfo?.let { DGAdHandler.getAdManagerListener().onAdDisplayFailed(it) }
            }
        })
        // dgMaxListener receives this strategy; scheduleAttachRecovery is internal, so recovery
        // can be started from outside this class.
        runAttachGuarded("安排横幅广告恢复") {
            dgMaxListener.onAdDisplayFailed(this)
        }
    }

    /**
     * Invalidates the current listeners, bumps attachFailureGeneration and clears all view
     * references at once, so any later call builds a new view. The old views are torn down in a
     * posted task, with each step guarded so that one failure does not skip the rest.
     * forAttachFailure false, used by the hide-refresh timeout, releases without marking recovery
     * as pending.
     */
    private fun releaseAttachViews(forAttachFailure: Boolean = true) {
        clearRefreshAfterHide()
        isDisplayPending = false
        cancelPendingDisplay()
        viewCallbacks.invalid = true
        viewCallbacks = ViewCallbacks()
        attachFailureGeneration++
        isAttachRecoveryPending = forAttachFailure
        cancelAttachRecovery()
        val oldAdView = adView
        val oldBannerView = bannerView
        val oldAdParentLayout = adParentLayout
        adView = null
        maxAd = null
        bannerView = null
        adParentLayout = null
        DGAdHandler.postInMain({
            runAttachGuarded("清除广告监听器") {
                oldAdView?.setListener(null)
            }
            runAttachGuarded("清除收益监听器") {
                oldAdView?.setRevenueListener(null)
            }
            runAttachGuarded("停止自动刷新") {
                oldAdView?.stopAutoRefresh()
            }
            runAttachGuarded("销毁失败视图") {
                oldAdView?.destroy()
            }
            runAttachGuarded("移除失败视图") {
                (oldAdView?.parent as? ViewGroup)?.removeView(oldAdView)
            }
            runAttachGuarded("移除横幅广告容器") {
                (oldBannerView?.parent as? ViewGroup)?.removeView(oldBannerView)
            }
            runAttachGuarded("移除横幅广告父布局") {
                (oldAdParentLayout?.parent as? ViewGroup)?.removeView(oldAdParentLayout)
            }
        })
    }

    /**
     * The delay is stored, floored at 0, even when nothing is scheduled, so later calls reuse it.
     * Recovery clears the pending flag before createLoadAd. On an exception it releases again and
     * retries after at least 1000 ms, then rethrows so that runAttachGuarded reports it.
     */
    internal fun scheduleAttachRecovery(delayMillis: Long) {
        attachRecoveryDelayMillis = delayMillis.coerceAtLeast(0L)
        if (!isAttachRecoveryPending || attachRecoveryRunnable != null || !canRecoverAttachment()) return
        val generation = attachFailureGeneration
        attachRecoveryRunnable = Runnable {
            attachRecoveryRunnable = null
            if (generation != attachFailureGeneration || !isAttachRecoveryPending || !canRecoverAttachment()) return@Runnable
            runAttachGuarded("重新加载横幅广告") {
                try {
                    isAttachRecoveryPending = false
                    createLoadAd()
                } catch (e: Exception) {
                    if (generation == attachFailureGeneration) {
                        releaseAttachViews()
                        transId = ""
                        scheduleAttachRecovery(attachRecoveryDelayMillis.coerceAtLeast(1_000L))
                    }
                    throw e
                }
            }
        }
        DGAdHandler.postInMain(attachRecoveryRunnable!!, attachRecoveryDelayMillis)
    }

    /**
     * Narrower than canDisplayBanner: global context data is not consulted, so recovery can
     * rebuild the view while the banner is globally hidden.
     */
    private fun canRecoverAttachment(): Boolean = isSerialActive && isShown && !isPause() &&
        !activity.isFinishing && !activity.isDestroyed

    private fun cancelAttachRecovery() {
        DGAdHandler.cancelRunnable(attachRecoveryRunnable)
        attachRecoveryRunnable = null
    }

    /**
     * A new wrapper is built on each access, capturing whichever viewCallbacks is current at that
     * moment.
     */
    private val myMaxAdViewAdListener: MyMaxAdViewAdListener
        get() = MyMaxAdViewAdListener(this, viewCallbacks)

    private val myMaxAdRevenueListener: MyMaxAdRevenueListener
        get() = MyMaxAdRevenueListener(this, viewCallbacks)

    /**
     * invalid blocks every event from a released view's listener. failedAd is the ad whose attach
     * failed, and its revenue events are suppressed.
     */
    private class ViewCallbacks {
        var invalid = false
        var failedAd: MaxAd? = null
    }

    private class MyMaxAdViewAdListener(
        private val dgMaxBanner: DGMaxBanner,
        private val callbacks: ViewCallbacks
    ) :
        MaxAdViewAdListener {

        /**
         * Has a side effect: an event arriving while the slot is inactive stops auto-refresh.
         */
        private fun isCurrent(): Boolean {
            if (callbacks.invalid) return false
            if (!dgMaxBanner.isSerialActive) {
                dgMaxBanner.stopSerialAutoRefresh()
                return false
            }
            return true
        }

        // Banner AD 接口回调
        override fun onAdLoaded(ad: MaxAd) {
            // Records whether this load served a hide refresh before clearRefreshAfterHide resets
            // that state. If the banner still cannot be displayed, the pending flag is restored so
            // the next show reloads again.
            if (!isCurrent()) return
            val isRecoveryLoad = dgMaxBanner.refreshAfterHidePending
            dgMaxBanner.clearRefreshAfterHide()
            DGAdLog.d(TAG, "MAX 横幅广告加载成功，广告位：${ad.adUnitId}，广告平台：${ad.networkName}")
            dgMaxBanner.maxAd = ad
            if (isRecoveryLoad && !dgMaxBanner.canDisplayBanner()) {
                dgMaxBanner.refreshAfterHidePending = true
            }
            // Revenue is reset before the paid-event listeners are attached, so a stale price is
            // not carried into this ad's info.
            dgMaxBanner.revenueValue = 0.0
            dgMaxBanner.revenueCurrency = "USD"
            dgMaxBanner.updateDisplayState()
            // Display updates and adapter lookups may change state, so currency is rechecked
            // before each further step.
            if (!isCurrent()) return
            trySetPaidEvent(ad)
            if (!isCurrent()) return
            dgMaxBanner.transId = UUID.randomUUID().toString()
            val dgAdInfo = dgMaxBanner.createDGAdInfo(ad)
            dgMaxBanner.dgMaxListener.onAdLoaded(dgAdInfo, dgMaxBanner)

            setDebugRequest(true, dgAdInfo)
            
            // 添加调试数据统计
            DebugDataStatistic.addBannerLoaded(dgAdInfo)
            
            DGAdHandler.getAdManagerListener().onAdLoaded(dgAdInfo)
            DGAdHandler.getAdABTestListener().onABTestCallback(dgAdInfo)
        }

        /**
         * Matching uses lowerContains on the network name. AdMob sets isAdmobAd true and Ad
         * Manager sets it false. Any other network leaves the flag as it was and attaches no
         * listener. A name containing "native" selects the native ad object instead of the banner
         * view.
         */
        private fun trySetPaidEvent(ad: MaxAd) {
            val paidEventListener = MyAdmobPaidEventListener(dgMaxBanner, callbacks, ad)
            if (ad.networkName.lowerContains("admob")) {
                dgMaxBanner.isAdmobAd = true
                if (ad.networkName.lowerContains("native")) {
                    val nativeAd = AdmobHelper.getNativeAd(ad)
                    nativeAd?.setOnPaidEventListener(paidEventListener)
                } else {
                    val bannerAdView = AdmobHelper.getBannerAdView(ad)
                    bannerAdView?.setOnPaidEventListener(paidEventListener)
                }
            }

            if (ad.networkName.lowerContains("ad manager")) {
                dgMaxBanner.isAdmobAd = false
                val gamAdapter = GoogleAdManagerHelper.getGamMAXAdapter(ad)
                if (ad.networkName.lowerContains("native")) {
                    val nativeAd = GoogleAdManagerHelper.getNativeAd(gamAdapter)
                    nativeAd?.setOnPaidEventListener(paidEventListener)
                } else {
                    val bannerAdView = GoogleAdManagerHelper.getBannerAdView(gamAdapter)
                    bannerAdView?.setOnPaidEventListener(paidEventListener)
                }
            }
        }

        override fun onAdDisplayed(maxAd: MaxAd) {
            if (!isCurrent()) return
            DGAdLog.d(TAG, "横幅广告已展示，广告位：${maxAd.adUnitId}")
            dgMaxBanner.dgMaxListener.onAdDisplayed()
            DGAdHandler.getAdManagerListener()
                .onAdDisplayed(dgMaxBanner.createDGAdInfo(maxAd))
        }

        override fun onAdHidden(maxAd: MaxAd) {
            if (!isCurrent()) return
            DGAdLog.d(TAG, "横幅广告已隐藏，广告位：${maxAd.adUnitId}")
            dgMaxBanner.dgMaxListener.onAdHidden(dgMaxBanner)
            DGAdHandler.getAdManagerListener()
                .onAdHidden(dgMaxBanner.createDGAdInfo(maxAd))
            dgMaxBanner.transId = ""
        }

        override fun onAdClicked(maxAd: MaxAd) {
            if (!isCurrent()) return
            DGAdLog.d(TAG, "MAX 横幅广告被点击，广告位：${maxAd.adUnitId}")
            dgMaxBanner.dgMaxListener.onAdClicked()
            DGAdHandler.getAdManagerListener()
                .onAdClicked(dgMaxBanner.createDGAdInfo(maxAd))
        }


        override fun onAdLoadFailed(adUnitId: String, error: MaxError) {
            if (!isCurrent()) return
            // A failed hide-refresh load enters backoff. Other failures rely on the normal
            // listener path.
            if (dgMaxBanner.refreshAfterHidePending) {
                dgMaxBanner.refreshAfterHideLoading = false
                dgMaxBanner.cancelRefreshAfterHide()
                dgMaxBanner.retryRefreshAfterHide()
            }

            DGAdLog.e(
                TAG,
                "MAX 横幅广告加载失败，广告位：${adUnitId}，错误码：${error.code}，错误信息：${error.message}"
            )
            setDebugRequest(false, null) //统计调试数据

            // The waterfall test name falls back to an empty string when the error has no
            // waterfall.
            DGAdHandler.getAdABTestListener().onABTestCallback(
                MaxUtils.createABTestAdInfo(
                    dgMaxBanner.token,
                    error.waterfall?.testName ?: "",
                    adUnitId,
                    DGAdType.Banner
                )
            )
            dgMaxBanner.dgMaxListener.onAdLoadFailed(dgMaxBanner)
            DGAdHandler.getAdManagerListener().onAdLoadFailed(adUnitId, error.message)
        }

        /**
         * On failure, dgAdInfo is null, so unit id, platform and mediation are recorded as null.
         */
        private fun setDebugRequest(isSuccess: Boolean, dgAdInfo: DGAdInfo?) {
            dgMaxBanner.debugStartData.setSuccess(isSuccess)
            dgMaxBanner.debugStartData.setUnitId(dgAdInfo?.unitId)
            dgMaxBanner.debugStartData.setPlatform(dgAdInfo?.platform)
            dgMaxBanner.debugStartData.setMediation(dgAdInfo?.adMedian)
            DebugDataStatistic.addBannerRequest(dgMaxBanner.debugStartData)
        }

        override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
            if (!isCurrent()) return
            // Attach failures take the teardown and recovery path and skip the normal
            // display-failure report.
            if (MaxBannerAttachGuard.isAttachFailure(error)) {
                dgMaxBanner.onAttachFailure(ad, callbacks)
                return
            }
            DGAdLog.e(TAG, "MAX 横幅广告展示失败，错误信息：${error.message}")
            dgMaxBanner.dgMaxListener.onAdDisplayFailed(dgMaxBanner)
            DGAdHandler.getAdManagerListener().onAdDisplayFailed(dgMaxBanner.createDGAdInfo(ad))
            dgMaxBanner.transId = ""
        }

        // Banner AD 接口回调
        override fun onAdExpanded(ad: MaxAd) {
            DGAdLog.d(TAG, "MAX 横幅广告已展开，广告位：${ad.adUnitId}")
        }

        override fun onAdCollapsed(ad: MaxAd) {
            DGAdLog.d(TAG, "MAX 横幅广告已收起，广告位：${ad.adUnitId}")
        }
    }


    private class MyMaxAdRevenueListener(
        private val dgMaxBanner: DGMaxBanner,
        private val callbacks: ViewCallbacks
    ) : MaxAdRevenueListener {

        /**
         * Reported 500 ms later and checked at run time, so an attach failure within that window
         * suppresses revenue for the failed ad. isLog is true, so the AdMob fallback logs here
         * only.
         */
        override fun onAdRevenuePaid(ad: MaxAd) {
            DGAdHandler.postInMain({
                if (callbacks.failedAd === ad) return@postInMain
                DGAdHandler.getAdRevenueListener().onAdRevenuePaid(dgMaxBanner.createDGAdInfo(ad, true))
            }, 500)
        }
    }


    private class MyAdmobPaidEventListener(
        private val strategy: DGMaxBanner,
        private val callbacks: ViewCallbacks,
        private val ad: MaxAd
    ) : OnPaidEventListener {

        override fun onPaidEvent(adValue: AdValue) {
            if (callbacks.failedAd === ad) return
            // valueMicros is divided by 1000.0, for example 2500 gives 2.5. The value is kept
            // until the next load resets it.
            strategy.revenueValue = adValue.valueMicros / 1000.0
            strategy.revenueCurrency = adValue.currencyCode

            if (strategy.isAdmobAd) {
                strategy.revenueSource = "Admob"
                DGAdLog.d(TAG, "MAX 横幅广告 AdMob 真实价格：${strategy.revenueValue}")
            } else {
                strategy.revenueSource = "GoogleAdManager"
                DGAdLog.d(TAG, "MAX 横幅广告 GoogleAdManager 真实价格：${strategy.revenueValue}")
            }
        }
    }


    /**
     * Uses the current token, transId and revenue fields. For AdMob with no positive paid revenue,
     * the placement price becomes the eCPM and revenue is price × 0.001, for example 2.0 gives
     * 0.002. A placement missing from the map leaves the info unchanged.
     */
    private fun createDGAdInfo(ad: MaxAd, isLog: Boolean = false): DGAdInfo {
        val dgAdInfo = MaxUtils.createAdInfo(
            ad, token, DGAdType.Banner, transId,
            revenueValue, revenueCurrency, revenueSource, System.currentTimeMillis()
        )

        if (revenueValue <= 0 && DGAdPlatform.Admob == dgAdInfo.platform) {
            // Admob 获取不到 真实的收入
            val placementId = ad.networkPlacement
            val price = getPrice(placementId)
            if (price > 0) {
                dgAdInfo.setEcpm(price)
                dgAdInfo.setRevenue(price * 0.001)
                if (isLog) DGAdLog.e(TAG, "AdMob 横幅广告无法获取真实收入！")
            }
        }
        return dgAdInfo
    }

    /**
     * A placement missing from the map gives 0.0, which createDGAdInfo treats as no price.
     */
    private fun getPrice(placementId: String): Double {
        return admobPlatformPriceMap[placementId] ?: 0.0
    }
}
