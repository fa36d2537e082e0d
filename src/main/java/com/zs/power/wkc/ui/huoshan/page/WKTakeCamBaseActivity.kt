/*
 * Shows a CameraX preview, captures one photo to a PNG file in an app-named folder, post-processes
 * it and returns its path to the caller as the activity result. initView registers for EventBus,
 * loads the newest gallery image as a thumbnail, wires the buttons and waits until the preview
 * view is laid out before startCamera binds preview, capture and analysis to the chosen lens. The
 * shutter asks for storage permissions, then takePicture writes the file on cameraExecutor and
 * onImageSaved switches the UI on the main thread before saveImage mirrors or registers the file
 * and finishes. lensFacing, flashMode, imageCapture and displayId are shared between these steps,
 * and onDestroy releases the executor and listeners.
 */
package com.zs.power.wkc.ui.huoshan.page

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.hardware.display.DisplayManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.util.Log
import android.util.Size
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.camera.core.AspectRatio
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zs.power.wkc.R
import com.zs.power.wkc.ui.base.WKBaseActivity
import com.zs.power.wkc.ui.huoshan.WKCornerTransform
import com.zs.power.wkc.util.WKFileUtils
import com.zs.power.wkc.ui.huoshan.WKPermissionUtil
import com.zs.power.wkc.ui.huoshan.WKPermissionsTipDialog
import com.zs.power.wkc.ui.huoshan.WKSharedPreUtils
import com.zs.power.wkc.ui.huoshan.WKUploadingImageUtils
import com.zs.power.wkc.util.WKRxUtils
import com.zs.power.wkc.util.WKSPUtils
import java.io.File
import java.io.FileOutputStream
import java.util.ArrayList
import java.util.concurrent.ExecutionException
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.properties.Delegates
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Subclass of WKBaseActivity whose layout comes from setLayoutId and whose setup runs in initView;
 * initData is left empty.
 */
class WKTakeCamBaseActivity : WKBaseActivity() {

    /**
     * Single thread that runs the analyzer and the capture callback; it is created in initView and
     * shut down in onDestroy, so no camera work can be queued after destroy.
     */
    private lateinit var cameraExecutor: ExecutorService
    /**
     * Filled asynchronously inside the startCamera listener; it stays null if getting the provider
     * fails.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    private var preview: Preview? = null
    /**
     * Null until the first successful bind in startCamera, so pressing the shutter earlier makes
     * takePicture throw IllegalStateException; each rebind replaces it.
     */
    private var imageCapture: ImageCapture? = null
    /**
     * Set in onImageSaved, either from CameraX's result or from the photo file when that result is
     * null.
     */
    var savedUri: Uri? = null
    /**
     * Read from the "isTake" extra; when true saveImage also inserts the file into MediaStore and
     * broadcasts a media scan.
     */
    var isTake = false
    /**
     * Both permissions are requested together on every shutter press, not once at start.
     */
    val storagePermissions = arrayOf<String>(
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_EXTERNAL_STORAGE
    )
    private var wmWKPermissionsDialog: WKPermissionsTipDialog? = null
    /**
     * Starts on the front lens; toggleCamera flips it, and takePicture and saveImage read it to
     * decide mirroring.
     */
    private var lensFacing = CameraSelector.DEFAULT_FRONT_CAMERA        // 相机方向
    var intentType: Int = 1        //上一个页面的类型

