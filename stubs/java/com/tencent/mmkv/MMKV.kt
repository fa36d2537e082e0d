// Stand-in for Tencent MMKV (com.tencent.mmkv.MMKV): the real one ships only as an Android native
// library, which does not load on this host. Same calls, kept in SharedPreferences "mmkv_default".
package com.tencent.mmkv

import android.content.Context
import android.content.SharedPreferences
import java.io.File

class MMKV private constructor(private val prefs: SharedPreferences) {

    private inline fun edit(block: SharedPreferences.Editor.() -> Unit): Boolean {
        val editor = prefs.edit()
        editor.block()
        return editor.commit()
    }

    fun encode(key: String, value: Boolean): Boolean = edit { putBoolean(key, value) }

    fun encode(key: String, value: Int): Boolean = edit { putInt(key, value) }

    fun encode(key: String, value: Long): Boolean = edit { putLong(key, value) }

    fun encode(key: String, value: Float): Boolean = edit { putFloat(key, value) }

    fun encode(key: String, value: String?): Boolean = edit { putString(key, value) }

    fun decodeBool(key: String, defaultValue: Boolean = false): Boolean = prefs.getBoolean(key, defaultValue)

    fun decodeInt(key: String, defaultValue: Int = 0): Int = prefs.getInt(key, defaultValue)

    fun decodeLong(key: String, defaultValue: Long = 0L): Long = prefs.getLong(key, defaultValue)

    fun decodeString(key: String, defaultValue: String? = null): String? = prefs.getString(key, defaultValue)

    fun getInt(key: String, defValue: Int): Int = decodeInt(key, defValue)

    companion object {
        private var appContext: Context? = null

        /** Keeps the application context; returns the root folder name as the real call does. */
        @JvmStatic
        fun initialize(context: Context): String {
            appContext = context.applicationContext ?: context
            return File(context.filesDir, "mmkv").absolutePath
        }

        @JvmStatic
        fun defaultMMKV(): MMKV {
            val context = appContext ?: throw IllegalStateException("MMKV.initialize(context) was not called")
            return MMKV(context.getSharedPreferences("mmkv_default", Context.MODE_PRIVATE))
        }
    }
}
