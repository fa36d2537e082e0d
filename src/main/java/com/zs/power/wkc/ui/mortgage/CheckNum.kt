/*
 * Accepts a string that parses as an Int, or as a Double containing a dot. For example, "12" and
 * "3.5" pass, but "1e3" fails because it has no dot.
 */
package com.zs.power.wkc.ui.mortgage

object CheckNum {
    fun isNumber(str: String?): Boolean {
        return isInteger(str!!) || isDouble(str)
    }

    private fun isInteger(str: String): Boolean {
        try {
            str.toInt()
            return true
        } catch (_: NumberFormatException) {
        }
        return false
    }

    private fun isDouble(str: String): Boolean {
        try {
            str.toDouble()
            return str.contains(".")
        } catch (_: NumberFormatException) {
        }
        return false
    }
}
