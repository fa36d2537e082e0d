/*
 * Shows the device's gallery images in a four-column grid, lets the user take a new picture, and
 * in type 8 lets them pick a single picture before moving to the next screen. Storage permission
 * is requested on start, and once it is granted getSystemPhotoList fills dataList from MediaStore
 * for the adapter built in initView. A tap on the camera tile goes through the camera permission
 * check to a capture activity. The captured path is registered with the media store, preselected
 * at position 1, and the list is reloaded after a delay. choosePicture and chooseOnePicUrlList
 * hold the selection that tosure reads.
 */
package com.zs.power.wkc.ui.huoshan.page

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.MediaStore

import androidx.recyclerview.widget.GridLayoutManager

import com.tbruyelle.rxpermissions2.RxPermissions
import com.zs.power.wkc.R
import com.zs.power.wkc.ext.runInViewGroup
import com.zs.power.wkc.ext.runWithActivity
import com.zs.power.wkc.ui.base.WKBaseActivity
import com.zs.power.wkc.ui.huoshan.WKChoosePicAdapter
import com.zs.power.wkc.ui.huoshan.WKChoosePicBean
import com.zs.power.wkc.ui.huoshan.WKPermissionUtil
import com.zs.power.wkc.ui.huoshan.WKPermissionsTipDialog
import com.zs.power.wkc.util.WKMmkvUtil
import com.zs.power.wkc.util.WKRxUtils
import com.zs.power.wkc.util.WKStatusBarUtil
import com.zs.power.wkc.util.WKToastUtils

import java.io.File

import kotlinx.android.synthetic.main.qt_choose_picture_activity_wm.*


class WKSelectPictureBaseVMActivity : WKBaseActivity() {

    // Created in initView; the many !! uses below assume initView has already run.
    var choosePicAdapter: WKChoosePicAdapter? = null
    private var wmWKPermissionsDialog: WKPermissionsTipDialog? = null
    // Request code that onActivityResult matches to recognise the capture result.
    val TAKEPICTURE = 1

    // Read from the "type" extra. Below 10 it adds the camera tile, and only the value 8 makes
    // taps select a picture and lets tosure move on.
    var intentType = 1
    private val dataList: MutableList<WKChoosePicBean> = mutableListOf()


    // Keyed by adapter position; the type 8 tap handling keeps at most one entry.
    var choosePicture: MutableMap<Int, Boolean> = mutableMapOf()
    val chooseTwoPicUrlList: MutableList<String> = mutableListOf()
    val chooseOnePicUrlList: MutableList<String> = mutableListOf()

    val storagePermissions = arrayOf(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    private val cameraPermissions = arrayOf(
        Manifest.permission.CAMERA
    )

    internal fun checkAndRequestPermission() {
        // Granted reloads the photo list. A denial that still allows a rationale shows dialog mode
        // 1, whose button asks again; otherwise mode 2 is shown, whose button opens settings.
        RxPermissions(this).request(*storagePermissions).subscribe { permission ->
            if (permission.granted) {
                getSystemPhotoList(this)
            } else if (permission.shouldShowRequestPermissionRationale) {
                showPermissionDialog(1)
            } else {
                showPermissionDialog(2)
            }
        }
    }

    /**
     * Reuses whatever dialog is held, including one created by showCameraPermissionDialog. The
     * listener is replaced on every call so that i always matches the latest denial.
     */
    private fun showPermissionDialog(i: Int) {
        if (wmWKPermissionsDialog == null) {
            wmWKPermissionsDialog = WKPermissionsTipDialog(this, 2)
        }
        wmWKPermissionsDialog!!.setOnSelectButtonListener(object : WKPermissionsTipDialog.OnSelectQuitListener{
            override fun sure() {
                if (i == 1) checkAndRequestPermission()
                else WKPermissionUtil.GoToSetting(this@WKSelectPictureBaseVMActivity)
            }
        })
        wmWKPermissionsDialog!!.show()
    }

    override fun initView(savedInstanceState: Bundle?) {
        WKStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl))
        WKStatusBarUtil.darkMode(this)

        // Defaults to 1, so without the extra no tap selects a picture and tosure never starts the
        // next screen.
        intentType = intent.getIntExtra("type", 1)


