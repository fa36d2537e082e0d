/*
 * A Glide transformation that center-crops the bitmap to the target size and draws it through a
 * shader into a pooled ARGB bitmap as a rounded rectangle. It then paints square patches back over
 * each corner marked as excepted. Its key joins the radius and four flags, so equals, hashCode and
 * the disk cache key differ whenever the settings differ.
 */
package com.zs.power.wkc.ui.huoshan

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import com.bumptech.glide.load.Key
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

/** Center-crops and rounds the corners by radius (px); excepted corners stay square. */
class WKCornerTransform(context: Context, private val radius: Float) : BitmapTransformation() {
    private var leftTop = false
    private var rightTop = false
    private var leftBottom = false
    private var rightBottom = false

    /**
     * Set this before Glide uses the transformation; the flags feed the cache key, so changing
     * them later produces a different key.
     */
    fun setExceptCorner(leftTop: Boolean, rightTop: Boolean, leftBottom: Boolean, rightBottom: Boolean) {
        this.leftTop = leftTop
        this.rightTop = rightTop
        this.leftBottom = leftBottom
        this.rightBottom = rightBottom
    }

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        val source = TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight)
        val w = source.width.toFloat()
        val h = source.height.toFloat()
        val result = pool.get(source.width, source.height, Bitmap.Config.ARGB_8888)
        result.setHasAlpha(true)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        // CLAMP never repeats the image, and every shape drawn stays inside the source bounds.
        paint.shader = BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        val canvas = Canvas(result)
        canvas.drawRoundRect(RectF(0f, 0f, w, h), radius, radius, paint)
        // Each excepted corner is refilled as a radius-by-radius square with the same shader. For
        // example, radius 20 on a 100 by 100 image repaints 0 to 20 on both axes at the top left.
        if (leftTop) canvas.drawRect(0f, 0f, radius, radius, paint)
        if (rightTop) canvas.drawRect(w - radius, 0f, w, radius, paint)
        if (leftBottom) canvas.drawRect(0f, h - radius, radius, h, paint)
        if (rightBottom) canvas.drawRect(w - radius, h - radius, w, h, paint)
        return result
    }

    private fun key() = "WKCornerTransform$radius$leftTop$rightTop$leftBottom$rightBottom"

    override fun equals(other: Any?): Boolean = other is WKCornerTransform && other.key() == key()

    override fun hashCode(): Int = key().hashCode()

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update(key().toByteArray(Key.CHARSET))
    }
}
