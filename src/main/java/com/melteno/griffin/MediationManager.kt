/*
 * Builds one helper per configured mediation by loading a class at runtime from its config name,
 * then routes ad calls to those helpers. The constructor turns each entry of
 * globalConfigParse.getMediation() into a MediationListener, initialises it and keeps it in
 * mediationList; only after that loop does it create the AdCacheManager. Banners go straight to
 * the helper whose mediation is DGAdMedian.Max. Other ad types are taken from the cache and shown
 * by every helper whose mediation matches the cached ad. Readiness and count queries go only to
 * the cache, while position, disabling, hiding, pause and resume go to every helper.
 */
package com.melteno.griffin

import android.app.Activity
import android.os.SystemClock
import com.melteno.googlead.common.listener.MediationListener
import com.melteno.googlead.common.model.DGAdInfo
import com.melteno.googlead.common.model.DGAdMedian
import com.melteno.googlead.common.model.DGAdType
import com.melteno.googlead.common.utils.DGAdLog
import com.melteno.griffin.debug.DGAdMockAdController
import com.melteno.griffin.parse.GlobalConfigParse

class MediationManager(private val activity: Activity, private val globalConfigParse: GlobalConfigParse) {
    companion object {
        private const val TAG = "MediationManager"
    }

    /*各家聚合*/
    private val mediationList: ArrayList<MediationListener> = ArrayList()
    /**
     * Assigned at the end of init after every helper has been tried, so the cache is created even
     * when all helpers fail.
     */
    private var adCacheManager: AdCacheManager

    init {
        val totalStartTs = SystemClock.elapsedRealtime()
        val mediationArray = globalConfigParse.getMediation()
        // Each item is expected as prefix_Name: the second underscore-separated part picks both
        // the package (lowercased) and the Helper class, e.g. "a_Foo" loads
        // com.melteno.strategy.foo.FooHelper.
        for (item in mediationArray) {
            val itemStartTs = SystemClock.elapsedRealtime()
            // A failure for one item (no config, fewer than two parts so strArray[1] is out of
            // range, class not found, wrong type, init error) is logged and skipped; the remaining
            // items still initialise and the failed one is absent from mediationList.
            try {
                DGAdLog.d(TAG, "初始化各聚合")
                val strArray = item.split("_")
                val mediationConfig = globalConfigParse.getConfig(item)
                    ?: throw IllegalArgumentException("$item 配置为空")
                val globalConfig = globalConfigParse.getGlobalConfig()
                    ?: throw IllegalArgumentException("globalConfig 配置为空")
                val classLoadStartTs = SystemClock.elapsedRealtime()
                val targetClass =
                    Class.forName("com.melteno.strategy.${strArray[1].lowercase()}.${strArray[1]}Helper")
                val classLoadEndTs = SystemClock.elapsedRealtime()
                val createStartTs = SystemClock.elapsedRealtime()
                // Needs a no-argument constructor; a class that is not a MediationListener becomes
                // null through as? and ends in the catch below.
                val mediationListener = targetClass.getDeclaredConstructor().newInstance() as? MediationListener
                    ?: throw IllegalStateException("$item 的 Helper 未实现 MediationListener")
                val createEndTs = SystemClock.elapsedRealtime()
                val initStartTs = SystemClock.elapsedRealtime()
                // Each helper receives its own ArrayList copy of the full mediation name list.
                mediationListener.init(activity, mediationConfig, globalConfig, ArrayList(mediationArray))
                val initEndTs = SystemClock.elapsedRealtime()
                // Added only after init returns without throwing, so a helper whose init fails is
                // never called by the methods below.
                mediationList.add(mediationListener)
                DGAdLog.d(
                    TAG,
                    "初始化聚合完成: " +
                            "name=$item, " +
                            "classLoad=${classLoadEndTs - classLoadStartTs}ms, " +
                            "create=${createEndTs - createStartTs}ms, " +
                            "init=${initEndTs - initStartTs}ms, " +
                            "total=${SystemClock.elapsedRealtime() - itemStartTs}ms"
                )
            } catch (e: Exception) {
                DGAdLog.e(TAG, "初始化聚合异常: name=$item, elapsed=${SystemClock.elapsedRealtime() - itemStartTs}ms")
                e.printStackTrace()
            }
        }
        val cacheStartTs = SystemClock.elapsedRealtime()
        adCacheManager = AdCacheManager(activity, globalConfigParse)
        val cacheEndTs = SystemClock.elapsedRealtime()
        DGAdLog.d(
            TAG,
            "MediationManager 初始化完成: " +
                    "mediations=${mediationArray.size}, " +
                    "adCacheManager=${cacheEndTs - cacheStartTs}ms, " +
                    "total=${SystemClock.elapsedRealtime() - totalStartTs}ms"
        )
    }

    /**
     * Banners bypass the cache and go to the first helper whose mediation is Max, with no
     * transaction id; if none was loaded, nothing happens. Other types take a cached ad for the
     * platform, and a null result means nothing is shown and no callback is made here.
     */
    fun showAd(token: String, adPlatform: Long?, adType: DGAdType) {
        if (adType == DGAdType.Banner) {
            for (mediationListener in mediationList) {
                if (mediationListener.getMediation() == DGAdMedian.Max) {
                    mediationListener.show(token, adPlatform, adType, null)
                    break
                }
            }
        } else {
            val adInfo = adCacheManager.getCacheAd(adPlatform, adType)
            if (adInfo != null) {
                // A debug mock ad is handled entirely by the mock controller when it returns true,
                // so no real helper is asked to show it.
                if (DGAdMockAdController.showMockAd(activity, adInfo)) {
                    return
                }
                // There is no break: every helper whose mediation equals the cached ad's adMedian
                // is told to show, with the ad's transactionId.
                for (mediationListener in mediationList) {
                    if (mediationListener.getMediation() == adInfo.adMedian) {
                        mediationListener.show(token, adPlatform, adType, adInfo.transactionId)
                    }
                }
            }
        }
    }

    fun setBannerPosition(isTop: Boolean) {
        for (mediationListener in mediationList) {
            mediationListener.setBannerPosition(isTop)
        }
    }

    /**
     * Answered by the cache alone; helpers are not consulted, and a null grade or platform is
     * passed through unchanged.
     */
    fun isAdReady(adType: DGAdType, adGrade: Long?, adPlatform: Long?): Boolean {
        return adCacheManager.isAdReady(adType, adGrade, adPlatform)
    }

    fun countAd(adType: DGAdType, adGrade: Long?, adPlatform: Long?): Int {
        return adCacheManager.countAd(adType, adGrade, adPlatform)
    }

    /**
     * Forwarded to every helper; the cache is left untouched.
     */
    fun disableAd(adType: DGAdType) {
        for (mediationListener in mediationList) {
            mediationListener.disableAd(adType)
        }
    }

    fun hideBanner() {
        for (mediationListener in mediationList) {
            mediationListener.hideBanner()
        }
    }

    fun pause() {
        for (mediationListener in mediationList) {
            mediationListener.pause()
        }
    }

    fun resume() {
        for (mediationListener in mediationList) {
            mediationListener.resume()
        }
    }
}
