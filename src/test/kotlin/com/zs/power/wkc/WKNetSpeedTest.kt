/*
 * Robolectric tests for the net speed tab of MainActivity: a full speed test against a local
 * server process, refusal while offline or already running, the history screen's order and delete
 * dialog, and its cap of 20 records. Before each test the Rx computation scheduler is replaced by
 * a TestScheduler, and it is reset after, so tap() can step the clock past click throttling.
 * speedTab() opens the tab that every UI test starts from. runUntil and idleUntil pump the main
 * looper with short real sleeps until background network work shows up in the views. History is
 * seeded and read through NetSpeedHistoryUtils directly.
 */
package com.zs.power.wkc

import android.app.Activity
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.zs.power.wkc.config.NetConfig
import com.zs.power.wkc.speedtest.SpeedFormatter
import com.zs.power.wkc.speedtest.model.SpeedBean
import com.zs.power.wkc.speedtest.viewmodel.SpeedViewModel
import com.zs.power.wkc.ui.MainActivity
import com.zs.power.wkc.ui.netspeed.NetSpeedBean
import com.zs.power.wkc.ui.netspeed.NetSpeedHistoryUtils
import com.zs.power.wkc.ui.netspeed.WKDeleteNetSpeedDialog
import com.zs.power.wkc.ui.netspeed.WKNetSpeedFinishActivity
import com.zs.power.wkc.ui.netspeed.WKNetSpeedFragment
import com.zs.power.wkc.ui.netspeed.WKNetSpeedHistoryActivity
import kotlinx.android.synthetic.main.zh_activity_main.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWifiInfo
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import java.net.InetAddress
import java.net.ServerSocket
import java.net.SocketTimeoutException
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The net speed tab, its speed test against the stand-in server, and the history. */
@RunWith(RobolectricTestRunner::class)
class WKNetSpeedTest {
    // WKRxUtils.doubleClick's 2 s window runs on this clock, so a tap can be let through at will.
    private val clock = TestScheduler()

    /**
     * Operators that default to Schedulers.computation() get the test clock instead; the hook is
     * installed before any activity is built, so throttles created during setup use it too.
     */
    @Before
    fun throttleOnTestClock() = RxJavaHooks.setOnComputationScheduler { clock }

    /**
     * Without the reset the hook would carry the test clock into later tests in the same JVM.
     */
    @After
    fun resetHooks() = RxJavaHooks.reset()

    private fun tap(view: View) {
        // Three seconds exceed the 2 s window, so every tap passes even right after another; two
        // taps made with this helper never exercise the throttle itself.
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        view.performClick()
    }

    /** Like idleUntil, but moves the looper clock on too (the fragment finishes after a 500 ms delay). */
    private fun runUntil(cond: () -> Boolean) {
        // A 20 s real-time cap; each round moves the looper clock 100 ms and sleeps 20 ms so
        // OkHttp and Rx threads can progress.
        val end = System.currentTimeMillis() + 20000
        while (!cond() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            Thread.sleep(20)
        }
        // On timeout this assertion fails the test instead of returning with cond still false.
        assertTrue(cond())
    }

