/*
 * A screen that only sets its layout, zh_activity_manage_space, and leaves its data and view setup
 * empty.
 */
package com.zs.power.wkc.ui

import android.os.Bundle

import com.zs.power.wkc.R
import com.zs.power.wkc.ui.base.WKBaseActivity

class WKManageSpaceActivity: WKBaseActivity() {
    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {

    }

    override fun setLayoutId(): Int {
        return R.layout.zh_activity_manage_space
    }
}
