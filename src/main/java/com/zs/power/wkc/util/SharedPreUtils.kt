/*
 * Stores lists as Gson JSON strings in the "share_data" SharedPreferences, reached through one
 * shared instance. setDataList serializes a whole list under a tag and writes it with apply, which
 * returns before the disk write. getDataList parses the same tag back into a mutable list of the
 * element type.
 */
package com.zs.power.wkc.util

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zs.power.wkc.app.WKMyApplication

/** Lists kept as Gson JSON in SharedPreferences. */
class SharedPreUtils private constructor() {
    /**
     * Looked up from the application context on each access, so the singleton holds no Context;
     * mode 0 is MODE_PRIVATE.
     */
    val sp: SharedPreferences
        get() = WKMyApplication.appContext().getSharedPreferences("share_data", 0)

    inline fun <reified T> getDataList(tag: String): MutableList<T> {
        val json = sp.getString(tag, null) ?: return mutableListOf()
        // The function is inline with a reified T, so the element class is known at run time and
        // Gson builds, for example, List<String>. An absent tag or a stored JSON "null" gives an
        // empty list.
        val type = TypeToken.getParameterized(List::class.java, T::class.java).type
        return Gson().fromJson<MutableList<T>>(json, type) ?: mutableListOf()
    }

    fun <T> setDataList(tag: String, list: List<T>) {
        sp.edit().putString(tag, Gson().toJson(list)).apply()
    }

    companion object {
        private val instance = SharedPreUtils()

        fun getInstance(): SharedPreUtils = instance
    }
}
