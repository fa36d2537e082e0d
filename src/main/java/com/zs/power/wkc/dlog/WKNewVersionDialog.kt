/*
 * Shows an available update: init() fills in the version and notes. When mustUpdate is true, it
 * hides the close icon and blocks back and outside taps. The update button hands downloadUrl to an
 * app that can view it and leaves the dialog open, so a forced update keeps covering the screen.
 */
package com.zs.power.wkc.dlog

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zs.power.wkc.R
import com.zs.power.wkc.ext.setClickListener

/**
 * 新版本弹窗：update opens downloadUrl in the browser; a forced update has no way to close it.
 */
class WKNewVersionDialog(
    context: Context,
    private val versionId: String?,
    private val versionBody: String?,
    private val downloadUrl: String?,
    private val mustUpdate: Boolean?
) : WKBaseDialog(context) {

    override fun getContentViewId(): Int {
        return R.layout.zh_dialog_new_version
    }

    override fun init() {
        // A null mustUpdate counts as optional.
        val must = mustUpdate == true
        setCancelable(!must)
        findViewById<TextView>(R.id.tv_version).text = "发现新版本 V$versionId"
        findViewById<TextView>(R.id.tv_content).text = versionBody
        findViewById<ImageView>(R.id.iv_close).visibility = if (must) View.GONE else View.VISIBLE
        findViewById<ImageView>(R.id.iv_close).setClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_update).setClickListener {
            mcontext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)))
        }
    }
}
