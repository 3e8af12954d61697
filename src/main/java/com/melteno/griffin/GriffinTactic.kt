/*
 * Fetches the ad configuration from a remote endpoint and, once it arrives, builds the mediation
 * layer that every ad call is forwarded to. init keeps the activity weakly, starts network
 * monitoring and fills in device memory. It then builds a request body from the shared
 * DGAdSettings and hands NewDGAdJson the URL, body and two asset paths, one per country and one
 * for "all". The success callback turns the config string into GlobalConfigParse and
 * MediationManager. Until that succeeds, the forwarding methods do nothing, isAdReady returns
 * false and countAd returns 0, while connectivity changes pause or resume the manager.
 */
package com.melteno.griffin

import android.app.Activity
import android.net.NetworkInfo
import android.text.TextUtils
import com.melteno.googlead.common.fundation.json.DGAdNetwork
import com.melteno.googlead.common.fundation.json.DGAdNetworkListener
import com.melteno.googlead.common.fundation.json.NewDGAdJson
import com.melteno.googlead.common.model.DGAdManager
import com.melteno.googlead.common.model.DGAdSettings
import com.melteno.googlead.common.model.DGAdType
import com.melteno.googlead.common.model.DataTransferStation
import com.melteno.googlead.common.utils.AppMemoryInfo
import com.melteno.googlead.common.utils.DGAdLog
import com.melteno.googlead.common.utils.DebugDataStatistic
import com.melteno.googlead.common.utils.fetchBooleanValue
import com.melteno.googlead.common.utils.fetchStringValue
import com.melteno.griffin.parse.GlobalConfigParse
import org.json.JSONException
import org.json.JSONObject
import org.json.JSONTokener
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * Acts as the ad manager and as its own network listener, so connectivity changes reach the same
 * MediationManager that serves ad calls.
 */
class GriffinTactic : DGAdManager(), DGAdNetworkListener {
    private var globalConfigParse: GlobalConfigParse? = null
    private var mediationManager: MediationManager? = null
    /**
     * Held weakly so this object does not keep the activity alive; getRequestBody tolerates the
     * reference being empty or cleared.
     */
    private var activity: WeakReference<Activity>? = null
    override fun init(activity: Activity) {
        this.activity = WeakReference(activity)
        DGAdLog.d("Version", "griffin version: 4.4.0-channelUpdate.1")
        initNetwork(activity)
        // Must run before getRequestBody at the body step below, because it fills in the memory
        // value the body reads.
        initPerformance(activity)
        val dgAdJson = NewDGAdJson(activity)
        dgAdJson.setDgAdJsonListener(object : NewDGAdJson.DGAdJsonListener {
            override fun onSuccess(result: String) {
                DGAdLog.d(TAG, "👍👍👍 配置获取成功 👍👍👍")
                var adConfig = fetchStringValue("debug_griffin_max_global_config", "")
                // A non-empty value stored under the debug key replaces the fetched result
                // entirely; the fetched string is used only when that value is null or empty.
                if (adConfig != null && adConfig.isNotEmpty()) {
                    if (DataTransferStation.getSettings().isDebuggerEnabled) {
                        logJSON("当前 Debug 配置：$adConfig")
                    }
                } else {
                    adConfig = result
                    if (DataTransferStation.getSettings().isDebuggerEnabled) {
                        logJSON("当前配置：$adConfig")
                    }
                }
                DebugDataStatistic.setAdConfig(adConfig)

                // 启动Debug仪表盘
                if (fetchBooleanValue("isStartDebugStatistic", false)) {
                    DebugDataStatistic.start(activity)
                }
                // If the config is not valid JSON or the parse fails, the exception is only logged
                // and mediationManager stays null, so every forwarding method below stays a no-op.
                try {
                    globalConfigParse = GlobalConfigParse(JSONObject(adConfig))
                    mediationManager = MediationManager(activity, globalConfigParse!!)
                } catch (e: Exception) {
                    DGAdLog.e(TAG, "创建配置管理器异常 : " + e.message)
                }
            }
        })
        val url = adUrl
        val body = getRequestBody(DataTransferStation.getSettings())
        // Country-specific asset path, while defaultCountryCode below is always the "all" path;
        // for country "US" this gives "ad_config/ad_config_us.txt".
        val defaultConfig = getDefaultConfig(DataTransferStation.getSettings())
        val defaultCountryCode = String.format("ad_config/ad_config_%s.txt", "all")
        dgAdJson.asyncRequestConfig(
            activity,
            url,
            body,
            defaultConfig,
            defaultCountryCode,
            DataTransferStation.getSettings().countryCode
        )
    }

