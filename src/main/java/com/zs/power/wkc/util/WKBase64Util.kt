/*
 * Base64 with NO_WRAP in both directions, so encoded text has no line breaks. A null array encodes
 * to "", and decode throws IllegalArgumentException on malformed input.
 */
package com.zs.power.wkc.util

import android.util.Base64

object WKBase64Util {
    fun encode(bytes: ByteArray?): String =
        if (bytes == null) "" else Base64.encodeToString(bytes, Base64.NO_WRAP)

    fun decode(s: String): ByteArray = Base64.decode(s, Base64.NO_WRAP)
}
