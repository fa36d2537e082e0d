/*
 * Reports a hairstyle request's outcome: a failure, or the result image.
 */
package com.zs.power.wkc.ui.huoshan

interface WKHSCallBack {
    fun error()

    /**
     * s is the Base64 of the returned image.
     */
    fun finish(s: String)
}
