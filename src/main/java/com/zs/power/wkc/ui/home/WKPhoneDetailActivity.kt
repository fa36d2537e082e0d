/*
 * Shows a device-information screen: battery state from BatteryViewModel's two LiveData streams,
 * model and Android release, storage and RAM figures, screen diagonal and resolution, camera
 * megapixels, network type with IP and netmask, CPU ABI and core count. initView fills the views
 * once, in order. The battery rows are filled later by the observers. The camera row may wait for
 * a permission dialog and an RxPermissions result. getNetworkState writes the ip and mask fields
 * as a side effect, so it must run before those two views are set. A refused camera permission is
 * remembered in WKMmkvUtil under "isCameraRequest", so the dialog is not shown again.
 */
package com.zs.power.wkc.ui.home

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Point
import android.hardware.Camera
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.telephony.TelephonyManager
import android.util.DisplayMetrics
import android.util.Log
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import com.gyf.immersionbar.ImmersionBar
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zs.power.wkc.R
import com.zs.power.wkc.dlog.WKCameraPermissionDialog
import com.zs.power.wkc.ui.base.WKBaseActivity
import com.zs.power.wkc.util.WKMmkvUtil
import com.zs.power.wkc.util.WKStatusBarUtil
import com.zs.power.wkc.vm.BatteryViewModel

import java.io.BufferedReader
import java.io.FileReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.Inet4Address
import java.net.NetworkInterface
import java.net.SocketException
import java.text.DecimalFormat
import java.util.Collections
import kotlin.math.sqrt

class WKPhoneDetailActivity : WKBaseActivity() {
    //安卓基本信息
    private var percent = -1
    /**
     * Filled only by getNetworkState. It stays empty when neither WiFi nor a connected mobile
     * network yields an address, and is then displayed as 0.0.0.0.
     */
    private var ip = ""
    /**
     * Overwritten only on the WiFi path of getNetworkState, from DHCP info; on mobile it keeps
     * this value.
     */
    private var mask = "0.0.0.0"
    //获取可用内部存储大小
    fun getAvailableInternalMemorySize(): Long {
        val path = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        val blockSize = stat.blockSize.toLong()
        val availableBlocks = stat.availableBlocks.toLong()
        // Free bytes on the data partition are available blocks times block size. For example,
        // 12,000,000 blocks of 4096 bytes give 49,152,000,000 bytes, which initView shows as 45.8G
        // after dividing by 1024 three times.
        return availableBlocks * blockSize
    }

    //获取手机总内存 ROM
    fun getTotalInternalMemorySize(): Long {
        val path = Environment.getDataDirectory()
        val stat = StatFs(path.path)
        val blockSize = stat.blockSize.toLong()
        val totalBlocks = stat.blockCount.toLong()
        // Same computation with the total block count, giving the partition size in bytes.
        return totalBlocks * blockSize
    }


    override fun initImmersionBar() {
        super.initImmersionBar()
        ImmersionBar.with(this).statusBarDarkFont(false).init()
    }

    override fun initData() {

    }

