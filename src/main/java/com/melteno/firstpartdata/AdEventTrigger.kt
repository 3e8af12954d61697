/*
 * Receives SDK start-up and ad lifecycle callbacks through the Trigger interface and runs each
 * body inside eventTrigger. Every callback logs its arguments with Log.important. Only onAdRequest
 * and onAdLoad also persist an Ad row through AdRepository, stamped with the login-day value that
 * GetLoginDaysUsecase computes for FirstPartyData.currentCountry. Those inserts run under
 * runBlocking, so the calling thread waits for the write to finish.
 */
package com.melteno.firstpartdata

import com.melteno.firstpartdata.common.eventTrigger
import com.melteno.firstpartdata.data.AdRepository
import com.melteno.firstpartdata.listener.Trigger
import com.melteno.firstpartdata.model.Ad
import com.melteno.firstpartdata.model.AdAction
import com.melteno.firstpartdata.model.Log
import com.melteno.firstpartdata.usecase.GetLoginDaysUsecase
import kotlinx.coroutines.runBlocking

/**
 * Holds no state of its own; the repository and the login-day use case are injected.
 */
internal class AdEventTrigger(
    private val adRepository: AdRepository,
    private val getLoginDaysUsecase: GetLoginDaysUsecase
) : Trigger {

    override fun onSdkInitStart(sdkName: String) {
        eventTrigger {
            Log.important("onSdkInitStart: $sdkName")
        }
    }

    override fun onSdkInitComplete(sdkName: String) {
        eventTrigger {
            Log.important("onSdkInitComplete: $sdkName")
        }
    }

    override fun onAdRequest(adFormat: String, adSource: String?) {
        eventTrigger {
            Log.important("onAdRequest: adFormat: $adFormat, adSource: $adSource")
            // runBlocking bridges this non-suspending callback to the suspending insert, blocking
            // the caller until the row is stored.
            runBlocking {
                // A request row is tagged with AdAction.REQUEST.action and has no load time,
                // because none exists before a load.
                adRepository.insert(
                    Ad(
                        adFormat = adFormat,
                        adSource = adSource,
                        adLevel = "",
                        adAction = AdAction.REQUEST.action,
                        adLoadTime = null,
                        adInLoginDay = getLoginDaysUsecase(FirstPartyData.currentCountry).toInt()
                    )
                )
            }
        }
    }

    override fun onAdLoad(adFormat: String, adSource: String?, adLevel: String?, adLoadTime: Int?) {
        eventTrigger {
            Log.important("onAdLoad: $adFormat")
            runBlocking {
                // A load row carries the caller's load time and level as given, so either may be
                // stored as null.
                adRepository.insert(
                    Ad(
                        adLoadTime = adLoadTime,
                        adFormat = adFormat,
                        adSource = adSource,
                        adLevel = adLevel,
                        adAction = AdAction.LOAD.action,
                        adInLoginDay = getLoginDaysUsecase(FirstPartyData.currentCountry).toInt(),
                    )
                )
            }
        }
    }

    /**
     * Fill status is logged only and produces no Ad row.
     */
    override fun onAdIsReady(adFormat: String, adFill: Boolean) {
        eventTrigger {
            Log.important("onAdIsReady: adFormat: $adFormat, adFill: $adFill")
        }
    }

    override fun onAdShow(
        adNetwork: String,
        adFormat: String,
        adUnit: String,
        adValue: Double,
        adUnitId: String,
        adCurrency: String,
        adSource: String?,
        adLevel: String?
    ) {
        // Revenue fields such as adValue and adCurrency are logged here but never stored.
        eventTrigger {
            Log.important(
                "onAdShow: adNetwork: $adNetwork, adFormat: $adFormat, adUnit: $adUnit, adValue: $adValue, " +
                    "adUnitId: $adUnitId, adCurrency: $adCurrency, adSource: $adSource, adLevel: $adLevel"
            )
        }
    }

    override fun onAdClick(adNetwork: String, adFormat: String, adUnitId: String, adUnit: String) {
        eventTrigger {
            Log.important("onAdClick: adNetwork: $adNetwork, adFormat: $adFormat, adUnitId: $adUnitId, adUnit: $adUnit")
        }
    }

    override fun onAdClose(
        adNetwork: String,
        adFormat: String,
        adUnitId: String,
        adUnit: String,
        adDuration: Float
    ) {
        // The close duration is only written to the log.
        eventTrigger {
            Log.important(
                "onAdClose: adNetwork: $adNetwork, adFormat: $adFormat, adUnitId: $adUnitId, adUnit: $adUnit, " +
                    "adDuration: $adDuration"
            )
        }
    }

    override fun onAdReward(adNetwork: String, adFormat: String, adUnitId: String, adUnit: String) {
        eventTrigger {
            Log.important("onAdReward: adNetwork: $adNetwork, adFormat: $adFormat, adUnitId: $adUnitId, adUnit: $adUnit")
        }
    }
}
