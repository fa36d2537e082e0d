/*
 * Wraps a view's RxBinding click stream so the callback runs for the first click and ignores later
 * clicks until the throttle window ends.
 */
package com.zs.power.wkc.util

import android.view.View
import com.jakewharton.rxbinding.view.RxView
import java.util.concurrent.TimeUnit

object WKRxUtils {
    // 防止按钮的重复点击
    private var onevent: OnEvent? = null

    // 接口对象.onEventClick()  实现这个方法
    interface OnEvent {
        fun onEventClick()
    }

    fun doubleClick(view: View, onEvent: OnEvent) {
        // With a two-second window, clicks at 0 s, 1 s and 2.5 s fire at 0 s and 2.5 s only.
        RxView.clicks(view).throttleFirst(2, TimeUnit.SECONDS)
            .subscribe { onEvent.onEventClick() }
    }

    fun doubleClick2(view: View, onEvent: OnEvent) {
        // Same throttling with a shorter 300 ms window.
        RxView.clicks(view).throttleFirst(300, TimeUnit.MILLISECONDS )
            .subscribe { onEvent.onEventClick() }
    }
}