    private val adUrl: String
        get() = if (DataTransferStation.isUseTestUrl()) {
            "http://192.168.100.61:3560/config/bid?"
        } else {
            "https://ads-config.example/config/bid?"
        }

    /**
     * Each field is added only when it has a usable value. installDays is hours divided by 24 as a
     * float, e.g. 36 hours gives 1.5. A memory of 0.0 is treated as unknown and left out.
     */
    private fun getRequestBody(dgAdSettings: DGAdSettings): JSONObject {
        val body = JSONObject()
        val activity = if (activity != null) {
            activity!!.get()
        } else {
            null
        }
        if (activity != null) {
            body.put("package", activity.packageName)
        }
        if (!TextUtils.isEmpty(dgAdSettings.insId)) {
            body.put("insid", dgAdSettings.insId)
        }
        if (dgAdSettings.installHours >= 0) {
            body.put("installDays", dgAdSettings.installHours / 24f)
        }
        appendChannelSource(body, dgAdSettings.channelSource)
        if (dgAdSettings.memory != 0.0) {
            body.put("memory", dgAdSettings.memory)
        }
        if (!TextUtils.isEmpty(dgAdSettings.countryCode)) {
            body.put("country", dgAdSettings.countryCode.lowercase(Locale.ROOT))
        }
        return body
    }

    /**
     * Failures here are only logged and return early, so a malformed attribution value never stops
     * the config request itself.
     */
    private fun appendChannelSource(body: JSONObject, channelSource: String) {
        if (channelSource.isEmpty()) {
            DGAdLog.d(TAG, "渠道归因参数为空，跳过渠道字段追加")
            return
        }
        val trimmed = channelSource.trim()
        // Values that do not look like JSON are sent unchanged, untrimmed, under both network_name
        // and channelSource.
        if (!trimmed.startsWith("{") && !trimmed.startsWith("[")) {
            body.put("network_name", channelSource)
            body.put("channelSource", channelSource)
            DGAdLog.d(TAG, "渠道归因参数使用旧版字符串，已原样追加 network_name、channelSource")
            return
        }
        val object2: JSONObject
        try {
            val tokener = JSONTokener(trimmed)
            val parsed = tokener.nextValue()
            if (parsed !is JSONObject) {
                DGAdLog.w(TAG, "渠道归因参数不是 JSON 对象，已忽略，不影响配置请求")
                return
            }
            // nextClean() returns '\u0000' once the input is exhausted
            val trailingChar = tokener.nextClean()
            if (trailingChar != '\u0000') {
                DGAdLog.w(TAG, "渠道归因 JSON 对象后存在多余内容，已忽略，不影响配置请求")
                return
            }
            object2 = parsed
        } catch (e: JSONException) {
            DGAdLog.w(TAG, "渠道归因 JSON 格式错误，已忽略，不影响配置请求")
            return
        }
        // Fallback order: userid before userId; network_name, then channel, then channelSource.
        // The backend channelSource prefers channelSource and then the network name. For
        // {"channel":"x"}, both network_name and channelSource become "x".
        val userId = channelSourceField(object2, "userid")
            ?: channelSourceField(object2, "userId")
        val campaignName = channelSourceField(object2, "campaign_name")
        val legacyChannelSource = channelSourceField(object2, "channelSource")
        val networkName = channelSourceField(object2, "network_name")
            ?: channelSourceField(object2, "channel")
            ?: legacyChannelSource
        val channelSourceForBackend = legacyChannelSource ?: networkName
        userId?.let {
            body.put("userid", it)
        }
        campaignName?.let {
            body.put("campaign_name", it)
        }
        networkName?.let {
            body.put("network_name", it)
        }
        channelSourceForBackend?.let {
            body.put("channelSource", it)
        }
        // Only field names are logged, never their values, and the user id is marked as masked.
        val appendedFields = listOfNotNull(
            userId?.let { "userid（已脱敏）" },
            campaignName?.let { "campaign_name" },
            networkName?.let { "network_name" },
            channelSourceForBackend?.let { "channelSource" }
        )
        DGAdLog.d(TAG, "渠道归因 JSON 解析完成，已追加字段：${appendedFields.joinToString().ifEmpty { "无" }}")
    }

