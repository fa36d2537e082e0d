/*
 * Image file helpers: decoding bytes to a Bitmap, reading a file, saving a Bitmap as PNG, and
 * mapping a Uri to a file path. saveBitmap writes below getRootPath, so every saved image lands in
 * one folder named after the app_name string resource.
 */
package com.zs.power.wkc.util

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore
import com.zs.power.wkc.R
import com.zs.power.wkc.app.WKMyApplication
import java.io.File
import java.io.FileOutputStream

object WKFileUtils {
    /**
     * Null or empty input gives null; for bytes it cannot decode, BitmapFactory also returns null.
     */
    fun bytes2Bitmap(bytes: ByteArray?): Bitmap? =
        if (bytes == null || bytes.isEmpty()) null else BitmapFactory.decodeByteArray(bytes, 0, bytes.size)

    fun readFileByBytes(path: String?): ByteArray? = try {
        // A null path makes !! throw, and the catch turns that into null like any other read
        // failure. The whole file is read into memory.
        File(path!!).readBytes()
    } catch (e: Exception) {
        null
    }

    fun getFileByPath(path: String?): File? = if (path.isNullOrBlank()) null else File(path)

    /** Writes the bitmap as PNG into getRootPath()/<app_name>/ and returns its path. */
    fun saveBitmap(bitmap: Bitmap?, context: Context): String? {
        if (bitmap == null) return null
        val dir = File(getRootPath(), context.getString(R.string.app_name))
        // mkdirs returns false when the folder already exists, so its result is not checked; if
        // the folder is truly missing, FileOutputStream fails next.
        dir.mkdirs()
        val file = File(dir, "${System.currentTimeMillis()}.png")
        // use closes the stream even when compress throws. PNG is lossless, so quality 100 does
        // not change the output.
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        return file.absolutePath
    }

    fun getRootPath(): File {
        val context = WKMyApplication.appContext()
        // Prefers the app-specific external files folder, which needs no storage permission. It
        // falls back to internal files when external storage is unavailable and the call returns
        // null.
        return context.getExternalFilesDir(null) ?: context.filesDir
    }

    fun getPath(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        // A Uri with no scheme is taken as a bare path.
        if (uri.scheme == null || uri.scheme == "file") return uri.path
        if (uri.scheme == "content") {
            val column = MediaStore.MediaColumns.DATA
            context.contentResolver.query(uri, arrayOf(column), null, null, null)?.use {
                // Reads the DATA column of the first row. A null cursor or an empty result falls
                // through to null, and use closes the cursor on the early return too.
                if (it.moveToFirst()) return it.getString(it.getColumnIndexOrThrow(column))
            }
        }
        return null
    }
}
