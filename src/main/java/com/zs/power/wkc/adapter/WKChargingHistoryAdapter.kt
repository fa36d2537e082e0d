package com.zs.power.wkc.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zs.power.wkc.R
import com.zs.power.wkc.util.WKChargingHistoryUtils
import java.util.Calendar

/**
 * One cell per day of this month; -1 is a blank cell before day 1. Days recorded by the charging
 * screen are shown selected.
 */
class WKChargingHistoryAdapter : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.zh_item_charging_history) {

    override fun convert(holder: BaseViewHolder, item: Int) {
        val day = holder.getView<TextView>(R.id.tv_day)
        if (item == -1) {
            day.text = ""
            day.isSelected = false
            return
        }
        val calendar = Calendar.getInstance()
        val date = String.format(
            "%04d-%02d-%02d", calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, item
        )
        day.text = item.toString()
        day.isSelected = WKChargingHistoryUtils.getHistorys().contains(date)
    }
}
