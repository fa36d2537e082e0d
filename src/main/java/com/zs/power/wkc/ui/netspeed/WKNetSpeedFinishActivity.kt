/*
 * Shows the result of one speed test that is passed in through the Intent. initView pads the top
 * bar for the status bar, switches to dark status bar icons, then reads the NetSpeedBean extra and
 * fills the result views from its fields. The back icon closes the screen.
 */
package com.zs.power.wkc.ui.netspeed

import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.gyf.immersionbar.ImmersionBar
import com.zs.power.wkc.R
import com.zs.power.wkc.ui.base.WKBaseActivity
import com.zs.power.wkc.util.WKStatusBarUtil
import com.zs.power.wkc.view.NumberAnimTextView
import java.io.Serializable

class WKNetSpeedFinishActivity:WKBaseActivity() {
    override fun setLayoutId(): Int = R.layout.ydt_activity_net_speed_finish

    override fun initView(savedInstanceState: Bundle?) {
        WKStatusBarUtil.setPaddingSmart(this@WKNetSpeedFinishActivity, findViewById<FrameLayout>(R.id.rl_main_top))
        val immersionBar = ImmersionBar.with(this@WKNetSpeedFinishActivity)
        immersionBar.statusBarDarkFont(true)
        immersionBar.init()

        // Looked up by this exact key; if the extra is missing, this returns null.
        val intentExtra = intent.getSerializableExtra("netspeetbean")
        reStart(intentExtra)

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
    }

    private fun reStart(intentExtra: Serializable?) {
        // Without a result, the views keep their layout defaults.
        if (intentExtra==null) return
        // Any other Serializable stored under this key makes the cast throw ClassCastException.
        val t = intentExtra as NetSpeedBean

        findViewById<TextView>(R.id.tv_wifi_name).text = t.wifiName
        findViewById<NumberAnimTextView>(R.id.tv_down_speed).text = t.upSpeed
        findViewById<NumberAnimTextView>(R.id.tv_up_speed).text = t.downSpeed
        findViewById<NumberAnimTextView>(R.id.tv_nds).text = t.nds
        findViewById<TextView>(R.id.tv_create_time).text = t.createTime
        findViewById<TextView>(R.id.tv_device_model).text = t.deviceName
    }

    override fun initData() {
    }
}
