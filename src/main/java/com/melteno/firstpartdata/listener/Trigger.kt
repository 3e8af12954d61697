/*
 * Declares callbacks for SDK start-up and the ad lifecycle, from request and load through show,
 * click, close and reward.
 */
package com.melteno.firstpartdata.listener

interface Trigger {
    fun onSdkInitStart( sdkName: String)
    fun onSdkInitComplete(sdkName: String)
    fun onAdRequest(adFormat:String,adSource: String?)
    /**
     * Source, level and load time may be unknown, so they are nullable.
     */
    fun onAdLoad(adFormat:String, adSource:String?, adLevel: String?, adLoadTime: Int?)
    fun onAdIsReady(adFormat:String, adFill:Boolean)
    /**
     * This is the only callback that carries the ad's value and its currency.
     */
    fun onAdShow(adNetwork: String, adFormat: String, adUnit: String, adValue: Double, adUnitId: String,
                 adCurrency: String, adSource: String?, adLevel: String?)
    fun onAdClick(adNetwork: String, adFormat: String, adUnitId: String, adUnit: String)
    /**
     * The duration is passed as a Float.
     */
    fun onAdClose(adNetwork: String, adFormat: String, adUnitId: String, adUnit: String, adDuration:Float)
    fun onAdReward(adNetwork: String, adFormat: String, adUnitId: String, adUnit: String)
}
