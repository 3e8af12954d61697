/*
 * Result row of a grouped query, giving the average load times in the low, middle and high columns
 * for each ad format and source key.
 */
package com.melteno.firstpartdata.model

import androidx.room.ColumnInfo

data class AdLoadTimeAverage(
    @ColumnInfo(name = "ad_format_source") val adFormatSource: String, // 广告源
    @ColumnInfo(name = "average_load_time_low") val averageLoadTimeLow: Double, // 平均加载时间
    @ColumnInfo(name = "average_load_time_middle") val averageLoadTimeMiddle: Double, // 平均加载时间
    @ColumnInfo(name = "average_load_time_high") val averageLoadTimeHigh: Double // 平均加载时间
)
