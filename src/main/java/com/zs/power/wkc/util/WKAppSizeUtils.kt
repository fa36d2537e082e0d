/*
 * Compares dotted version strings part by part as integers.
 */
package com.zs.power.wkc.util

object WKAppSizeUtils {
    /** True when the dotted server version is newer than the local one ("1.0.9" < "1.0.10"). */
    fun isUpdata(local: String, server: String): Boolean {
        val l = local.split(".")
        val s = server.split(".")
        for (i in 0 until maxOf(l.size, s.size)) {
            // Missing or non-numeric parts count as 0. So "1.2" against "1.2.0" is false, and
            // "1.2" against "1.3-beta" compares 2 with 0 and is also false.
            val a = l.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            val b = s.getOrNull(i)?.trim()?.toIntOrNull() ?: 0
            // The first differing part decides the result; equal versions run out the loop and
            // return false.
            if (a != b) return b > a
        }
        return false
    }
}
