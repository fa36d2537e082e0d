/*
 * Binds stored speed test results to the rows of the history list. BaseQuickAdapter inflates
 * ydt_item_netspeed_history for each row and calls convert, which copies four of the bean's
 * strings into that row's text views.
 */
package com.zs.power.wkc.ui.netspeed

import android.app.Activity
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zs.power.wkc.R

class NetSpeedHistoryAdapter(private val activity: Activity) :
    BaseQuickAdapter<NetSpeedBean, BaseViewHolder>(R.layout.ydt_item_netspeed_history) {
    override fun convert(holder: BaseViewHolder, item: NetSpeedBean) {
        holder.setText(R.id.tv_createTime,item.createTime)
        holder.setText(R.id.tv_downSpeed,item.downSpeed)
        holder.setText(R.id.tv_upSpeed,item.upSpeed)
        holder.setText(R.id.tv_nds,item.nds)
    }
}
