// Stand-in for Advanced Luban (me.shaohui.advancedluban), which Maven Central does not serve:
// shrinks one image into the cache dir (longer side at most 1280 px, JPEG quality 60).
package me.shaohui.advancedluban

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import kotlin.math.max

interface OnCompressListener {
    fun onStart()
    fun onSuccess(file: File?)
    fun onError(e: Throwable?)
}

class Luban private constructor(private val context: Context, private val file: File?) {

    /** Only one compression level here, so the gear is accepted and not used. */
    fun putGear(gear: Int): Luban = this

    /** onStart on the caller's thread, the work on a background thread, the result on the main thread. */
    fun launch(listener: OnCompressListener) {
        listener.onStart()
        val main = Handler(Looper.getMainLooper())
        val cacheDir = context.cacheDir
        Thread {
            try {
                val out = shrink(cacheDir)
                main.post { listener.onSuccess(out) }
            } catch (e: Throwable) {
                main.post { listener.onError(e) }
            }
        }.start()
    }

    private fun shrink(cacheDir: File): File {
        val src = file ?: throw IOException("No image file")
        val bounds = BitmapFactory.Options()
        bounds.inJustDecodeBounds = true
        BitmapFactory.decodeFile(src.path, bounds)
        val longest = max(bounds.outWidth, bounds.outHeight)
        if (longest <= 0) throw IOException("Not an image: $src")
        var sample = 1
        while (longest > 1280 * sample) sample *= 2
        val options = BitmapFactory.Options()
        options.inSampleSize = sample
        val bitmap = BitmapFactory.decodeFile(src.path, options) ?: throw IOException("Cannot decode $src")
        val out = File(cacheDir, "luban_" + System.currentTimeMillis() + ".jpg")
        FileOutputStream(out).use {
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 60, it)) throw IOException("Cannot encode $out")
        }
        bitmap.recycle()
        return out
    }

    companion object {
        @JvmStatic
        fun compress(context: Context, file: File?): Luban = Luban(context, file)
    }
}
