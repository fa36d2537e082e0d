/*
 * Helps with runtime permissions: isGran checks a set of permissions, and GoToSetting opens the
 * app's settings page for the user.
 */
package com.zs.power.wkc.ui.huoshan

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings
import androidx.core.content.ContextCompat

object WKPermissionUtil {
    /** True when every permission is granted. */
    fun isGran(perms: Array<String>, activity: Activity): Boolean = perms.all {
        ContextCompat.checkSelfPermission(activity, it) == PackageManager.PERMISSION_GRANTED
    }

    /** Opens this app's page in the system settings. */
    fun GoToSetting(activity: Activity) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.data = Uri.fromParts("package", activity.packageName, null)
        activity.startActivity(intent)
    }
}
