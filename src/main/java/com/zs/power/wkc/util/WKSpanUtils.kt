/*
 * Chains appends into one SpannableStringBuilder and puts the result on the TextView only when
 * create is called. Nothing changes on screen before that call, and append returns the same
 * Builder for chaining.
 */
package com.zs.power.wkc.util

import android.text.SpannableStringBuilder
import android.widget.TextView

object WKSpanUtils {
    fun with(textView: TextView): Builder = Builder(textView)

    class Builder(private val textView: TextView) {
        private val builder = SpannableStringBuilder()

        fun append(text: CharSequence): Builder {
            builder.append(text)
            return this
        }

        fun create() {
            textView.text = builder
        }
    }
}
