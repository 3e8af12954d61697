/*
 * Declares the Room queries on the ad table. It covers single-row insert, update and delete,
 * lookups by id, filtered reads by action, format and source, and grouped reports for one login
 * day that count rows or average load times. AdRepository forwards its calls here.
 */
package com.melteno.firstpartdata.data

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import com.melteno.firstpartdata.model.Ad
import com.melteno.firstpartdata.model.AdAction
import com.melteno.firstpartdata.model.AdFormatSourceCount
import com.melteno.firstpartdata.model.AdInfoCount
import com.melteno.firstpartdata.model.AdLoadTimeAverage

@Dao
interface AdDao {

    /**
     * An ad whose primary key already exists replaces the stored row instead of failing the
     * insert.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(ad: Ad)

    @Query("SELECT * FROM ${Constants.TABLE_AD}")
    suspend fun getAllAds(): List<Ad>

    /**
     * Returns null when no row has this id.
     */
    @Query("SELECT * FROM ${Constants.TABLE_AD} WHERE :adId = id")
    suspend fun getAdById(adId: Int): Ad?

    @Update
    suspend fun updateAd(ad: Ad)

    @Delete
    suspend fun deleteAd(ad: Ad)

    /**
     * Deletes nothing, without error, when the id is absent.
     */
    @Query("DELETE FROM ${Constants.TABLE_AD} WHERE :adId = id")
    suspend fun deleteAdById(adId: Int)

    @Query("SELECT * FROM ${Constants.TABLE_AD} WHERE action = :action AND adFormat = :format AND source = :source")
    suspend fun getAdsByActionFormatAndSource(
        action: AdAction,
        format: String,
        source: String
    ): List<Ad>

    /**
     * Rows with a null loadTime are dropped by the query, so callers need no extra filter.
     */
    @Query("SELECT * FROM ${Constants.TABLE_AD} WHERE action = :action AND adFormat = :format AND loadTime IS NOT NULL")
    suspend fun getAdsByActionAndFormatAndLoadTime(action: AdAction, format: String): List<Ad>

    @Query("SELECT * FROM ${Constants.TABLE_AD} WHERE adAction = :adAction AND adFormat = :adFormat AND adSource = :adSource AND adLoadTime IS NOT NULL")
    suspend fun getAdsByActionFormatSourceAndLoadTime(adAction: AdAction, adFormat: String, adSource: String): List<Ad>

    /**
     * Only LOAD rows with a set loadTime are averaged. For example, load times 100 and 300 for one
     * format and source give averageLoadTime 200, and a pair with only null load times yields no
     * row.
     */
    @Query("SELECT adFormat,source,AVG(loadTime) as averageLoadTime FROM ${Constants.TABLE_AD} WHERE action = 'LOAD' AND loginDay = :adInLoginDay AND loadTime IS NOT NULL GROUP BY adFormat,source")
    suspend fun getAverageLoadTimeByFormatAndSource(adInLoginDay: Int): List<AdLoadTimeAverage>

    /**
     * Yields one count per distinct action, format and source on that login day; not being
     * suspend, it runs on the calling thread.
     */
    @Query("SELECT COUNT(*) as count, action, adFormat, source FROM ${Constants.TABLE_AD} WHERE loginDay = :adInLoginDay GROUP BY action, adFormat, source")
    fun getCountAdActionFormatSource(adInLoginDay: Int): List<AdInfoCount>

    /**
     * EXISTS yields 1 or 0, read as true or false; an empty table gives false.
     */
    @Query("SELECT EXISTS (SELECT 1 FROM ${Constants.TABLE_AD} WHERE source IS NOT NULL)")
    suspend fun isAnyAdSourceNonNull(): Boolean

    @Query("SELECT DISTINCT adFormat,source,level FROM ${Constants.TABLE_AD} WHERE action = 'IMPRESSION' OR action = 'LOAD' GROUP BY adFormat,source")
    fun getAdFormatSourceLevelConcat(): List<AdFormatSourceLevelConcat>

    /**
     * Counts only LOAD rows, grouped per format and source, for one login day.
     */
    @Query("SELECT adFormat, COUNT(*) as count,source FROM ${Constants.TABLE_AD} WHERE action = 'LOAD' AND loginDay = :adInLoginDay GROUP BY adFormat, source")
    suspend fun getAdFormatSourceCount(adInLoginDay: Int): List<AdFormatSourceCount>

    @Query("SELECT DISTINCT adFormat,source,level FROM ${Constants.TABLE_AD} WHERE (action = 'IMPRESSION' OR action = 'LOAD') AND loginDay = :adInLoginDay GROUP BY adFormat,source")
    fun getAdFormatSourceLevelConcat(adInLoginDay: Int): List<AdFormatSourceLevelConcat>

    @Query("SELECT * FROM ${Constants.TABLE_AD} WHERE action = :action AND adFormat = :format")
    suspend fun getAdsByActionAndFormat(action: AdAction, format: String): List<Ad>
}
