/*
 * Shows a web page in a WebView, taking its title and address from the "title" and "url" extras of
 * the starting intent.
 */
package com.zs.power.wkc.ui.web

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.TextView
import com.zs.power.wkc.R
import com.zs.power.wkc.ui.base.WKBaseActivity
import com.zs.power.wkc.util.WKStatusBarUtil

class WKWebActivity : WKBaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.zh_activity_web
    }

    override fun initView(savedInstanceState: Bundle?) {
        WKStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra("title")
    }

    override fun initData() {
        val webView = findViewById<WebView>(R.id.web_view)
        // A plain WebViewClient keeps link clicks inside this WebView instead of handing them to a
        // browser.
        webView.webViewClient = WebViewClient()
        // With no url extra the method returns early and the page stays blank.
        webView.loadUrl(intent.getStringExtra("url") ?: return)
    }
}
