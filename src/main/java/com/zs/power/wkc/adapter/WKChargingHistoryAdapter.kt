/*
 * Turns each Int item into a day label for BaseQuickAdapter. The label is selected when the
 * recorded history contains the date key built from the current month and that day.
 */
package com.zs.power.wkc.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zs.power.wkc.R
import com.zs.power.wkc.util.DateUtils
import com.zs.power.wkc.util.WKChargingHistoryUtils
import java.util.Date

/**
 * One cell per day of this month; -1 is a blank cell before day 1. Days recorded by the charging
 * screen are shown selected.
 */
class WKChargingHistoryAdapter : BaseQuickAdapter<Int, BaseViewHolder>(R.layout.zh_item_charging_history) {

    // Read once: the history does not change while the screen is open.
    private val recorded = WKChargingHistoryUtils.getHistorys()
    private val month = DateUtils.dateToStr(Date(), "yyyy-MM")

    override fun convert(holder: BaseViewHolder, item: Int) {
        val day = holder.getView<TextView>(R.id.tv_day)
        if (item == -1) {
            day.text = ""
            // Clears the selection too, because a recycled holder may still carry the selected
            // state of an earlier day.
            day.isSelected = false
            return
        }
        day.text = item.toString()
        // Pads the day to two digits after the month text, so item 5 becomes month + "-05"; only
        // an exact text match in the history selects it.
        day.isSelected = recorded.contains(String.format("%s-%02d", month, item))
    }
}
