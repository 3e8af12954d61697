/*
 * Maps ad metrics to their string keys; flow_seq is the only one.
 */
package com.melteno.firstpartdata.model

internal enum class AdMetric(val key: String) {
    FLOW_SEQ("flow_seq")
}
