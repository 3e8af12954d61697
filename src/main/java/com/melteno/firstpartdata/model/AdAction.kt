package com.melteno.firstpartdata.model

/**
 * The stored value of the adAction column.
 */
enum class AdAction(val action: String) {
    REQUEST("REQUEST"),
    LOAD("LOAD")
}
