/*
 * Formats numbers for display: formatSize scales by 1024 up to GB, and formatDouble renders two
 * decimals.
 */
package com.zs.power.wkc.speedtest

import java.util.Locale

object SpeedFormatter {

    class SizeEntry(val value: Double, val unit: String)

    /**
     * Scales a byte count by 1024 into the largest unit that keeps the value at least 1.
     */
    fun formatSize(bytes: Long): SizeEntry {
        val units = arrayOf("B", "KB", "MB", "GB")
        var value = bytes.toDouble()
        var i = 0
        /**
         * Stops at GB, so larger values stay in GB above 1024. For example, 1,572,864 bytes
         * divides twice to 1.5 MB.
         */
        while (value >= 1024 && i < units.size - 1) {
            value /= 1024
            i++
        }
        return SizeEntry(value, units[i])
    }

    /**
     * Two decimals with a dot, so the text parses back as a number.
     */
    fun formatDouble(value: Double): String = String.format(Locale.US, "%.2f", value)
}
