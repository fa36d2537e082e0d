/*
 * Confirmation dialog for withdrawing consent. It fills tv_content with a span builder that puts
 * the app name in three places, and the sure button notifies an optional listener before closing.
 */
package com.zs.power.wkc.dlog

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView
import com.zs.power.wkc.R
import com.zs.power.wkc.ext.setClickListener
import com.zs.power.wkc.util.WKSpanUtils

/**
 * 删除用户弹窗
 */
class WKDeleteUserDialog(context: Context) : WKBaseDialog(context) {

    /**
     * Optional. When null, tapping sure only dismisses the dialog.
     */
    var onClickListen: OnClickListen? = null
    /**
     * The sure click reads this field at tap time, so setting it any time before that tap takes
     * effect.
     */
    fun setSureListen(onClickListen: OnClickListen) {
        this.onClickListen = onClickListen
    }

    override fun getContentViewId(): Int {
        return R.layout.zh_dialog_delete_user
    }

    override fun init() {
        // The callback runs first and then the dialog is dismissed. Cancel only dismisses.
        findViewById<TextView>(R.id.tv_sure).setClickListener {
            if (null != onClickListen) onClickListen!!.onClickSure()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).setClickListener {
            dismiss()
        }
        // Pieces are appended in order, and R.string.app_name is read from the context each time
        // init runs.
        WKSpanUtils.with(findViewById(R.id.tv_content))
            .append("撤销同意隐私政策及用户协议后，将清空当前所有信息并退出应用。如果您撤回对")
            .append(context.getString(R.string.app_name))
            .append("隐私政策的同意，我们将会停止收集您的个人信息，并按照法律规定删除应用所收集的个人信息，但其他法律法规对于个人信息保存期限有明确规定的除外。因为")
            .append(context.getString(R.string.app_name))
            .append("服务的提供依赖于必要的个人信息收集，如您撤销同意，则视为您不同意我们继续向您提供")
            .append(context.getString(R.string.app_name))
            .append("的服务。确定撤销?")
            .create()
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
        fun onClickSure()
    }
}
