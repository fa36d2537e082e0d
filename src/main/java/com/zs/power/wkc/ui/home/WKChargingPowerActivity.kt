/*
 * Shows the battery percentage from BatteryViewModel while open. On each creation it increments
 * the stored open count and calls WKChargingHistoryUtils.addHistory().
 */
package com.zs.power.wkc.ui.home

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.zs.power.wkc.R
import com.zs.power.wkc.ui.base.WKBaseActivity
import com.zs.power.wkc.util.WKChargingHistoryUtils
import com.zs.power.wkc.util.WKMmkvUtil
import com.zs.power.wkc.util.WKStatusBarUtil
import com.zs.power.wkc.vm.BatteryViewModel

/**
 * 充电页面：opened when a charger is plugged in again. Each opening counts one charge and records
 * today for the charging history.
 */
class WKChargingPowerActivity : WKBaseActivity() {

    override fun setLayoutId(): Int {
        return R.layout.zh_activity_charging_power
    }

    override fun initView(savedInstanceState: Bundle?) {
        WKStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        // ViewModelProviders scopes the view model to this activity, so it outlives rotation; each
        // event rewrites the percentage text.
        ViewModelProviders.of(this).get(BatteryViewModel::class.java).changeLiveData()
            .observe(this, Observer {
                findViewById<TextView>(R.id.tv_percent).text = "${it.percent}%"
            })
    }

    override fun initData() {
        // Reads the stored count and writes it back plus one. initData runs on every onCreate, so
        // a recreated screen, for example after rotation, counts again.
        WKMmkvUtil.set("open_power_charging_count", WKMmkvUtil.getInt("open_power_charging_count") + 1)
        WKChargingHistoryUtils.addHistory()
    }
}
