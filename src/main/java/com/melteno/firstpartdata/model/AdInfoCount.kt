package com.melteno.firstpartdata.model

/**
 * Query projection: how many rows one action, format and source have.
 */
data class AdInfoCount(
    val adAction: String?,
    val adFormat: String?,
    val adSource: String?,
    val count: Int
)
