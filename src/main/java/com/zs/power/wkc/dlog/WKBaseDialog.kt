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
 * Centred dialog of the app: subclasses give the layout, the width as a share of the screen and
 * optional enter/exit animations, and bind their views in init().
 */
abstract class WKBaseDialog(context: Context) : Dialog(context, R.style.UpdateDialog) {

    val mcontext: Context = context

    abstract fun getContentViewId(): Int

    abstract fun init()

    abstract fun setEnterAnim(): AnimatorSet?

    abstract fun setExitAnim(): AnimatorSet?

    abstract fun setWidthScale(): Float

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
