/*
 * Thin typed wrapper over the default MMKV instance. set picks the MMKV encode overload from the
 * value's run-time type, and the getters decode with fixed defaults: false, 0, 0L and "".
 */
package com.zs.power.wkc.util

import com.tencent.mmkv.MMKV

object WKMmkvUtil {
    private val mmkv: MMKV get() = MMKV.defaultMMKV()

    /**
     * Any other type is stored as its toString, so a Double 1.5 is saved as "1.5" and reads back
     * only through getString.
     */
    fun set(key: String, value: Any) {
        when (value) {
            is Boolean -> mmkv.encode(key, value)
            is Int -> mmkv.encode(key, value)
            is Long -> mmkv.encode(key, value)
            is Float -> mmkv.encode(key, value)
            else -> mmkv.encode(key, value.toString())
        }
    }

    fun getBoolean(key: String): Boolean = mmkv.decodeBool(key, false)

    fun getInt(key: String): Int = mmkv.decodeInt(key, 0)

    fun getLong(key: String): Long = mmkv.decodeLong(key, 0L)

    /**
     * A missing key gives "" rather than null, so callers test for empty as well as null.
     */
    fun getString(key: String): String? = mmkv.decodeString(key, "")
}
