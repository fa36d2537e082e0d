/*
 * Hosts four bottom tabs that swap fragments inside one container, fl_container, and styles the
 * status bar for each tab. The four fragment fields are shared state: each stays null until its
 * tab is first chosen, is then added once, and is afterwards only hidden or shown. Each tab tap
 * clears every tab's selected look, hides every added fragment, then adds or shows the chosen one
 * in a single transaction. A settings button opens WKMeActivity for a result, and the back key
 * finishes only on a second press within two seconds.
 */
package com.zs.power.wkc.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.widget.Toast

import androidx.fragment.app.FragmentTransaction

import com.gyf.immersionbar.ImmersionBar
import com.zs.power.wkc.R
import com.zs.power.wkc.ext.runOnActivity
import com.zs.power.wkc.ui.base.WKBaseActivity
import com.zs.power.wkc.ui.home.WKHomeFragment
import com.zs.power.wkc.ui.huoshan.page.WKFunctionalDisplayFragment
import com.zs.power.wkc.ui.mine.WKMeActivity
import com.zs.power.wkc.ui.mortgage.WKMortgageFragment
import com.zs.power.wkc.ui.netspeed.WKNetSpeedFragment
import com.zs.power.wkc.util.WKRxUtils
import com.zs.power.wkc.util.WKStatusBarUtil
import kotlinx.android.synthetic.main.zh_activity_main.*
import org.jetbrains.anko.startActivityForResult

class MainActivity : WKBaseActivity() {
    /**
     * Null means this fragment was never added to fl_container, so the first tap adds it and later
     * taps only show it.
     */
    private var homeFragment: WKHomeFragment? = null
    private var netSpeedFragment: WKNetSpeedFragment? = null


    private var mortgageFragment: WKMortgageFragment? = null

    private var functionalDisplayFragment: WKFunctionalDisplayFragment? = null
    private var lastPosition = 0
    /**
     * Time of the last back press that showed the toast. It starts at 0, so the first press is
     * always more than 2000 ms past it.
     */
    private var firstTime = 0L

