package com.melteno.firstpartdata.listener

import org.json.JSONObject

/**
 * An analytics backend that FirstPartyData sends its events and properties to.
 */
interface AnalyticsService {
    fun setSuperProperties(properties: JSONObject)
    fun setUserProperties(properties: JSONObject)
    fun logEvent(eventName: String, params: JSONObject)
    fun onAppForeGround()
    fun onAppBackGround()
}
