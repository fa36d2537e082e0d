/*
 * Runs a network speed test screen. A tap on the start button, when the network is reachable and
 * the button shows its start label, switches the label to a busy text and calls startSpeed.
 * startSpeed starts the SpeedViewModel and routes each speedData update by status into the text
 * views and a fresh SpeedInfo. On the finished status, a delayed task saves the shown readings to
 * history, resets the screen through reStart and opens the finish screen; onDestroy drops that
 * task if it is still pending.
 */
package com.zs.power.wkc.ui.netspeed

import android.os.Handler
import androidx.lifecycle.ViewModelProviders
import com.zs.power.wkc.R
import com.zs.power.wkc.config.NetConfig
import com.zs.power.wkc.ext.runOnActivity
import com.zs.power.wkc.ext.runWithActivity
import com.zs.power.wkc.speedtest.SpeedFormatter
import com.zs.power.wkc.speedtest.model.SpeedInfo
import com.zs.power.wkc.speedtest.viewmodel.SpeedViewModel
import com.zs.power.wkc.ui.base.WKBaseFragment
import com.zs.power.wkc.util.DateUtils
import com.zs.power.wkc.util.WKDeviceUtils
import com.zs.power.wkc.util.WKRxUtils
import com.zs.power.wkc.util.WKStatusBarUtil
import com.zs.power.wkc.util.WKToastUtils
import com.zs.power.wkc.util.isInternetAvailable
import kotlinx.android.synthetic.main.sy_activity_net_speed.*
import org.jetbrains.anko.support.v4.startActivity
import java.util.Date

class WKNetSpeedFragment :WKBaseFragment()  {
    private val handler =Handler()
    private lateinit var mSpeedViewModel: SpeedViewModel
    /**
     * Replaced on every startSpeed call, so max and the recorded values belong to one run.
     */
    private lateinit var mSpeedInfo: SpeedInfo


    override fun setLayoutResId(): Int =R.layout.sy_activity_net_speed

     override fun initView() {

        WKStatusBarUtil.setPaddingSmart(requireActivity(),rl_main_top)
        WKRxUtils.doubleClick(tv_start,object :WKRxUtils.OnEvent{
            override fun onEventClick() {

                if (!isInternetAvailable()) {
                    WKToastUtils.showLong("当前无网络，请连接网络")
                    return
                }
                // Only the start label starts a test; while the busy label shows, further taps
                // fall through the when and do nothing, so a running test is not started again.
                when (tv_start.text) {
                    "开始测速" -> {
                        tv_start.text ="测速中..."
                        requireActivity().runWithActivity {
                            startSpeed()
                        }
                    }
                }
            }
        })

         WKRxUtils.doubleClick(iv_history,object :WKRxUtils.OnEvent{
             override fun onEventClick() {
                 requireActivity().runOnActivity {
                     startActivity<WKNetSpeedHistoryActivity>()
                 }
             }
         })

        reStart()
    }

    override fun initData() {

    }

    /**
     * Puts every reading back to zero and the button back to its start label, which re-enables the
     * start branch above; runs on setup and after each finished test.
     */
    private fun reStart(){
        tv_wifi_name.setText(NetConfig.instance.currentWifiName)
        tv_speed.setText("0")
        tv_down_speed.setText("0")
        tv_up_speed.setText("0")
        tv_nds.setText("0")
        tv_start.text ="开始测速"
    }

    fun startSpeed(){

        tv_nds.animateRange(  "10", "20")
        tv_nds.setDuration(2000)
        tv_up_speed.animateRange(  "1.00", "20.00")
        tv_up_speed.setDuration(2000)

        tv_down_speed.animateRange(  "1", "20")
        tv_down_speed.setDuration(2000)

        // ViewModelProviders.of(this) scopes the view model to this fragment, so later calls get
        // back the same instance.
        mSpeedViewModel = ViewModelProviders.of(this).get(SpeedViewModel::class.java)
        mSpeedViewModel.start()
        mSpeedInfo =SpeedInfo()

        // The observer is bound to this fragment's lifecycle, so updates stop once it is
        // destroyed.
        mSpeedViewModel.speedData.observe(this) { bean ->

            if (bean != null) {
              when(bean.status){
                  // ping
                  3 -> {
                      var speedValue=bean.value
                      // A non-positive ping is shown as 0.00 and stored as -1; for example, value
                      // 0 gives the text 0.00 and nds -1.
                      if(speedValue>0){
                          tv_nds.setText("$speedValue")
                          mSpeedInfo.nds =speedValue
                      }else{
                          tv_nds.setText("0.00")
                          mSpeedInfo.nds =-1
                      }
                  }
                  // current speed
                  5 ->{
                      var speedValue=bean.value
                      var entry = SpeedFormatter.formatSize(speedValue.toLong())
                            // The same formatted string feeds this text, tv_up_speed and
                            // lastSpeed, so all three stay equal.
                            tv_speed.setText( SpeedFormatter.formatDouble(entry.value))
                          tv_up_speed.setText( SpeedFormatter.formatDouble(entry.value) +"")
                        // Keeps the highest raw value seen during this run.
                        if (speedValue>mSpeedInfo.max){
                            mSpeedInfo.max =speedValue
                        }

                          NetConfig.instance.lastSpeed=SpeedFormatter.formatDouble(entry.value).toFloat()
                  }
                  // upload speed, saved as upSpeed
                  4 -> tv_down_speed.setText(SpeedFormatter.formatDouble(SpeedFormatter.formatSize(bean.value).value))
                  // test finished
                  6->{

                      var speedValue=bean.value

                      mSpeedInfo.record(speedValue)

                      handler.postDelayed({
                          // Clearing all callbacks first drops any other queued finish task, so
                          // only one record is saved.
                          handler.removeCallbacksAndMessages(null)
                          WKToastUtils.showLong("测速完成")
                          var bean= NetSpeedBean()
                          // Reads the readings from the screen, so this must run before reStart
                          // below zeroes them.
                          bean.wifiName =tv_wifi_name.text.toString()
                          bean.downSpeed=tv_up_speed.text.toString()
                          bean.upSpeed=tv_down_speed.text.toString()

                          bean.nds=tv_nds.text.toString()
                          bean.deviceName =WKDeviceUtils.getModel()
                          bean.createTime =DateUtils.dateToStr(Date(),"yyyy-MM-dd HH:mm")

                          NetSpeedHistoryUtils.addNetSpeed(bean)

                          reStart()

                          requireActivity().runWithActivity {
                          startActivity<WKNetSpeedFinishActivity>("netspeetbean" to bean)

                          }
                      }, 500)

                  }
              }

            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops a pending finish task, so it cannot touch views or start an activity after the
        // fragment is gone.
        handler.removeCallbacksAndMessages(null)

    }
}
