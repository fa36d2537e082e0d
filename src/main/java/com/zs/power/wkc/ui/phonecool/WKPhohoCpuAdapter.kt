/*
 * Renders scan rows from PhoneCpuScanBean: each row shows its text and either a progress indicator
 * or a done icon, chosen by isComplate.
 */
package com.zs.power.wkc.ui.phonecool

import android.content.Context

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zs.power.wkc.R

class WKPhohoCpuAdapter(val mcontext: Context) :
	BaseQuickAdapter<PhoneCpuScanBean, BaseViewHolder>(R.layout.zh_item_phone_cpu) {
	override fun convert(holder: BaseViewHolder, item: PhoneCpuScanBean) {
		holder.setText(R.id.tv_1,item.content)
		// Exactly one of the two views is shown; both are set on every bind because RecyclerView
		// reuses row views.
		if (!item.isComplate) {
			holder.setVisible(R.id.progress, true)
			holder.setGone(R.id.iv_complate, true)
		} else {
			holder.setGone(R.id.progress, true)
			holder.setVisible(R.id.iv_complate, true)
		}

	}

}
