/*
 * Writes a fixed list of debug log lines under the tag "version", giving literal version strings
 * for the combined low-tier mediation package and each of the thirteen networks it bundles.
 * Nothing is computed, so a value changes only when its line is edited. Every network except
 * zMaticoo gets a group of four lines: two labelled lines, then keys ending in _adapter_version
 * and _version.
 */
package com.melteno.lowmediationcombine

import com.melteno.googlead.common.utils.DGAdLog

object GeneratedVersionLogs {
    fun logVersions() {
        // This first line covers the combined package itself and has no key pair after it.
        DGAdLog.d("version", "lowmediation combine自家封装版本 : 1.3.0")
        DGAdLog.d("version", "chartboost自家封装版本 : 9.12.1.0")
        DGAdLog.d("version", "chartboost版本 : 9.12.1.0")
        DGAdLog.d("version", "chartboost_adapter_version : 9.12.1.0")
        DGAdLog.d("version", "chartboost_version : 9.12.1.0")
        DGAdLog.d("version", "bytedance自家封装版本 : 8.1.0.3.0")
        DGAdLog.d("version", "bytedance版本 : 8.1.0.3.0")
        DGAdLog.d("version", "bytedance_adapter_version : 8.1.0.3.0")
        DGAdLog.d("version", "bytedance_version : 8.1.0.3.0")
        DGAdLog.d("version", "vungle自家封装版本 : 7.7.4.0")
        DGAdLog.d("version", "vungle版本 : 7.7.4.0")
        DGAdLog.d("version", "vungle_adapter_version : 7.7.4.0")
        DGAdLog.d("version", "vungle_version : 7.7.4.0")
        DGAdLog.d("version", "verve自家封装版本 : 3.7.1.0")
        DGAdLog.d("version", "verve版本 : 3.7.1.0")
        DGAdLog.d("version", "verve_adapter_version : 3.7.1.0")
        DGAdLog.d("version", "verve_version : 3.7.1.0")
        DGAdLog.d("version", "smaato自家封装版本 : 23.1.0.0")
        DGAdLog.d("version", "smaato版本 : 23.1.0.0")
        DGAdLog.d("version", "smaato_adapter_version : 23.1.0.0")
        DGAdLog.d("version", "smaato_version : 23.1.0.0")
        // For bigo the wrapper and adapter strings add one trailing component to the SDK string:
        // 5.3.0.1.1 against 5.3.0.1.
        DGAdLog.d("version", "bigo自家封装版本 : 5.3.0.1.1")
        DGAdLog.d("version", "bigo版本 : 5.3.0.1")
        DGAdLog.d("version", "bigo_adapter_version : 5.3.0.1.1")
        DGAdLog.d("version", "bigo_version : 5.3.0.1")
        // Moloco's wrapper and adapter strings add two components: 4.4.0.0.0.0 against 4.4.0.0.
        DGAdLog.d("version", "moloco自家封装版本 : 4.4.0.0.0.0")
        DGAdLog.d("version", "moloco版本 : 4.4.0.0")
        DGAdLog.d("version", "moloco_adapter_version : 4.4.0.0.0.0")
        DGAdLog.d("version", "moloco_version : 4.4.0.0")
        // Columbus follows the bigo pattern: 13.0.1.2.2 against 13.0.1.2.
        DGAdLog.d("version", "columbus自家封装版本 : 13.0.1.2.2")
        DGAdLog.d("version", "columbus版本 : 13.0.1.2")
        DGAdLog.d("version", "columbus_adapter_version : 13.0.1.2.2")
        DGAdLog.d("version", "columbus_version : 13.0.1.2")
        DGAdLog.d("version", "zMaticoo自家封装版本 : 2.0.5.0.0")
        DGAdLog.d("version", "zMaticoo版本 : 2.0.5.0")
        DGAdLog.d("version", "zMaticoo_adapter_version : 2.0.5.0.0")
        DGAdLog.d("version", "zMaticoo_max_adapter_version : 2.0.5.0")
        DGAdLog.d("version", "zMaticoo_version : 2.0.5.0")
        DGAdLog.d("version", "line自家封装版本 : 3000.1.1.0")
        DGAdLog.d("version", "line版本 : 3000.1.1.0")
        DGAdLog.d("version", "line_adapter_version : 3000.1.1.0")
        DGAdLog.d("version", "line_version : 3000.1.1.0")
        DGAdLog.d("version", "ogury自家封装版本 : 6.2.2.0")
        DGAdLog.d("version", "ogury版本 : 6.2.2.0")
        DGAdLog.d("version", "ogury_adapter_version : 6.2.2.0")
        DGAdLog.d("version", "ogury_version : 6.2.2.0")
        DGAdLog.d("version", "serafino自家封装版本 : 1.7.1.0")
        DGAdLog.d("version", "serafino版本 : 1.7.1.0")
        DGAdLog.d("version", "serafino_adapter_version : 1.7.1.0")
        DGAdLog.d("version", "serafino_version : 1.7.1.0")
        DGAdLog.d("version", "bluex自家封装版本 : 2.3.13.1")
        DGAdLog.d("version", "bluex版本 : 2.3.13.1")
        DGAdLog.d("version", "bluex_adapter_version : 2.3.13.1")
        // The log order is just the order of these calls, and nothing checks for a network that is
        // listed twice.
        DGAdLog.d("version", "bluex_version : 2.3.13.1")
    }
}
