/*
 * Reads the device's Google advertising ID on a background thread, stores it in private shared
 * preferences when it has changed, and three seconds later, on the main thread, pushes it to
 * InMobi's unified ID service. inmobiDataUpload is the entry point and dataUpload does the push,
 * but only if the InMobi SDK is initialized by the time the delayed call runs.
 */
package com.melteno.inmobiadapter

import android.content.Context
import android.content.SharedPreferences
import android.text.TextUtils
import com.melteno.googlead.common.utils.DGAdHandler
import com.melteno.googlead.common.utils.DGAdLog
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.inmobi.sdk.InMobiSdk
import com.inmobi.unifiedId.InMobiUnifiedIdService
import com.inmobi.unifiedId.InMobiUserDataModel
import java.util.HashMap
import java.util.concurrent.Executors

object InmobiHelper {
    private const val kPreferences = "DGAd_Preferences"
    private const val kPlayAdId = "gps_adid"

    fun inmobiDataUpload(context: Context) {
        DGAdLog.d("version", "inmobi自家封装版本 : 11.3.0.1.0")
        DGAdLog.d("version", "inmobi版本 : 11.3.0.1")
        // getAdvertisingIdInfo blocks and may not be called on the main thread, so the lookup runs
        // on a new single-thread executor, shut down once its task has run.
        val executor = Executors.newSingleThreadExecutor()
        executor.execute {
            try {
                val advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context)
                val adId = advertisingIdInfo.id
                // A null or empty ID skips both the caching and the upload.
                if (!TextUtils.isEmpty(adId)) {
                    val preferences: SharedPreferences = context.getSharedPreferences(kPreferences, Context.MODE_PRIVATE)
                    val preAdId = preferences.getString(kPlayAdId, null)
                    // On first run nothing is stored, so preAdId is null and the ID is written.
                    if (adId != preAdId){
                        preferences.edit().putString(kPlayAdId, adId).apply()
                    }
                    // The isEmpty check above makes adId!! non-null here.
                    DGAdHandler.postInMain({
                        dataUpload(adId!!)
                    }, 3000)
                }
            }catch (e:Exception){
                // Lookup or preference failures are only printed, and then no upload is scheduled.
                e.printStackTrace()
            }
        }
        executor.shutdown()
    }

    private fun dataUpload(adId:String){
        // Returns without pushing and is not retried.
        if (!InMobiSdk.isSDKInitialized()) return
        val defaultUserDataMap = HashMap<String, String>()
        defaultUserDataMap["appSpecificUniqueId"] = adId
        val inMobiUserDataModel = InMobiUserDataModel.Builder()
            .extras(defaultUserDataMap)
            .build()
        InMobiUnifiedIdService.push(inMobiUserDataModel)
    }
}
