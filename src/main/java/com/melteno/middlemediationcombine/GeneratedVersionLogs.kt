/*
 * Logs literal version strings under the debug tag "version" for the combined middle-tier
 * mediation package and its six bundled networks. Each network gets the same four-line grouping as
 * the low-tier list, and amazon gets one extra line.
 */
package com.melteno.middlemediationcombine

import com.melteno.googlead.common.utils.DGAdLog

object GeneratedVersionLogs {
    fun logVersions() {
        DGAdLog.d("version", "middlemediation combine自家封装版本 : 1.4.0")
        DGAdLog.d("version", "amazon自家封装版本 : 11.1.0.1")
        DGAdLog.d("version", "amazon版本 : 11.1.0.1")
        DGAdLog.d("version", "amazon_adapter_version : 11.1.0.1")
        DGAdLog.d("version", "amazon_version : 11.1.0.1")
        DGAdLog.d("version", "amazon_aps_version : 11.1.0")
        DGAdLog.d("version", "fyber自家封装版本 : 8.4.3.0")
        DGAdLog.d("version", "fyber版本 : 8.4.3.0")
        DGAdLog.d("version", "fyber_adapter_version : 8.4.3.0")
        DGAdLog.d("version", "fyber_version : 8.4.3.0")
        DGAdLog.d("version", "mintegral自家封装版本 : 17.1.61.0")
        DGAdLog.d("version", "mintegral版本 : 17.1.61.0")
        DGAdLog.d("version", "mintegral_adapter_version : 17.1.61.0")
        DGAdLog.d("version", "mintegral_version : 17.1.61.0")
        // Unityads is the only network here whose wrapper and adapter strings differ from its SDK
        // string: 4.18.0.0.0 against 4.18.0.0. Each other network repeats one value across its
        // four keys.
        DGAdLog.d("version", "unityads自家封装版本 : 4.18.0.0.0")
        DGAdLog.d("version", "unityads版本 : 4.18.0.0")
        DGAdLog.d("version", "unityads_adapter_version : 4.18.0.0.0")
        DGAdLog.d("version", "unityads_version : 4.18.0.0")
        DGAdLog.d("version", "pubmatic自家封装版本 : 5.1.2.0")
        DGAdLog.d("version", "pubmatic版本 : 5.1.2.0")
        DGAdLog.d("version", "pubmatic_adapter_version : 5.1.2.0")
        DGAdLog.d("version", "pubmatic_version : 5.1.2.0")
        DGAdLog.d("version", "bidmachine自家封装版本 : 3.7.0.0")
        DGAdLog.d("version", "bidmachine版本 : 3.7.0.0")
        DGAdLog.d("version", "bidmachine_adapter_version : 3.7.0.0")
        DGAdLog.d("version", "bidmachine_version : 3.7.0.0")
    }
}
