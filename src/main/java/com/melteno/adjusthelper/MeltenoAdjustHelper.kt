/*
 * Starts Adjust attribution tracking once per process from manifest meta-data, then passes each
 * attribution change to registered AdjustCallback listeners, UnityFirebase, MeltenoGameShow and TA.
 * init builds an AdjustConfig and installs the attribution listener. It also sets up a MeltenoAdjust
 * implementation whose listener adds ad revenue to normal events, hands both to UnityAdjust and
 * registers lifecycle callbacks. addListener and removeListener share one event registry, which
 * hears only attribution changes reported after a successful init.
 */
package com.melteno.adjusthelper

import android.app.Application
import android.text.TextUtils
import android.util.Log

import com.adjust.sdk.AdjustConfig
import com.adjust.sdk.AdjustEvent
import com.adjust.sdk.LogLevel
import com.dralerix.melteno.template.UnityFirebase
import com.degoo.diguogameshow.AppConfig
import com.degoo.diguogameshow.MeltenoGameShow
import com.melteno.analytics.thinkingdata.TALabel
import com.melteno.common.AppContext
import com.melteno.common.Event
import com.melteno.common.util.Util
import com.melteno.sdk.TA
import com.zenbevio.melteno.DGAdjustListener
import com.zenbevio.melteno.DGAdjustLog
import com.zenbevio.melteno.MeltenoAdjust
import com.zenbevio.melteno.EventType
import com.zenbevio.melteno.UnityAdjust
import com.zenbevio.melteno.UnitySta

import org.json.JSONException
import org.json.JSONObject

object MeltenoAdjustHelper {
    private const val TAG = "MeltenoAdjustHelper"
    /**
     * Set before the token check, so a missing token still makes every later init call return at
     * once, and init never retries.
     */
    private var isInit: Boolean = false
    /**
     * One registry for all AdjustCallback listeners. Callbacks added before init still hear later
     * attribution changes.
     */
    private val event = Event<AdjustCallback>()

    fun init(application: Application, versionCode: Int) {
        if (isInit) {
            return
        }
        isInit = true
        DGAdjustLog.d("version", "4.38.3.5.0")
        DGAdjustLog.d(TAG, "initAdjust ...")
        AppContext.crashlyticsLog("initAdjust ...")
        val token = Util.getMetaData("Adjust_App_Token")
        // Without an Adjust_App_Token meta-data entry Adjust is never started, so no attribution
        // callback ever fires.
        if (TextUtils.isEmpty(token)) {
            return
        }
        val config = AdjustConfig(application, token, AdjustConfig.ENVIRONMENT_PRODUCTION)
        if (AppContext.getInstance().isEnableLog) {
            config.setLogLevel(LogLevel.VERBOSE)
        }

        // -1 marks an absent meta-data key. The app secret is applied only when the id and all
        // four info values exist; otherwise the config is used without one.
        val secretId = Util.getMetaDataLong("Adjust_App_SecretId", -1L)
        if (secretId != -1L) {
            val info1 = Util.getMetaDataLong("Adjust_App_SecretInfo1", -1L)
            val info2 = Util.getMetaDataLong("Adjust_App_SecretInfo2", -1L)
            val info3 = Util.getMetaDataLong("Adjust_App_SecretInfo3", -1L)
            val info4 = Util.getMetaDataLong("Adjust_App_SecretInfo4", -1L)
            if (info1 != -1L && info2 != -1L && info3 != -1L && info4 != -1L) {
                config.setAppSecret(secretId, info1, info2, info3, info4);
            }
        }
        val meltenoAdjust = MeltenoAdjust()
        config.setOnAttributionChangedListener { attribution ->
            AppContext.crashlyticsLog("onAttributionChanged %s", attribution.network)
            // Listeners are notified before the other handlers, even while MeltenoGameShow is not
            // yet initialised.
            event.notifyListeners { callback -> callback.onAttributionChanged(attribution) }
            UnityFirebase.setAttribution(
                attribution.adid,
                attribution.network,
                attribution.campaign,
                attribution.adgroup,
                attribution.creative,
                attribution.trackerName,
                attribution.clickLabel)
            MeltenoGameShow.pending("network", attribution.network)
            TA.setAttribution(TALabel.DEFAULT.toString(),
                              attribution.adid,
                              attribution.network,
                              attribution.campaign,
                              attribution.adgroup,
                              attribution.creative,
                              attribution.trackerName,
                              attribution.clickLabel)
            // A JSONException only logs under both tags; the earlier setAttribution calls have
            // already taken effect.
            val kv = JSONObject()
            try {
                kv.put("adjust_id", attribution.adid)
                kv.put("tracker_name", attribution.trackerName)
                kv.put("network_name", attribution.network)
                kv.put("campaign_id", attribution.campaign)
                UnityFirebase.property(kv)
            } catch (e: JSONException) {
                Log.e("AnalyticsThinkingData", "onAttributionChanged: $e")
                Log.e("AnalyticsFirebase", "onAttributionChanged: $e")
            }
            // An attribution that arrives before MeltenoGameShow is initialised never affects
            // interstitial caching or enabling.
            if (!MeltenoGameShow.isInited()) {
                return@setOnAttributionChangedListener
            }
            // Both the AppConfig flag and the com.melteno.dcb.interstitial.on meta-data, which
            // defaults to false, must be true.
            if (AppConfig.getIsLocalCBInterstititial() && Util.getMetaDataBoolean("com.melteno.dcb.interstitial.on",
                                                                                  false)
            ) {
                // Organic installs get no local interstitials, except in debug builds
                if (!UnityAdjust.isOrganic(attribution)) {
                    MeltenoGameShow.cacheInterstitial()
                } else {
                    if (AppContext.getInstance().isDebug) {
                        MeltenoGameShow.cacheInterstitial()
                    } else {
                        MeltenoGameShow.setInterstitialEnable(false)
                    }
                }
            }
        }
        meltenoAdjust.setListener(object : DGAdjustListener {
            override fun onEventWillSend(adjustEvent: AdjustEvent, eventType: EventType): AdjustEvent {
                // Only NORMAL_EVENT events get revenue; other types pass through unchanged. The
                // amount is read from UnitySta when each event is sent, and the currency comes
                // from meta-data.
                if (eventType == EventType.NORMAL_EVENT) {
                    adjustEvent.setRevenue(UnitySta.getAdRevenue(),
                                     Util.getMetaData("com.melteno.adjust.currency"))
                }
                return adjustEvent
            }
        })
        meltenoAdjust.setTrackUrlListener(MeltenoAdjustHelperInit3())
        // meltenoAdjust gets both listeners before it is handed to UnityAdjust and started with the
        // config.
        UnityAdjust.getInstance().setImpl(meltenoAdjust)
        UnityAdjust.onCreate(application, config)
        // The TA distinct id is added as a session callback parameter only when it is non-empty,
        // after Adjust has been started.
        val ta = TA.getDistinctId()
        if (!TextUtils.isEmpty(ta)) {
            UnityAdjust.addSessionCallbackParameter("ta_distinct_id", ta)
        }
        // Reached only after a token was found, so lifecycle callbacks are never registered when
        // Adjust is not started.
        application.registerActivityLifecycleCallbacks(MeltenoAdjustHelperInit4())
    }

    fun addListener(callback: AdjustCallback) {
        event.addListener(callback)
    }

    /**
     * Stops further attribution notifications to this callback.
     */
    fun removeListener(callback: AdjustCallback) {
        event.removeListener(callback)
    }
}
