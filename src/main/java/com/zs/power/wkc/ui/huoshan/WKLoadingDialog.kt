/*
 * Shows a centred, wrap-content loading dialog that neither the back key nor an outside tap can
 * close, so the code that shows it must also dismiss it.
 */
package com.zs.power.wkc.ui.huoshan

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup

import com.zs.power.wkc.R

/**
 *
 * 类功能说明：加载中动画dialog
 */
class WKLoadingDialog constructor(context: Context) : Dialog(context, R.style.UpdateDialog) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.sy_dialog_loading)
        setCanceledOnTouchOutside(false)//防止点击边界消失
        setCancelable(false)//true fasle 返回键是否取消 dialog
        // window is non-null here because onCreate runs on a dialog that already owns its window.
        val params = window!!.attributes
        params.gravity = Gravity.CENTER//内容显示在中间
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT//布局视图的宽度
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT//布局视图的高度
        initView()
    }

    private fun initView() {
    }
}
