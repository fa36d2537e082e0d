/*
 * Shows the result screen after optimization, with two links that leave it for the charging
 * history or phone detail screens. Each link runs its navigation inside ActionHelper.runAction,
 * starts the target with request code 888 and finishes this screen. A result for 888 calls
 * loadGGN, the same call made during initView.
 */
package com.zs.power.wkc.ui.home

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView

import com.gyf.immersionbar.ImmersionBar
import com.zs.power.wkc.R
import com.zs.power.wkc.helper.ActionHelper
import com.zs.power.wkc.ui.base.WKBaseActivity
import com.zs.power.wkc.util.WKRxUtils
import com.zs.power.wkc.util.WKStatusBarUtil

class WKOptFinishActivity: WKBaseActivity() {

    override fun initData() {


    }

    override fun initView(savedInstanceState: Bundle?) {

        WKStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_com_title))
        findViewById<ImageView>(R.id.iv_com_back).setOnClickListener {
            finish()
        }

        loadGGN()


        WKRxUtils.doubleClick(findViewById(R.id.tv_history),object : WKRxUtils.OnEvent{
            override fun onEventClick() {
                ActionHelper.runAction(this@WKOptFinishActivity) {
                    // The screen is finished right after the target is started, within the same
                    // action.
                    startActivityForResult(Intent(this@WKOptFinishActivity,WKChargingHistoryActivity::class.java),888)
                    finish()
                }
            }
        })

        WKRxUtils.doubleClick(findViewById(R.id.tv_detail),object : WKRxUtils.OnEvent{
            override fun onEventClick() {
                ActionHelper.runAction(this@WKOptFinishActivity) {
                    startActivityForResult(Intent(this@WKOptFinishActivity,WKPhoneDetailActivity::class.java),888)
                    finish()
                }
            }
        })

    }

    override fun initImmersionBar() {
        // Runs after the base setup so that this screen's light status bar font replaces the base
        // setting.
        super.initImmersionBar()
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 888) {
            loadGGN()
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.zh_activity_opt_finish
    }
    private fun loadGGN() {
    }

}