        val gridLayoutManager = GridLayoutManager(this, 4)
        gridLayoutManager.orientation = GridLayoutManager.VERTICAL
        rv.layoutManager = gridLayoutManager
        // With no item animator, notifyItemChanged redraws a cell without a change animation.
        rv.itemAnimator = null
        choosePicAdapter = WKChoosePicAdapter(this, dataList, intentType)
        rv.adapter = choosePicAdapter
        // Fills the grid asynchronously once the adapter is attached, so dataList starts empty.
        checkAndRequestPermission()

        tv_sure.text = "下一步"


        // Items of view type 2 span three columns, all others one
        choosePicAdapter!!.setGridSpanSizeLookup { _, viewType, _ ->
            if (viewType == 1) 1 else if (viewType == 2) 3 else 1
        }
        choosePicAdapter!!.setOnItemChildClickListener { adapter, view, position ->
            val item: WKChoosePicBean = adapter.data[position] as WKChoosePicBean
            when (view.id) {
                R.id.iv_choose_camera -> {
                    checkAndRequestCameraPermission()
                }
                R.id.iv_choose_pic -> {
                    when (intentType) {
                        8 -> {
                            // Tapping the already selected cell clears the selection, so a second
                            // tap deselects; tapping any other cell moves the selection there.
                            if (choosePicture.containsKey(position)){

                                choosePicture.clear()
                                choosePicAdapter!!.deleteAllChoosePicture()
                                chooseOnePicUrlList.clear()
                                adapter.notifyItemChanged(position)
                            } else {
                                choosePicture.clear()
                                choosePicAdapter!!.deleteAllChoosePicture()
                                chooseOnePicUrlList.clear()

                                // Everything is cleared first, so exactly one position and one URL
                                // stay selected.
                                choosePicture[position] = true
                                chooseOnePicUrlList.add(item.url)
                                choosePicAdapter!!.setChooseOnePicture(position, true)
                                // A full refresh is needed because the previously selected cell
                                // may sit at any other position.
                                adapter.notifyDataSetChanged()
                            }
                        }
                    }

                }

            }
        }

