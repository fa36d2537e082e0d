/*
 * Runs a fixed seven-step power-saving sequence that changes system settings and stored switches
 * one step at a time, showing a status message for each step, then hands over to the finish
 * screen. An RxJava interval emits the step numbers 0 to 6, the first at once and the rest 800 ms
 * apart, so the whole run takes about 4.8 seconds. The back key is swallowed so the sequence
 * cannot be left midway, and the subscription is disposed in onDestroy.
 */
package com.zs.power.wkc.ui.home

import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.KeyEvent
import android.widget.TextView

import com.gyf.immersionbar.ImmersionBar
import com.zs.power.wkc.R
import com.zs.power.wkc.ui.base.WKBaseActivity
import com.zs.power.wkc.util.WKMmkvUtil

import java.util.concurrent.TimeUnit

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer

class WKOptimizeBatteryActivity: WKBaseActivity() {

    /**
     * Held so that onDestroy can stop any pending steps. It is null until initView subscribes.
     */
    private var subscribe: Disposable? = null

    override fun initData() {



    }

    override fun initView(savedInstanceState: Bundle?) {

        // 每隔 800 毫秒依次执行一步优化，共 7 步
        subscribe = Observable.intervalRange(0,7,0,800, TimeUnit.MILLISECONDS)
                .hide()
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(object : Consumer<Long> {
                    // Runs on the main thread because of observeOn. intervalRange emits on a
                    // computation thread by default, and these steps touch views.
                    override fun accept(t: Long?) {
                        Log.e("123:","==${t}")
                        when(t){
                            0L->{
                                findViewById<TextView>(R.id.tv_content).setText("调节息屏时间中…")
                                // 15000 ms sets the screen-off timeout to 15 seconds.
                                Settings.System.putInt(contentResolver, Settings.System.SCREEN_OFF_TIMEOUT, 15000)
                            }
                            1L->{
                                findViewById<TextView>(R.id.tv_content).setText("调节亮度模式中…")
                                Settings.System.putInt(contentResolver, Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL)
                                // Brightness 63 is the top of level 0's range, so it matches the
                                // stored light_level of 0, since 63 / 64 is 0.
                                Settings.System.putInt(contentResolver,
                                        Settings.System.SCREEN_BRIGHTNESS,
                                        (0 + 1) * 64 - 1)
                                WKMmkvUtil.set("light_level", 0)
                            }
                            2L->{
                                findViewById<TextView>(R.id.tv_content).setText("关闭屏幕旋转中…")
                                Settings.System.putInt(contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0)
                                // Turns off auto-rotate in system settings and also clears the
                                // stored flag, keeping both in step.
                                WKMmkvUtil.set("screen_rotation", false)
                            }
                            3L->{
                                findViewById<TextView>(R.id.tv_content).setText("关闭自动同步中…")
                                // Steps 3 to 5 only clear stored flags and change no system
                                // setting.
                                WKMmkvUtil.set("synchro", false)
                            }
                            4L->{
                                findViewById<TextView>(R.id.tv_content).setText("关闭触控震动中…")
                                WKMmkvUtil.set("shock", false)
                            }
                            5L->{
                                findViewById<TextView>(R.id.tv_content).setText("关闭蓝牙中…")
                                WKMmkvUtil.set("bluetooth", false)
                            }
                            6L->{
                                // The last emission only navigates and changes no setting.
                                toOptFinish()
                            }
                        }
                    }
                })
                .subscribe()


    }

    private fun toOptFinish() {
        // Skips navigation when the activity is already finishing, so a closing screen does not
        // start the finish screen.
        if (isFinishing) {
            return
        }
        startActivity(Intent(this@WKOptimizeBatteryActivity,WKOptFinishActivity::class.java))
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing stops any remaining steps if the screen is destroyed early, so no further
        // settings or views are written.
        subscribe?.dispose()
    }

    override fun initImmersionBar() {
        super.initImmersionBar()
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        // Consumes both the down and up back-key events, so this path never reaches onBackPressed.
        if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun onBackPressed() {
        //屏蔽返回
    }

    override fun setLayoutId(): Int {
        return R.layout.zh_activity_optimize_battery
    }
}
