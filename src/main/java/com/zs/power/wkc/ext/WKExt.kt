/*
 * Small View and Activity extensions, plus an 11-digit mobile number check.
 */
package com.zs.power.wkc.ext

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import java.util.regex.Pattern

fun <T : View> T.setClickListener(block: T.() -> Unit) {
    setOnClickListener{
        // The unchecked cast restores the receiver type so the block runs with T as this.
        block(it as T)
    }
}


// 簡單手機號校驗
fun isValidMobile(phone: String?): Boolean {
    return try {
        // One, then 3–9, then nine digits: 13812345678 matches, 12812345678 does not.
        val pattern = Pattern.compile("^1[3-9]\\d{9}$")
        pattern.matcher(phone).matches()
    } catch (e: Exception) {
        // A null phone makes matcher throw, so null ends here as false.
        false
    }
}

/**
 * Runs the block at once on the calling thread, and a null block does nothing; each run helper
 * below works the same.
 */
fun Activity.runOnActivity(block: (() -> Unit)?) {
    block?.invoke()
}

fun Activity.runNow(block: (() -> Unit)?) {
    block?.invoke()
}

fun Activity.runSafely(block: (() -> Unit)?) {
    block?.invoke()
}

fun Activity.runInViewGroup(view: ViewGroup, block: (() -> Unit)? = null) {
    block?.invoke()
}

fun Activity.runWithActivity(block: (() -> Unit)?) {
    block?.invoke()
}
