/*
 * Helps upright a photo: readPictureDegree turns the EXIF orientation into degrees, and
 * rotateBitmap returns a new bitmap turned by them.
 */
package com.zs.power.wkc.ui.huoshan

import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.ExifInterface

object WKUploadingImageUtils {
    /** The rotation (0/90/180/270) stored in the picture's EXIF data, 0 when unknown. */
    fun readPictureDegree(path: String?): Int = try {
        when (ExifInterface(path!!).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    } catch (e: Exception) {
        // A null path or an unreadable file lands here and counts as no rotation.
        0
    }

    fun rotateBitmap(bitmap: Bitmap, degree: Int): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degree.toFloat())
        // Filtering smooths the rotated pixels; for 90 or 270 the width and height swap.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }
}
