/*
 * Runs a timed phone-cooling screen that picks one of two paths from the time of the last
 * completed cooling, stored in MMKV. If that time is less than 30 minutes old, it shows only the
 * cooling animation and, after 3 seconds, opens the finish screen with type 0. Otherwise it lists
 * icons of installed non-system apps, then after 2 seconds switches to a 14-row checklist that a
 * 7-second timer ticks off. Each stage is started from the previous timer's onFinish through the
 * type argument of startTimer, so only one timer runs at a time, held in cdTimer. Finishing the
 * checklist saves the new time, sets result 301 and opens the finish screen with type 1.
 */
package com.zs.power.wkc.ui.phonecool

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.zs.power.wkc.R
import com.zs.power.wkc.ext.runWithActivity
import com.zs.power.wkc.ui.base.WKBaseActivity
import com.zs.power.wkc.util.WKMmkvUtil
import com.zs.power.wkc.util.WKStatusBarUtil
import com.zs.power.wkc.view.NumberAnimTextView
import java.util.Date

class WKPhoneCoolingActivity : WKBaseActivity() {
    override fun setLayoutId(): Int {
        return R.layout.zh_activity_phone_cooling
    }

    /**
     * Empty and without a super call, so the back key cannot leave the screen mid-run.
     */
    override fun onBackPressed() {

    }

    /**
     * Holds only the most recent timer; each startTimer call replaces it, and onDestroy cancels
     * whichever is current.
     */
    private var cdTimer: CountDownTimer? = null


