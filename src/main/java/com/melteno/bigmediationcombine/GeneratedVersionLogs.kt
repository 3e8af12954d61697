/*
 * Writes a fixed set of wrapper, adapter and SDK version strings to the debug log under the tag
 * "version", with no inputs, state or return value.
 */
package com.melteno.bigmediationcombine

import com.melteno.googlead.common.utils.DGAdLog

/**
 * 生成版本日志工具类，用于输出SDK版本信息
 */
object GeneratedVersionLogs {
    /**
     * Every line is a hard-coded literal, so a bundled SDK or adapter update means editing these
     * strings by hand.
     */
    fun logVersions() {
        DGAdLog.d("version", "bigmediation combine自家封装版本 : 1.3.1")
		DGAdLog.d("version", "applovin自家封装版本 : 13.3.1.0")
		DGAdLog.d("version", "applovin版本 : 13.3.1")
		DGAdLog.d("version", "applovin_adapter_version : 13.3.1.0")
		DGAdLog.d("version", "applovin_version : 13.3.1")
		DGAdLog.d("version", "admob自家封装版本 : 24.5.0.1.1")
		DGAdLog.d("version", "admob版本 : 24.5.0.1")
		DGAdLog.d("version", "admob_version : 24.5.0.1")
		DGAdLog.d("version", "admob_adapter_version : 24.5.0.1.1")
		DGAdLog.d("version", "googleAdManager自家封装版本 : 24.5.0.0.0")
		DGAdLog.d("version", "googleAdManager版本 : 24.5.0.0")
		DGAdLog.d("version", "googleAdManager_adapter_version : 24.5.0.0.0")
		DGAdLog.d("version", "googleAdManager_version : 24.5.0.0")
		DGAdLog.d("version", "facebook自家封装版本 : 6.22.0.0.0")
		DGAdLog.d("version", "facebook版本 : 6.22.0.0")
	DGAdLog.d("version", "facebook_adapter_version : 6.22.0.0.0")
	DGAdLog.d("version", "facebook_version : 6.22.0.0")

    }
}