    private fun speedTab(): Pair<MainActivity, View> {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        tap(main.ll_two)
        idle()
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<WKNetSpeedFragment>().single()
        assertTrue(fragment.isVisible && main.ll_two.isSelected)
        return main to fragment.requireView()
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    /**
     * Only createTime differs between records, so it is what identifies a row.
     */
    private fun record(time: String) = NetSpeedBean().apply { createTime = time; downSpeed = "1.00"; nds = "5" }

    /** The rows the history list lays out, as their texts. */
    private fun rows(list: RecyclerView): List<List<String>> {
        // A RecyclerView creates no child rows until measured and laid out; the fixed 1000x2000
        // area must fit every expected row, since rows off screen are missing from the result.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { texts(list.getChildAt(it)) }
    }

    @Test
    fun speedTestMeasuresSavesRecordAndShowsIt() {
        val server = StandInServer()
        try {
            // The SSID goes on the WifiManager shadow before the tab opens, and the tab's name
            // label is expected to show it.
            val wifi = ShadowWifiInfo.newInstance()
            shadowOf(wifi).setSSID("WK-Home")
            val wm = RuntimeEnvironment.getApplication().getSystemService(WifiManager::class.java)
            shadowOf(wm).setConnectionInfo(wifi)
            val (main, tab) = speedTab()
            // The base URLs are set only after speedTab(), once the application exists, as use()
            // requires.
            server.use()
            assertEquals("WK-Home", tab.text(R.id.tv_wifi_name))

            val fragment = main.supportFragmentManager.fragments.filterIsInstance<WKNetSpeedFragment>().single()
            // Two tests in a row in one visit: each ends once, with its own figures.
            for (run in 1..2) {
                tap(tab.findViewById(R.id.tv_start))
                assertEquals("测速中...", tab.text(R.id.tv_start))
                val beans = mutableListOf<SpeedBean>()
                // The same view model instance comes back each run; this observer collects the
                // SpeedBeans it publishes until the button returns to its idle label.
                ViewModelProviders.of(fragment).get(SpeedViewModel::class.java).speedData.observeForever { beans.add(it) }
                runUntil { tab.text(R.id.tv_start) == "开始测速" } // reStart also puts the figures back to 0

                // ping, then one sample per 512 KB of the 4 MB download, the upload, then the average
                assertEquals(listOf(3) + List(8) { 5 } + 4 + 6, beans.map { it.status })
                assertTrue(beans.last().value > 0)
                val ping = beans.first().value
                // Indices follow the status list above: beans[8] is the last of the eight download
                // samples and beans[9] the upload, both formatted as the app formats them before
                // saving.
                val (speed, up) = listOf(beans[8], beans[9]).map { SpeedFormatter.formatDouble(SpeedFormatter.formatSize(it.value).value) }
                // A ping above zero is saved in its own string form; zero or less is saved as
                // "0.00".
                val nds = if (ping > 0) "$ping" else "0.00"
                assertEquals("测速完成", ShadowToast.getTextOfLatestToast())
                // Exactly one completion toast per run, so the toast count equals the run number.
                assertEquals(run, ShadowToast.shownToastCount())

                val history = NetSpeedHistoryUtils.getHistoryList()
                assertEquals(run, history.size)
                // first() is the newest record, as the history test below requires.
                val saved = history.first()
                assertEquals(listOf("WK-Home", speed, up, nds), listOf(saved.wifiName, saved.downSpeed, saved.upSpeed, saved.nds))
                assertTrue(saved.createTime.matches(Regex("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d")))

                val intent = shadowOf(main).nextStartedActivity
                assertEquals(WKNetSpeedFinishActivity::class.java.name, intent.component!!.className)
                // The finish screen is the only activity each run starts.
                assertNull(shadowOf(main).nextStartedActivity)
                val finish = Robolectric.buildActivity(WKNetSpeedFinishActivity::class.java, intent).setup().get()
                // By this pairing the finish screen shows the download figure in tv_up_speed and
                // the upload figure in tv_down_speed; moving either figure breaks this check.
                assertEquals(listOf("WK-Home", speed, up, nds, saved.createTime, saved.deviceName),
                    listOf(R.id.tv_wifi_name, R.id.tv_up_speed, R.id.tv_down_speed, R.id.tv_nds, R.id.tv_create_time, R.id.tv_device_model).map { finish.text(it) })
            }
        } finally {
            server.close()
        }
    }

    @Test
    fun startRefusedWithoutNetworkAndWhileBusy() {
        val (_, tab) = speedTab()
        val start = tab.findViewById<View>(R.id.tv_start)
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Kept so the network can be restored for the second half.
        val online = cm.activeNetworkInfo
        // A null active network counts as offline: the tap only toasts and the label stays idle.
        shadowOf(cm).setActiveNetworkInfo(null)
        tap(start)
        idle()
        assertEquals("当前无网络，请连接网络", ShadowToast.getTextOfLatestToast())
        assertEquals("开始测速", tab.text(R.id.tv_start))

        shadowOf(cm).setActiveNetworkInfo(online)
        // A speed server that never answers keeps the test busy; each run opens one connection.
        ServerSocket(0, 50, InetAddress.getLoopbackAddress()).use { silent ->
            NetConfig.instance.speedBaseUrl = "http://127.0.0.1:${silent.localPort}/"
            tap(start)
            // The first accept waits up to 5 s for the app's connection, which proves the run
            // started.
            silent.soTimeout = 5000
            val first = silent.accept()
            // tap() moves the clock 3 s, so a refusal of this second start comes from the busy
            // run, not from the click throttle.
            tap(start)
            idle()
            assertEquals("测速中...", tab.text(R.id.tv_start))
            silent.soTimeout = 1000
            // No second connection arrives within 1 s: the running test was not restarted.
            assertThrows(SocketTimeoutException::class.java) { silent.accept() }
            // Closing the accepted socket makes the pending request fail, which is what ends the
            // run below.
            first.close()
        }
        // A failed measurement still ends the run and frees the button.
        runUntil { tab.text(R.id.tv_start) == "开始测速" }
    }

    @Test
    fun historyNewestFirstDeleteDialogAndEmptyView() {
        // Added oldest first, before the tab opens.
        NetSpeedHistoryUtils.addNetSpeed(record("2024-01-01 08:00"))
        NetSpeedHistoryUtils.addNetSpeed(record("2024-01-02 09:00"))
        val (main, tab) = speedTab()
        tap(tab.findViewById(R.id.iv_history))
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(WKNetSpeedHistoryActivity::class.java.name, intent.component!!.className)
        val history = Robolectric.buildActivity(WKNetSpeedHistoryActivity::class.java, intent).setup().get()
        idle()
        val list = history.findViewById<RecyclerView>(R.id.recycler_view)
        val delete = history.findViewById<View>(R.id.iv_delete)
        // The record added last heads the list.
        assertEquals(listOf("2024-01-02 09:00", "2024-01-01 08:00"), rows(list).map { it[0] })
        assertEquals(View.VISIBLE, delete.visibility)

        tap(delete)
        var dialog = ShadowDialog.getLatestDialog() as WKDeleteNetSpeedDialog
        dialog.findViewById<View>(R.id.tv_cancel).performClick()
        assertFalse(dialog.isShowing)
        // Cancelling only closes the dialog: both rows and the delete icon stay.
        assertEquals(2, rows(list).size)
        assertEquals(View.VISIBLE, delete.visibility)

        tap(delete)
        dialog = ShadowDialog.getLatestDialog() as WKDeleteNetSpeedDialog
        dialog.findViewById<View>(R.id.tv_delete).performClick()
        assertFalse(dialog.isShowing)
        assertTrue(NetSpeedHistoryUtils.getHistoryList().isEmpty())
        // With no records the list shows a single empty-state row and the delete icon is hidden.
        assertEquals(listOf(listOf("暂无测速记录")), rows(list))
        assertEquals(View.GONE, delete.visibility)
    }

    @Test
    fun historyKeepsTheNewest20() {
        // The 21st record pushes out r1, the oldest, so the stored list runs from r21 down to r2.
        for (i in 1..21) NetSpeedHistoryUtils.addNetSpeed(record("r$i"))
        assertEquals((21 downTo 2).map { "r$it" }, NetSpeedHistoryUtils.getHistoryList().map { it.createTime })
        // Built without an intent: the history screen needs no extras to show the list.
        val history = Robolectric.buildActivity(WKNetSpeedHistoryActivity::class.java).setup().get()
        assertEquals(20, history.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
    }
}
