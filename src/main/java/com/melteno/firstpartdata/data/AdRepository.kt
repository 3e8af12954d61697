/*
 * Wraps AdDao so callers read and write ads through one object. Every method passes its arguments
 * unchanged to one DAO query and returns that result.
 */
package com.melteno.firstpartdata.data

import com.melteno.firstpartdata.model.Ad
import com.melteno.firstpartdata.model.AdAction
import com.melteno.firstpartdata.model.AdFormatSourceCount
import com.melteno.firstpartdata.model.AdInfoCount
import com.melteno.firstpartdata.model.AdLoadTimeAverage

class AdRepository(private val adDao: AdDao) {

    suspend fun insert(ad: Ad) = adDao.insert(ad)

    suspend fun getAllAds(): List<Ad> = adDao.getAllAds()

    suspend fun getAdById(adId: Int): Ad? = adDao.getAdById(adId)

    suspend fun updateAd(ad: Ad) = adDao.updateAd(ad)

    suspend fun deleteAd(ad: Ad) = adDao.deleteAd(ad)

    suspend fun deleteAdById(adId: Int) = adDao.deleteAdById(adId)

    /**
     * 1. 查询 action/adFormat/source 过滤
     * 如果需要确保 loadTime 不为 null，需要在调用处的 List<Ad> 上再加过滤。
     */
    suspend fun getAdsByActionFormatAndSource(
        action: AdAction,
        format: String,
        source: String
    ): List<Ad> {
        return adDao.getAdsByActionFormatAndSource(action, format, source)
    }

    /**
     * This overload drops the source filter and calls getAdsByActionAndFormat, so ads of every
     * source for the action and format are returned.
     */
    suspend fun getAdsByActionFormatAndSource(
        action: AdAction,
        format: String
    ): List<Ad> {
        return adDao.getAdsByActionAndFormat(action, format)
    }

    /**
     * 2. 查询 action/adFormat 过滤，并保证 loadTime 不为 null
     */
    suspend fun getAdsByActionAndFormatAndLoadTime(
        action: AdAction,
        format: String
    ): List<Ad> {
        // Unlike the three-argument lookup, the query itself excludes rows with a null loadTime.
        return adDao.getAdsByActionAndFormatAndLoadTime(action, format)
    }

    /**
     *  按 AdFormat 和 Source 分组，计算平均加载时间
     */
    suspend fun getAverageLoadTimeByFormatAndSource(loginDay: Int): List<AdLoadTimeAverage> {
        return adDao.getAverageLoadTimeByFormatAndSource(loginDay)
    }

    suspend fun getCountAdActionFormatSource(loginDay: Int): List<AdInfoCount> {
        // The DAO method is not suspend, so the query runs on whatever thread this coroutine is
        // on.
        return adDao.getCountAdActionFormatSource(loginDay)
    }

    suspend fun getAdFormatSourceLevelConcat(loginDay: Int): List<AdFormatSourceLevelConcat> {
        // Only the login-day variant of the DAO query is reachable from here.
        return adDao.getAdFormatSourceLevelConcat(loginDay)
    }

    /**
     *  判断数据库中是否有非空的 source 字段
     */
    suspend fun isAnyAdSourceNonNull(): Boolean {
        return adDao.isAnyAdSourceNonNull()
    }

    suspend fun getAdFormatSourceCount(adInLoginDay: Int): List<AdFormatSourceCount> {
        // Counts only LOAD actions per format and source for the given login day.
        return adDao.getAdFormatSourceCount(adInLoginDay)
    }
}
