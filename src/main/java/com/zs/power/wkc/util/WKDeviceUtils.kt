/*
 * Returns Build.MODEL, the device model name reported by the system.
 */
package com.zs.power.wkc.util

import android.os.Build

object WKDeviceUtils {
    fun getModel(): String = Build.MODEL
}
