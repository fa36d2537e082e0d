/*
 * Binds a multi-type image list in which each item's type chooses the layout. Type 1 loads the
 * item's url into a centre-cropped thumbnail, and type 2 collapses its container to zero height.
 * Selection is not stored on the items: two maps from adapter position to a flag hold it, callers
 * fill them through the setters, and the delete methods clear them. When the adapter was built
 * with intentType 8, each type-1 row draws a ticked or empty check box from chooseOnePicture. That
 * map is read only at bind time, so callers must update it and then refresh the row.
 */
package com.zs.power.wkc.ui.huoshan

import android.content.Context
import android.widget.FrameLayout
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.zs.power.wkc.R

/**
 *
 * 类功能说明：选择拍照图片适配器
 */
class WKChoosePicAdapter(context: Context, list: MutableList<WKChoosePicBean>, intentType: Int) :
    BaseMultiItemQuickAdapter<WKChoosePicBean, BaseViewHolder>(list) {

    /**显示样式*/
    private var intentType = 3

    /*初始化选择好的图片列表*/
    val chooseTwoPicture: MutableMap<Int, Boolean> = mutableMapOf()
    val chooseOnePicture: MutableMap<Int, Boolean> = mutableMapOf()

    /**dp转px*/
    fun dip2px(context: Context, dipValue: Int): Float {//dp转px
        val scale: Float =
            context.getResources().getDisplayMetrics().density
        return (dipValue * scale + 0.5f)
    }

    init {
        // Type 4 has a layout but no branch in convert, so its views keep whatever the layout
        // defines.
        addItemType(1, R.layout.qt_choose_pic_iv_wm)
        addItemType(2, R.layout.qt_choose_pic_a_wm)
        addItemType(4, R.layout.qt_choose_pic_photograph)
        // Taps on either view reach the adapter's child-click listener, not its item-click
        // listener.
        addChildClickViewIds(R.id.iv_choose_pic)
        addChildClickViewIds(R.id.iv_choose_camera)
        // The constructor value replaces the default of 3, so only an argument of 8 turns on
        // check-box drawing.
        this.intentType = intentType
    }

    override fun convert(holder: BaseViewHolder, item: WKChoosePicBean) {
        when (holder.itemViewType) {
            1 -> {
                /*加载图片*/
                val options: RequestOptions = RequestOptions()
                    .centerCrop()
                    .placeholder(R.mipmap.glide_error_img)
                    .error(R.mipmap.glide_error_img)
                Glide.with(context)
                    .load(item.url)
                    .apply(options)
                    .into(holder.getView<ImageView>(R.id.iv_choose_pic))

                /*显示选取状态*/
                val ivChooseState = holder.getView<ImageView>(R.id.iv_choose_state)
                when (intentType) {
                    8 -> {
                        // An empty map means nothing is chosen, so every row shows the empty box.
                        if (chooseOnePicture.size == 0) {
                            Glide.with(context)
                                .load(context.resources.getDrawable(R.mipmap.check_box_no))
                                .into(ivChooseState)
                        } else {
                            for (entry in chooseOnePicture.entries) {
                                // Only a position mapped to true gets the ticked box; a position
                                // mapped to false, or not in the map, shows the empty one.
                                if (chooseOnePicture.containsKey(holder.adapterPosition)) {
                                    if (chooseOnePicture[holder.adapterPosition]!!) {
                                        Glide.with(context)
                                            .load(context.resources.getDrawable(R.mipmap.check_box))
                                            .into(ivChooseState)
                                    } else {
                                        Glide.with(context)
                                            .load(context.resources.getDrawable(R.mipmap.check_box_no))
                                            .into(ivChooseState)
                                    }
                                } else {
                                    Glide.with(context)
                                        .load(context.resources.getDrawable(R.mipmap.check_box_no))
                                        .into(ivChooseState)
                                }
                            }
                        }
                    }
                }
            }
            2 -> {
                val view = holder.getView<FrameLayout>(R.id.fl_a_container)
                val params = view.layoutParams
                // Zero height hides the row on screen while its item stays in the data list.
                params.height = 0
                view.layoutParams = params
            }
        }
    }

    fun setChooseTwoPicture(
        position: Int,
        state: Boolean
    ) {

        chooseTwoPicture[position] = state
    }

    fun setChooseOnePicture(
        position: Int,
        state: Boolean
    ) {
        chooseOnePicture[position] = state
    }

    fun deleteChooseTwoPicture(
        position: Int
    ) {
        chooseTwoPicture.remove(position)
    }

    fun deleteAllChoosePicture() {
        chooseOnePicture.clear()
        chooseTwoPicture.clear()
    }

}
