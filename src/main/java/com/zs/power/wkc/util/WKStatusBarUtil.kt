/*
 * Status bar helpers. One pads a view below the status bar exactly once; the other sets or clears
 * dark status bar icons through the decor view's system UI flags.
 */
package com.zs.power.wkc.util

import android.app.Activity
import android.content.Context
import android.view.View

object WKStatusBarUtil {
    private const val PADDED = "status_bar_padded"

    /** Adds the status bar height to the view's top padding (and to a fixed height), once. */
    fun setPaddingSmart(context: Context, view: View) {
        // The view's tag marks a padded view, so a repeated call, for example on every resume,
        // does not pad twice. Any tag the view already had is replaced.
        if (view.tag == PADDED) return
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        // The system dimen is looked up by name; when it is absent, the view is marked but gets 0
        // extra. Example: a 72 px bar and a view 200 px tall with 10 px top padding end with
        // height 272 and top padding 82.
        val height = if (id > 0) context.resources.getDimensionPixelSize(id) else 0
        val lp = view.layoutParams
        // Only a fixed positive height grows. MATCH_PARENT (-1) and WRAP_CONTENT (-2) are negative
        // and keep their meaning, and the padding alone makes room there.
        if (lp != null && lp.height > 0) {
            lp.height += height
            view.layoutParams = lp
        }
        view.setPadding(view.paddingLeft, view.paddingTop + height, view.paddingRight, view.paddingBottom)
        view.tag = PADDED
    }

    /** Dark status bar icons (light status bar) when dark is true. */
    fun darkMode(activity: Activity, dark: Boolean = true) {
        val decor = activity.window.decorView
        val flag = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // Sets or clears only the LIGHT_STATUS_BAR bit and keeps every other flag; the flag acts
        // on API 23 and later.
        decor.systemUiVisibility =
            if (dark) decor.systemUiVisibility or flag else decor.systemUiVisibility and flag.inv()
    }
}
