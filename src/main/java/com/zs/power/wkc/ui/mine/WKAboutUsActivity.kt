/*
 * Shows the about screen. initData fits the top bar below the status bar, switches the status bar
 * to dark mode, and fills in the title and the version name. initView makes the back icon close
 * the activity.
 */
package com.zs.power.wkc.ui.mine

import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.zs.power.wkc.R
import com.zs.power.wkc.ui.base.WKBaseActivity
import com.zs.power.wkc.util.WKAppUtils
import com.zs.power.wkc.util.WKStatusBarUtil

class WKAboutUsActivity : WKBaseActivity() {


  override fun setLayoutId(): Int = R.layout.zh_activity_about_us

  override fun initData() {
    WKStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))
    WKStatusBarUtil.darkMode(this)
    findViewById<TextView>(R.id.tv_title).text = "关于我们"
    // The version name is prefixed with "V", so "1.2.0" is shown as "V1.2.0".
    findViewById<TextView>(R.id.tv_version).text = "V${WKAppUtils.getAppVersionName()}"
  }


  override fun initView(savedInstanceState: Bundle?) {

    findViewById<ImageView>(R.id.iv_back).setOnClickListener {
      finish()
    }
  }
}
