package com.melteno.firstpartdata.common

import com.melteno.firstpartdata.FirstPartyData
import com.melteno.firstpartdata.model.Log

import org.json.JSONObject

/**
 * Runs the block only once FirstPartyData.init has finished; otherwise logs and drops it.
 */
internal inline fun ifInitialized(block: () -> Unit) {
    if (FirstPartyData.isInitialized) block() else Log.error("FirstPartyData is not initialized")
}

/**
 * A trigger callback: dropped before init, and never throws to the ad code that calls it.
 */
internal inline fun eventTrigger(block: () -> Unit) {
    ifInitialized { safeCall(block) }
}

/**
 * The block's value, or null when it throws.
 */
internal inline fun <T> safeCall(block: () -> T): T? = try {
    block()
} catch (e: Exception) {
    Log.error(e.message ?: e.toString())
    null
}

/**
 * The block's value, or its failure, as a Result.
 */
internal suspend fun <T> suspendSafeCall(block: suspend () -> T): Result<T> = try {
    Result.success(block())
} catch (e: Exception) {
    Result.failure(e)
}

internal fun prettyPrintString(json: JSONObject): String = json.toString(2)
