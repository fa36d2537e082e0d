/*
 * Displays a chosen picture and lets the user switch between the original (type 0) and five
 * processed variants (types 1–5), then save the selected one. The variant tiles set imageType and
 * then call toCreateComicImage. That method shows a cached bitmap or calls loadRxml. loadRxml
 * compresses the picture with Luban, base64-encodes it and passes it to WKHSUtils.loadHS along
 * with a hair type code. loadFinish decodes the returned string into bitmap1..bitmap5. imageType
 * is the state every step reads, so it must be set before those calls. Saving writes the image to
 * storage and asks the media scanner to index it. For processed variants it also prepends the path
 * to the "templates" list in SharedPreUtils.
 */
package com.zs.power.wkc.ui.huoshan.page

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.bumptech.glide.Glide
import com.zs.power.wkc.R
import com.zs.power.wkc.ext.runSafely
import com.zs.power.wkc.ext.runWithActivity
import com.zs.power.wkc.ui.base.WKBaseActivity
import com.zs.power.wkc.ui.huoshan.WKHSCallBack
import com.zs.power.wkc.ui.huoshan.WKHSUtils
import com.zs.power.wkc.ui.huoshan.WKLoadingDialog
import com.zs.power.wkc.ui.huoshan.WKRXMHFailDialog
import com.zs.power.wkc.util.SharedPreUtils
import com.zs.power.wkc.util.WKBase64Util
import com.zs.power.wkc.util.WKFileUtils
import com.zs.power.wkc.util.WKRxUtils
import com.zs.power.wkc.util.WKStatusBarUtil
import com.zs.power.wkc.util.WKToastUtils
import java.io.File
import me.shaohui.advancedluban.Luban
import me.shaohui.advancedluban.OnCompressListener

class WKBbfxActivity : WKBaseActivity() {

    /**
     * Selected variant: 0 is the original picture, and 1 to 5 select bitmap1 to bitmap5 and a hair
     * type in loadRxml.
     */
    internal var imageType = 0
    /**
     * Taken from the "imageUri" extra; it is both loaded by Glide and read as a file path by
     * WKFileUtils.
     */
    private var imageUris: String? = null
    /**
     * Per-variant result cache: null means not produced yet, which makes toCreateComicImage
     * request it and savePicture refuse to save.
     */
    var bitmap1: Bitmap?=null
    var bitmap2: Bitmap?=null
    var bitmap3: Bitmap?=null
    var bitmap4: Bitmap?=null
    var bitmap5: Bitmap?=null
    /**
     * Created on first use by loading() and reused afterwards.
     */
    private var yjLoadingDialog: WKLoadingDialog? = null
    /**
     * From the "type" extra, default 1, and passed as the first argument of loadHS.
     */
    private var homeDisplayType = 1


    override fun setLayoutId(): Int {
        return R.layout.qt_activity_picture_bbfx
    }

    override fun initData() {

    }

