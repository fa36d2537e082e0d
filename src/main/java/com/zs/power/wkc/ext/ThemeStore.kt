/*
 * Reads the saved theme style from default MMKV, falling back to AppTheme.
 */
package com.zs.power.wkc.ext

import com.tencent.mmkv.MMKV
import com.zs.power.wkc.R

val theme: Int
    get() = MMKV.defaultMMKV().getInt("theme", R.style.AppTheme)
