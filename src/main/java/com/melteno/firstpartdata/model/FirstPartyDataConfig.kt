package com.melteno.firstpartdata.model

/**
 * @param firstLaunchTime the app's first launch in milliseconds, or 0 for now
 * @param country a Country name, such as "CN"
 */
data class FirstPartyDataConfig(
    val isTestMode: Boolean,
    val firstLaunchTime: Long,
    val country: String
)
