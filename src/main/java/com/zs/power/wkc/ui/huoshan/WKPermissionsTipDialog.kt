/*
 * Explains a denied permission. The constructor code picks the title and settings path: 1 for the
 * camera, 2 for storage, 3 for location. The app name in that path is read from resources. The
 * confirm button calls the optional OnSelectQuitListener.sure() and then dismisses; the quit
 * button only dismisses.
 */
package com.zs.power.wkc.ui.huoshan

import android.animation.AnimatorSet
import android.content.Context
import android.widget.TextView

import com.zs.power.wkc.R
import com.zs.power.wkc.dlog.WKBaseDialog

/**
 *
 * 类功能说明：权限提示Dialog
 */
class WKPermissionsTipDialog(context: Context, var code: Int) : WKBaseDialog(context) {
    override fun getContentViewId() = R.layout.qt_dialog_permission_tip_wm

    var tcontext: Context? = context
    var listener: OnSelectQuitListener? = null
    override fun init() {
        // Any other code leaves the layout's own title and content text in place.
        if (code == 1) {
            findViewById<TextView>(R.id.permission_tip_wm_title).text = "无法使用相机"
            findViewById<TextView>(R.id.permission_tip_wm_content).text =
                "在【设置】>【应用程序】>【" + tcontext?.resources?.getString(R.string.app_name) + "】>【权限】>【相机】中启用照相机"
        } else if (code == 2) {
            findViewById<TextView>(R.id.permission_tip_wm_title).text = "无法使用存储权限"
            findViewById<TextView>(R.id.permission_tip_wm_content).text =
                "在【设置】>【应用程序】>【" + tcontext?.resources?.getString(R.string.app_name) + "】>【权限】>【存储】中启用照片存储权限"
        } else if (code == 3) {
            findViewById<TextView>(R.id.permission_tip_wm_title).text = "无法使用位置权限"
            findViewById<TextView>(R.id.permission_tip_wm_content).text =
                "在【设置】>【应用程序】>【" + tcontext?.resources?.getString(R.string.app_name) + "】>【权限】>【位置】中启用位置权限"
        }

        // sure() runs before dismiss(), so the listener is called while the dialog is still
        // showing; with no listener the tap only closes it.
        findViewById<TextView>(R.id.bt_cancle).setOnClickListener {
            listener?.apply {
                sure()
            }
            dismiss()
        }
        findViewById<TextView>(R.id.bt_quit).setOnClickListener {
            dismiss()
        }
    }

    /**
     * The listener is read at click time, so it can be set even after the dialog is shown.
     */
    fun setOnSelectButtonListener(listener: OnSelectQuitListener?) {
        this.listener = listener
    }

    interface OnSelectQuitListener {
        /**
         * 确定
         */
        fun sure()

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