    override fun initView(savedInstanceState: Bundle?) {
        WKStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_cooling))
        //判断上次分析的时间
        val newTime = Date().time
        // Written only in the type 2 branch of onFinish, so only a completed checklist run counts
        // as a previous cooling.
        val lastTime = WKMmkvUtil.getLong("start_cooling_time")
        // 1000 * 60 * 30 = 1,800,000 ms, thirty minutes.
        if ((newTime - lastTime) < 1000 * 60 * 30) {
            //直接进行降温
            findViewById<RelativeLayout>(R.id.al_scan).visibility = View.GONE
            findViewById<LottieAnimationView>(R.id.lav_cooling).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_cooling_one).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tv_cooling_two).visibility = View.VISIBLE
            // Type 1 does nothing in onTick and falls to the final else of onFinish.
            startTimer(3000, 1)
        } else {
            //进行阶段进行安装信息查询
            findViewById<RelativeLayout>(R.id.al_scan).visibility = View.VISIBLE
            findViewById<LottieAnimationView>(R.id.lav_cooling).visibility = View.GONE
            findViewById<TextView>(R.id.tv_cooling_one).visibility = View.GONE
            findViewById<TextView>(R.id.tv_cooling_two).visibility = View.GONE
            getAppList()
        }


    }

    private var appIconMap = mutableListOf<Drawable>()

    /**
     * Fills the app grid, updates the tip and progress text, then hands off to scanProces through
     * a 2-second type 3 timer.
     */
    private fun getAppList() {
        findViewById<TextView>(R.id.tv_scan_tip).text = "正在扫描中"
        findViewById<RecyclerView>(R.id.ry_app).adapter = mAdapter
        mAdapter.setNewInstance(appIconMap)
        val pkgManager: PackageManager = packageManager //设置一个包管理器
        val packages: List<PackageInfo> = pkgManager.getInstalledPackages(0)
        for (pak in packages) {
            // The infix and binds tighter than !=, so this reads (flags and FLAG_SYSTEM) != 0 and
            // skips system apps.
            if (pak.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0) {
                continue
            }
            val drawable = pak.applicationInfo.loadIcon(packageManager)
            // Stops the scan once 24 icons are collected.
            if (appIconMap.size==24){
                break
            }
            appIconMap.add(drawable)
            mAdapter.notifyDataSetChanged()
        }
        findViewById<TextView>(R.id.tv_scan_tip).text = "正在清理运行程序"
        findViewById<NumberAnimTextView>(R.id.tV_scan_progress).setText("20%")
        startTimer(2000, 3)
    }

    private val mAdapter: WKAppListAdapter by lazy { WKAppListAdapter(this) }


    /**
     * 查询手机CPU 信息
     */
    fun scanProces() {
        findViewById<TextView>(R.id.tv_scan_tip).text = "手机CPU硬件降温"
        findViewById<RecyclerView>(R.id.ry_app).visibility = View.GONE

        findViewById<RecyclerView>(R.id.ry_phone_cpu).visibility = View.VISIBLE

        // Fourteen rows in all, matching the 14 in startTimer's position arithmetic; cpus.get
        // there relies on this count. Only the first row starts complete.
        cpus.add(PhoneCpuScanBean("正在初始化手机内存控制程序", true))
        cpus.add(PhoneCpuScanBean("正在进行手机内存检测", false))
        cpus.add(PhoneCpuScanBean("The program began to work", false))
        cpus.add(PhoneCpuScanBean("phone menory performance test", false))
        cpus.add(PhoneCpuScanBean("Memory framents are finishing", false))
        cpus.add(PhoneCpuScanBean("Adjusting performance", false))
        cpus.add(PhoneCpuScanBean("Re acquisition memory data", false))

        cpus.add(PhoneCpuScanBean("正在初始化显示芯片散热程序", false))
        cpus.add(PhoneCpuScanBean("正在进行显示芯片检测", false))
        cpus.add(PhoneCpuScanBean("Display chip proofreading", false))
        cpus.add(PhoneCpuScanBean("Display chip performance test", false))
        cpus.add(PhoneCpuScanBean("Test are intelligent", false))
        cpus.add(PhoneCpuScanBean("The intelligent control", false))
        cpus.add(PhoneCpuScanBean("Re read the display chip data", false))

        findViewById<RecyclerView>(R.id.ry_phone_cpu).adapter = mZHPhohoCpuAdapter
        mZHPhohoCpuAdapter.setNewInstance(cpus)

        // 7000 ms at a 500 ms interval gives roughly one tick per row.
        startTimer(7000, 2)
    }

    val mZHPhohoCpuAdapter: WKPhohoCpuAdapter by lazy { WKPhohoCpuAdapter(this) }
    val cpus = mutableListOf<PhoneCpuScanBean>()
    private fun startTimer(time: Long, type: Int) {
        cdTimer = object : CountDownTimer(time, 500) {
            // Percentage base for rows after the sixth; it starts at 30 to continue from the 30%
            // shown at row 6.
            var proces = 30
            override fun onTick(p0: Long) {
                if (type == 2) {
                    // Maps remaining time to a row: with p0 = 5000, 5000 / 500 = 10 and posi = 14
                    // - 10 = 4. As p0 falls, posi rises; p0 below 500 gives 14, which the next
                    // check drops.
                    val posi = 14 - (p0 / 500).toInt()
                    if (posi < 14) {
                        cpus.get(posi).isComplate = true
                        mZHPhohoCpuAdapter.notifyItemChanged(posi)
                        findViewById<RecyclerView>(R.id.ry_phone_cpu).smoothScrollToPosition(posi)

                        if (posi == 3) {
                            findViewById<NumberAnimTextView>(R.id.tV_scan_progress).setText("25%")
                        } else if (posi == 6) {
                            findViewById<NumberAnimTextView>(R.id.tV_scan_progress).setText("30%")
                        } else if (posi > 6) {
                            // Each tick past row 6 adds 10, so row 7 shows 40% and row 8 shows
                            // 50%.
                            proces += 10
                            findViewById<NumberAnimTextView>(R.id.tV_scan_progress).text = "${proces}%"
                        }
                    }
                }


            }

            override fun onFinish() {
                // Keeps a timer that finishes while the activity is closing from starting another
                // stage or screen.
                if (isFinishing){
                    return
                }
                if (type == 3) {
                    scanProces()
                } else if (type == 2) {
                    // This stamp is what initView compares against for the 30-minute shortcut.
                    WKMmkvUtil.set("start_cooling_time", System.currentTimeMillis())
                    setResult(301, Intent())
                    startActivity(
                        Intent(
                            this@WKPhoneCoolingActivity,
                            WKPhoneColingFinshActivity::class.java
                        ).putExtra("type", 1)
                    )
                    finish()
                } else if (type == 2) {
                    WKMmkvUtil.set("start_cooling_time", System.currentTimeMillis())
                    setResult(301, Intent())
                    startActivity(
                        Intent(
                            this@WKPhoneCoolingActivity,
                            WKPhoneColingFinshActivity::class.java
                        ).putExtra("type", 1)
                    )
                    finish()
                } else {
                    // Reached for type 1, the shortcut path; it opens the finish screen with type
                    // 0 and saves no time and sets no result.
                    this@WKPhoneCoolingActivity.runWithActivity {
                        startActivity(
                            Intent(
                                this@WKPhoneCoolingActivity,
                                WKPhoneColingFinshActivity::class.java
                            ).putExtra("type", 0)
                        )
                        finish()
                    }
                }
            }
        }
        cdTimer?.start()
    }

    override fun initData() {

    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the pending timer so no later onTick or onFinish acts on the destroyed activity.
        cdTimer?.cancel()
    }
}