    /**
     * Stays -1 until the posted block in initView reads the preview's display, so the listener
     * ignores every display change before that.
     */
    private var displayId: Int = -1
    private val displayManager by lazy { getSystemService(Context.DISPLAY_SERVICE) as DisplayManager }
    /**
     * Image paths in reverse cursor order; only index 0 is used, as the gallery thumbnail.
     */
    private val dataList = ArrayList<String>()

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        EventBus.getDefault().register(this)
        // The gallery is queried only when read permission is already granted, so without it
        // dataList stays empty and no thumbnail is shown.
        if (ContextCompat.checkSelfPermission(
                this,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            getSystemPhotoList(this)                // 每次进入查询相册数据
        }

        isTake = intent.getBooleanExtra("isTake", false)
        intentType = intent.getIntExtra("type", 1)  //上一个页面的类型

        // Counter kept in shared preferences that stops growing at 10: a stored 9 becomes 10, a
        // stored 10 is left as is.
        var takePictureCount =
            WKSharedPreUtils.getInstance().getParam("comera_dialog_count", 0) as Int
        if (takePictureCount < 10) {
            takePictureCount++
            WKSharedPreUtils.getInstance().setParam("comera_dialog_count", takePictureCount)
        }

        // Initialize our background executor
        cameraExecutor = Executors.newSingleThreadExecutor()

        // With a null handler the callbacks are delivered on the calling thread's looper, here the
        // main thread, so findViewById in the listener is called on that thread.
        displayManager.registerDisplayListener(displayListener, null)

        // The observable delegate does not fire for its initial value, so this explicit assignment
        // is what first sets the flash icon.
        flashMode = ImageCapture.FLASH_MODE_OFF

        // Posting waits until the view is attached, because its display is needed both for
        // displayId and for the metrics and rotation read in startCamera.
        findViewById<PreviewView>(R.id.previewView).post {
            // Keep track of the display in which this view is attached
            displayId = findViewById<PreviewView>(R.id.previewView).display.displayId

            // Set up the camera and its use cases
            startCamera()
        }

        // The first path is the last image returned by the MediaStore query, because the list was
        // reversed.
        if (dataList.size > 0) {
            val imgPath = dataList[0]
            // The radius is 10 dp in pixels from dip2px; all four setExceptCorner flags are false.
            val cornerTransform = WKCornerTransform(this, dip2px(this, 10))
            cornerTransform.setExceptCorner(false, false, false, false)
            Glide.with(this).load(imgPath)
                .transform(cornerTransform)
                .into(findViewById<ImageView>(R.id.iv_gallery))
        }

        // Each tap swaps between off and on only; the new mode reaches a bound capture use case
        // directly, and a later rebind picks it up through the ImageCapture builder.
        findViewById<ImageView>(R.id.iv_light).setOnClickListener {
            // 设置闪光灯模式
            if (flashMode == ImageCapture.FLASH_MODE_OFF) {
                flashMode = ImageCapture.FLASH_MODE_ON
            } else {
                flashMode = ImageCapture.FLASH_MODE_OFF
            }
            imageCapture?.flashMode = flashMode
        }

        findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            finish()
        }

        //点击切换摄像头
        WKRxUtils.doubleClick(findViewById(R.id.tv_switch_camera), object :
            WKRxUtils.OnEvent {
            // Switching lens rebinds every use case through startCamera.
            override fun onEventClick() {
                toggleCamera()
            }
        })

