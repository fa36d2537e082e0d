package com.zs.power.wkc.ui.huoshan

import android.content.Context
import com.zs.power.wkc.app.WKMyApplication

/** SharedPreferences values typed by the default or value given. */
class WKSharedPreUtils private constructor() {
    private val sp
        get() = WKMyApplication.appContext().getSharedPreferences("wk_share_param", Context.MODE_PRIVATE)

    fun getParam(key: String, default: Any): Any = when (default) {
        is Boolean -> sp.getBoolean(key, default)
        is Int -> sp.getInt(key, default)
        is Long -> sp.getLong(key, default)
        is Float -> sp.getFloat(key, default)
        else -> sp.getString(key, default.toString()) ?: default
    }

    fun setParam(key: String, value: Any) {
        val editor = sp.edit()
        when (value) {
            is Boolean -> editor.putBoolean(key, value)
            is Int -> editor.putInt(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            else -> editor.putString(key, value.toString())
        }
        editor.apply()
    }

    companion object {
        private val instance = WKSharedPreUtils()

        fun getInstance(): WKSharedPreUtils = instance
    }
}
