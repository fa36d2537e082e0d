/*
 * Uses the shared two-button dialog for removing the account; type 0 picks the first question, and
 * any other value picks the final warning.
 */
package com.zs.power.wkc.dlog

import android.content.Context

/**
 * 注销账号弹窗：type 0 is the first question, type 1 the final confirmation.
 */
class WKUnRegistAccountDialog(context: Context, type: Int) : WKAskDialog(
    context, "注销账号",
    if (type == 0) "注销后将清空当前所有信息并退出应用，确定注销账号吗？" else "注销后无法恢复，请再次确认是否注销？"
) {
    fun setSurekListen(onClickListen: OnClickListen) {
        listen = onClickListen
    }

    interface OnClickListen : WKAskDialog.OnClickListen
}
