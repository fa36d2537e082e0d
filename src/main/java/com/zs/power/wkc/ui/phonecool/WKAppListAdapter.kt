/*
 * Shows app icons: Glide loads each Drawable item into the row's icon ImageView, tied to the
 * context given at construction.
 */
package com.zs.power.wkc.ui.phonecool

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zs.power.wkc.R

class WKAppListAdapter(val mcontext: Context) :
	BaseQuickAdapter<Drawable, BaseViewHolder>(R.layout.zh_item_app) {
	override fun convert(holder: BaseViewHolder, item: Drawable) {
		// Glide takes the Drawable itself, not a URL or path.
		Glide.with(mcontext)
			.load(item)
			.into(holder.getView<ImageView>(R.id.iv_app_icon))

	}

}
