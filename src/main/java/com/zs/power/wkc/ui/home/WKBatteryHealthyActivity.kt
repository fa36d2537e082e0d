/*
 * Shows battery health details by observing two LiveData streams from BatteryViewModel, one for
 * plug state and one for battery readings. The `percent` field is shared between them: the
 * readings observer stores it, and the plug-state observer prints it beside the charging or
 * discharging label. The health label, colours, charge count, voltage, temperature and current are
 * refreshed only when the reported percentage changes.
 */
package com.zs.power.wkc.ui.home

import android.os.BatteryManager
import android.os.Build
import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.zs.power.wkc.R
import com.zs.power.wkc.ui.base.WKBaseActivity
import com.zs.power.wkc.util.WKMmkvUtil
import com.zs.power.wkc.util.WKStatusBarUtil
import com.zs.power.wkc.vm.BatteryViewModel

import kotlinx.android.synthetic.main.zh_activity_battery_healthy.*

import org.jetbrains.anko.backgroundResource
import org.jetbrains.anko.imageResource

/**
 * 电池健康详情页面
 */
class WKBatteryHealthyActivity : WKBaseActivity() {

    /**
     * Starts at -1 so the first readings event always differs and fills the views; until that
     * event arrives, a plug event would print -1%.
     */
    private var percent: Int = -1//电池百分比
    private var isConnected = false//是否充电


    override fun setLayoutId(): Int {
        return R.layout.zh_activity_battery_healthy
    }

    override fun initView(savedInstanceState: Bundle?) {
        WKStatusBarUtil.setPaddingSmart(this, rl_top)
        WKStatusBarUtil.darkMode(this)


        //监听电池状态及电量
        val batteryViewModel = ViewModelProviders.of(this).get(BatteryViewModel::class.java)
        //监听插拔电
        batteryViewModel.connectLiveData()
            .observe(this, Observer {
                // Uses whatever percentage the readings observer stored last.
                isConnected = it.isConnected
                if (isConnected) {
                    tv_percent.text = "正在充电：$percent%"
                    tv_charging_way.text = "充电中"
                } else {
                    tv_percent.text = "正在放电：$percent%"
                    tv_charging_way.text = "放电中"
                }
            })

        //监听电量变化
        batteryViewModel.changeLiveData()
            .observe(this, Observer {
                val newPercent = it.percent
                // Events with an unchanged percentage are skipped entirely, so a health or
                // temperature change alone does not refresh the screen.
                if (percent != newPercent) {
                    percent = newPercent

                    //优秀
                    if (it.batteryHealth == BatteryManager.BATTERY_HEALTH_GOOD) {
                        tv_health.text = "优秀"
                        tv_healthy_state.text = "优秀"
                        ll_health.backgroundResource = R.drawable.shape_primary_r8
                        iv_healthy.imageResource = R.mipmap.iv_battery_healthy_zan

                        //良好
                    } else if (it.batteryHealth == BatteryManager.BATTERY_HEALTH_COLD) {
                        tv_health.text = "良好"
                        tv_healthy_state.text = "良好"
                        ll_health.backgroundResource = R.drawable.shape_primary_r8
                        iv_healthy.imageResource = R.mipmap.iv_battery_healthy_zan

                        //较差
                    } else {
                        tv_health.text = "较差"
                        tv_healthy_state.text = "较差"
                        ll_health.backgroundResource = R.drawable.shape_healthy_red
                        iv_healthy.imageResource = R.mipmap.iv_battery_healthy_zan_red
                    }
                    // Reads a counter kept in MMKV under this key; this screen only displays it.
                    tv_charging_count.text = "${WKMmkvUtil.getInt("open_power_charging_count")}次"
                    tv_voltage.text = it.batteryVoltage
                    tv_temp.text = "${it.batteryTem}°C"

                    //获取电池当前电流
                    val mBatteryManager = getSystemService(BATTERY_SERVICE) as BatteryManager?
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        // CURRENT_NOW is in microamperes; dividing by 1000 gives mA, and abs drops
                        // the sign, e.g. -1500000 becomes 1500mA.
                        val electricity = Math.abs(mBatteryManager!!.getLongProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW) / 1000)
                        tv_electricity.text = "${electricity}mA"
                    }
                }
            })


        iv_back.setOnClickListener { finish() }
    }


    override fun initData() {

    }

}
