/*
 * Shows a battery life warning screen with a back button and a button that opens the battery
 * health detail screen. Leaving for the health screen also finishes this one.
 */
package com.zs.power.wkc.ui.home

import android.content.Intent
import android.os.Bundle

import com.zs.power.wkc.R
import com.zs.power.wkc.ui.base.WKBaseActivity
import com.zs.power.wkc.util.WKRxUtils
import com.zs.power.wkc.util.WKStatusBarUtil

import kotlinx.android.synthetic.main.zh_activity_battery_life_warn.*

/**
 * 电池续命页面
 */
class WKBatteryLifeWarnActivity : WKBaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.zh_activity_battery_life_warn
    }

    override fun initView(savedInstanceState: Bundle?) {
        WKStatusBarUtil.setPaddingSmart(this, rl_top)
        WKStatusBarUtil.darkMode(this)
        iv_back.setOnClickListener { finish() }

        //跳转电池详情
        WKRxUtils.doubleClick(tv_jiance, object : WKRxUtils.OnEvent{
            override fun onEventClick() {
               startActivity(Intent(this@WKBatteryLifeWarnActivity, WKBatteryHealthyActivity::class.java))
                // Finishing here means Back from the health screen skips this warning.
                finish()
            }
        })
    }

    override fun initData() {



    }
}
