/*
 * Caches one instance per SharedPreferences file name. put chooses the typed editor call from the
 * value's run-time type and writes with apply; getBoolean reads with a default given by the
 * caller.
 */
package com.zs.power.wkc.util

import android.content.Context
import android.content.SharedPreferences
import com.zs.power.wkc.app.WKMyApplication

/** A SharedPreferences store per name. */
class WKSPUtils private constructor(private val name: String) {
    /**
     * Resolved from the application context on every access, so instances hold no Context.
     */
    private val sp: SharedPreferences
        get() = WKMyApplication.appContext().getSharedPreferences(name, Context.MODE_PRIVATE)

    fun getBoolean(key: String, def: Boolean): Boolean = sp.getBoolean(key, def)

    /**
     * Other types become strings, so a Double 2.5 is saved as "2.5". apply returns before the
     * write reaches disk.
     */
    fun put(key: String, value: Any) {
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
        private val stores = HashMap<String, WKSPUtils>()

        /**
         * Synchronized so that two threads asking for the same name get the same object; the
         * default name is "sp_utils".
         */
        @Synchronized
        fun getInstance(name: String = "sp_utils"): WKSPUtils = stores.getOrPut(name) { WKSPUtils(name) }
    }
}
