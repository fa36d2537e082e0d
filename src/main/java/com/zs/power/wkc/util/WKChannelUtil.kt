/*
 * Reads the channel from the application's manifest meta-data, fetched with GET_META_DATA. Any
 * value, numbers included, is turned into its string form; both a missing entry and a failed
 * lookup give "official".
 */
package com.zs.power.wkc.util

import android.content.Context
import android.content.pm.PackageManager

object WKChannelUtil {
    /** The UMENG_CHANNEL meta-data of the application, or "official" when absent. */
    fun getChannel(context: Context): String = try {
        context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.get("UMENG_CHANNEL")?.toString() ?: "official"
    } catch (e: Exception) {
        "official"
    }
}
