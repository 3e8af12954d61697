/*
 * Gives each event stage a fixed integer position from 1 to 9.
 */
package com.melteno.firstpartdata.model

internal enum class FlowSeq(val value: Int) {
    SDK_INIT_START(1),
    SDK_INIT_COMPLETE(2),
    AD_REQUEST(3),
    AD_LOAD(4),
    AD_ISREADY(5),
    AD_SHOW(6),
    AD_CLICK(7),
    AD_CLOSE(8),
    AD_REWARD(9)
}
