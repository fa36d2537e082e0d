/*
 * Keeps recorded days as a JSON string array under one MMKV key. addHistory reads the whole array,
 * appends today's "yyyy-MM-dd" once and writes the array back. getHistorys reads the same array
 * and keeps only the days that start with the current "yyyy-MM".
 */
package com.zs.power.wkc.util

import com.google.gson.Gson
import java.util.Date

/** Days (yyyy-MM-dd) on which the charging screen was opened, kept as JSON in MMKV. */
object WKChargingHistoryUtils {
    private const val KEY = "charging_history"

    private fun all(): MutableList<String> {
        val json = WKMmkvUtil.getString(KEY)
        if (json.isNullOrEmpty()) return mutableListOf()
        // WKMmkvUtil.getString returns "" for a missing key, which isNullOrEmpty catches, so a
        // fresh store gives an empty list.
        return Gson().fromJson(json, Array<String>::class.java).toMutableList()
    }

    /** The recorded days of the current month. */
    fun getHistorys(): MutableList<String> {
        val month = DateUtils.dateToStr(Date(), "yyyy-MM")
        // The prefix includes the year, so the same month of another year never matches.
        return all().filter { it.startsWith(month) }.toMutableList()
    }

    fun addHistory() {
        val list = all()
        val today = DateUtils.dateToStr(Date(), "yyyy-MM-dd")
        // Only a new day is written, so a second call on the same day leaves the store untouched.
        if (!list.contains(today)) {
            list.add(today)
            WKMmkvUtil.set(KEY, Gson().toJson(list))
        }
    }
}
