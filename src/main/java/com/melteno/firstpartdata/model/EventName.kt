/*
 * Event identifiers, each paired with its lowercase snake_case name.
 */
package com.melteno.firstpartdata.model

internal enum class EventName (val eventName: String)  {
    SDK_INIT_START("sdk_init_start"),
    SDK_INIT_COMPLETE("sdk_init_complete"),
    AD_REQUEST("ad_request"),
    AD_LOAD("ad_load"),
    AD_IS_READY("ad_isready"),
    AD_SHOW("ad_show"),
    AD_CLICK("ad_click"),
    AD_CLOSE("ad_close"),
    AD_REWARD("ad_reward");

    /**
     * Returns the stored name, so that string templates produce values such as "ad_isready" rather
     * than the constant name.
     */
    override fun toString(): String {
        return eventName
    }
}
