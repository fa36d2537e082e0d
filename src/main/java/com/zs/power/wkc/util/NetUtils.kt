/*
 * Checks the application context's active network through the deprecated NetworkInfo API. With no
 * active network the safe call yields null, and null == true is false.
 */
package com.zs.power.wkc.util

import android.content.Context
import android.net.ConnectivityManager
import com.zs.power.wkc.app.WKMyApplication

@Suppress("DEPRECATION")
fun isInternetAvailable(): Boolean {
    val cm = WKMyApplication.appContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    return cm.activeNetworkInfo?.isConnected == true
}
