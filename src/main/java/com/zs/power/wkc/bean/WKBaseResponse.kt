package com.zs.power.wkc.bean

/**
 * The reply wrapper of the app's API: code 200 is success.
 */
data class WKBaseResponse<T>(val code: Int, val message: String, val data: T)
