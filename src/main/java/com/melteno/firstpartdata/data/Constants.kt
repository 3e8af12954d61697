/*
 * Holds the ads table name as a compile-time constant, usable inside annotations.
 */
package com.melteno.firstpartdata.data

object Constants {
    const val TABLE_AD = "ads"
}
