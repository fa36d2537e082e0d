/*
 * Shows the battery percentage, a rough time-to-full or time-remaining estimate, and a calendar
 * grid for the current month. Like the health screen, it shares the `percent` field between the
 * readings observer, which stores it and draws the battery, and the plug-state observer, which
 * builds the estimate from it. The grid is a 7-column list of day numbers, preceded by -1 entries
 * that shift day 1 under its weekday.
 */
package com.zs.power.wkc.ui.home

import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager

import com.zs.power.wkc.R
import com.zs.power.wkc.adapter.WKChargingHistoryAdapter
import com.zs.power.wkc.ui.base.WKBaseActivity
import com.zs.power.wkc.util.WKChargingHistoryUtils
import com.zs.power.wkc.util.WKStatusBarUtil
import com.zs.power.wkc.vm.BatteryViewModel

import kotlinx.android.synthetic.main.zh_activity_charging_history.*

import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * 健康充电记录
 */
class WKChargingHistoryActivity : WKBaseActivity() {
    /**
     * -1 until the first readings event arrives, which also makes the first comparison in the
     * readings observer succeed.
     */
    private var percent: Int = -1//电池百分比
    private var isConnected = false//是否充电

    override fun setLayoutId(): Int {
        return R.layout.zh_activity_charging_history
    }

    override fun initView(savedInstanceState: Bundle?) {
        WKStatusBarUtil.setPaddingSmart(this, rl_top)
        WKStatusBarUtil.darkMode(this)

        //监听电池状态及电量
        val batteryViewModel = ViewModelProviders.of(this).get(BatteryViewModel::class.java)
        //监听插拔电
        batteryViewModel.connectLiveData()
            .observe(this, Observer {
                isConnected = it.isConnected
                if (isConnected) {
                    // The plug state is sent again after every battery broadcast, so the estimate
                    // follows the percentage too.
                    if (percent == 100) {
                        tv_time.text = "已充满"
                    } else {
                        // Assumes 10 minutes per missing percent; the integer product is divided
                        // as a float, so 55% gives 450/60 = 7.5, shown as 7小时30分钟.
                        tv_time.text = "预计需要${getTime(10 * (100 - percent) / 60f)}充满"
                    }
                } else {
                    if (percent == 100) {
                        tv_time.text = "已充满"
                    } else {
                        // Same rate for the remaining charge: 55% gives 550/60 ≈ 9.17 hours, shown
                        // as 9小时9分钟 because minutes are truncated.
                        tv_time.text = "预计可用${getTime(10 * percent / 60f)}"
                    }
                }

            })

        //监听电量变化
        batteryViewModel.changeLiveData()
            .observe(this, Observer {
                val newPercent = it.percent
                if (percent != newPercent) {
                    percent = newPercent
                    tv_percent.text = "$percent%"
                    battery3.setProgress(percent)

                }
            })
        iv_back.setOnClickListener { finish() }


        // Seven columns, one per weekday.
        recycle_view.layoutManager = GridLayoutManager(this, 7)
        val mAdapter = WKChargingHistoryAdapter()
        recycle_view.adapter = mAdapter
        val calendar = Calendar.getInstance()
        calendar.time = Date()
        //当前月份
        val month = calendar.get(Calendar.MONTH)
        // The day count is the size of WKChargingHistoryUtils' history list.
        tv_month.text = "${month + 1}月健康充电${WKChargingHistoryUtils.getHistorys().size}天"
        //获取当前月有多少天
        val maxDay = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)
        //设置日期为当前月 1号
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMinimum(Calendar.DAY_OF_MONTH));
        //获取一号是星期几
        val firstDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)
        val mlist = ArrayList<Int>()
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, and i = 0 is skipped, so a month starting on
        // Wednesday (4) gets 3 leading -1 placeholders and one starting on Sunday gets none.
        for (i in 0..firstDayOfWeek - 1) {
            if (i > 0) {
                mlist.add(-1)
            }
        }
        for (i in 1..maxDay) {
            mlist.add(i)
        }
        mAdapter.setNewInstance(mlist)

    }

    /**
     * 获取时间
     */
    private fun getTime(time: Float): String {
        // toInt truncates toward zero, so 7.5 yields 7 hours, and the fraction times 60 yields the
        // minutes; abs on both parts drops any sign.
        val time2 = time.toInt()
        var str = "小时"
        str += Math.abs(((time - time2) * 60).toInt())
        str += "分钟"
        return Math.abs(time2).toString() + str
    }


    override fun initData() {

    }
}
