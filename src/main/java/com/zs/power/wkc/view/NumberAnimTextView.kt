/*
 * Each count animates a fraction from 0 to 1, maps it onto the range with BigDecimal, and writes
 * every step through setText. The counting flag lets setText tell its own writes from outside
 * ones; an outside write cancels and drops the animator.
 */
package com.zs.power.wkc.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import java.math.BigDecimal

/**
 * A TextView that counts from one number to another; the end value's decimals set the format.
 * A text set from outside stops a running count.
 */
class NumberAnimTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : AppCompatTextView(context, attrs) {

    /**
     * One second by default; setDuration also updates a running or pending animator.
     */
    private var duration = 1000L
    private var animator: ValueAnimator? = null
    /**
     * True only while the update listener writes text.
     */
    private var counting = false

    fun setDuration(duration: Long) {
        this.duration = duration
        animator?.duration = duration
    }

    /**
     * Starts on the next frame, so a setDuration right after this call still applies.
     */
    fun animateRange(from: String, to: String) {
        // A new range replaces the previous count, so two animators never write the same view.
        animator?.cancel()
        // BigDecimal(String) throws NumberFormatException for text that is not a decimal number.
        val start = BigDecimal(from)
        val end = BigDecimal(to)
        // Example: to = "12.50" has scale 2, so halfway from "0" the view shows "6.25" and at the
        // end "12.50".
        val scale = end.scale()
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            addUpdateListener {
                // The fraction passes through a Double; BigDecimal keeps its exact binary value
                // until setScale rounds half up.
                val value = start + (end - start) * BigDecimal(it.animatedFraction.toDouble())
                counting = true
                text = value.setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString()
                counting = false
            }
        }
        post { animator?.setDuration(duration)?.start() }
    }

    override fun setText(text: CharSequence?, type: BufferType?) {
        // Outside text stops the count. The listener's own writes pass through because counting is
        // true around them.
        if (!counting) {
            animator?.cancel()
            animator = null
        }
        super.setText(text, type)
    }
}
