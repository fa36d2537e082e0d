/*
 * Lists stored speed test results and lets the user clear them. initView sets up the status bar,
 * the back button, the delete icon and the RecyclerView, then loads the data. getDataList is the
 * only refresh path: it re-reads storage each time and is used both on start and after the dialog
 * confirms a clear. The delete icon is visible only while history exists.
 */
package com.zs.power.wkc.ui.netspeed

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.zs.power.wkc.R
import com.zs.power.wkc.ext.runOnActivity
import com.zs.power.wkc.ui.base.WKBaseActivity
import com.zs.power.wkc.util.WKRxUtils
import com.zs.power.wkc.util.WKStatusBarUtil

class WKNetSpeedHistoryActivity : WKBaseActivity() {
    override fun setLayoutId(): Int = R.layout.ydt_activity_net_speed_history

    override fun initView(savedInstanceState: Bundle?) {
        WKStatusBarUtil.setPaddingSmart(this@WKNetSpeedHistoryActivity, findViewById<FrameLayout>(R.id.rl_main_top))
        val immersionBar = ImmersionBar.with(this@WKNetSpeedHistoryActivity)
        immersionBar.statusBarDarkFont(true)
        immersionBar.init()
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // Delete opens a confirmation dialog. On confirm, the stored history is wiped and the list
        // is reloaded, which hides this icon and shows the empty view.
        WKRxUtils.doubleClick(findViewById<ImageView>(R.id.iv_delete),object : WKRxUtils.OnEvent{
            override fun onEventClick() {
                runOnActivity {
                    var dialog = WKDeleteNetSpeedDialog(this@WKNetSpeedHistoryActivity)
                    dialog.setOnSelectButtonListener(object :WKDeleteNetSpeedDialog.OnSelectButtonListener{
                        override fun sure() {
                            NetSpeedHistoryUtils.removeAll()
                            getDataList()
                        }
                    })
                    dialog.show()
                }
            }

        })

        // Must be assigned before the getDataList call below, because that call skips the adapter
        // update while adapter is null.
        adapter = NetSpeedHistoryAdapter(this@WKNetSpeedHistoryActivity)
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = LinearLayoutManager(this@WKNetSpeedHistoryActivity,
            RecyclerView.VERTICAL,false)
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        // The adapter shows this layout in place of rows when its list is empty.
        adapter!!.setEmptyView(R.layout.ydt_item_netspeed_history_empty)
        getDataList()
    }

    fun getDataList(){
        // Reads a fresh copy from storage on each call, so the screen matches whatever is stored
        // now.
        var list = NetSpeedHistoryUtils.getHistoryList()
        if (list.isEmpty()){
            findViewById<ImageView>(R.id.iv_delete).visibility = View.GONE
        }else{
            findViewById<ImageView>(R.id.iv_delete).visibility = View.VISIBLE
        }
        // setNewInstance takes this list object itself as the adapter's data and redraws all rows.
        adapter?.setNewInstance(list)
    }

    override fun initData() {
    }
    /**
     * Null until initView creates it.
     */
    private var adapter: NetSpeedHistoryAdapter? = null

}
