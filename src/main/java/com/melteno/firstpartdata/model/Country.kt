package com.melteno.firstpartdata.model

/**
 * CN counts login days by calendar day, every other country by 24 hours.
 */
enum class Country {
    CN,
    UNKNOWN
}