    @SuppressLint("WrongConstant")
    override fun initView(savedInstanceState: Bundle?) {
        WKStatusBarUtil.setPaddingSmart(this, findViewById<RelativeLayout>(R.id.rl_com_title))
        //电池监听
        val viewModel = ViewModelProviders.of(this).get(BatteryViewModel::class.java)
        // This observer only chooses the charging label. The full-charge case reads percent, which
        // the change observer sets, so before the first change event percent is -1 and a connected
        // charger shows 充电中.
        viewModel.connectLiveData().observe(this, Observer { connectState ->
            if (connectState.isConnected) {
                if (percent == 100)
                    findViewById<TextView>(R.id.tv_charging_state).text ="已充满"
                else
                    findViewById<TextView>(R.id.tv_charging_state).text ="充电中"
            } else {
                findViewById<TextView>(R.id.tv_charging_state).text ="放电中"
            }
        })
        viewModel.changeLiveData().observe(this, Observer { batteryState ->
            if (percent != batteryState.percent) {
                // Views refresh only when the percent value changes, so a new voltage or
                // temperature at the same percent is not shown until the percent moves.
                percent = batteryState.percent
                findViewById<TextView>(R.id.tv_voltage).text =
                    batteryState.batteryVoltage
                findViewById<TextView>(R.id.tv_temp).text =
                    "${batteryState.batteryTem}°C"
                findViewById<TextView>(R.id.tv_percent).text = "$percent%"
                findViewById<TextView>(R.id.tv_technology).text =
                    batteryState.technology
            }
        })
        //返回键
        findViewById<ImageView>(R.id.iv_com_back).setOnClickListener {
            finish()
        }
        //型号
        findViewById<TextView>(R.id.tv_model).text = Build.MODEL
        //系统版本
        findViewById<TextView>(R.id.tv_system_version).text = "Android ${Build.VERSION.RELEASE}"
        //可用存储
        val sizeMemory = getAvailableInternalMemorySize() / 1024f / 1024f /1024f
        findViewById<TextView>(R.id.tv_av_Memory).text =
            "${DecimalFormat("#.0").format(sizeMemory)}G"
        //已用运存占比
        val sizeMemoryused =
            DecimalFormat("#.0").format(100f * (getTotalMemory() - getAvailMemory()) / getTotalMemory())
        // Used RAM share is (total − available) / total × 100. For example, 4,000,000,000 total
        // and 1,500,000,000 available give 62.5%. Total comes from /proc/meminfo and available
        // from ActivityManager.
        findViewById<TextView>(R.id.tv_used_Memory).text =
            "$sizeMemoryused%"
        //设置屏幕
        setScreenSize()
        //设置摄像头
        if (ContextCompat.checkSelfPermission(
                this,
                cameraPermissions[0]
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            setCameraSize()
        } else {
            // Permission is denied here. If the flag was stored by an earlier refusal or denied
            // request, the row shows -- without asking again; otherwise the dialog explains first
            // and a request is made only if the user agrees.
            if (WKMmkvUtil.getBoolean("isCameraRequest")) {
                setCameraSize(false)
            } else {
                val cameraPermissionDialog = WKCameraPermissionDialog(this@WKPhoneDetailActivity)
                cameraPermissionDialog.setOnClickListen(object :
                    WKCameraPermissionDialog.OnClickListen {
                    override fun onClickRefuse() {
                        WKMmkvUtil.set("isCameraRequest", true)
                        // Refusal is remembered so later visits skip the dialog.
                        findViewById<TextView>(R.id.tv_camera_size).text = "--"
                    }

                    override fun onClickAgree() {
                        // The camera row is filled only if this request is granted.
                        checkAndRequestPermission()
                    }
                })
                cameraPermissionDialog.show()
            }
        }
        //网络状态
        findViewById<TextView>(R.id.tv_network_state).text = getNetworkState(this@WKPhoneDetailActivity)
        // Read after getNetworkState above, which is what fills ip and mask; an empty ip (no
        // address found) falls back to 0.0.0.0.
        findViewById<TextView>(R.id.tv_network_ip).text = ip.ifEmpty { "0.0.0.0" }
        findViewById<TextView>(R.id.tv_network_mask).text = mask.ifEmpty { "0.0.0.0" }
        findViewById<TextView>(R.id.tv_cpu).text = getCPUABI()
        findViewById<TextView>(R.id.tv_cpu_count).text =
            "${Runtime.getRuntime().availableProcessors()}"
        //安装内存
        findViewById<TextView>(R.id.tv_used_memory).text = "${DecimalFormat("#.00").format(getTotalMemory() / 1000000000f)}G"

        Log.e("123:", "${getTotalMemory()} == ${getAvailableInternalMemorySize()}")
        //可用/总存储
        findViewById<TextView>(R.id.tv_av_tot_memory).text =
            "${DecimalFormat("#.0").format(sizeMemory)}G可用; ${DecimalFormat("#.0").format(getTotalInternalMemorySize()/1024f/1024f/1024f)}G总共"
    }

    //获取cpu信息
    private fun getCPUABI(): String {
        // Starts at armeabi and keeps it if getprop cannot run, prints nothing (the null read
        // throws and is caught), or reports an ABI not matched below.
        var abi = "armeabi"
        try {
            val process = Runtime.getRuntime().exec("getprop ro.product.cpu.abi")
            val bufferedReader = BufferedReader(InputStreamReader(process.inputStream))
            // Reader and process are released whether or not the read succeeds.
            val line: String = try { bufferedReader.readLine() } finally { bufferedReader.close(); process.destroy() }
            val x86 = "x86"
            val armv7 = "armeabi-v7a"
            val armv8 = "arm64-v8a"
            // Matching is by substring in this order, so x86_64 reports x86, and arm64-v8a is
            // reached only after x86 and armeabi-v7a fail to match.
            abi = if (line.contains(x86)) {
                x86
            } else if (line.contains(armv7)) {
                armv7
            } else if (line.contains(armv8)) {
                armv8
            } else {
                "armeabi"
            }
        } catch (e: Exception) {
        }
        return abi
    }

    /**遍历网络接口获取IPv4地址的子网掩码*/
    private fun getIpAddressMaskForInterfaces(): String{
        try {
            val nifs = NetworkInterface.getNetworkInterfaces()
            while (nifs.hasMoreElements()) {
                val nif = nifs.nextElement()
                // Interfaces that are down are skipped, except one named eth0.
                if (!nif.isUp && "eth0" != nif.displayName) {
                    continue
                }
                for (ia in nif.interfaceAddresses) {
                    if (ia.address is Inet4Address) {
                        // Returns on the first IPv4 address found, converting its prefix length to
                        // dotted form; no match or a SocketException yields 0.0.0.0.
                        return calcMaskByPrefixLength(ia.networkPrefixLength.toInt())
                    }
                }
            }
        } catch(e: SocketException){
            e.printStackTrace()
        }
        return "0.0.0.0"
    }


    /**根据掩码长度计算子网掩码，如 24 -> 255.255.255.0 */
    private fun calcMaskByPrefixLength(length: Int): String{
        // Shifting all ones left by 32 − length leaves length leading one bits, e.g. 24 gives
        // 0xFFFFFF00.
        val locallength = -0x1 shl 32 - length
        val mask = IntArray(4)
        for (i in mask.indices) {
            // Byte i from the low end goes to index 3 − i, so mask[0] holds the top byte:
            // 0xFFFFFF00 gives [255, 255, 255, 0] and the string 255.255.255.0.
            mask[3 - i] = locallength shr i * 8 and 0xff
        }
        var result = mask[0].toString()
        for (i in 1 until mask.size) {
            result += "." + mask[i].toString()
        }
        return result
    }




    /**
     * 获取网络状态 wifi 2G 3G 4G 5G
     */
    @SuppressLint("WifiManagerLeak")
    private fun getNetworkState(context: Context): String {
        //获取当前网络状态
        var netWorkState = "无网络"
        val connManager = context.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo: NetworkInfo? = connManager.activeNetworkInfo
        if (networkInfo != null && networkInfo.isAvailable) {
            // WiFi is checked first and counts when it is connected or still connecting, even if
            // the active network is of another type.
            val wifiNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
            //首先检查wifi网络
            if (wifiNetInfo != null) {
                val state = wifiNetInfo.state
                //wifi已连接或正在连接
                if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                    netWorkState = "WiFi"
                    //获取ip
                    val wifiManager =
                        context.getSystemService(WIFI_SERVICE) as WifiManager
                    val wifiInfo = wifiManager.connectionInfo
                    // ip and mask are set here as side effects for initView to display.
                    ip = intToIp(wifiInfo.ipAddress) // 32位
                    val dhcpInfo = wifiManager.dhcpInfo
                    // The DHCP netmask is packed in the same byte order as the address, so intToIp
                    // converts both.
                    mask = intToIp(dhcpInfo.netmask)
                    return netWorkState
                }
            }
            val mobNetInfo = connManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)
            if(mobNetInfo?.isConnected == true){
                // On mobile only the address is updated; mask keeps its previous value.
                ip = getLocalIpAddress()
            }
            //如果wifi没有，则查看mobile网络
            val tm = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            // The label comes from TelephonyManager's network type, not from the active network.
            // An active connection whose type matches none of these cases therefore still yields
            // 无网络.
            when (tm.networkType) {
                TelephonyManager.NETWORK_TYPE_GPRS, TelephonyManager.NETWORK_TYPE_EDGE, TelephonyManager.NETWORK_TYPE_CDMA, TelephonyManager.NETWORK_TYPE_1xRTT, TelephonyManager.NETWORK_TYPE_IDEN -> netWorkState = "2G"
                TelephonyManager.NETWORK_TYPE_EVDO_A, TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EVDO_0, TelephonyManager.NETWORK_TYPE_HSDPA, TelephonyManager.NETWORK_TYPE_HSUPA, TelephonyManager.NETWORK_TYPE_HSPA, TelephonyManager.NETWORK_TYPE_EVDO_B, TelephonyManager.NETWORK_TYPE_EHRPD, TelephonyManager.NETWORK_TYPE_HSPAP -> netWorkState = "3G"
                // 19 为 LTE_CA
                TelephonyManager.NETWORK_TYPE_LTE, 19 -> netWorkState = "4G"
                TelephonyManager.NETWORK_TYPE_NR -> netWorkState = "5G"
                else -> {
                    netWorkState = "无网络"
                }
            }
        }
        return netWorkState
    }



    /**
     * 获取本地IP
     */
    private fun getLocalIpAddress(): String {
        try {
            val niEnum = NetworkInterface.getNetworkInterfaces()
            for (networkInterface in Collections.list(niEnum)) {
                val inetAddresses = networkInterface.inetAddresses
                for (inetAddress in Collections.list(inetAddresses)) {
                    if (!inetAddress.isLoopbackAddress() && inetAddress is Inet4Address) {
                        // Returns the first non-loopback IPv4 address on any interface, in
                        // enumeration order, passing over IPv6 addresses. An empty string means
                        // none was found or enumeration failed.
                        return inetAddress.getHostAddress()
                    }
                }
            }
        } catch (ex: SocketException) {

        }
        return ""
    }


    //将得到的int类型的IP转换为String类型
    private fun intToIp(i: Int): String {
        return (i and 0xFF).toString() + "." +
                (i shr 8 and 0xFF) + "." +
                (i shr 16 and 0xFF) + "." +
                (i shr 24 and 0xFF)
    }

    /**
     * With isPermission false, only -- is shown and no camera is opened.
     */
    private fun setCameraSize(isPermission: Boolean = true) {
        if (isPermission) {
            var frontSize = 0
            var backSize = 0
            // 获得相机数量
            val nCameraNum = Camera.getNumberOfCameras()
            for (i in 0 until nCameraNum) {
                // 获取指定ID的摄像头的信息
                val cameraInfo = Camera.CameraInfo()
                Camera.getCameraInfo(i, cameraInfo)
                // If several cameras face the same way, the one with the highest id overwrites the
                // others.
                if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    backSize = getCameraPixels(i)
                } else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    frontSize = getCameraPixels(i)
                }
            }
            // Both a back and a front reading are needed; a missing camera or one that failed to
            // open (0) shows --. Readings are in units of 10,000 pixels, so 1200 / 100 prints
            // 12MP.
            if (frontSize == 0 || backSize == 0)
                findViewById<TextView>(R.id.tv_camera_size).text ="--"
            else
                findViewById<TextView>(R.id.tv_camera_size).text =
                    "${backSize/100}MP+${frontSize/100}MP"
        } else {
            findViewById<TextView>(R.id.tv_camera_size).text ="--"
        }
    }

    /**
     * Returns the largest picture size in units of 10,000 pixels, opening the camera only for the
     * duration of the call.
     */
    fun getCameraPixels(cameraNum:Int ):Int {
        // A camera in use or disabled by policy fails to open; its size then shows as "--".
        val mCamera = try { Camera.open(cameraNum) } catch (e: RuntimeException) { return 0 }
        val parameters = mCamera.parameters
        parameters["camera-id"] = 1
        // 获取摄像头支持的PictureSize列表
        val pictureSizeList = parameters.supportedPictureSizes
        var cameraSize = 0
        if (pictureSizeList != null) {
            val pixelsHeightS = IntArray(pictureSizeList.size)
            val pixelsWidthS = IntArray(pictureSizeList.size)
            pictureSizeList.forEachIndexed { index, size ->
                pixelsHeightS[index] = size.height
                pixelsWidthS[index] = size.width
            }
            // Height and width maxima are taken separately and multiplied, e.g. 4000 × 3000 /
            // 10,000 = 1200; a null size list leaves 0.
            cameraSize = (getMaxNumber(pixelsHeightS) * getMaxNumber(pixelsWidthS))/10000
        }
        // Releasing lets this camera be opened again by later calls and by other apps.
        mCamera.release()
        return cameraSize
    }

    private fun getMaxNumber(intArray: IntArray): Int {
        // Seeding max from the first element keeps all-negative input correct; an empty array
        // returns 0.
        var max = 0
        intArray.forEachIndexed { index, it ->
            if (index == 0) {
                max = it
            } else {
                if (it > max)
                    max = it
            }
        }
        return max
    }


    private fun setScreenSize() {
        val dm = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(dm)

        val point = Point()
        windowManager.defaultDisplay.getSize(point)

        // Pixels divided by physical dots per inch give inches per side. For example, 1080 / 400 =
        // 2.7 and 2340 / 400 = 5.85 give a diagonal of about 6.44, shown as 6.4IN.
        val widthInches = ( point.x / dm.xdpi).toDouble()
        val heightInches = ( point.y / dm.ydpi).toDouble()
        val sizeScreen = sqrt( widthInches * widthInches +  heightInches * heightInches)
        findViewById<TextView>(R.id.tv_size).text =
            "${DecimalFormat("#.0").format(sizeScreen)}IN"
        // Resolution is printed height first, e.g. 2340*1080.
        findViewById<TextView>(R.id.tv_wh).text =
            "${point.y}*${point.x}"
    }


    override fun setLayoutId(): Int {
        return R.layout.zh_activity_phone_detail
    }

    /**
     * Index 0 is the permission checked in initView; the whole array is requested by
     * checkAndRequestPermission.
     */
    val cameraPermissions = arrayOf(
        Manifest.permission.CAMERA
    )

    /**
     * requestEach emits one result per permission; with only CAMERA in the array the callback runs
     * once.
     */
    private fun checkAndRequestPermission() {
        RxPermissions(this)
            .requestEach(*cameraPermissions)
            .subscribe { permission ->
                if (permission.granted)
                    setCameraSize()
                else
                    WKMmkvUtil.set("isCameraRequest", true)
            }
    }

    private fun getAvailMemory(): Long {
        //获取android当前可用内存大小
        val am = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        val memoryInfo = ActivityManager.MemoryInfo()
        am.getMemoryInfo(memoryInfo)
        // availMem is in bytes.
        return memoryInfo.availMem
    }


    private fun getTotalMemory(): Long {
        var line: String? = null
        var total_memory: Long = 0
        try {
            //系统内存信息文件
            val file = "/proc/meminfo"
            val fileReader = FileReader(file)
            val reader = BufferedReader(fileReader, 8192)
            //读取meminfo第一行，系统总内存大小
            line = reader.readLine()
            // The first line looks like "MemTotal: 3809876 kB". Splitting on whitespace puts the
            // number at index 1, and × 1024 converts kB to bytes, here 3,901,313,024, which
            // initView shows as 3.90G after dividing by 10^9.
            val subMemoryArr = line.split("\\s+".toRegex()).toTypedArray()

            if (subMemoryArr.size > 1)
                total_memory = subMemoryArr[1].toLong() * 1024
            reader.close()
        } catch (e: IOException) {

        }
        // 0 means the file could not be read.
        return total_memory
    }
}