    /**
     * Returns the trimmed string, or null when the key is missing, not a string (numbers included)
     * or blank after trimming. The note is logged only when the key exists.
     */
    private fun channelSourceField(jsonObject: JSONObject, key: String): String? {
        val value = jsonObject.opt(key)
        val stringValue = (value as? String)?.trim()
        if (!stringValue.isNullOrEmpty()) {
            return stringValue
        }
        if (jsonObject.has(key)) {
            DGAdLog.d(TAG, "渠道归因字段 $key 为空或不是字符串，已忽略")
        }
        return null
    }

    private fun getDefaultConfig(dgAdSettings: DGAdSettings): String {
        val countryCode = fetchStringValue("debug_country_config", "")
        // A debug country override wins and is used as given, without lowercasing; otherwise the
        // settings' country is lowercased, e.g. "JP" gives "ad_config/ad_config_jp.txt".
        return if (!TextUtils.isEmpty(countryCode)) {
            String.format("ad_config/ad_config_%s.txt", countryCode)
        } else {
            String.format(
                "ad_config/ad_config_%s.txt",
                dgAdSettings.countryCode.lowercase(Locale.ROOT)
            )
        }
    }

    private fun initPerformance(activity: Activity) {
        // Fills memory only when nothing set it yet. The raw total is divided by 1048576 and then
        // by 1000, so 4294967296 gives 4.096.
        if (DataTransferStation.getSettings().memory == 0.0) {
            DataTransferStation.getSettings().memory = AppMemoryInfo.getTotalMemory(activity).toFloat() / 1048576.0 / 1000
        }
    }

    /**
     * Splits the text into 4000-character pieces for separate log calls: 9000 characters log as
     * 0–4000, 4000–8000 and 8000–9000. An empty string logs nothing.
     */
    private fun logJSON(result: String) {
        var i = 0
        while (i < result.length) {
            if (i + 4000 < result.length) {
                DGAdLog.d("GriffinTactic", result.substring(i, i + 4000))
            } else {
                DGAdLog.d("GriffinTactic", result.substring(i, result.length))
            }
            i += 4000
        }
    }

    private fun initNetwork(activity: Activity) {
        // If no instance is returned, no listener is registered and network changes never reach
        // this class.
        val dgAdNetwork = DGAdNetwork.getInstance(activity)
        dgAdNetwork?.registerListener(this)
        dgAdNetwork?.startMonitoring()
    }

    /**
     * This and the forwarding methods below silently do nothing until the config callback has
     * created mediationManager.
     */
    override fun pause() {
        if (mediationManager != null) {
            mediationManager!!.pause()
        }
    }

    override fun resume() {
        if (mediationManager != null) {
            mediationManager!!.resume()
        }
    }

    override fun setBannerPosition(isTop: Boolean) {
        if (mediationManager != null) {
            mediationManager!!.setBannerPosition(isTop)
        }
    }

    override fun disableAd(adType: DGAdType) {
        if (mediationManager != null) {
            mediationManager!!.disableAd(adType)
        }
    }

    override fun hideBanner() {
        if (mediationManager != null) {
            mediationManager!!.hideBanner()
        }
    }

    override fun isAdReady(adType: DGAdType, adGrade: Long?, adPlatform: Long?): Boolean {
        return if (mediationManager != null) {
            mediationManager!!.isAdReady(adType, adGrade, adPlatform)
        } else {
            false
        }
    }

    override fun countAd(adType: DGAdType, adGrade: Long?, adPlatform: Long?): Int {
        return if (mediationManager != null) {
            mediationManager!!.countAd(adType, adGrade, adPlatform)
        } else {
            0
        }
    }

    /**
     * MediationManager takes the platform before the ad type, so the arguments are reordered here.
     */
    override fun showAd(token: String, adType: DGAdType, adPlatform: Long?) {
        if (mediationManager != null) {
            mediationManager!!.showAd(token, adPlatform, adType)
        }
    }

    override fun onNetworkStatusDidChange(networkInfo: NetworkInfo?) {
        // A null or disconnected network pauses the manager. Reconnection resumes it only while
        // the app is not paused, so coming online in the background leaves it paused.
        if (networkInfo != null && networkInfo.isConnected) {
            if (!DataTransferStation.getContextData().isPaused) {
                resume()
            }
        } else {
            pause()
        }
    }

    companion object {
        private const val TAG = "GriffinTactic"
    }
}
