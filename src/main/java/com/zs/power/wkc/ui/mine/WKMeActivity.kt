/*
 * A settings screen shows the app version and an agreement checkbox, and wires each row to a
 * debounced click handler. Rows open web agreement pages or other screens, or start an update
 * check. The update check runs a coroutine that fetches a remote config entry, parses its JSON
 * value with Gson, and then either shows a new-version dialog or a toast. Account unregistering
 * takes two confirmation dialogs, while revoking consent takes one. Both paths post `mExitTask` on
 * `handler` after 3000 ms, which resets the agreement flags and closes every activity.
 * `AgreementConfig.agreementStatus` is shared between the checkbox and the exit task.
 */
package com.zs.power.wkc.ui.mine

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.ImageButton
import android.widget.TextView
import android.widget.Toast
import com.google.gson.Gson
import com.umeng.analytics.MobclickAgent
import com.zs.power.wkc.R
import com.zs.power.wkc.apix.WKRetrofitClient
import com.zs.power.wkc.bean.WKUpdateInfoBean
import com.zs.power.wkc.bean.WKUpdateRequest
import com.zs.power.wkc.config.AgreementConfig
import com.zs.power.wkc.config.AppConfig
import com.zs.power.wkc.dlog.WKDeleteUserDialog
import com.zs.power.wkc.dlog.WKNewVersionDialog
import com.zs.power.wkc.dlog.WKUnRegistAccountDialog
import com.zs.power.wkc.ext.runOnActivity
import com.zs.power.wkc.ext.setClickListener
import com.zs.power.wkc.ui.base.WKBaseActivity
import com.zs.power.wkc.ui.web.WKWebHelper
import com.zs.power.wkc.util.ActivityUtil
import com.zs.power.wkc.util.WKAppSizeUtils
import com.zs.power.wkc.util.WKAppUtils
import com.zs.power.wkc.util.WKChannelUtil
import com.zs.power.wkc.util.WKRxUtils
import com.zs.power.wkc.util.WKStatusBarUtil
import com.zs.power.wkc.util.WKToastUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.jetbrains.anko.startActivity

class WKMeActivity : WKBaseActivity() {

    /**
     * Created on the first click of the delete-user row and reused after that, with its listener
     * replaced on every click.
     */
    var YJDeleteUserDialog : WKDeleteUserDialog?=null
    /**
     * Holds the job of the most recent update check so that `onDestroy` can cancel it; a new click
     * overwrites it without cancelling the earlier one.
     */
    var launch1: Job? = null
    private var YJUnRegistAccountDialogTwo : WKUnRegistAccountDialog?=null
    /**
     * Bound explicitly to the main looper, unlike `handler`, which takes the looper of the thread
     * that builds the activity.
     */
    private val mHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Clears both handlers' queues before resetting consent, so a second exit post left pending by
     * another confirmation cannot run again. It then clears the in-memory flag and the stored
     * agreement and pops all activities.
     */
    val mExitTask = Runnable {
            handler.removeCallbacksAndMessages(null)
            mHandler.removeCallbacksAndMessages(null)
                AgreementConfig.agreementStatus = false
                AppConfig.setAgreed(false)
                ActivityUtil.getInstance().popAllActivity()
    }

    override fun initData() {}

    override fun setLayoutId(): Int {
        return R.layout.zh_activity_me
    }