        //点击拍照
        WKRxUtils.doubleClick(findViewById(R.id.iv_take_picture), object :
            WKRxUtils.OnEvent {
            override fun onEventClick() {
                // The photo is taken only after the permission result comes back, inside
                // checkAndRequestPermission.
                checkAndRequestPermission()
            }
        })
    }

    /**
     * Multiplies by screen density and adds 0.5 but keeps the Float, so with density 3.0 a value
     * of 10 gives 30.5f.
     */
    fun dip2px(context: Context, dpValue: Int): Float {
        val scale = context.resources.displayMetrics.density
        return dpValue * scale + 0.5f
    }

    /**
     * 权限申请
     */
    @SuppressLint("CheckResult")
    internal fun checkAndRequestPermission() {
        // A grant goes straight to takePicture; a denial shows the tip dialog with type 1 if the
        // system would still show the request, otherwise with type 2.
        RxPermissions(this@WKTakeCamBaseActivity).request(*storagePermissions)
            .subscribe { wmPermission ->
                if (wmPermission.granted) { // 用户已经同意该权限
                    takePicture()
                } else if (wmPermission.shouldShowRequestPermissionRationale) { // 用户拒绝了该权限，没有选中『不再询问』（Never ask again）,那么下次再次启动时，还会提示请求权限的对话框
                    showPermissionDialog(1)
                } else { // 用户拒绝了该权限，并且选中『不再询问』
                    showPermissionDialog(2)
                }
            }
    }

    /**
     * 显示无权限弹窗
     */
    private fun showPermissionDialog(type: Int) {
        // The dialog is created once and reused, but its button listener is replaced on every call
        // so sure() sees the latest type.
        if (wmWKPermissionsDialog == null) {
            wmWKPermissionsDialog = WKPermissionsTipDialog(this, 2)
        }

        wmWKPermissionsDialog?.setOnSelectButtonListener(object :
            WKPermissionsTipDialog.OnSelectQuitListener {
            override fun sure() {
                // Type 1 asks again, which can loop through this dialog repeatedly; type 2 opens
                // the app settings through WKPermissionUtil.
                if (type == 1) {
                    checkAndRequestPermission()
                } else {
                    WKPermissionUtil.GoToSetting(this@WKTakeCamBaseActivity)
                }
            }
        })

        wmWKPermissionsDialog?.show()
    }

    // 这里设置一个相册界面获取相册
    @SuppressLint("Range")
    fun getSystemPhotoList(context: Context): List<String>? {
        // Cleared first, so every return path, including the null ones, leaves dataList empty or
        // freshly filled.
        dataList.clear()
        val result: MutableList<String> = ArrayList()
        val imageUri: Uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val contentResolver = context.contentResolver
        // All columns, no filter and no sort order, so the row order is whatever the provider
        // returns.
        val cursor: Cursor? = contentResolver.query(imageUri, null, null, null, null)
        // A null cursor and an empty cursor both return null.
        if (cursor == null) {
            return null
        }
        var path: String
        var filename: String
        if (cursor.count > 0) {
            while (cursor.moveToNext()) {
                path =
                    cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA))
                // The extension is the text after the last dot: "/x.y/a.jpg" gives "jpg".
                filename = path.substring(path.lastIndexOf(".") + 1, path.length)
                // The extension check ignores case; a path without a dot yields the whole path as
                // its extension and is skipped.
                if (filename.toLowerCase() == "jpg" || filename.toLowerCase() == "png" ||
                    filename.toLowerCase() == "jpeg" || filename.toLowerCase() == "bmp"
                ) {
                    // Rows whose file no longer exists on disk are dropped.
                    if (File(path).exists()) {
                        result.add(path)
                    }
                }
            }
            cursor.close()
            // Reversed so the last row returned comes first; the returned list is the dataList
            // field itself, not a copy.
            for (item in result.reversed()) {
                dataList.add(item)
            }
            return dataList
        }
        cursor.close()
        return null
    }

    /** Binds the preview, capture and analysis use cases to the selected camera */
    private fun startCamera() {
        // The provider future completes asynchronously; the listener runs on the main executor, so
        // view lookups inside it are on the main thread.
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)

        cameraProviderFuture.addListener({
            // CameraProvider
            cameraProvider = try {
                // On either failure a toast is shown and the listener returns, leaving preview and
                // imageCapture unchanged.
                cameraProviderFuture.get()
            } catch (ie: InterruptedException) {
                Toast.makeText(
                    this,
                    "Error starting camera",
                    Toast.LENGTH_SHORT
                ).show(); return@addListener
            } catch (ie: ExecutionException) {
                Toast.makeText(
                    this,
                    "Error starting camera",
                    Toast.LENGTH_SHORT
                ).show(); return@addListener
            }

            // Get screen metrics
            val metrics = DisplayMetrics().also {
                findViewById<PreviewView>(R.id.previewView).display.getRealMetrics(
                    it
                )
            }
            val screenAspectRatio = aspectRatio(metrics.widthPixels, metrics.heightPixels)

            // The display's current rotation becomes the target rotation of all three use cases,
            // and all ask for 1080x1920.
            val rotation = findViewById<PreviewView>(R.id.previewView).display.rotation

            // CameraProvider
            val cameraProvider = cameraProvider
                ?: throw IllegalStateException("Camera initialization failed.")

            // CameraSelector
            val cameraSelector = lensFacing

            // The Configuration of camera preview
            preview = Preview.Builder()
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920))
                .build()

            // The Configuration of image capture
            imageCapture = ImageCapture.Builder()
                .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                .setFlashMode(flashMode)
                .setTargetRotation(rotation)
                .setTargetResolution(Size(1080, 1920))
                .build()

            // The Configuration of image analyzing
            val imageAnalyzer = ImageAnalysis.Builder()
                .setTargetResolution(Size(1080, 1920))
                .setTargetRotation(rotation)
                .build()
                .also {
                    // The analyzer runs on cameraExecutor and only reads each frame's rotation; it
                    // does not close the ImageProxy.
                    it.setAnalyzer(cameraExecutor,
                        ImageAnalysis.Analyzer { image ->
                            image.imageInfo.rotationDegrees
                        })
                }

            // Must unbind the use-cases before rebinding them
            cameraProvider.unbindAll()

            try {     // A variable number of use-cases can be passed here
                // Binding ties the use cases to this activity's lifecycle, and unbindAll just
                // before makes a lens switch replace the old camera rather than add to it.
                cameraProvider.bindToLifecycle(
                    this,
                    cameraSelector,
                    preview!!,
                    imageCapture!!,
                    imageAnalyzer
                )
                // Attach the viewfinder's surface provider to preview use case
                preview?.setSurfaceProvider(findViewById<PreviewView>(R.id.previewView).surfaceProvider)
            } catch (exc: Exception) {
                // A bind failure is only logged; imageCapture still holds the newly built, unbound
                // use case.
                Log.e("ComicCameraActivity", "Failed to bind use cases", exc)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * Take a photo and save to file system, then display it
     */
    private fun takePicture() {
        // Get a stable reference of the modifiable image capture use case
        val imageCapture = imageCapture ?: throw IllegalStateException("Camera initialization failed.")

        // Mirroring depends on the lens and the "camera_mirror" setting: with the setting unset,
        // the back lens reads true and gets no reversal, while the front lens reads false and is
        // reversed.
        val metadata = ImageCapture.Metadata().apply {
            if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
                isReversedHorizontal = !WKSPUtils.getInstance().getBoolean("camera_mirror", true)
            } else {
                isReversedHorizontal = !WKSPUtils.getInstance().getBoolean("camera_mirror", false)
            }
        }
        // The folder is created on first use; a failed mkdirs is not checked here.
        if (!File(this.outputDirectory).exists()) {               // Create the output directory
            File(outputDirectory).mkdirs()
        }
        // Named by current milliseconds with ".png", so two captures in the same millisecond would
        // share a name.
        val photoFile = File(
            outputDirectory,
            System.currentTimeMillis().toString() + PHOTO_EXTENSION
        )
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile)
            .setMetadata(metadata).build()
        // Setup image capture listener which is triggered after photo has been taken
        imageCapture.takePicture(
            outputOptions,
            cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                // Errors are logged only; the UI keeps showing the preview and the activity stays
                // open.
                override fun onError(exc: ImageCaptureException) {
                    Log.e("ComicCameraActivity", "Photo capture failed: ${exc.message}")
                    exc.printStackTrace()
                }

                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    // Falls back to a file Uri so saveImage always gets a non-null value to
                    // resolve into a path.
                    savedUri = if (output.savedUri == null) {
                        Uri.fromFile(photoFile)
                    } else {
                        output.savedUri
                    }
                    // The callback arrives on cameraExecutor, so the view changes and Glide load
                    // must be posted to the UI thread.
                    runOnUiThread {
                        findViewById<PreviewView>(R.id.previewView).visibility = View.GONE
                        findViewById<RelativeLayout>(R.id.rl_take_picture).visibility =
                            View.GONE
                        findViewById<ImageView>(R.id.iv_take_image_show).visibility =
                            View.VISIBLE
                        findViewById<RelativeLayout>(R.id.rl_setting_take_camera).visibility =
                            View.GONE
                        Glide.with(this@WKTakeCamBaseActivity).load(savedUri)
                            .into(findViewById<ImageView>(R.id.iv_take_image_show))
                        // saveImage calls finish, so the captured image is shown only briefly
                        // before the activity closes.
                        saveImage(savedUri)
                    }
                }
            })
    }

    /**
     * 保存图片
     */
    private fun saveImage(savedUri: Uri?) {
        // Every later step works on this path string, which also becomes the result extra.
        val imgPath = WKFileUtils.getPath(this, savedUri)

        // On the first two manufacturers at API 29 or above the file is left untouched.
        if ((Build.MANUFACTURER.toUpperCase() == "OPPO" || Build.MANUFACTURER.toUpperCase() == "VIVO") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // OPPO and VIVO devices keep the saved image unchanged
        } else if (Build.MANUFACTURER.toUpperCase() == "XIAOMI" && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // For this manufacturer at API 29 or above only back-lens photos are changed: rotated
            // by their EXIF angle, then flipped left to right.
            var bitmap = BitmapFactory.decodeFile(imgPath)
            if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
                val matrix = Matrix()
                val intDegree = WKUploadingImageUtils.readPictureDegree(imgPath)
                if (intDegree != 0) {
                    bitmap = WKUploadingImageUtils.rotateBitmap(bitmap, intDegree)
                }
                // A horizontal scale of -1 flips the image left to right; createBitmap applies the
                // matrix to the whole bitmap.
                matrix.postScale(-1.0f, 1.0f)
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                if (!File(imgPath).exists()) {
                    File(imgPath).mkdirs()
                }
                val jpegFile = File(imgPath)
                try {
                    // The file is overwritten as PNG; PNG is lossless, so the quality value 90 has
                    // no effect.
                    FileOutputStream(jpegFile).use { out ->
                        if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                            out.flush()
                        }
                    }
                } catch (e: Exception) {
                }
            }
        } else {
            /** 以下是仅仅对前置摄像头采集的数据做左右翻转处理 */
            if (lensFacing == CameraSelector.DEFAULT_FRONT_CAMERA) {
                // On every other device only front-lens photos are flipped and rewritten, on top
                // of the reversal set in takePicture's metadata.
                var bitmap = BitmapFactory.decodeFile(imgPath)
                val matrix = Matrix()
                matrix.postScale(-1.0f, 1.0f)
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                if (!File(imgPath).exists()) {
                    File(imgPath).mkdirs()
                }
                val jpegFile = File(imgPath)
                try {
                    FileOutputStream(jpegFile).use { out ->
                        if (bitmap.compress(Bitmap.CompressFormat.PNG, 90, out)) {
                            out.flush()
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }

        if (isTake) {
            // The MediaStore insert is skipped on the same two manufacturers at API 29 or above;
            // any insert failure is caught and ignored.
            if (Build.MANUFACTURER.toUpperCase() != "OPPO" || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {                // 需要做两种处理  1.系统相机能看到  2.程序相册能看到
                if (Build.MANUFACTURER.toUpperCase() != "XIAOMI" || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    val values = ContentValues()
                    values.put(MediaStore.Images.Media.DATA, imgPath)
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/png")
                    try {
                        contentResolver.insert(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            values
                        )
                    } catch (e: Exception) {
                    }
                }
            }

            sendBroadcast(
                Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.parse("file://$imgPath")
                )
            )
            // Both branches return the same result: the path string under "imageUri".
            setResult(RESULT_OK, Intent().putExtra("imageUri", imgPath))
        } else {
            setResult(RESULT_OK, Intent().putExtra("imageUri", imgPath))
        }

        // Finishing here ends the screen right after one capture; the caller reads the result set
        // just above.
        finish()
    }

    /**
     * Called on the main thread for every String event; only the exact text "111" closes the
     * screen, and the isFinishing check avoids a second finish.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(fromMsg: String) {
        if (fromMsg == "111") {
            if (!isFinishing) {
                finish()
            }
        }
    }

    /** Switch to the front and rear lenses */
    fun toggleCamera() {
        // Anything other than the back lens, which initially means front, switches to back.
        lensFacing = if (lensFacing == CameraSelector.DEFAULT_BACK_CAMERA) {
            CameraSelector.DEFAULT_FRONT_CAMERA
        } else {
            CameraSelector.DEFAULT_BACK_CAMERA
        }
        // Re-start use cases to update selected camera
        startCamera()
    }

    /** Returns the aspect ratio closest to the given dimensions */
    private fun aspectRatio(width: Int, height: Int): Int {
        // The longer side over the shorter, so orientation does not matter; ties go to 4:3.
        val previewRatio = max(width, height).toDouble() / min(width, height)
        if (abs(previewRatio - RATIO_4_3_VALUE) <= abs(previewRatio - RATIO_16_9_VALUE)) {
            // For example 1200x1600 gives 1.333, which matches 4:3 exactly.
            return AspectRatio.RATIO_4_3
        }
        // For example 1080x2340 gives 2.167: 0.389 away from 16:9 against 0.833 from 4:3.
        return AspectRatio.RATIO_16_9
    }

    /**
     * Display listener for orientation changes that do not trigger a configuration change.
     */
    private val displayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit
        override fun onDisplayRemoved(displayId: Int) = Unit
        // Only the capture rotation is updated; preview and analysis keep the rotation they were
        // bound with.
        override fun onDisplayChanged(displayId: Int) {
            val view = findViewById<PreviewView>(R.id.previewView)
            if (view == null || displayId != this@WKTakeCamBaseActivity.displayId) {
                return
            }
            Log.d("ComicCameraActivity", "Rotation changed: ${view.display.rotation}")
            imageCapture?.targetRotation = view.display.rotation
        }
    }

    /**
     * Computed once on first access, from WKFileUtils' root path plus the app-name string as a
     * subfolder.
     */
    protected val outputDirectory: String by lazy {
        WKFileUtils.getRootPath().path + "/" + resources.getString(R.string.app_name)
    }

    /**
     * Every registration made in initView is undone here: executor, display listener and EventBus.
     */
    override fun onDestroy() {
        super.onDestroy()
        // shutdown lets already queued work finish but accepts no new tasks.
        cameraExecutor.shutdown()
        // Unregister listeners
        displayManager.unregisterDisplayListener(displayListener)
        EventBus.getDefault().unregister(this)
    }

    companion object {
        /**
         * Matches the PNG format that saveImage writes and the MIME type it registers.
         */
        private const val PHOTO_EXTENSION = ".png"
        private const val RATIO_4_3_VALUE = 4.0 / 3.0
        private const val RATIO_16_9_VALUE = 16.0 / 9.0
    }

    override fun initData() {
    }

    override fun setLayoutId(): Int = R.layout.qt_activity_take_camera_wm

    /**
     * Runs on every assignment after the first, even when the value does not change, and keeps the
     * flash icon in step with the mode.
     */
    private var flashMode: Int by Delegates.observable(ImageCapture.FLASH_MODE_OFF) { _, _, newVal ->
        // 更改ImageView的图标
        findViewById<ImageView>(R.id.iv_light).setImageResource(if (newVal == ImageCapture.FLASH_MODE_ON) R.mipmap.ic_camera_title_light_on else R.mipmap.ic_camera_title_light)
    }

}
