/*
 * Robolectric tests of MainActivity's tabs and back handling, and of the battery screens. They
 * cover the home figures and icon, the charging screen opened on charger connection, the month
 * calendar of charging days, the health screen, and the phone detail screen with its camera
 * permission flow. Battery state comes from sticky ACTION_BATTERY_CHANGED broadcasts with scale
 * 200, and plug events from plain POWER_CONNECTED and POWER_DISCONNECTED broadcasts. Each helper
 * runs the main looper so receivers and observers have acted before the asserts; counters and
 * history are read from MMKV.
 */
package com.zs.power.wkc

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.BatteryManager
import android.os.BatteryManager.*
import android.os.Build
import android.telephony.TelephonyManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tbruyelle.rxpermissions2.RxPermissions
import com.zs.power.wkc.dlog.WKCameraPermissionDialog
import com.zs.power.wkc.ui.MainActivity
import com.zs.power.wkc.ui.home.*
import com.zs.power.wkc.ui.huoshan.page.WKFunctionalDisplayFragment
import com.zs.power.wkc.ui.mine.WKMeActivity
import com.zs.power.wkc.ui.mortgage.WKMortgageFragment
import com.zs.power.wkc.ui.netspeed.WKNetSpeedFragment
import com.zs.power.wkc.util.WKMmkvUtil
import kotlinx.android.synthetic.main.zh_activity_main.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowToast
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date

