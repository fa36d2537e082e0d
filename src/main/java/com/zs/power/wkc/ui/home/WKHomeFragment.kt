/*
 * Drives the home screen: it shows the battery level and an estimated charge or use time, opens
 * feature screens from its tiles, and offers an app update. Two LiveData streams from a
 * fragment-scoped BatteryViewModel feed it. The level stream updates the icon and the stored
 * percent. The connection stream opens the charging screen on later plug-ins and redraws the time
 * text from that stored percent. Tiles that need the write-settings permission go through
 * checkAndRequestPermission, which parks the action in pendingAction until onActivityResult
 * confirms the grant; update info is requested in initData and handled when resultLiveData emits.
 */
package com.zs.power.wkc.ui.home

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.core.app.NotificationCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.google.gson.Gson
import com.zs.power.wkc.R
import com.zs.power.wkc.app.WKMyApplication
import com.zs.power.wkc.bean.WKBatteryChangeEvent
import com.zs.power.wkc.bean.WKUpdateInfoBean
import com.zs.power.wkc.dlog.WKNewVersionDialog
import com.zs.power.wkc.dlog.WKSettingPermissionDialog
import com.zs.power.wkc.ext.runOnActivity
import com.zs.power.wkc.ui.base.WKBaseVMFragment
import com.zs.power.wkc.ui.mine.WKMeActivity
import com.zs.power.wkc.ui.phonecool.WKPhoneCoolingActivity
import com.zs.power.wkc.util.WKAppSizeUtils
import com.zs.power.wkc.util.WKAppUtils
import com.zs.power.wkc.util.WKMmkvUtil
import com.zs.power.wkc.util.WKRxUtils
import com.zs.power.wkc.util.WKStatusBarUtil
import com.zs.power.wkc.util.WKToastUtils
import com.zs.power.wkc.vm.BatteryViewModel
import com.zs.power.wkc.vm.MainViewModel

import kotlinx.android.synthetic.main.zh_fragment_home_new.*
import org.koin.androidx.viewmodel.ext.android.getViewModel
import kotlin.math.abs

class WKHomeFragment : WKBaseVMFragment<MainViewModel>() {

    /**
     * -1 means no battery level has arrived yet, and reftime skips drawing while it holds this
     * value; any real level differs from it, so the first level event always redraws.
     */
    private var percent: Int = -1

    /**
     * Last connection state seen, so the observer reacts only to changes; starting at false means
     * an initial connected event counts as a change.
     */
    private var isConnected: Boolean = false

    /**
     * Set by the first plug-in seen; only plug-ins after that open the charging screen.
     */
    var isFirstCharg: Boolean = false
    var builder: NotificationCompat.Builder? = null
    private var versionDialogYJD: WKNewVersionDialog? = null

    override fun setLayoutResId(): Int {
        return R.layout.zh_fragment_home_new
    }

    val settingPermissions = arrayOf(
        Manifest.permission.WRITE_SETTINGS
    )

    override fun initData() {
        // Only starts the request; the answer is read in startObserve from resultLiveData.
        mViewModel.getUpdate()
    }