    var versionDialogYJD : WKNewVersionDialog?=null
    override fun initView(bundle: Bundle?) {
        WKStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))
        findViewById<TextView>(R.id.tv_version).text = "V ${WKAppUtils.getAppVersionName()}"
        // The checkbox starts from the in-memory flag; toggling it writes only that flag and never
        // calls `AppConfig.setAgreed`.
        findViewById<ImageButton>(R.id.iv_check).isSelected = AgreementConfig.agreementStatus
        findViewById<ImageButton>(R.id.iv_check).setClickListener {
            runOnActivity { 
                findViewById<ImageButton>(R.id.iv_check).isSelected =
                    !findViewById<ImageButton>(R.id.iv_check).isSelected
                AgreementConfig.agreementStatus = findViewById<ImageButton>(R.id.iv_check).isSelected         
            }
        }

        WKRxUtils.doubleClick(findViewById(R.id.iv_back), object : WKRxUtils.OnEvent {
            override fun onEventClick() {
                finish()
            }
        })

        WKRxUtils.doubleClick(findViewById(R.id.rl_update1), object : WKRxUtils.OnEvent {
            override fun onEventClick() {
                runOnActivity {
                    MobclickAgent.onEvent(this@WKMeActivity, "jcgx")
                    // The request names the app source, the install channel and the config key
                    // whose value holds the version info as a JSON string.
                    val bean = WKUpdateRequest().apply {
                        appSource = "wkdczs"
                        channelName = WKChannelUtil.getChannel(this@WKMeActivity)
                        configKey = "version_message_info"
                    }
                    // Runs on the main dispatcher, so the toasts and the dialog below are created
                    // on the UI thread.
                    launch1 = CoroutineScope(Dispatchers.Main).launch {
                        try {
                            val api = WKRetrofitClient(1).service
                            val config = api.getUpdate(bean)
                            // All three conditions must hold before parsing. A non-200 code,
                            // missing data or an empty `configValue` falls through to the same
                            // "already latest" toast used for the other non-update cases.
                            if (config.code == 200 && config.data!=null && !config.data.configValue.isNullOrEmpty()) {
                                val it = config.data
                                val serverConfigBean: WKUpdateInfoBean? =
                                    Gson().fromJson(it.configValue, WKUpdateInfoBean::class.java)
                                // A status other than 1 is treated as having no update. If
                                // `versionId` is null, nothing is shown at all.
                                if (it.status == 1) {
                                    serverConfigBean?.let { config ->
                                        if (config.versionId != null) {
                                            // `isUpdata` receives the installed version name and
                                            // the server version. The dialog appears only when it
                                            // returns true; otherwise the user is told they are up
                                            // to date.
                                            if (WKAppSizeUtils.isUpdata(
                                                    WKAppUtils.getAppVersionName(),
                                                    config.versionId!!
                                                )
                                            ) {
                                                // A null `versionBody`, `downloadUrl` or
                                                // `mustUpdate` throws here. The catch below then
                                                // turns that into the up-to-date toast.
                                                versionDialogYJD = WKNewVersionDialog(
                                                    this@WKMeActivity,
                                                    config.versionId!!, config.versionBody!!,
                                                    config.downloadUrl!!, config.mustUpdate!!
                                                )
                                                versionDialogYJD!!.show()
                                            } else {
                                                WKToastUtils.showShort("您已是最新版本")
                                            }
                                        }
                                    }
                                } else {
                                    WKToastUtils.showShort("您已是最新版本")
                                }
                            }else{
                                WKToastUtils.showShort("您已是最新版本")
                            }
                        } catch (ex: java.lang.Exception) {
                            WKToastUtils.showShort("您已是最新版本")
                        }
                    }
                }
            }

        })

        WKRxUtils.doubleClick(findViewById(R.id.rl_invite1), object : WKRxUtils.OnEvent {
            override fun onEventClick() {
                runOnActivity {
                    MobclickAgent.onEvent(this@WKMeActivity, "xhys")
                    // The first argument selects which agreement page `WKWebHelper` loads; the
                    // second is the page title.
                    WKWebHelper.showWeb1(this@WKMeActivity, "user_agreement", "用户协议")
                }

            }

        })

        WKRxUtils.doubleClick(findViewById(R.id.rl_gywm), object : WKRxUtils.OnEvent {
            override fun onEventClick() {
                runOnActivity {
                    MobclickAgent.onEvent(this@WKMeActivity, "gywm")
                    startActivity<WKAboutUsActivity>()
                }

            }

        })

        WKRxUtils.doubleClick(findViewById(R.id.rl_yjfk), object : WKRxUtils.OnEvent {
            override fun onEventClick() {
                runOnActivity {
                    MobclickAgent.onEvent(this@WKMeActivity, "yjfk")
                    startActivity<WKFeedbackActivity>()
                }

            }

        })

        WKRxUtils.doubleClick(findViewById(R.id.rl_ys), object : WKRxUtils.OnEvent {
            override fun onEventClick() {
                runOnActivity {
                    MobclickAgent.onEvent(this@WKMeActivity, "ysxy")
                    WKWebHelper.showWeb1(this@WKMeActivity, "privacy_agreement", "隐私政策")
                }

            }

        })

        WKRxUtils.doubleClick(findViewById(R.id.rl_account_unregist), object : WKRxUtils.OnEvent {
            override fun onEventClick() {
                runOnActivity {
                    // This is the first confirmation dialog, built with mode 0. Agreeing in it
                    // opens the second dialog rather than exiting.
                    if (YJUnRegistAccountDialog == null)
                        YJUnRegistAccountDialog = WKUnRegistAccountDialog(this@WKMeActivity,0)
                    YJUnRegistAccountDialog!!.setSurekListen(object :
                        WKUnRegistAccountDialog.OnClickListen {
                        override fun onClickAgree() {
                            showUnRegistAccoutTwo()
                        }
                    })
                    YJUnRegistAccountDialog!!.show()
                }
            }

        })

        WKRxUtils.doubleClick(findViewById(R.id.rl_sdk), object : WKRxUtils.OnEvent {
            override fun onEventClick() {
                runOnActivity {
                    WKWebHelper.showWeb1(this@WKMeActivity, "sdk_list_agreement", "第三方SDK列表")
                }
            }

        })

        WKRxUtils.doubleClick(findViewById(R.id.rl_detailed), object : WKRxUtils.OnEvent {
            override fun onEventClick() {
                runOnActivity {
                    WKWebHelper.showWeb1(this@WKMeActivity, "detailed_list_agreement", "收集个人信息明示清单")
                }
            }

        })

        WKRxUtils.doubleClick(findViewById(R.id.rl_delete_user), object : WKRxUtils.OnEvent {
            override fun onEventClick() {
                runOnActivity {
                    if (YJDeleteUserDialog == null)
                        YJDeleteUserDialog = WKDeleteUserDialog(this@WKMeActivity)
                    YJDeleteUserDialog!!.setSureListen(object :
                        WKDeleteUserDialog.OnClickListen {
                        override fun onClickSure() {
                            Toast.makeText(this@WKMeActivity,"已撤销协议，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                            // This uses `handler`, not `mHandler`, so the delayed exit is posted
                            // to the activity's own handler queue.
                            handler.postDelayed(mExitTask,3000)
                        }
                    })
                    YJDeleteUserDialog!!.show()
                }
            }

        })
    }

    /**
     * This is the second confirmation of the unregister flow, built with mode 1. Only agreeing
     * here starts the 3-second exit.
     */
    fun showUnRegistAccoutTwo() {
        if (YJUnRegistAccountDialogTwo == null)
            YJUnRegistAccountDialogTwo = WKUnRegistAccountDialog(this,1)
        YJUnRegistAccountDialogTwo!!.setSurekListen(object : WKUnRegistAccountDialog.OnClickListen {
            override fun onClickAgree() {
                Toast.makeText(this@WKMeActivity,"已注销，3s后将自动退出应用", Toast.LENGTH_SHORT).show()
                // This matches the delete-user path: a toast now, then `mExitTask` after 3000 ms.
                handler.postDelayed(mExitTask,3000)
            }
        })
        YJUnRegistAccountDialogTwo!!.show()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Only `mHandler` is cleared here, not `handler`; a running update check is cancelled.
        mHandler.removeCallbacksAndMessages(null)
        // Cancelling the job stops a pending update response from showing a dialog or toast for a
        // destroyed activity.
        launch1?.cancel()
    }

    /**
     * This field is declared after `initView` but is only read from click callbacks, which run
     * after construction has finished.
     */
    var YJUnRegistAccountDialog : WKUnRegistAccountDialog?=null
    /**
     * The no-argument constructor binds to the looper of the constructing thread; both exit flows
     * post `mExitTask` here.
     */
    val handler = Handler()
}
