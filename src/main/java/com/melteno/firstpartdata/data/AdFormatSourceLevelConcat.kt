package com.melteno.firstpartdata.data

/**
 * Query projection: "format_source" and the levels seen for it, joined by commas.
 */
data class AdFormatSourceLevelConcat(
    val adFormatSource: String?,
    val levelsConcatenated: String?
)
