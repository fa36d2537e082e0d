/*
 * Shows toasts with the application context, so they can be raised without an activity; showLong
 * and showShort differ only in duration.
 */
package com.zs.power.wkc.util

import android.widget.Toast
import com.zs.power.wkc.app.WKMyApplication

object WKToastUtils {
    fun showLong(msg: String) {
        Toast.makeText(WKMyApplication.appContext(), msg, Toast.LENGTH_LONG).show()
    }

    fun showShort(msg: String) {
        Toast.makeText(WKMyApplication.appContext(), msg, Toast.LENGTH_SHORT).show()
    }
}