    override fun setLayoutId(): Int {
        return R.layout.zh_activity_main
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
     }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
    }

    override fun initData() {

    }

    var isbz = false
    override fun initView(savedInstanceState: Bundle?) {
        ImmersionBar.with(this).statusBarDarkFont(false).statusBarColor(R.color.color000000).init()
        WKStatusBarUtil.setPaddingSmart(this, rl_top)
        lodTime = System.currentTimeMillis()


        // Request code 888 here must match the branch in onActivityResult that reloads the home
        // fragment.
        WKRxUtils.doubleClick(iv_setting, object :WKRxUtils.OnEvent{
            override fun onEventClick() {
                runOnActivity {
                    this@MainActivity.startActivityForResult<WKMeActivity>(888)
                }
            }
        })

        // setDefaultFragment uses homeFragment!!, so homeFragment has to be set before that call.
        if (homeFragment == null) homeFragment = WKHomeFragment()
        setDefaultFragment()
        ll_one.setOnClickListener {
            // Returning on an already selected tab stops a second add or show of the same
            // fragment, and skips redrawing the tab.
            if (ll_one.isSelected) return@setOnClickListener
            val manager = supportFragmentManager
            val transaction = manager.beginTransaction()
            // Resetting all tabs and then hiding every added fragment leaves only the fragment
            // shown below visible once commit runs.
            updateDefault()
            hideFragment(transaction)
            ImmersionBar.with(this).statusBarDarkFont(false).init()
            if (homeFragment == null) {
                homeFragment = WKHomeFragment()
                transaction.add(R.id.fl_container, homeFragment!!)
            } else {
                transaction.show(homeFragment!!)
            }
            ll_one.isSelected = true
            iv_one.setImageResource(R.mipmap.tab_home_select)
            tv_one.setTextColor(resources.getColor(R.color.colorAccent))
            transaction.commit()
        }

        ll_two.setOnClickListener {
            if (ll_two.isSelected) return@setOnClickListener
            val manager = supportFragmentManager
            val transaction = manager.beginTransaction()
            updateDefault()
            hideFragment(transaction)
            // The net speed, mortgage and display tabs use dark status-bar text, while the home
            // tab uses light text.
            ImmersionBar.with(this).statusBarDarkFont(true).init()
            if (netSpeedFragment == null) {
                netSpeedFragment = WKNetSpeedFragment()
                transaction.add(R.id.fl_container, netSpeedFragment!!)
            } else {
                transaction.show(netSpeedFragment!!)
            }
            ll_two.isSelected = true
            iv_two.setImageResource(R.mipmap.tab_speed_select)
            tv_two.setTextColor(resources.getColor(R.color.colorAccent))
            transaction.commit()
        }

        ll_three.setOnClickListener {
            if (ll_three.isSelected) return@setOnClickListener
            val manager = supportFragmentManager
            val transaction = manager.beginTransaction()
            updateDefault()
            hideFragment(transaction)
            ImmersionBar.with(this).statusBarDarkFont(true).init()
            if (mortgageFragment == null) {
                mortgageFragment = WKMortgageFragment()
                transaction.add(R.id.fl_container, mortgageFragment!!)
            } else {
                transaction.show(mortgageFragment!!)
            }
            ll_three.isSelected = true
            iv_three.setImageResource(R.mipmap.tab_fd_select)
            tv_three.setTextColor(resources.getColor(R.color.colorAccent))
            transaction.commit()
        }

        ll_four.setOnClickListener {
            if (ll_four.isSelected) return@setOnClickListener
            val manager = supportFragmentManager
            val transaction = manager.beginTransaction()
            updateDefault()
            hideFragment(transaction)
            ImmersionBar.with(this).statusBarDarkFont(true).init()
            if (functionalDisplayFragment == null) {
                functionalDisplayFragment = WKFunctionalDisplayFragment()
                transaction.add(R.id.fl_container, functionalDisplayFragment!!)
            } else {
                transaction.show(functionalDisplayFragment!!)
            }
            ll_four.isSelected = true
            iv_four.setImageResource(R.mipmap.tab_bbfx_select)
            tv_four.setTextColor(resources.getColor(R.color.colorAccent))
            transaction.commit()
        }

    }

    var lodTime: Long = 0


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
         // Reloads home content after WKMeActivity returns, but only while the home tab is
         // selected, whatever the resultCode.
         888 -> {
                if (ll_one.isSelected) {
                    homeFragment?.loadGGN()
                }
            }

        }
    }

    /**
     * Puts all four tabs in their unselected state (flag, grey text, unselected icon), so each
     * click handler then marks only its own tab.
     */
    private fun updateDefault() {
        ll_one.isSelected = false
        ll_two.isSelected = false
        ll_three.isSelected = false
        ll_four.isSelected = false

        tv_one.setTextColor(resources.getColor(R.color.color_cccccc))
        tv_two.setTextColor(resources.getColor(R.color.color_cccccc))
        tv_three.setTextColor(resources.getColor(R.color.color_cccccc))
        tv_four.setTextColor(resources.getColor(R.color.color_cccccc))

        iv_one.setImageResource(R.mipmap.tab_home_unselect)
        iv_two.setImageResource(R.mipmap.tab_speed_unselect)
        iv_three.setImageResource(R.mipmap.tab_fd_unselect)
        iv_four.setImageResource(R.mipmap.tab_bbfx_unselect)


    }


    /**
     * Only fragments that were already created can be hidden, because a null field means that
     * fragment was never added to the container.
     */
    private fun hideFragment(transaction: FragmentTransaction) {
        if (homeFragment != null) {
            transaction.hide(homeFragment!!)
        }
        if (mortgageFragment != null) {
            transaction.hide(mortgageFragment!!)
        }
        if (netSpeedFragment != null) {
            transaction.hide(netSpeedFragment!!)
        }
        if (functionalDisplayFragment != null) {
            transaction.hide(functionalDisplayFragment!!)
        }

    }

    /**
     * Adds the home fragment at startup and marks tab one as selected, with light status-bar text
     * to match the home tab's click handler.
     */
    private fun setDefaultFragment() {
        ImmersionBar.with(this)
                .statusBarDarkFont(false)
                .init()
        val manager = supportFragmentManager
        val transaction = manager.beginTransaction()
        transaction.add(R.id.fl_container, homeFragment!!).commit()
        ll_one.isSelected = true

        iv_one.setImageResource(R.mipmap.tab_home_select)
        tv_one.setTextColor(resources.getColor(R.color.colorAccent))
    }

     override fun onBackPressed() {
        val secondTime = System.currentTimeMillis()
        // If the first press is at time t, the toast shows and firstTime becomes t. A press at
        // t+1500 finishes the activity, while a press at t+2500 shows the toast again and resets
        // firstTime.
        if (secondTime.minus(firstTime) > 2000) {
            Toast.makeText(this, "请再按一次退出程序", Toast.LENGTH_SHORT).show()
            firstTime = secondTime
        } else {
            finish()
        }
    }

    val handler = Handler()



    override fun onDestroy() {
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
    }




}
