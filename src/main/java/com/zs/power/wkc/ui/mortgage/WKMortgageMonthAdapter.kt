/*
 * Binds each MortgageMonth to an item_month row. It shows a period label based on the row
 * position, then the four amounts, each scaled by 10000 and formatted to two decimals.
 */
package com.zs.power.wkc.ui.mortgage

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zs.power.wkc.R

class WKMortgageMonthAdapter : BaseQuickAdapter<MortgageMonth, BaseViewHolder>(R.layout.item_month) {

    override fun convert(holder: BaseViewHolder, item: MortgageMonth) {
        // Position 0 is labelled "第1期", because the numbering starts at one.
        holder.setText(R.id.tv_num, "第" + (holder.adapterPosition + 1) + "期")
        // An input of 0.52345 becomes 5234.5 and is shown as "5234.50".
        val monthPay = String.format("%.2f", item.monthlyPayment * 10000)
        holder.setText(R.id.tv_month_pay, monthPay)
        val localPay = String.format("%.2f", item.principal * 10000)
        holder.setText(R.id.tv_local_pay, localPay)
        val extraPay = String.format("%.2f", item.interest * 10000)
        holder.setText(R.id.tv_extra_pay, extraPay)
        val temp = String.format("%.2f", item.remainingLoan * 10000)
        holder.setText(R.id.tv_last_pay, temp)
    }
}
