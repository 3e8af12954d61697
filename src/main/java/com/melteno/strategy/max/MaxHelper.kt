/*
 * Connects the AppLovin MAX mediation to the shared MediationListener interface. init parses the
 * MAX configuration and publishes it to MaxUtils, then records the blocked channels for each ad
 * type. It then applies an optional test-network filter and starts AppLovin with a MaxHelperInit2
 * built on this helper. initPlacement fills placementMap with one placement for each enabled ad
 * type, and the load, show, pause, resume and banner calls forward to those placements. Until init
 * has set maxConfigParse and activity and initPlacement has run, the map is empty and every
 * forwarded call does nothing.
 */
package com.melteno.strategy.max

import android.app.Activity
import com.applovin.sdk.AppLovinSdk
import com.melteno.applovinadapter.ApplovinHelper
import com.melteno.googlead.common.listener.MediationListener
import com.melteno.googlead.common.model.DGAdMedian
import com.melteno.googlead.common.model.DGAdType
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog
import com.melteno.googlead.common.utils.fetchBooleanValue
import com.melteno.strategy.max.parse.MaxConfigParse
import com.melteno.strategy.max.placement.DGMaxBannerPlacement
import com.melteno.strategy.max.placement.DGMaxInterstitialPlacement
import com.melteno.strategy.max.placement.DGMaxPlacement
import com.melteno.strategy.max.placement.DGMaxRewardVideoPlacement
import com.melteno.strategy.max.utils.MaxUtils
import org.json.JSONObject

class MaxHelper: MediationListener {

    companion object {
        private const val TAG = "MaxHelper"
    }

    // place 集合
    private val placementMap: MutableMap<DGAdType, DGMaxPlacement> by lazy {
        mutableMapOf()
    }
    // 当前 activity
    private var activity: Activity? = null
    // max 配置文件解析
    var maxConfigParse: MaxConfigParse?= null

    override fun init(
        activity: Activity,
        jsonObject: JSONObject,
        globalConfig: JSONObject,
        allMediation: ArrayList<String>,
    ) {
        // When the remote flag is true, everything is skipped and maxConfigParse and activity stay
        // null, so initPlacement can create no placement later.
        if (fetchBooleanValue("isCloseMaxChannel", false)) {
            return
        }
        DGAdLog.d("MaxHelper", "开始初始化 Max")
        DGAdLog.d("Version", "max version : 4.4.0")
        // DGAdManager, 通知监听者即将初始化
        DGAdHandler.adManagerListener.onSdkInitStart("Max")
        // 赋值 activity
        this.activity = activity
        // Any exception from parsing or from starting the SDK goes to the exception handler, if
        // one is set, instead of propagating; activity has already been stored by this point.
        try {
            maxConfigParse = MaxConfigParse(jsonObject, globalConfig, allMediation)
            // 设置 max 配置
            MaxUtils.maxConfigParse = maxConfigParse
            // 保存各广告类型被屏蔽的渠道
            listOf("init", "fullscreen", "rewardVideo", "banner", "native").forEach {
                AdapterChannelBlocker.update(it, maxConfigParse!!.getBlockedChannels(it))
            }
            // max SDK 初始化前置工作
            MaxChannelInitializer.beforeMaxInit()
            // 设置只请求的测试网络
            checkAndChangeNet(activity)
            // 初始化 AppLovin
            ApplovinHelper.init(
                activity,
                maxConfigParse?.disableAutoRetry ?: false,
                maxConfigParse?.allUnitId,
                DataTransferStation.settings.applovinAppKey,
                MaxHelperInit2(activity, this)
            )
        } catch (e: Exception) {
            DGAdHandler.exceptionHandler?.onAdException(e)
        }
    }

    /**
     * 只请求指定的测试网络
     */
    private fun checkAndChangeNet(activity: Activity) {
        // A null extras object or a null value ends the method here. For example, " A, ,B "
        // becomes "A,B", and a value made only of commas and spaces joins to an empty string, so
        // no test network is set.
        val extraParameter = DataTransferStation.settings.extraParameter ?: return
        val testNet = extraParameter.getString("only_request_network")?: return
        val testNetList = testNet.split(',')
                            .map { it.trim() }
                            .filter { it.isNotEmpty() }
                            .joinToString(",")
        if(testNetList.isNotEmpty()) {
            AppLovinSdk.getInstance(activity).settings.setExtraParameter("test_mode_network", testNetList)
        }
    }

