/*
 * Lets BaseQuickAdapter pick a tile layout by itemType; the one-argument constructor gives an
 * empty url.
 */
package com.zs.power.wkc.ui.huoshan

import com.chad.library.adapter.base.entity.MultiItemEntity

/** A picker tile: a gallery picture (url) or, with no url, the camera tile. */
class WKChoosePicBean(var url: String, override val itemType: Int) : MultiItemEntity {
    constructor(itemType: Int) : this("", itemType)
}
