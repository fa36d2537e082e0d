/*
 * Shows a centered confirmation dialog for clearing the speed history. onCreate sets the layout
 * and a transparent background and records the display metrics. onAttachedToWindow then sizes the
 * window to a share of the screen width, relying on onCreate having run first so that dm is set.
 * Both buttons close the dialog, but only delete calls the listener's sure(), and it does so
 * before dismissing.
 */
package com.zs.power.wkc.ui.netspeed

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.View
import android.view.ViewGroup.LayoutParams
import com.zs.power.wkc.R

class WKDeleteNetSpeedDialog(private val activity: Activity) :
    Dialog(activity, R.style.UpdateDialog) {
    protected var widthScale = 1f
    protected var width = 0
    protected var dm: DisplayMetrics? = null
    var listener: OnSelectButtonListener? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = this.window
        this.setContentView(R.layout.ydt_dialog_netspeed_delete)
        // Outside taps and the back key don't close it, so only the two buttons can.
        this.setCanceledOnTouchOutside(false)
        this.setCancelable(false)
        val lp = window!!.attributes
        lp.gravity = Gravity.CENTER
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dm = activity.resources.displayMetrics
        this.initView()
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        widthScale = 0.9f
        // With widthScale 0.9 on a 1080 px wide screen, width = (1080 * 0.9).toInt() = 972 px. A
        // scale of 0 would let the window wrap its content instead.
        width = if (widthScale == 0.0f) LayoutParams.WRAP_CONTENT else (dm!!.widthPixels * widthScale).toInt()
        val p = this.window!!.attributes
        p.width = width
        p.height = LayoutParams.WRAP_CONTENT
        // Reassigning the attributes is what applies the changed width and height to the window.
        this.window!!.attributes = p
    }

    private fun initView() {
        val tv_cancel = this.findViewById<View>(R.id.tv_cancel)
        tv_cancel.setOnClickListener(mClickListener())
        val tv_delete = this.findViewById<View>(R.id.tv_delete)
        tv_delete.setOnClickListener(mClickListener())
    }

    /**
     * A new instance is made for each button, and both dispatch on the clicked view's id.
     */
    private inner class mClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.tv_cancel -> {
                    this@WKDeleteNetSpeedDialog.dismiss()
                }

                R.id.tv_delete -> {
                    if (listener != null) {
                        listener!!.sure()
                    }
                    this@WKDeleteNetSpeedDialog.dismiss()
                }
            }
        }
    }

    fun setOnSelectButtonListener(listener: OnSelectButtonListener?) {
        this.listener = listener
    }

    /**
     * Callback for the delete button, called only when a listener has been set.
     */
    interface OnSelectButtonListener {
        fun sure()
    }
}
