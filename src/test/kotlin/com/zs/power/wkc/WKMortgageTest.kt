/*
 * Opens the mortgage tab of the main screen, fills the loan inputs on its three ViewPager pages,
 * and asserts on the refusal toasts or on the result screen that a valid submit starts. The
 * computation scheduler is swapped for a TestScheduler before each test and reset after it. tap()
 * moves that clock past the double-click window before every click, so repeated taps are never
 * swallowed. Fields keep their text between enter() calls, so later steps change only what they
 * name. Results are read from the started intent's screen, including its RecyclerView of monthly
 * rows.
 */
package com.zs.power.wkc

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.zs.power.wkc.ui.MainActivity
import com.zs.power.wkc.ui.mortgage.WKMortgageFragment
import com.zs.power.wkc.ui.mortgage.WKMortgageResultActivity
import kotlinx.android.synthetic.main.zh_activity_main.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import rx.plugins.RxJavaHooks
import rx.schedulers.TestScheduler
import java.time.Duration
import java.util.concurrent.TimeUnit

/** The mortgage tab, its three pages, validation and the result screen. */
@RunWith(RobolectricTestRunner::class)
class WKMortgageTest {
    // WKRxUtils.doubleClick's 2 s window runs on this clock, so a tap can be let through at will.
    private val clock = TestScheduler()
    /**
     * Built anew for each test in openMortgageTab.
     */
    private lateinit var main: MainActivity
    /**
     * The mortgage fragment's root view. All input and button lookups go through it.
     */
    private lateinit var tab: View

    @Before
    fun openMortgageTab() {
        // Installed before the main screen is built, so the click throttles it creates use clock.
        RxJavaHooks.setOnComputationScheduler { clock }
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        tap(main.ll_three)
        // single() fails the test if the tab produced no mortgage fragment or more than one.
        val fragment = main.supportFragmentManager.fragments.filterIsInstance<WKMortgageFragment>().single()
        assertTrue(fragment.isVisible && main.ll_three.isSelected)
        tab = fragment.requireView()
    }

    @After
    fun resetHooks() = RxJavaHooks.reset()

    private fun tap(view: View) {
        // Three seconds is more than the 2 s window, so this click is never treated as a repeat of
        // the previous one.
        clock.advanceTimeBy(3, TimeUnit.SECONDS)
        view.performClick()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
    }

    /**
     * setText touches only the named fields, so values from earlier steps stay in place.
     */
    private fun enter(vararg fields: Pair<Int, String>) = fields.forEach { (id, s) -> tab.findViewById<EditText>(id).setText(s) }

    /** The page that holds a start button (the pages share the ids of their way buttons). */
    private fun page(button: Int): View = tab.findViewById<View>(button).parent as View

