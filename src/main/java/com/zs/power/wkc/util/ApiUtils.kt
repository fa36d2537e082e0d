/*
 * Wraps a suspending request so that any Exception it throws comes back as WKResultData.Error. The
 * error holds an IOException with the original message and keeps the exception as its cause; a
 * normal result passes through unchanged.
 */
package com.zs.power.wkc.util

import com.zs.power.wkc.bean.WKResultData
import java.io.IOException

/** Runs the call and turns any exception into an Error result. */
suspend fun <T : Any> safeApiCall(call: suspend () -> WKResultData<T>): WKResultData<T> = try {
    call()
} catch (e: Exception) {
    WKResultData.Error(IOException("Request failed: ${e.message}", e))
}