/** Launcher and tabs, battery home, charging screen and history, health, phone detail. */
@RunWith(RobolectricTestRunner::class)
class WKHomeJobsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    /** The system's sticky battery state; percent = level * 100 / 200. */
    private fun battery(level: Int, plugged: Int = 0, health: Int = BATTERY_HEALTH_GOOD) {
        // Sticky, so receivers registered later still get the last state at once. Voltage 4200
        // shows as 4.20V and temperature 305 as 30.5°C; level 90 gives 90 * 100 / 200 = 45%.
        app.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(EXTRA_LEVEL, level)
            .putExtra(EXTRA_SCALE, 200).putExtra(EXTRA_PLUGGED, plugged).putExtra(EXTRA_VOLTAGE, 4200)
            .putExtra(EXTRA_TEMPERATURE, 305).putExtra(EXTRA_HEALTH, health))
        idle()
    }

    private fun power(on: Boolean) {
        // Not sticky: only receivers registered at send time see it.
        app.sendBroadcast(Intent(if (on) Intent.ACTION_POWER_CONNECTED else Intent.ACTION_POWER_DISCONNECTED))
        idle()
    }

    /**
     * Built through the whole start-up lifecycle, then the main looper is run.
     */
    private fun main(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    /**
     * The home fragment's view, found among all fragments whichever tab is shown.
     */
    private fun home(a: MainActivity) = a.supportFragmentManager.fragments.first { it is WKHomeFragment }.requireView()

    private fun <T : View> Activity.v(id: Int) = findViewById<T>(id)
    private fun Activity.text(id: Int) = v<TextView>(id).text.toString()
    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun <T : Activity> next(cls: Class<T>): T {
        val intent = shadowOf(app).nextStartedActivity
        // Fails with the expected class name when no activity, or a different one, was started;
        // the intent is then used to build that activity.
        assertEquals(cls.name, intent?.component?.className)
        return Robolectric.buildActivity(cls, intent).setup().get().also { idle() }
    }

    /**
     * The resource id the ImageView's drawable was created from.
     */
    private fun icon(v: View) = shadowOf((v as ImageView).drawable).createdFromResId

    @Test
    fun launchTabsBackAndSettings() {
        battery(90)
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val a = controller.get().also { idle() }
        // Tab fragments live in fl_container; switching tabs hides the others instead of removing
        // them.
        fun tabs() = a.supportFragmentManager.fragments.filter { it.id == R.id.fl_container }
        fun shown() = tabs().filter { !it.isHidden }
        val home = shown().single()
        assertTrue(home is WKHomeFragment && a.ll_one.isSelected)
        // Visits tabs two, three and four, then returns to one. Each step must show exactly its
        // fragment and select exactly its tab.
        val tabs = listOf(a.ll_two, a.ll_three, a.ll_four, a.ll_one)
        val kinds = listOf(WKNetSpeedFragment::class, WKMortgageFragment::class, WKFunctionalDisplayFragment::class, WKHomeFragment::class)
        tabs.forEachIndexed { i, tab ->
            tab.performClick(); idle()
            assertTrue(kinds[i].isInstance(shown().single()))
            assertEquals(listOf(tab), tabs.filter { it.isSelected })
        }
        // Returning to the first tab shows the same fragment instance, not a new one.
        assertSame(home, shown().single())
        // Level 90 of 200 shows as 45.
        assertEquals("45", home.requireView().text(R.id.tv_electricity_top))
        // A second tap on the selected tab changes nothing.
        a.ll_one.performClick(); idle()
        assertEquals(4, tabs().size)
        assertSame(home, shown().single())
        assertTrue(a.ll_one.isSelected)

        home(a).findViewById<View>(R.id.im_setting).performClick(); idle()
        // The settings icon on home opens WKMeActivity.
        assertEquals(WKMeActivity::class.java.name, shadowOf(a).nextStartedActivity.component?.className)

        // The first press only shows the exit toast.
        a.onBackPressed()
        assertEquals("请再按一次退出程序", ShadowToast.getTextOfLatestToast())
        assertFalse(a.isFinishing)
        Thread.sleep(2100) // the app reads the wall clock: past the window, a press only toasts again
        a.onBackPressed()
        assertEquals(2, ShadowToast.shownToastCount())
        assertFalse(a.isFinishing)
        // A press right after the previous one finishes the activity.
        a.onBackPressed()
        assertTrue(a.isFinishing)
        // Runs the rest of the lifecycle, so teardown such as receiver unregistering takes place.
        controller.pause().stop().destroy()
        idle()
    }

    @Test
    fun homeShowsBatteryLevelIconAndTime() {
        battery(90)
        val h = home(main())
        // 90 of 200 is 45.
        assertEquals("45", h.text(R.id.tv_electricity_top))
        assertEquals(R.mipmap.ic_battery_two, icon(h.findViewById(R.id.iv_electricity)))
        assertEquals("预计可用7小时30分钟", h.text(R.id.tv_time))
        // Level 80 is 40% while charging over USB, so the time line switches to the charging
        // estimate.
        battery(80, plugged = BATTERY_PLUGGED_USB)
        assertEquals("预计需要10小时0分钟充满", h.text(R.id.tv_time))
        // Level 200 is 100% on AC, so the time line shows full.
        battery(200, plugged = BATTERY_PLUGGED_AC)
        assertEquals("100", h.text(R.id.tv_electricity_top))
        assertEquals("已充满", h.text(R.id.tv_time))
        // Icon ranges at their edges.
        val (i1, i2, i3) = listOf(R.mipmap.ic_battery_one, R.mipmap.ic_battery_two, R.mipmap.ic_battery_three)
        // Each key p is a percent, and battery(p * 2) makes level * 100 / 200 equal p exactly,
        // e.g. 21 gives level 42 and 21%. The pairs pin both sides of each icon range: below 5, 5
        // to 20, 21 to 50, 51 to 95, above 95.
        mapOf(4 to R.mipmap.ic_battery, 5 to i1, 20 to i1, 21 to i2, 50 to i2, 51 to i3, 95 to i3, 96 to R.mipmap.ic_battery_four)
            .forEach { (p, res) ->
                battery(p * 2)
                // The percent is the assert message, so a failure names the edge that broke.
                assertEquals("$p%", res, icon(h.findViewById(R.id.iv_electricity)))
            }
    }

    @Test
    fun secondChargerConnectionOpensChargingScreen() {
        battery(90)
        // The sticky state says unplugged when the screen starts.
        main()
        power(true)
        // The first CONNECTED after start opens nothing.
        assertNull(shadowOf(app).nextStartedActivity)
        power(false); power(true)
        // The following disconnect and connect opens the charging screen.
        val c = next(WKChargingPowerActivity::class.java)
        assertEquals("45%", c.text(R.id.tv_percent))
        // The opening is counted once, and today is in the history.
        assertEquals(1, WKMmkvUtil.getInt("open_power_charging_count"))
        assertTrue(WKMmkvUtil.getString("charging_history")!!.contains(SimpleDateFormat("yyyy-MM-dd").format(Date())))
    }

    @Test
    fun chargingRules() {
        // Already charging at start: that plug-in only arms, a repeated CONNECTED opens nothing.
        battery(90, plugged = BATTERY_PLUGGED_AC)
        main()
        power(true)
        assertNull(shadowOf(app).nextStartedActivity)
        power(false); power(true)
        // Each further disconnect and connect pair opens the screen again.
        next(WKChargingPowerActivity::class.java)
        power(false); power(true)
        next(WKChargingPowerActivity::class.java)
        // Two openings the same day: counted twice, one day recorded.
        assertEquals(2, WKMmkvUtil.getInt("open_power_charging_count"))
        assertEquals(1, Regex("\\d{4}-\\d\\d-\\d\\d").findAll(WKMmkvUtil.getString("charging_history")!!).count())
    }

    @Test
    fun chargingHistoryMarksRecordedDays() {
        // 140 of 200 is 70%, on AC.
        battery(140, plugged = BATTERY_PLUGGED_AC)
        // Opening the charging screen records today.
        Robolectric.buildActivity(WKChargingPowerActivity::class.java).setup()
        // A day of another month is not counted.
        val old = WKMmkvUtil.getString("charging_history")!!.replace("[", "[\"2000-01-01\",")
        WKMmkvUtil.set("charging_history", old)
        val h = home(main())
        h.findViewById<View>(R.id.ll_history).performClick(); idle()
        val a = next(WKChargingHistoryActivity::class.java)
        val cal = Calendar.getInstance()
        // Only today counts, so the month shows one day; Calendar.MONTH is zero-based, hence the +
        // 1.
        assertEquals("${cal.get(Calendar.MONTH) + 1}月健康充电1天", a.text(R.id.tv_month))
        assertEquals("70%", a.text(R.id.tv_percent))
        assertEquals("预计需要5小时0分钟充满", a.text(R.id.tv_time))
        val today = cal.get(Calendar.DAY_OF_MONTH)
        cal.set(Calendar.DAY_OF_MONTH, 1)
        // Blank cells come before the 1st, one per weekday before it with Sunday first: a 1st on a
        // Wednesday (DAY_OF_WEEK 4) gives 3 blanks.
        val blanks = cal.get(Calendar.DAY_OF_WEEK) - 1
        val rv = a.v<RecyclerView>(R.id.recycle_view)
        // Example: 3 blanks in a 31-day month make 34 cells.
        assertEquals(blanks + cal.getActualMaximum(Calendar.DAY_OF_MONTH), rv.adapter!!.itemCount)
        fun cell(pos: Int): TextView {
            // Scrolls first so the holder at pos is laid out.
            rv.scrollToPosition(pos); idle()
            return rv.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById(R.id.tv_day)
        }
        if (blanks > 0) assertEquals("", cell(blanks - 1).text.toString())
        // Day d sits at blanks + d - 1, and today's cell is selected.
        val t = cell(blanks + today - 1)
        assertTrue(t.text == "$today" && t.isSelected)
        // Another day of this month, which has no record.
        val other = if (today == 1) 2 else 1
        assertFalse(cell(blanks + other - 1).isSelected)
    }

    @Test
    fun batteryLifeWarningOpensHealthScreen() {
        // Three earlier openings of the charging screen, expected to show as "3次".
        WKMmkvUtil.set("open_power_charging_count", 3)
        // CURRENT_NOW is in microamperes; -1234567 is expected to show as 1234mA, the magnitude in
        // whole milliamperes.
        shadowOf(app.getSystemService(BatteryManager::class.java)).setLongProperty(BATTERY_PROPERTY_CURRENT_NOW, -1234567)
        // 160 of 200 is 80%, discharging.
        battery(160)
        home(main()).findViewById<View>(R.id.rl_dcyj).performClick(); idle()
        val warn = next(WKBatteryLifeWarnActivity::class.java)
        warn.v<View>(R.id.tv_jiance).performClick(); idle()
        // The warning screen's button closes it and opens the health screen.
        assertTrue(warn.isFinishing)
        val a = next(WKBatteryHealthyActivity::class.java)
        // BATTERY_HEALTH_GOOD is expected to give the top rating and the primary background.
        assertEquals("优秀", a.text(R.id.tv_health))
        assertEquals(R.drawable.shape_primary_r8, shadowOf(a.v<View>(R.id.ll_health).background).createdFromResId)
        assertEquals("正在放电：80%", a.text(R.id.tv_percent))
        assertEquals("3次", a.text(R.id.tv_charging_count))
        // 4200 mV and 305 tenths of a degree come from battery().
        assertEquals("4.20V", a.text(R.id.tv_voltage))
        assertEquals("30.5°C", a.text(R.id.tv_temp))
        assertEquals("1234mA", a.text(R.id.tv_electricity))
    }

    @Test
    fun healthFollowsBatteryHealthOnPercentChange() {
        battery(160)
        // Built directly, without going through home.
        val a = Robolectric.buildActivity(WKBatteryHealthyActivity::class.java).setup().get()
        idle()
        // 162 of 200 is 81%, so the percent changes and health is read again as COLD.
        battery(162, health = BATTERY_HEALTH_COLD)
        assertEquals("良好", a.text(R.id.tv_health))
        // 164 is 82% with OVERHEAT, which gives the worst rating and the red background.
        battery(164, health = BATTERY_HEALTH_OVERHEAT)
        assertEquals("较差", a.text(R.id.tv_healthy_state))
        assertEquals(R.drawable.shape_healthy_red, shadowOf(a.v<View>(R.id.ll_health).background).createdFromResId)
        // Same percent: health is not refreshed.
        battery(164)
        assertEquals("较差", a.text(R.id.tv_health))
        // The percent is unchanged, yet the percent line still follows the plug state.
        battery(164, plugged = BATTERY_PLUGGED_USB)
        assertEquals("正在充电：82%", a.text(R.id.tv_percent))
    }

    private fun phoneDetail(): WKPhoneDetailActivity {
        // Clears earlier dialogs so cameraDialog sees only this screen's.
        ShadowDialog.reset()
        home(main()).findViewById<View>(R.id.ll_detail).performClick(); idle()
        return next(WKPhoneDetailActivity::class.java)
    }

    private fun answer(a: WKPhoneDetailActivity, result: Int) {
        // RxPermissions asks through a fragment under its TAG, and the result is delivered to that
        // fragment directly, as the system would.
        val f = a.supportFragmentManager.findFragmentByTag(RxPermissions.TAG)!!
        f.onRequestPermissionsResult(RxPermissions.REQUEST_CODE, arrayOf(Manifest.permission.CAMERA), intArrayOf(result))
        idle()
    }

    /**
     * Null when there is no dialog or the latest one is of another kind.
     */
    private fun cameraDialog() = ShadowDialog.getLatestDialog() as? WKCameraPermissionDialog
    private fun tap(id: Int) { cameraDialog()!!.findViewById<View>(id).performClick(); idle() }

    @Test
    fun phoneDetailShowsFiguresAndCameraAfterGrant() {
        // One back and one front camera, so the size reads as two figures joined by "+".
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_BACK })
        ShadowCamera.addCameraInfo(1, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        // LTE is expected to read as "4G".
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE)
        battery(200, plugged = BATTERY_PLUGGED_AC)
        val a = phoneDetail()
        assertEquals(Build.MODEL, a.text(R.id.tv_model))
        assertEquals("Android ${Build.VERSION.RELEASE}", a.text(R.id.tv_system_version))
        // Height first, then width.
        a.resources.displayMetrics.run { assertEquals("$heightPixels*$widthPixels", a.text(R.id.tv_wh)) }
        assertEquals("${Runtime.getRuntime().availableProcessors()}", a.text(R.id.tv_cpu_count))
        assertEquals("已充满", a.text(R.id.tv_charging_state))
        assertEquals("4G", a.text(R.id.tv_network_state))
        // Accepting the in-app dialog leads to the system request, which is answered below as
        // granted.
        tap(R.id.tv_sure)
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        answer(a, PackageManager.PERMISSION_GRANTED)
        // Robolectric's cameras offer at most 800x600: 48 (10^4 px) -> 0MP each side.
        assertEquals("0MP+0MP", a.text(R.id.tv_camera_size))
    }

    @Test
    fun phoneDetailOnEthernetWithoutMobileRadio() {
        val cm = shadowOf(app.getSystemService(ConnectivityManager::class.java))
        // No mobile network at all, with Ethernet as the active connection.
        cm.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null)
        cm.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_ETHERNET, 0, true, NetworkInfo.State.CONNECTED))
        battery(90)
        val a = phoneDetail()
        assertEquals("0.0.0.0", a.text(R.id.tv_network_ip))
    }

    @Test
    fun cameraRefusalIsRemembered() {
        battery(90)
        val a = phoneDetail()
        // Declining the in-app dialog leaves the camera size as "--".
        tap(R.id.tv_cancel)
        assertEquals("--", a.text(R.id.tv_camera_size))
        // A second visit does not show the dialog again.
        phoneDetail()
        assertNull(cameraDialog())
        // A refusal at the system prompt is remembered too.
        WKMmkvUtil.set("isCameraRequest", false)
        // With the stored answer set back to false, the dialog appears once more.
        val b = phoneDetail()
        tap(R.id.tv_sure)
        answer(b, PackageManager.PERMISSION_DENIED)
        // The system refusal is stored under the same key as true.
        assertTrue(WKMmkvUtil.getBoolean("isCameraRequest"))
        assertEquals("--", phoneDetail().text(R.id.tv_camera_size))
        assertNull(cameraDialog())
    }
}
