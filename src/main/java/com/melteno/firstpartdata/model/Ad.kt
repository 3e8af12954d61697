/*
 * Room entity for the "ad" table, with one row for each recorded ad action, tagged with its
 * format, source, level, load time and login day.
 */
package com.melteno.firstpartdata.model

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "ad")
data class Ad(
    @PrimaryKey(autoGenerate = true) val adId: Int = 0,
    @ColumnInfo(name = "ad_format") val adFormat: String,
    @ColumnInfo(name = "ad_source") val adSource: String?,
    @ColumnInfo(name = "ad_level") val adLevel: String?,
    @ColumnInfo(name = "ad_action") val adAction: String,
    @ColumnInfo(name = "ad_load_time") val adLoadTime: Int?,
    @ColumnInfo(name = "ad_in_login_day") val adInLoginDay: Int
)