    override fun initView(savedInstanceState: Bundle?) {
        val rl_picture_bbfx_all = findViewById<RelativeLayout>(R.id.rl_picture_bbfx_all)
        WKStatusBarUtil.setPaddingSmart(this, rl_picture_bbfx_all)
        // Without an intent the defaults stay, and imageUris remains null.
        if (intent != null) {
            homeDisplayType = intent.getIntExtra("type", 1)
            imageUris = intent.getStringExtra("imageUri")
        }

        Glide.with(this).load(imageUris).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))

        // The same picture also fills the original-variant thumbnail, with a placeholder until it
        // loads.
        Glide.with(this).load(imageUris)
                .placeholder(R.mipmap.camera_default_pic).into(findViewById<ImageView>(R.id.iv_picture_bbfx_yuantu))

        // Start on the original so initSelect shows only marker 0.
        imageType = 0

        initSelect()


        WKRxUtils.doubleClick(findViewById(R.id.tv_picture_bbfx_save), object : WKRxUtils.OnEvent {
            override fun onEventClick() {
                runWithActivity {
                    toPictureComposition()
                }
            }

        })

        findViewById<ImageView>(R.id.iv_picture_bbfx_close).setOnClickListener { finish() }

        // Each tile sets imageType first, because toCreateComicImage, loadRxml and loadFinish all
        // branch on it.
        WKRxUtils.doubleClick(findViewById(R.id.rl_picture_bbfx_yuantu), object : WKRxUtils.OnEvent {
            override fun onEventClick() {
                runSafely {
                    imageType = 0
                    toCreateComicImage()
                }
            }
        })

        WKRxUtils.doubleClick(findViewById(R.id.rl_picture_bbfx_liuhai), object : WKRxUtils.OnEvent {
            override fun onEventClick() {
                runSafely {
                    imageType = 1
                    toCreateComicImage()
                }
            }
        })

        WKRxUtils.doubleClick(findViewById(R.id.rl_picture_bbfx_changfa), object : WKRxUtils.OnEvent {
            override fun onEventClick() {
                runSafely {
                    imageType = 2
                    toCreateComicImage()
                }
            }
        })

        WKRxUtils.doubleClick(findViewById(R.id.rl_picture_bbfx_liuchang), object : WKRxUtils.OnEvent {
            override fun onEventClick() {
                runSafely {
                    imageType = 3
                    toCreateComicImage()
                }
            }
        })


        WKRxUtils.doubleClick(findViewById(R.id.rl_picture_bbfx_zengfa), object : WKRxUtils.OnEvent {
            override fun onEventClick() {
                runSafely {
                    imageType = 4
                    toCreateComicImage()
                }
            }
        })


        WKRxUtils.doubleClick(findViewById(R.id.rl_picture_bbfx_zhifa), object : WKRxUtils.OnEvent {
            override fun onEventClick() {
                runSafely {
                    imageType = 5
                    toCreateComicImage()
                }
            }
        })
    }

    /**
     * Exactly one marker is visible when imageType is 0 to 5; any other value hides all six.
     */
    private fun initSelect() {
        findViewById<View>(R.id.view_select_0).visibility = if (imageType == 0) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_1).visibility = if (imageType == 1) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_2).visibility = if (imageType == 2) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_3).visibility = if (imageType == 3) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_4).visibility = if (imageType == 4) View.VISIBLE else View.GONE
        findViewById<View>(R.id.view_select_5).visibility = if (imageType == 5) View.VISIBLE else View.GONE
    }

    /**
     * 保存当前选中的图片
     */
    internal fun toPictureComposition() {

        // Type 0 rereads the original file's bytes and saves them as a new bitmap without touching
        // the templates list; types 1 to 5 save their cached result.
        when (imageType) {
            0 -> {
                val bitmap = WKFileUtils.bytes2Bitmap(WKFileUtils.readFileByBytes(imageUris))
                var path = WKFileUtils.saveBitmap(bitmap, this)
                // The scan broadcast with a file URI lets the gallery list the newly saved file.
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$path")))
                WKToastUtils.showLong("保存完成")
                finish()
            }

            1 -> savePicture(bitmap1)

            2 -> savePicture(bitmap2)

            3 -> savePicture(bitmap3)

            4 -> savePicture(bitmap4)

            5 -> savePicture(bitmap5)

        }
    }

    /**
     * Saves a processed result, records its path and closes the screen; a null bitmap shows a
     * retry toast and keeps the screen open.
     */
    private fun savePicture(bitmap: Bitmap?=null){
        try {
            if(bitmap==null){
                WKToastUtils.showLong("图像合成失败，请重新合成")
                return
            }else{
                var path = WKFileUtils.saveBitmap(bitmap, this)
                sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://$path")))

                // New paths go to the front, so the list is newest first: ["a","b"] plus "c"
                // becomes ["c","a","b"]; an empty list is replaced by a fresh one.
                var beans = SharedPreUtils.getInstance().getDataList<String>("templates")
                if (beans.size > 0)beans.add(0, path!!)
                else {
                    beans = mutableListOf()
                    beans.add(path!!)
                }
                SharedPreUtils.getInstance().setDataList("templates", beans)
                WKToastUtils.showLong("保存完成")
                finish()
            }

        } catch (e: Exception) {
            e.printStackTrace()
            WKToastUtils.showLong("保存失败")
        }
    }

    /**
     * 功能图片
     */
    fun loadRxml() {
        // The loading dialog is shown before the type check, so even an early return must go
        // through unLoading.
        loading()
        var hairType: String = ""
        // Maps the selected variant to the code sent to loadHS: 1→"0", 2→"1", 3→"2", 4→"3",
        // 5→"901".
        when (imageType) {
            1 -> hairType = "0"
            2 -> hairType = "1"
            3 -> hairType = "2"
            4 -> hairType = "3"
            5 -> hairType = "901"
        }

        // Type 0 or any value outside 1 to 5 leaves hairType empty, so the dialog is dismissed and
        // the failure dialog shown.
        if (hairType.isEmpty()) {
            unLoading(false)
            return
        }
        // The file is compressed with gear 4 first, and the compressed file's bytes are
        // base64-encoded for the request.
        Luban.compress(this, WKFileUtils.getFileByPath(imageUris))
                .putGear(4)
                .launch(object : OnCompressListener {
                    override fun onStart() {}
                    override fun onSuccess(file: File?) {
                        val imgStr = WKBase64Util.encode(WKFileUtils.readFileByBytes(file?.absolutePath))
                        WKHSUtils().loadHS(homeDisplayType, imgStr, "", "", -1, hairType, object : WKHSCallBack {
                            override fun error() {
                                // Callback UI work is posted with runOnUiThread, because dialogs
                                // and views must be touched on the main thread.
                                runOnUiThread { unLoading(false) }
                            }

                            override fun finish(s: String) {
                                runOnUiThread {
                                    // true dismisses the dialog without the failure dialog before
                                    // the result is decoded and shown.
                                    unLoading(true)
                                    loadFinish(s)
                                }
                            }
                        })
                    }

                    override fun onError(e: Throwable?) {
                        runOnUiThread { unLoading(false) }
                    }
                })
    }

    /**
     * 加载完成
     * @param s String
     */
    internal fun loadFinish(s: String) {
        // The slot is chosen by imageType when the result arrives, not when the request started;
        // type 0 and other values change nothing.
        when (imageType) {
            1 -> {
                // The response string is base64-decoded into image bytes, turned into a bitmap,
                // cached and shown in the preview.
                bitmap1 = WKFileUtils.bytes2Bitmap(WKBase64Util.decode(s))
                Glide.with(this).load(bitmap1).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }

            2 -> {
                bitmap2 = WKFileUtils.bytes2Bitmap(WKBase64Util.decode(s))
                Glide.with(this).load(bitmap2).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }

            3 -> {
                bitmap3 = WKFileUtils.bytes2Bitmap(WKBase64Util.decode(s))
                Glide.with(this).load(bitmap3).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }

            4 -> {
                bitmap4 = WKFileUtils.bytes2Bitmap(WKBase64Util.decode(s))
                Glide.with(this).load(bitmap4).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }

            5 -> {
                bitmap5 = WKFileUtils.bytes2Bitmap(WKBase64Util.decode(s))
                Glide.with(this).load(bitmap5).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }
        }
    }

    /**
     * 获取头像图
     */
    internal fun toCreateComicImage() {
        // Markers and preview are reset first, then a variant is shown from its cache, or
        // requested through loadRxml when its bitmap is still null.
        resetui()
        when (imageType) {
            0 -> {
                Glide.with(this).load(imageUris).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }

            1 -> {
                if (bitmap1 == null) loadRxml()
                else Glide.with(this).load(bitmap1).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }

            2 -> {
                if (bitmap2 == null) loadRxml()
                else Glide.with(this).load(bitmap2).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }

            3 -> {
                if (bitmap3 == null) loadRxml()
                else Glide.with(this).load(bitmap3).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }

            4 -> {
                if (bitmap4 == null) loadRxml()
                else Glide.with(this).load(bitmap4).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }

            5 -> {
                if (bitmap5 == null) loadRxml()
                else Glide.with(this).load(bitmap5).into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
            }
        }
    }

    /**
     * Syncs the selection markers with imageType and replaces whatever the preview was showing.
     */
    private fun resetui() {
        initSelect()
        Glide.with(this).load("").into(findViewById<ImageView>(R.id.iv_picture_bbfx_picture))
    }

    /**
     * Reuses one dialog instance, so repeated requests do not stack dialogs.
     */
    private fun loading() {
        if (yjLoadingDialog == null) {
            yjLoadingDialog = WKLoadingDialog(this)
            yjLoadingDialog!!.show()
        } else yjLoadingDialog!!.show()
    }

    /**
     * A false result shows the failure dialog, and the loading dialog is dismissed only if it
     * exists and is showing.
     */
    internal fun unLoading(success: Boolean) {
        if (!success) WKRXMHFailDialog(this).show()
        if (yjLoadingDialog != null && yjLoadingDialog!!.isShowing) yjLoadingDialog!!.dismiss()
    }
}
