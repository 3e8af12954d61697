/*
 * Result row of a grouped query, giving counts in the low, middle and high columns for each ad
 * format and source key.
 */
package com.melteno.firstpartdata.model

import androidx.room.ColumnInfo

data class AdFormatSourceCount(
    @ColumnInfo(name = "ad_format_source") val adFormatSource: String, // 广告源
    @ColumnInfo(name = "low_count") val lowCount: Int,
    @ColumnInfo(name = "middle_count") val middleCount: Int,
    @ColumnInfo(name = "high_count") val highCount: Int
)
