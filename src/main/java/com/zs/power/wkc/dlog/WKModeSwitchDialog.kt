/*
 * Confirmation dialog for switching to a mode chosen by an integer type. init sets the title and
 * six image views from that type, and the sure button hands the same type back to an optional
 * listener before dismissing.
 */
package com.zs.power.wkc.dlog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.zs.power.wkc.R
import com.zs.power.wkc.ext.setClickListener

/**
 * 模式切换弹窗
 */
class WKModeSwitchDialog(private val mContext: Context, private val mType: Int) :
    WKBaseDialog(mContext) {

    var onClickListen: OnClickListen? = null

    override fun getContentViewId(): Int {
        return R.layout.zh_dialog_mode_switch
    }

    override fun init() {
        findViewById<ImageView>(R.id.iv_close).setClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_sure).setClickListener {
            // Passes mType unchanged, so a dialog built with type 3 reports 3.
            if (null != onClickListen) onClickListen!!.onClickAgree(mType)
            dismiss()
        }
        // Only 2, 3 and 4 are handled. Any other value leaves the title and images as the layout
        // defines them, yet sure still reports that value.
        when (mType) {
            2 -> {
                findViewById<TextView>(R.id.tv_title).text = "智能省电模式"
                // Types 2 and 3 set image_1 to drawable level 4, and type 4 sets it to level 0.
                findViewById<ImageView>(R.id.image_1).setImageLevel(4)
                // Type 2 is the only case that selects an image (image_2). Types 3 and 4 clear all
                // five.
                findViewById<ImageView>(R.id.image_2).isSelected = true
                findViewById<ImageView>(R.id.image_3).isSelected = false
                findViewById<ImageView>(R.id.image_4).isSelected = false
                findViewById<ImageView>(R.id.image_5).isSelected = false
                findViewById<ImageView>(R.id.image_6).isSelected = false
            }
            3 -> {
                findViewById<TextView>(R.id.tv_title).text = "超长待机模式"
                findViewById<ImageView>(R.id.image_1).setImageLevel(4)
                findViewById<ImageView>(R.id.image_2).isSelected = false
                findViewById<ImageView>(R.id.image_3).isSelected = false
                findViewById<ImageView>(R.id.image_4).isSelected = false
                findViewById<ImageView>(R.id.image_5).isSelected = false
                findViewById<ImageView>(R.id.image_6).isSelected = false
            }
            4 -> {
                findViewById<TextView>(R.id.tv_title).text = "睡眠模式"
                findViewById<ImageView>(R.id.image_1).setImageLevel(0)
                findViewById<ImageView>(R.id.image_2).isSelected = false
                findViewById<ImageView>(R.id.image_3).isSelected = false
                findViewById<ImageView>(R.id.image_4).isSelected = false
                findViewById<ImageView>(R.id.image_5).isSelected = false
                findViewById<ImageView>(R.id.image_6).isSelected = false
            }
        }
    }

    override fun setEnterAnim(): AnimatorSet? {
        return null
    }

    override fun setExitAnim(): AnimatorSet? {
        return null
    }

    override fun setWidthScale(): Float {
        return 0.8f
    }

    interface OnClickListen {
        fun onClickAgree(type: Int)
    }
}
