/*
 * Formats a Date with a SimpleDateFormat built fresh on each call, so no formatter is shared
 * between callers; the pattern "yyyy-MM" yields the year and month.
 */
package com.zs.power.wkc.util

import java.text.SimpleDateFormat
import java.util.Date

object DateUtils {
    fun dateToStr(date: Date, pattern: String): String = SimpleDateFormat(pattern).format(date)
}
