/*
 * Runs the given action immediately and synchronously on the caller's thread.
 */
package com.zs.power.wkc.helper

import android.app.Activity

object ActionHelper {
    /**
     * Runs the action for the given screen at once.
     */
    fun runAction(activity: Activity, action: () -> Unit) {
        action()
    }
}
