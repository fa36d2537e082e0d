/*
 * Reads preferences directly from the wk_share_param file and writes them through WKSPUtils under
 * the same name.
 */
package com.zs.power.wkc.ui.huoshan

import android.content.Context
import com.zs.power.wkc.app.WKMyApplication
import com.zs.power.wkc.util.WKSPUtils

/** SharedPreferences values typed by the default or value given. */
class WKSharedPreUtils private constructor() {
    private val sp
        get() = WKMyApplication.appContext().getSharedPreferences("wk_share_param", Context.MODE_PRIVATE)

    /**
     * The default's runtime type selects the getter. For example, a default of 0 reads an Int,
     * while any other type reads a String and falls back to default.toString().
     */
    fun getParam(key: String, default: Any): Any = when (default) {
        is Boolean -> sp.getBoolean(key, default)
        is Int -> sp.getInt(key, default)
        is Long -> sp.getLong(key, default)
        is Float -> sp.getFloat(key, default)
        else -> sp.getString(key, default.toString()) ?: default
    }

    fun setParam(key: String, value: Any) {
        WKSPUtils.getInstance("wk_share_param").put(key, value)
    }

    companion object {
        private val instance = WKSharedPreUtils()

        fun getInstance(): WKSharedPreUtils = instance
    }
}
