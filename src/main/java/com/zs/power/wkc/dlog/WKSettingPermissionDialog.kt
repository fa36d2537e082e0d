/*
 * Asks, with the shared two-button dialog, whether to go and grant permission to change system
 * settings; setOnClickListen stores the listener.
 */
package com.zs.power.wkc.dlog

import android.content.Context

/**
 * 修改系统设置权限说明
 */
class WKSettingPermissionDialog(context: Context) : WKAskDialog(
    context, "允许修改系统设置", "电池优化需要修改系统设置（息屏时间、亮度、屏幕旋转）的权限，是否前往开启？"
) {
    fun setOnClickListen(onClickListen: OnClickListen) {
        listen = onClickListen
    }

    interface OnClickListen : WKAskDialog.OnClickListen
}
