/*
 * Logs the version of each bundled ad network adapter under the "version" tag. init has no other
 * effect, so calling it again only repeats the logs.
 */
package com.melteno.lowmediationcombine

import com.melteno.googlead.common.utils.DGAdLog

object DGLowMediationHelper {

    /**
     * 功能：输出各广告网络的封装版本和原生版本
     */
    fun init() {

        DGAdLog.d("version", "low mediation combine自家封装版本 : 1.0.2.0-griffin")

        // Each network logs a pair of lines: first the wrapper version, then the version of the
        // SDK it wraps.
        DGAdLog.d("version", "chartboost自家封装版本 : 9.7.0.4.0.0-griffin")
        DGAdLog.d("version", "chartboost版本 : 9.7.0.4")

        DGAdLog.d("version", "bytedance自家封装版本 : 6.4.0.7.0.0.0-griffin")
        DGAdLog.d("version", "bytedance版本 : 6.4.0.7.0")

        DGAdLog.d("version", "vungle自家封装版本 : 7.4.2.1.0.0-griffin")
        DGAdLog.d("version", "vungle版本 : 7.4.2.1")

        DGAdLog.d("version", "verve自家封装版本 : 3.2.1.0.0.0-griffin")
        DGAdLog.d("version", "verve版本 : 3.2.1.0")

        DGAdLog.d("version", "smaato自家封装版本 : 22.7.1.1.0.0-griffin")
        DGAdLog.d("version", "smaato版本 : 22.7.1.1")

        DGAdLog.d("version", "ironsource自家封装版本 : 8.4.0.0.2.0.0-griffin")
        DGAdLog.d("version", "ironsource版本 : 8.4.0.0.2")

        DGAdLog.d("version", "bigo自家封装版本 : 5.0.2.0.0.0-griffin")
        DGAdLog.d("version", "bigo版本 : 5.0.2.0")

        DGAdLog.d("version", "moloco自家封装版本 : 3.3.0.1.0.0-griffin")
        DGAdLog.d("version", "moloco版本 : 3.3.0.1")

        // This last network logs three lines instead of a pair, adding an adapter version between
        // the wrapper and SDK versions.
        DGAdLog.d("version", "zMaticoo自家封装版本 : 1.8.1.1.1.0-griffin")
        DGAdLog.d("version", "zMaticoo适配器版本 : 1.0.9")
        DGAdLog.d("version", "zMaticoo版本 : 1.8.1.1")
    }
}
