/*
 * Asks for camera access with the shared two-button dialog; setOnClickListen stores the caller's
 * listener for both buttons.
 */
package com.zs.power.wkc.dlog

import android.content.Context

/**
 * 相机权限说明：读取摄像头像素前询问
 */
class WKCameraPermissionDialog(context: Context) : WKAskDialog(
    context, "相机权限说明", "读取摄像头像素需要相机权限，是否允许？"
) {
    fun setOnClickListen(onClickListen: OnClickListen) {
        listen = onClickListen
    }

    interface OnClickListen : WKAskDialog.OnClickListen
}
