/*
 * Gives every screen the same start-up and registers it with ActivityUtil, removing it again on
 * destroy.
 */
package com.zs.power.wkc.ui.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.gyf.immersionbar.ImmersionBar
import com.zs.power.wkc.util.ActivityUtil

/**
 * Applies the stored theme, sets setLayoutId()'s layout, then calls initImmersionBar, initView
 * and initData in that order. Every screen is tracked by ActivityUtil while it lives.
 */
abstract class WKBaseActivity : AppCompatActivity() {

    abstract fun setLayoutId(): Int

    abstract fun initView(savedInstanceState: Bundle?)

    abstract fun initData()

    open fun initImmersionBar() {
        ImmersionBar.with(this).statusBarDarkFont(true).init()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // setTheme must run before super.onCreate so the theme applies to the views created from
        // the layout.
        setTheme(com.zs.power.wkc.ext.theme)
        super.onCreate(savedInstanceState)
        ActivityUtil.getInstance().addActivity(this)
        // The layout is set before the hooks, so initView and initData can find their views.
        setContentView(setLayoutId())
        initImmersionBar()
        initView(savedInstanceState)
        initData()
    }

    override fun onDestroy() {
        ActivityUtil.getInstance().removeActivity(this)
        super.onDestroy()
    }
}