        runInViewGroup(findViewById(R.id.fl_container))
    }

    private fun checkAndRequestCameraPermission() {
        // The stored flag means the system prompt is requested only on the first camera tap ever;
        // later taps just check the grant.
        if (!WKMmkvUtil.getBoolean("isHomeFragmentReqPer2")) {
            WKMmkvUtil.set("isHomeFragmentReqPer2", true)
            RxPermissions(this).request(*cameraPermissions).subscribe { permission ->
                if (permission.granted) {
                    toTakeCamera()
                } else if (permission.shouldShowRequestPermissionRationale) {
                    showCameraPermissionDialog()
                } else {
                    showCameraPermissionDialog()
                }
            }
        } else {
            // When the permission is not granted, it is not requested again; the dialog only
            // offers the settings screen.
            if (WKPermissionUtil.isGran(cameraPermissions, this)) {
                toTakeCamera()
            } else {
                showCameraPermissionDialog()
            }
        }
    }

    private fun toTakeCamera() {
        val intent2 = Intent(this, WKTakeCamBaseActivity::class.java)
        // The capture screen is opened with "isTake" set to true, and its result returns under
        // TAKEPICTURE.
        intent2.putExtra("isTake", true)
        startActivityForResult(intent2, TAKEPICTURE)
    }

    private fun showCameraPermissionDialog() {
        wmWKPermissionsDialog = WKPermissionsTipDialog(this, 1)
        wmWKPermissionsDialog!!.setOnSelectButtonListener(object : WKPermissionsTipDialog.OnSelectQuitListener{
            override fun sure() {
                WKPermissionUtil.GoToSetting(this@WKSelectPictureBaseVMActivity)
            }
        })
        wmWKPermissionsDialog!!.show()
    }

    fun getSystemPhotoList(context: Context): List<String>? {

        // dataList is reset on every call, and the camera tile takes index 0 when intentType is
        // below 10.
        dataList.clear()

        if (intentType < 10) {
            dataList.add(WKChoosePicBean(4))
        }

        val list: MutableList<String> = mutableListOf()
        val mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val mContentResolver = context.contentResolver

        val cursor = mContentResolver.query(mImageUri, null, null, null, null)

        // When the query yields no rows, the method returns null and dataList holds only the
        // camera tile, if one was added.
        if (cursor == null || cursor.count <= 0) {
            cursor?.close()
            return null
        }


        while (cursor.moveToNext()) {
            val path =
                cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA))
            val substring =
                path.substring(path.lastIndexOf(".") + 1, path.length)
            val lowerCase = substring.toLowerCase()
            if (lowerCase.equals("jpg") || lowerCase.equals("png") || lowerCase.equals("jpeg") || lowerCase.equals("bmp")) {
                val mFile = File(path)
                // Rows whose file is no longer on disk are skipped.
                if (mFile.exists()) {
                    list.add(path)
                }
            }
        }
        cursor.close()

        // Reversal puts the last row the query returned right after the camera tile, at position
        // 1, or at position 0 without the tile.
        for (i in list.reversed()) {
            val choosePicBean = WKChoosePicBean(i, 1)
            dataList.add(choosePicBean)
        }
        choosePicAdapter?.notifyDataSetChanged()
        return list
    }

    override fun initData() {
        iv_close.setOnClickListener { finish() }
        // tv_sure clicks go through WKRxUtils.doubleClick before tosure runs.
        WKRxUtils.doubleClick(tv_sure, object : WKRxUtils.OnEvent {
            override fun onEventClick() {
                runWithActivity {
                    tosure()
                }
            }
        })
    }

    internal fun tosure() {
        // With no selection, a toast is shown and the screen stays open.
        if (chooseOnePicUrlList.size > 0) {
            when (intentType) {


                8 -> {
                    val intent = Intent(this, WKBbfxActivity::class.java)
                    intent.putExtra("type", intentType)
                    // Only the first selected path is passed on, as the "imageUri" extra.
                    intent.putExtra("imageUri", chooseOnePicUrlList[0])
                    startActivity(intent)
                    // The picker is finished so that going back from the next screen skips it.
                    this.finish()
                }
            }
        } else {
            WKToastUtils.showLong("未选择照片")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == TAKEPICTURE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    val imageUri = data.getStringExtra("imageUri")
                    if (imageUri != null) {

                        // For two specific manufacturer names on API 29 and above, the media store
                        // insert is skipped; those branches are empty.
                        if (Build.MANUFACTURER
                                .toUpperCase() == "OPPO" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ) {
                            // 判断当前的必须保存图片是OPPO手机，以及版本在安卓10以上sdk29以上
                        } else if (Build.MANUFACTURER
                                .toUpperCase() == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                        ) {
                            // 判断当前的必须保存图片是小米手机，以及版本在安卓10以上sdk29以上
                        } else {
                            // Insert failures are swallowed, so the scan broadcast and selection
                            // below still happen.
                            try {
                                val values = ContentValues()
                                values.put(MediaStore.Images.Media.DATA, imageUri)
                                values.put(
                                    MediaStore.Images.Media.MIME_TYPE, "image/png"
                                )
                                contentResolver.insert(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values
                                )
                            } catch (e: Exception) {
                            }
                        }

                        sendBroadcast(
                            Intent(
                                Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.parse("file://$imageUri")
                            )
                        )
                        // Reloads the grid one second later through the permission check, so the
                        // new image can appear in the query.
                        Handler().postDelayed({
                            checkAndRequestPermission()
                        }, 1000)

                        // Every earlier selection is dropped, so the captured image becomes the
                        // only selected picture.
                        choosePicAdapter!!.deleteAllChoosePicture()
                        choosePicture.clear()
                        chooseTwoPicUrlList.clear()
                        chooseOnePicUrlList.clear()
                        // Position 1 is the first photo cell after the camera tile; the captured
                        // path is stored directly, so tosure can use it before the reload
                        // finishes.
                        choosePicture[1] = true
                        chooseOnePicUrlList.add(imageUri)
                        choosePicAdapter!!.setChooseOnePicture(1, true)


                        tv_sure.text = "下一步"
                        // Only cell 1 is redrawn here; the delayed reload refreshes the whole grid
                        // later.
                        choosePicAdapter?.notifyItemChanged(1)
                    }
                }
            }
        }
    }

    override fun setLayoutId(): Int {
        return R.layout.qt_choose_picture_activity_wm
    }
}
