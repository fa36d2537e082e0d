/*
 * Robolectric tests for the home screen's battery optimisation and phone cooling flows, the custom
 * mode screen and several dialogs, checked through started intents, toasts, Settings.System values
 * and WKMmkvUtil keys. setCanWrite switches the write-settings app op that decides whether
 * optimisation may start. launchMain, click and open build screens and flush posted work, and open
 * first asserts that the intent targets the expected class. Timed steps of the scan and cooling
 * animations are driven by advance(), which moves the main looper clock. sendTemperature posts the
 * sticky battery broadcast that the cooling result screens read.
 */
package com.zs.power.wkc

import android.app.Activity
import android.app.AppOpsManager
import android.app.Application
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.location.LocationManager
import android.os.*
import android.os.Process
import android.provider.Settings
import android.provider.Settings.System as Sys
import android.view.KeyEvent
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.zs.power.wkc.dlog.*
import com.zs.power.wkc.ui.MainActivity
import com.zs.power.wkc.ui.WKManageSpaceActivity
import com.zs.power.wkc.ui.home.*
import com.zs.power.wkc.ui.phonecool.*
import com.zs.power.wkc.util.WKMmkvUtil
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class WKOptimizeCoolingTest {

    private val app: Application get() = RuntimeEnvironment.getApplication()

    private fun setCanWrite(allowed: Boolean) = shadowOf(app.getSystemService(AppOpsManager::class.java)).setMode(
        AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName,
        if (allowed) AppOpsManager.MODE_ALLOWED else AppOpsManager.MODE_ERRORED
    )

    private fun launchMain() = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }
    private fun click(a: Activity, id: Int) { a.findViewById<View>(id).performClick(); idle() }

    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T {
        assertEquals(cls.name, intent.component!!.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * EXTRA_TEMPERATURE is in tenths of a degree Celsius, so 355 means 35.5 °C; being sticky, the
     * value still reaches screens that register afterwards.
     */
    private fun sendTemperature(tenths: Int) = app.sendStickyBroadcast(
        Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_TEMPERATURE, tenths)
    )

    private fun text(a: Activity, id: Int) = a.findViewById<TextView>(id).text.toString()
    private fun tem(a: Activity) = text(a, R.id.tv_tem)
    /**
     * Settings.System.getInt without a default throws SettingNotFoundException for a setting never
     * written, so a check fails loudly if the app did not set it.
     */
    private fun sys(name: String) = Sys.getInt(app.contentResolver, name)
    private fun vis(a: Activity, id: Int) = a.findViewById<View>(id).visibility

    @Test
    fun batteryOptimisationAfterWriteSettingsGranted() {
        setCanWrite(false)
        val main = launchMain()
        click(main, R.id.rl_dcycjc)
        val dialog = ShadowDialog.getLatestDialog()
        // Without the permission, the tile opens the permission dialog instead of the optimisation
        // screen.
        assertTrue(dialog is WKSettingPermissionDialog && dialog.isShowing)
        dialog.findViewById<View>(R.id.tv_sure).performClick()
        val toSettings = shadowOf(main).nextStartedActivityForResult.intent
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, toSettings.action)
        // The settings page is opened for result and scoped to this package by a "package:" URI.
        assertEquals("package:" + app.packageName, toSettings.dataString)
        setCanWrite(true)
        // The grant comes before the result, so the app's re-check on return passes and it opens
        // the optimisation screen.
        shadowOf(main).receiveResult(toSettings, Activity.RESULT_OK, null)
        idle()

        val flags = listOf("shock", "synchro", "bluetooth", "screen_rotation")
        flags.forEach { WKMmkvUtil.set(it, true) }
        val opt = open(WKOptimizeBatteryActivity::class.java, shadowOf(main).nextStartedActivity)
        idleUntil(3000) { opt.findViewById<TextView>(R.id.tv_content).text.isNotEmpty() }
        opt.onBackPressed()
        // While the run is going, back does nothing: onBackPressed leaves the screen open and the
        // key event is reported as consumed.
        assertTrue(opt.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)))
        assertFalse(opt.isFinishing)
        idleUntil(10000) { opt.isFinishing }
        // Applied by the run: a 15000 ms screen timeout, manual brightness at 63 and auto-rotation
        // off, plus light_level 0 and all four flags cleared below.
        assertEquals(listOf(15000, Sys.SCREEN_BRIGHTNESS_MODE_MANUAL, 63, 0),
            listOf(Sys.SCREEN_OFF_TIMEOUT, Sys.SCREEN_BRIGHTNESS_MODE, Sys.SCREEN_BRIGHTNESS, Sys.ACCELEROMETER_ROTATION).map(::sys))
        assertEquals(0, WKMmkvUtil.getInt("light_level"))
        flags.forEach { assertFalse(it, WKMmkvUtil.getBoolean(it)) }

        var finIntent = shadowOf(opt).nextStartedActivity
        // Each link on the finish screen opens its own target and finishes the finish screen, so
        // the second round builds a new one from a fresh intent.
        for ((link, target) in listOf(R.id.tv_history to WKChargingHistoryActivity::class.java, R.id.tv_detail to WKPhoneDetailActivity::class.java)) {
            val fin = open(WKOptFinishActivity::class.java, finIntent)
            click(fin, link)
            open(target, shadowOf(fin).nextStartedActivity)
            assertTrue(fin.isFinishing)
            finIntent = Intent(app, WKOptFinishActivity::class.java)
        }
    }

    @Test
    fun writeSettingsDeniedOrRefusedOnlyToasts() {
        setCanWrite(false)
        var main = launchMain()
        click(main, R.id.rl_dcycjc)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_sure).performClick()
        // The result arrives while the op is still denied, so the app only toasts and starts
        // nothing.
        shadowOf(main).receiveResult(shadowOf(main).nextStartedActivity, Activity.RESULT_OK, null)
        idle()
        assertEquals("此功能需要开启权限才可使用", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)

        main = launchMain()
        click(main, R.id.rl_dcycjc)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_cancel).performClick()
        assertTrue(WKMmkvUtil.getBoolean("isRefuse"))

        main = launchMain()
        val shown = ShadowDialog.getShownDialogs().size
        click(main, R.id.rl_dcycjc)
        // With isRefuse stored, the tile shows no dialog at all; the count of shown dialogs is
        // unchanged and a toast points to the system settings.
        assertEquals(shown, ShadowDialog.getShownDialogs().size)
        assertEquals("请到设置-应用-权限管理中开启修改系统设置权限", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun phoneCoolingScanCpuListFinishThenShortPath() {
        // Thirty user packages, more than the app list shows: it stops at 24 entries.
        repeat(30) { shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.fake.a$it" }) }
        sendTemperature(355)
        val main = launchMain()
        click(main, R.id.rl_wdgj)
        val cool = open(WKPhoneCoolingActivity::class.java, shadowOf(main).nextStartedActivityForResult.intent)
        val apps = cool.findViewById<RecyclerView>(R.id.ry_app)
        assertEquals(24, apps.adapter!!.itemCount)
        // App icons load asynchronously, so the wait is for the first row's image to be filled.
        idleUntil { apps.childCount > 0 && (apps.getChildAt(0) as ImageView).drawable != null }
        assertEquals("正在清理运行程序", text(cool, R.id.tv_scan_tip))

        // Two seconds of looper time end the app-clearing phase and switch to the CPU phase.
        advance(2000)
        assertEquals("手机CPU硬件降温", text(cool, R.id.tv_scan_tip))
        val cpu = cool.findViewById<RecyclerView>(R.id.ry_phone_cpu)
        val rows = (cpu.adapter as WKPhohoCpuAdapter).data
        assertEquals(14, rows.size)
        // Counted from here: drawing the new list moves Robolectric's clock by a varying amount.
        val before = rows.count { it.isComplate }
        // Three seconds complete six more CPU rows, about one every 500 ms.
        advance(3000)
        assertTrue(cpu.childCount > 0)
        assertEquals(before + 6, rows.count { it.isComplate })
        // The remaining rows complete in the next 4.1 s, after which the screen finishes, stores
        // start_cooling_time and starts the result screen with type 1.
        advance(4100)
        assertTrue(rows.all { it.isComplate })
        assertTrue(cool.isFinishing)
        assertTrue(System.currentTimeMillis() - WKMmkvUtil.getLong("start_cooling_time") < 60000)
        val done = shadowOf(cool).nextStartedActivity
        assertEquals(1, done.getIntExtra("type", -1))
        // At 35.5 °C the drop shown is 1 or 2 degrees.
        assertTrue(tem(open(WKPhoneColingFinshActivity::class.java, done)).matches(Regex("成功降温[12]°C")))

        // Opened right after a run, with start_cooling_time under a minute old: the scan is
        // skipped, only the cooling animation plays, and about 3 s later the result screen reports
        // nothing to optimise and hides its tip.
        val again = Robolectric.buildActivity(WKPhoneCoolingActivity::class.java).setup().get()
        assertEquals(View.GONE, vis(again, R.id.al_scan))
        assertEquals(View.VISIBLE, vis(again, R.id.lav_cooling))
        advance(3100)
        val short = open(WKPhoneColingFinshActivity::class.java, shadowOf(again).nextStartedActivity)
        assertEquals("无可优化项目，稍后再来吧～", tem(short))
        assertEquals(View.GONE, vis(short, R.id.tv_tip))
    }

    @Test
    fun coolingSkipsSystemAppsAndWindowAndTemperatureBands() {
        val pm = shadowOf(app.packageManager)
        val base = app.packageManager.getInstalledPackages(0).size
        // A FLAG_SYSTEM package is left out of the app list; only the user package adds a row, and
        // a run 31 minutes back still gets the full scan.
        pm.installPackage(PackageInfo().apply {
            packageName = "com.fake.sys"
            applicationInfo = ApplicationInfo().apply { packageName = "com.fake.sys"; flags = ApplicationInfo.FLAG_SYSTEM }
        })
        pm.installPackage(PackageInfo().apply { packageName = "com.fake.user" })
        WKMmkvUtil.set("start_cooling_time", System.currentTimeMillis() - 31 * 60000L)
        val cool = Robolectric.buildActivity(WKPhoneCoolingActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, vis(cool, R.id.al_scan))
        assertEquals(base + 1, cool.findViewById<RecyclerView>(R.id.ry_app).adapter!!.itemCount)

        val finish = Intent(app, WKPhoneColingFinshActivity::class.java).putExtra("type", 1)
        // Temperature bands: 29.5 °C shows a 0 °C drop and 41.2 °C a 4 or 5 °C drop, against 1 or
        // 2 at 35.5 °C in the test above.
        sendTemperature(295)
        assertEquals("成功降温0°C", tem(open(WKPhoneColingFinshActivity::class.java, finish)))
        sendTemperature(412)
        assertTrue(tem(open(WKPhoneColingFinshActivity::class.java, finish)).matches(Regex("成功降温[45]°C")))
    }

    @Test
    fun modeCustomBrightnessTogglesAndGps() {
        WKMmkvUtil.set("light_level", 2)
        WKMmkvUtil.set("bluetooth", true)
        val lm = shadowOf(app.getSystemService(LocationManager::class.java))
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val act = Robolectric.buildActivity(WKModeCustomActivity::class.java).setup().get()
        val seek = act.findViewById<SeekBar>(R.id.seekbar)
        // Stored level 2 opens at brightness 191, both on the bar and in the setting.
        assertEquals(191, seek.progress)
        assertEquals(191, sys(Sys.SCREEN_BRIGHTNESS))
        val check = { id: Int -> act.findViewById<View>(id) }
        val on = { key: String -> WKMmkvUtil.getBoolean(key) }
        // A stored bluetooth flag and an enabled GPS provider preselect check 4 and check 6.
        assertTrue(check(R.id.iv_check_4).isSelected && check(R.id.iv_check_6).isSelected)
        assertFalse(check(R.id.iv_check_2).isSelected)

        val light = { listOf(sys(Sys.SCREEN_BRIGHTNESS_MODE), sys(Sys.SCREEN_BRIGHTNESS), WKMmkvUtil.getInt("light_level")) }
        // Full progress 255 switches to automatic mode and stores level 4, while the manual
        // brightness stays at 191; progress 100 returns to manual with brightness 100 and level 1.
        seek.progress = 255
        assertEquals(listOf(Sys.SCREEN_BRIGHTNESS_MODE_AUTOMATIC, 191, 4), light())
        seek.progress = 100
        assertEquals(listOf(Sys.SCREEN_BRIGHTNESS_MODE_MANUAL, 100, 1), light())
        // The top manual level opens as manual, below the automatic 255.
        WKMmkvUtil.set("light_level", 3)
        Robolectric.buildActivity(WKModeCustomActivity::class.java).setup()
        assertEquals(listOf(Sys.SCREEN_BRIGHTNESS_MODE_MANUAL, 254, 3), light())

        // Each click toggles one option: shock, synchro and screen rotation turn on, bluetooth
        // turns off, and turning shock on vibrates for 1500 ms.
        listOf(R.id.iv_check_2, R.id.iv_check_3, R.id.iv_check_4, R.id.iv_check_5).forEach { click(act, it) }
        assertEquals(1500, shadowOf(app.getSystemService(Vibrator::class.java)).milliseconds)
        assertTrue(on("shock") && on("synchro") && on("screen_rotation") && !on("bluetooth"))
        assertFalse(check(R.id.iv_check_4).isSelected)
        assertTrue(check(R.id.iv_check_2).isSelected && check(R.id.iv_check_5).isSelected)
        assertEquals(1, sys(Sys.ACCELEROMETER_ROTATION))

        // The check opens location settings for result, and on return it follows the provider's
        // actual state rather than its own toggle.
        click(act, R.id.iv_check_6)
        val gps = shadowOf(act).nextStartedActivityForResult
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", gps.intent.action)
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        shadowOf(act).receiveResult(gps.intent, Activity.RESULT_OK, null)
        assertFalse(check(R.id.iv_check_6).isSelected)
    }

    @Test
    fun manageSpaceActivityAndDialogsReportConfirm() {
        assertEquals(WKManageSpaceActivity::class.java.name,
            app.packageManager.getApplicationInfo(app.packageName, 0).manageSpaceActivityName)
        val ms = Robolectric.buildActivity(WKManageSpaceActivity::class.java).setup().get()
        assertFalse(ms.isFinishing)

        // Each type has its own title, and only type 2 preselects image_2; confirming passes the
        // dialog's type to the listener and closes it.
        for ((type, title) in listOf(2 to "智能省电模式", 3 to "超长待机模式", 4 to "睡眠模式")) {
            var got = -1
            val d = WKModeSwitchDialog(ms, type)
            d.onClickListen = object : WKModeSwitchDialog.OnClickListen { override fun onClickAgree(type: Int) { got = type } }
            d.show()
            assertEquals(title, d.findViewById<TextView>(R.id.tv_title).text.toString())
            assertEquals(type == 2, d.findViewById<View>(R.id.image_2).isSelected)
            d.findViewById<View>(R.id.tv_sure).performClick()
            assertEquals(type, got)
            assertFalse(d.isShowing)
        }

        var agreed = 0
        val listen = object : WKLocationPermissionDialog.OnClickListen { override fun onClickAgree() { agreed++ } }
        // All three buttons close the dialog, but only tv_sure calls onClickAgree, so the count
        // ends at 1.
        for (button in listOf(R.id.tv_cancel, R.id.iv_close, R.id.tv_sure)) {
            val d = WKLocationPermissionDialog(ms).apply { onClickListen = listen; show() }
            assertTrue(texts(d.window!!.decorView).contains("开启位置权限后才能获取WiFi名称"))
            d.findViewById<View>(button).performClick()
            assertFalse(d.isShowing)
        }
        assertEquals(1, agreed)
    }
}