    override fun initView() {
        WKStatusBarUtil.setPaddingSmart(requireActivity(), rl_title)
        //监听电池的连接状态
        val model = ViewModelProviders.of(this).get(BatteryViewModel::class.java)
        // Each event re-runs reftime even when the state did not change, so the time text
        // refreshes on every connection event.
        model.connectLiveData().observe(this, Observer {

            if (isConnected != it.isConnected) {
                isConnected = it.isConnected
                if (it.isConnected) {
                    // Example: if the first event reports connected, it only sets this flag;
                    // unplugging and plugging in again then opens the charging screen.
                    if (isFirstCharg) {
                        startActivity(
                            Intent(
                                requireActivity(),
                                WKChargingPowerActivity::class.java
                            )
                        )
                    } else {
                        isFirstCharg = true
                    }
                }
            }
            // The time text is redrawn only from this connection stream, using the percent stored
            // by the level observer below, so it lags until a connection event follows a level
            // change.
            reftime(it.isConnected)
        })
        model.changeLiveData().observe(this, Observer {
            // Repeated levels are dropped, so the icon and number change only when the level
            // changes.
            if (percent != it.percent) {
                // Must be stored before refreshUI, which picks the icon from this field rather
                // than from the event.
                percent = it.percent
                refreshUI(it)
            }
        })

        /**
         * 电池寿命预警
         */
        WKRxUtils.doubleClick(rl_dcyj, object : WKRxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().runOnActivity {
                    startActivityForResult(
                        Intent(
                            requireActivity(),
                            WKBatteryLifeWarnActivity::class.java
                        ), 888
                    )
                }
            }
        })
        /**
         * 温度管家
         */
        WKRxUtils.doubleClick(rl_wdgj, object : WKRxUtils.OnEvent {
            override fun onEventClick() {
                requireActivity().runOnActivity {
                    startActivityForResult(
                        Intent(
                            requireActivity(),
                            WKPhoneCoolingActivity::class.java
                        ), 888
                    )
                }
            }
        })
        /**
         * 电池优化
         */
        WKRxUtils.doubleClick(rl_dcycjc, object : WKRxUtils.OnEvent {
            override fun onEventClick() {
                // Opening battery optimization is deferred until the app may write system
                // settings.
                checkAndRequestPermission {
                    requireActivity().runOnActivity {
                        startActivityForResult(
                            Intent(
                                requireActivity(),
                                WKOptimizeBatteryActivity::class.java
                            ), 888
                        )
                    }
                }
            }
        })
        /**
         * 充电历史记录
         */
        WKRxUtils.doubleClick(ll_history, object : WKRxUtils.OnEvent {
            override fun onEventClick() {
                startActivity(
                    Intent(
                        requireActivity(),
                        WKChargingHistoryActivity::class.java
                    )
                )
            }
        })
        WKRxUtils.doubleClick(im_setting, object : WKRxUtils.OnEvent {
            override fun onEventClick() {
                startActivity(Intent(requireActivity(), WKMeActivity::class.java))
            }
        })
        WKRxUtils.doubleClick(ll_detail, object : WKRxUtils.OnEvent {
            override fun onEventClick() {
                startActivity(
                    Intent(
                        requireActivity(),
                        WKPhoneDetailActivity::class.java
                    )
                )
            }
        })
        loadGGN()


    }

    //检查修改系统设置的权限
    private var pendingAction: (() -> Unit)? = null // 用于存储需要延迟执行的代码
    private fun checkAndRequestPermission(action: (() -> Unit)? = null) {
        // Stored before the check so onActivityResult can run it after the user returns from the
        // settings screen; a later call replaces it.
        pendingAction = action // 将代码块存储到 pendingAction 中

        // When writing is already allowed the action runs at once; pendingAction still holds it
        // but is only read on a 999 result.
        if (Settings.System.canWrite(WKMyApplication.appContext())) {
            // 权限已授予，直接执行代码块
            action?.invoke()
        } else {
            // Once the user has refused in the dialog the flag persists, and every later tap only
            // shows a toast, with no dialog and no action.
            if (WKMmkvUtil.getBoolean("isRefuse")) {
                WKToastUtils.showLong("请到设置-应用-权限管理中开启修改系统设置权限")
                return
            }
            // 权限未授予，请求权限
            val settingPermissionDialog = WKSettingPermissionDialog(requireContext())
            settingPermissionDialog.setOnClickListen(object : WKSettingPermissionDialog.OnClickListen {
                override fun onClickAgree() {
                    val intent = Intent(
                        Settings.ACTION_MANAGE_WRITE_SETTINGS,
                        Uri.parse("package:" + requireContext().packageName)
                    )
                    // 999 ties this launch to the check in onActivityResult.
                    startActivityForResult(intent, 999)
                }

                override fun onClickRefuse() {
                    // Nothing runs on refusal; the saved flag changes how future checks behave.
                    WKMmkvUtil.set("isRefuse", true)
                }
            })
            settingPermissionDialog.show()
        }
    }

    // 在 onActivityResult 中处理权限结果
    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The outcome rests on checking the permission again, not on resultCode.
        if (requestCode == 999) {
            if (Settings.System.canWrite(WKMyApplication.appContext())) {
                // 权限已授予，执行延迟代码
                pendingAction?.invoke()
            } else {
                // 权限未授予，处理拒绝的情况
                WKToastUtils.showLong("此功能需要开启权限才可使用")
            }
        }
    }

    private fun refreshUI(charge: WKBatteryChangeEvent) {
        tv_electricity_top.text = charge.percent.toString()
        // Bands are 0–4, 5–20, 21–50, 51–95 and above 95; e.g. 20 shows ic_battery_one and 21
        // shows ic_battery_two. A negative value matches no band and leaves the icon unchanged.
        if (percent in 0..4) {
            iv_electricity.setImageResource(R.mipmap.ic_battery)

        } else if (percent in 5..20) {
            iv_electricity.setImageResource(R.mipmap.ic_battery_one)

        } else if (percent in 21..50) {
            iv_electricity.setImageResource(R.mipmap.ic_battery_two)

        } else if (percent in 51..95) {
            iv_electricity.setImageResource(R.mipmap.ic_battery_three)

        } else if (percent > 95) {
            iv_electricity.setImageResource(R.mipmap.ic_battery_four)

        }
    }

    private fun reftime(isCon: Boolean) {
        // No level yet, so no estimate can be computed.
        if (percent == -1) return
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The estimate assumes ten minutes per percent point, both to fill and to drain; e.g.
            // connected at 91% gives (100−91)×10/60 = 1.5 hours, shown as 1 hour 30 minutes.
            if (isCon) {
                if (percent == 100) {
                    tv_time.text = "已充满"
                    tv_time1.text = "已充满"
                } else {
                    tv_time.text = "预计需要${getTime((100 - percent) * 10F / 60F)}充满"
                    tv_time1.text = getTime((100 - percent) * 10F / 60F)

                }
            } else {
                // Unplugged, the remaining percent becomes use time; at 45% that is 45×10/60 = 7.5
                // hours, i.e. 7 hours 30 minutes. At exactly 100% both states show the full-charge
                // text instead.
                if (percent == 100) {
                    tv_time.text = "已充满"
                    tv_time1.text = "已充满"
                } else {
                    tv_time.text = "预计可用${getTime(percent * 10F / 60F)}"
                    tv_time1.text = getTime(percent * 10F / 60F)
                }
            }
        }
    }

    /**
     * Splits fractional hours into whole hours and minutes, truncating both; e.g. 1.5 gives 1 and
     * 30. abs keeps each part non-negative if a negative value is passed.
     */
    private fun getTime(time: Float): String {
        return "${abs((time).toInt())}小时${abs(((time - (time.toInt())) * 60).toInt())}分钟"
    }


    override fun initVM(): MainViewModel {
        // Resolved through Koin, unlike the ViewModelProviders lookup used for the battery model.
        return getViewModel()
    }


    fun loadGGN() {
    }

    override fun startObserve() {
        mViewModel.resultLiveData.observe(this, Observer {
            // configValue holds the update info as JSON; dto can be null, hence the ?. in the
            // check below.
            val dto =
                Gson().fromJson(
                    it.configValue,
                    WKUpdateInfoBean::class.java
                )
            // Skips unless status is 1 and a version id is present; the !! below relies on this
            // check.
            if (it.status != 1 || dto?.versionId == null) {
                return@Observer
            }
            // Compares the installed version name with the offered one; the dialog appears only
            // when this returns true.
            val updata = WKAppSizeUtils.isUpdata(
                WKAppUtils.getAppVersionName(),
                dto.versionId!!
            )
            if (updata) {
                // Kept in a field so the dialog stays reachable; a new dialog is built on each
                // qualifying emission.
                versionDialogYJD = WKNewVersionDialog(
                    requireActivity(),
                    dto.versionId,
                    dto.versionBody,
                    dto.downloadUrl,
                    dto.mustUpdate
                )
                versionDialogYJD?.show()
            }
        })
    }
}
