/*
 * Writes the mediation wrapper and ad SDK version strings to the debug log under the tag
 * "version", with one DGAdLog.d call per entry.
 */
package com.melteno.russiamediationcombine

import com.melteno.googlead.common.utils.DGAdLog

object GeneratedVersionLogs {
    /**
     * The strings are constants, so the output shows these values rather than any version detected
     * at runtime.
     */
    fun logVersions() {
        DGAdLog.d("version", "russiamediation combine自家封装版本 : 1.3.0")
        DGAdLog.d("version", "yandex自家封装版本 : 7.18.5.0")
        DGAdLog.d("version", "yandex版本 : 7.18.5.0")
        DGAdLog.d("version", "yandex_adapter_version : 7.18.5.0")
        DGAdLog.d("version", "yandex_version : 7.18.5.0")
        DGAdLog.d("version", "taurusx自家封装版本 : 1.16.3.1")
        DGAdLog.d("version", "taurusx版本 : 1.7.3")
        DGAdLog.d("version", "taurusx_adapter_version : 1.16.3.1")
        DGAdLog.d("version", "taurusx_max_adapter_version : 1.16.3.1")
        DGAdLog.d("version", "taurusx_version : 1.7.3")
    }
}
