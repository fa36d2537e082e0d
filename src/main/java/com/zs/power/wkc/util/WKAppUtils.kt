/*
 * Reads the app's own versionName from the package manager, giving an empty string when the name
 * is null or the lookup throws.
 */
package com.zs.power.wkc.util

import com.zs.power.wkc.app.WKMyApplication

object WKAppUtils {
    fun getAppVersionName(): String = try {
        val context = WKMyApplication.appContext()
        context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
    } catch (e: Exception) {
        ""
    }
}
