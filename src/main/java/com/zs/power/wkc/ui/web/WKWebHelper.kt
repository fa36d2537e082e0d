/*
 * Builds an agreement page address by appending "agreement/" and the page name to NetConfig's API
 * base URL, then starts WKWebActivity with that address as the "url" extra and the title as the
 * "title" extra.
 */
package com.zs.power.wkc.ui.web

import android.content.Context
import android.content.Intent
import com.zs.power.wkc.config.NetConfig

object WKWebHelper {
    /**
     * Opens the agreement page `name` of the app's API in the web screen under the given title.
     */
    fun showWeb1(context: Context, name: String, title: String) {
        // Example: name "privacy" gives apiBaseUrl + "agreement/privacy". The join adds no slash
        // of its own, so the base URL must end with one.
        context.startActivity(
            Intent(context, WKWebActivity::class.java)
                .putExtra("title", title)
                .putExtra("url", NetConfig.instance.apiBaseUrl + "agreement/" + name)
        )
    }
}
