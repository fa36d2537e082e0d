/*
 * Dialog that explains what location permission is used for. The sure button reports agreement to
 * an optional listener and then dismisses, while the close icon and the cancel button dismiss
 * without any callback.
 */
package com.zs.power.wkc.dlog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.zs.power.wkc.R
import com.zs.power.wkc.ext.setClickListener

/**
 * 用于解释位置权限的的用处说明
 */
class WKLocationPermissionDialog(private val mContext: Context) : WKBaseDialog(mContext) {

    /**
     * Set this before the user taps sure. A null value means agreeing only dismisses the dialog.
     */
    var onClickListen: OnClickListen? = null

    override fun getContentViewId(): Int {
        return R.layout.zh_dialog_location_permission
    }

    override fun init() {
        findViewById<ImageView>(R.id.iv_close).setClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_sure).setClickListener {
            // The listener is notified before dismiss, within the same click.
            if (null != onClickListen) onClickListen!!.onClickAgree()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).setClickListener {
            dismiss()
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
        fun onClickAgree()
    }
}
