package com.melteno.firstpartdata.data

import androidx.room.Database
import androidx.room.RoomDatabase
import com.melteno.firstpartdata.model.Ad

/**
 * Room database of the ad rows; AdDatabase_Impl is its generated implementation.
 */
@Database(entities = [Ad::class], version = 1, exportSchema = false)
abstract class AdDatabase : RoomDatabase() {
    abstract fun adDao(): AdDao
}