    // 初始化 place
    internal fun initPlacement() {
        // 激励广告
        initRvPlacement()
        // 插屏广告
        initFsPlacement()
        // banner 广告
        initBannerPlacement()
    }

    /**
     * The checks run in this order: manual disable, missing config, config disable, missing
     * activity; any one of them leaves the map without a rewarded entry.
     */
    private fun initRvPlacement() {
        // 静态配置返回是否禁用激励视频
        if (DataTransferStation.contextData.isRewardedVideoDisabled) {
            DGAdLog.e("MaxHelper", "Max 激励已被手动禁用")
            return
        }
        val rewardedVideoConfig = maxConfigParse?.rewardedVideoConfig ?: return
        if (maxConfigParse!!.isDisableRewardVideo()) {
            DGAdLog.e("MaxHelper", "Max 激励已被配置禁用")
            return
        }
        val safeActivity = activity ?: return
        DGAdLog.d("MaxHelper", "添加激励 placement")
        placementMap[DGAdType.RewardedVideo] =  DGMaxRewardVideoPlacement(
            safeActivity, rewardedVideoConfig, maxConfigParse!!.isHaveInHouse()
        )
    }

    /**
     * Uses the same check order as the rewarded placement, but for interstitials.
     */
    private fun initFsPlacement() {
        // 静态配置返回是否禁用插屏
        if (DataTransferStation.contextData.isInterstitialDisabled) {
            DGAdLog.e("MaxHelper", "Max 插屏已被手动禁用")
            return
        }
        val interstitialConfig = maxConfigParse?.interstitialConfig ?: return
        if (maxConfigParse!!.isDisableInterstitial()) {
            DGAdLog.e("MaxHelper", "Max 插屏已被配置禁用")
            return
        }
        val safeActivity = activity ?: return
        DGAdLog.d("MaxHelper", "添加插屏 placement")
        placementMap[DGAdType.Interstitial] = DGMaxInterstitialPlacement(
            safeActivity, interstitialConfig, maxConfigParse!!.isHaveInHouse()
        )
    }

    /**
     * Unlike the other two, a missing or disabled banner config does not return early, so the
     * visibility check below still runs.
     */
    private fun initBannerPlacement() {
        // 静态配置返回是否禁用 banner
        if (DataTransferStation.contextData.isBannerDisabled) {
            DGAdLog.e("MaxHelper", "Max banner 已被手动禁用")
            return
        }
        val bannerConfig = maxConfigParse?.bannerConfig
        if (bannerConfig != null) {
            if (maxConfigParse!!.isDisableBanner()) {
                DGAdLog.e("MaxHelper", "Max banner已被配置禁用")
            } else {
                activity?.let {
                    DGAdLog.d("MaxHelper", "添加 banner placement")
                    placementMap[DGAdType.Banner] = DGMaxBannerPlacement(it, bannerConfig)
                }

            }
        }
        // 当 banner 展示即为默认加载
        if (DataTransferStation.contextData.isBannerVisible) {
            // Shows at once with the stored banner token; if no banner placement was created, show
            // finds nothing and does nothing.
            show(DataTransferStation.contextData.bannerToken, null, DGAdType.Banner, null)
        }
    }

    // 加载广告
    internal fun loadAd() {
        // mutableMapOf keeps insertion order, so placements load rewarded first, then
        // interstitial, then banner, as far as each exists.
        placementMap.forEach {
            it.value.loadAd()
        }
    }

    override fun show(token: String, adPlatform: Long?, adType: DGAdType, transactionId: String?) {
        // Ad types with no placement are ignored without any log.
        placementMap[adType]?.let {
            it.show(token, adPlatform, transactionId)
        }
    }

    override fun setBannerPosition(isTop: Boolean) {
        placementMap[DGAdType.Banner]?.setBannerPosition(isTop)
    }

    override fun pause() {
        placementMap.forEach {
            it.value.pause()
        }
    }

    override fun resume() {
        placementMap.forEach {
            it.value.resume()
        }
    }

    override fun disableAd(adType: DGAdType) {
        placementMap[adType]?.disableAd()
    }

    override fun hideBanner() {
        placementMap[DGAdType.Banner]?.hideBanner()
    }

    override fun getMediation(): DGAdMedian {
        return DGAdMedian.Max
    }

}
