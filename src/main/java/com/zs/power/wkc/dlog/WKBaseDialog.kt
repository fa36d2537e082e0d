/*
 * Serves as the base for the app's dialogs. onCreate sets the subclass layout, makes the window
 * background transparent, centres the window and sizes its width as a share of the screen, then
 * calls init() so subclasses look up views only after the layout exists. show() and dismiss()
 * start the optional enter and exit animations.
 */
package com.zs.power.wkc.dlog

import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import com.zs.power.wkc.R

/**
 * Centred dialog of the app: subclasses give the layout and bind their views in init(); they may
 * change the width (a share of the screen) and add enter/exit animations.
 */
abstract class WKBaseDialog(context: Context) : Dialog(context, R.style.UpdateDialog) {

    val mcontext: Context = context

    abstract fun getContentViewId(): Int

    abstract fun init()

    open fun setEnterAnim(): AnimatorSet? = null

    open fun setExitAnim(): AnimatorSet? = null

    /** Every dialog of the app takes 0.8 of the screen width unless it says otherwise. */
    open fun setWidthScale(): Float = 0.8f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentViewId())
        window?.let {
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setGravity(Gravity.CENTER)
            it.setLayout(
                (mcontext.resources.displayMetrics.widthPixels * setWidthScale()).toInt(),
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        }
        init()
    }

    override fun show() {
        super.show()
        setEnterAnim()?.start()
    }

    override fun dismiss() {
        setExitAnim()?.start()
        super.dismiss()
    }
}
