/*
 * Shows a failure dialog whose fl_container frame is passed to the host Activity's runInViewGroup
 * extension, with one button that closes it.
 */
package com.zs.power.wkc.ui.huoshan

import android.animation.AnimatorSet
import android.app.Activity
import android.content.Context
import android.widget.FrameLayout
import android.widget.TextView

import com.zs.power.wkc.R
import com.zs.power.wkc.dlog.WKBaseDialog
import com.zs.power.wkc.ext.runInViewGroup

class WKRXMHFailDialog(context: Context) : WKBaseDialog(context) {
    override fun getContentViewId() = R.layout.dialog_rxmh_fail

    var tcontext: Context? = context

    override fun init() {
        // The cast throws ClassCastException when the dialog was built with a context that is not
        // an Activity.
        val ma = mcontext as Activity
        ma.runInViewGroup(findViewById<FrameLayout>(R.id.fl_container))

        findViewById<TextView>(R.id.bt_cancle).setOnClickListener {
            dismiss()
        }
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

}
