/*
 * Models an outcome as either a Success holding data or an Error holding its exception.
 */
package com.zs.power.wkc.bean

sealed class WKResultData<out T : Any> {
    data class Success<out T : Any>(val data: T) : WKResultData<T>()
    data class Error(val exception: Exception) : WKResultData<Nothing>()
}