    private fun result(): Activity {
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(WKMortgageResultActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(WKMortgageResultActivity::class.java, intent).setup().get()
    }

    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun Activity.rows(): List<List<String>> {
        val list = findViewById<RecyclerView>(R.id.rcv_month)
        // Exact 1000 px width and unspecified height let the list lay out every row at once, so
        // childCount equals the number of periods for a short loan.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        list.layout(0, 0, 1000, list.measuredHeight)
        return (0 until list.childCount).map { texts(list.getChildAt(it)) }
    }

    /** Each tap shows exactly one toast, the expected one, and opens nothing. */
    private fun assertRefused(button: Int, vararg steps: Pair<Array<Pair<Int, String>>, String>) = steps.forEach { (fields, toast) ->
        enter(*fields)
        // Counting shown toasts, not just reading the latest one, proves the tap produced exactly
        // one.
        val shown = ShadowToast.shownToastCount()
        tap(tab.findViewById(button))
        assertEquals(shown + 1, ShadowToast.shownToastCount())
        assertEquals(toast, ShadowToast.getTextOfLatestToast())
        // Null means the refused tap started no result screen.
        assertNull(shadowOf(main).nextStartedActivity)
    }

    @Test
    fun businessLoanEqualInstallments() {
        enter(R.id.et_mor_amount to "12", R.id.et_mor_rate to "6", R.id.et_mor_time to "1")
        tap(tab.findViewById(R.id.bt_start_1))
        val r = result()
        // By hand: 120000 yuan, 6 %/year, 1 year -> monthly rate a = 0.005, n = 12.
        // 1.005^2 = 1.010025, ^4 = 1.0201505, ^8 = 1.0407070, ^12 = ^8 * ^4 = 1.0616778
        // payment = 120000 * 0.005 * 1.0616778 / 0.0616778 = 600 * 17.213286 = 10327.97
        // total = 12 * 10327.9716 = 123935.66, interest = 123935.66 - 120000 = 3935.66
        // month 1: interest 120000 * 0.005 = 600.00, principal 10327.97 - 600 = 9727.97, left 110272.03
        // month 12: principal = payment / 1.005 = 10276.59, interest 10327.97 - 10276.59 = 51.38, left 0
        assertEquals(View.VISIBLE, r.findViewById<View>(R.id.rl_mortgage_result).visibility)
        // A single loan shows only the plain result block. The combination block stays hidden.
        assertEquals(View.GONE, r.findViewById<View>(R.id.rl_mortgage_result_com).visibility)
        assertEquals(listOf("每月月供", "10327.97", "12万元", "6%", "1年", "累计利息(元)：3935.66", "累计还款金额(元)：123935.66"),
            listOf(R.id.tv_type, R.id.tv_first_pay, R.id.tv_amount, R.id.tv_rate, R.id.tv_time, R.id.tv_extra, R.id.tv_backtotal).map { r.text(it) })
        val rows = r.rows()
        assertEquals(12, rows.size)
        assertEquals(listOf("第1期", "10327.97", "9727.97", "600.00", "110272.03"), rows[0])
        assertEquals(listOf("第12期", "10327.97", "10276.59", "51.38"), rows[11].take(4))
        // The final balance is compared as a number within 0.005, so any text that rounds to zero
        // passes.
        assertEquals(0.0, rows[11][4].toDouble(), 0.005)
    }

    @Test
    fun fundEqualPrincipalAndCombinationLoans() {
        val pager = tab.findViewById<ViewPager>(R.id.viewPager)
        // Checking the second radio button moves the pager to page 1.
        tab.findViewById<RadioButton>(R.id.mortgage_radio_two).performClick()
        idle()
        assertEquals(1, pager.currentItem)
        // The second way button on the fund page selects equal principal, which the by-hand
        // figures below assume.
        page(R.id.bt_start_2).findViewById<RadioButton>(R.id.rb_way_two).performClick()
        enter(R.id.et_mor_provident_fund_amount to "12", R.id.et_mor_provident_fund_rate to "3.6", R.id.et_mor_provident_fund_time to "1")
        tap(tab.findViewById(R.id.bt_start_2))
        var r = result()
        // By hand: 120000 yuan at 3.6 % (0.3 %/month), 12 months: principal 10000 a month.
        // month 1: 10000 + 120000 * 0.003 = 10360.00; month 12: 10000 + 10000 * 0.003 = 10030.00
        // interest = 0.003 * 10000 * (12 + 11 + ... + 1) = 30 * 78 = 2340.00, total 122340.00
        assertEquals(listOf("首月月供", "10360.00", "累计利息(元)：2340.00", "累计还款金额(元)：122340.00"),
            listOf(R.id.tv_type, R.id.tv_first_pay, R.id.tv_extra, R.id.tv_backtotal).map { r.text(it) })
        var rows = r.rows()
        assertEquals(12, rows.size)
        assertEquals(listOf("第1期", "10360.00", "10000.00", "360.00", "110000.00"), rows[0])
        assertEquals(listOf("第12期", "10030.00", "10000.00", "30.00", "0.00"), rows[11])

        // Moving the pager checks the matching radio button, the reverse of the click above.
        pager.currentItem = 2
        idle()
        assertTrue(tab.findViewById<RadioButton>(R.id.mortgage_radio_three).isChecked)
        enter(R.id.et_mor_bus_amount to "12", R.id.et_mor_bus_rate to "6", R.id.et_mor_fund_amount to "12",
            R.id.et_mor_fund_rate to "3.6", R.id.et_mor_com_time to "1")
        tap(tab.findViewById(R.id.bt_start_3))
        r = result()
        // By hand, each part over 12 months at its own rate, payments added:
        // business 120000 at 0.5 %/month = 10327.97 (as in businessLoanEqualInstallments)
        // fund 120000 at 0.3 %/month: 1.003^12 = 1.0366000, 120000 * 0.003 * 1.0366 / 0.0366 = 10196.07
        // payment = 20524.04, total = 12 * 20524.0424 = 246288.51, interest = 246288.51 - 240000 = 6288.51
        // month 1 interest: 600 + 360 = 960.00
        assertEquals(View.GONE, r.findViewById<View>(R.id.rl_mortgage_result).visibility)
        assertEquals(listOf("每月月供", "20524.04", "12万元", "6%", "12万元", "3.6%", "1年", "累计利息(元)：6288.51", "累计还款金额(元)：246288.51"),
            listOf(R.id.tv_com_type, R.id.tv_first_com_pay, R.id.tv_com_bus_amount, R.id.tv_com_bus_rate, R.id.tv_com_fund_amount,
                R.id.tv_com_fund_rate, R.id.tv_com_fund_time, R.id.tv_com_extra, R.id.tv_com_backtotal).map { r.text(it) })
        rows = r.rows()
        assertEquals(12, rows.size)
        assertEquals("960.00", rows[0][3])
    }

    @Test
    fun firstFailingInputIsTheOnlyToast() {
        val amount = R.id.et_mor_amount
        val rate = R.id.et_mor_rate
        val time = R.id.et_mor_time
        // Each step keeps the earlier fields. With the amount "1.2.3" and the rate empty, the rate
        // toast wins. With rate and time both "0", the time toast shows. Only with time "31" is
        // the malformed amount reported. Then the limits apply in order: amount cap, amount floor,
        // 30-year term cap, and last a rate above zero.
        assertRefused(R.id.bt_start_1,
            arrayOf(amount to "", rate to "", time to "") to "请输入贷款金额！",
            arrayOf(amount to "1.2.3") to "请输入利率！",
            arrayOf(rate to "0", time to "0") to "请输入贷款年限！",
            arrayOf(time to "31") to "输入的数字不合法！",
            arrayOf(amount to "10000") to "贷款金额最高为9999w元！",
            arrayOf(amount to "0.5") to "贷款金额最低为1w元！",
            arrayOf(amount to "1") to "贷款期限最高为30年！",
            arrayOf(time to "30") to "贷款利率需要大于0")
        // With the rate at 4.9, every check passes, so this tap opens the result.
        enter(rate to "4.9")
        tap(tab.findViewById(R.id.bt_start_1))
        val r = result()
        assertEquals("30年", r.text(R.id.tv_time))
        // 30 years × 12 = 360 periods. The count is read from the adapter, not from laid-out rows.
        assertEquals(360, r.findViewById<RecyclerView>(R.id.rcv_month).adapter!!.itemCount)

        tab.findViewById<RadioButton>(R.id.mortgage_radio_two).performClick()
        idle()
        // The fund page has its own 100-unit cap, lower than the business page's.
        assertRefused(R.id.bt_start_2, arrayOf(R.id.et_mor_provident_fund_amount to "101",
            R.id.et_mor_provident_fund_rate to "3", R.id.et_mor_provident_fund_time to "10") to "公积金贷款金额最高为100w元！")

        tab.findViewById<RadioButton>(R.id.mortgage_radio_three).performClick()
        idle()
        // Again the fields accumulate: an empty fund amount is reported before the rate of "0" or
        // the term of "31". Then come the fund cap, the fund floor and the term cap, in that
        // order. Once the term is "30", only the zero rate remains to refuse.
        assertRefused(R.id.bt_start_3,
            arrayOf(R.id.et_mor_bus_amount to "") to "请输入商业贷款金额！",
            arrayOf(R.id.et_mor_bus_amount to "10", R.id.et_mor_bus_rate to "5", R.id.et_mor_fund_amount to "",
                R.id.et_mor_fund_rate to "0", R.id.et_mor_com_time to "31") to "请输入公积金贷款金额！",
            arrayOf(R.id.et_mor_fund_amount to "101") to "公积金贷款金额最高为100w元！",
            arrayOf(R.id.et_mor_fund_amount to "0.5") to "公积金贷款金额最低为1w元！",
            arrayOf(R.id.et_mor_fund_amount to "10") to "贷款期限最多30年！",
            arrayOf(R.id.et_mor_com_time to "30") to "贷款利率需要大于0")
    }
}
