/*
 * Computes a home-loan repayment schedule and shows it as summary figures plus a month-by-month
 * list. The input Mortgage is handed over through the companion's static field by actionStart, not
 * through the Intent, and initData reads it from there. initData picks one of four calculators
 * from the repayment way (equal installment "等额本息" or equal principal "等额本金") and from whether one
 * or both of the commercial and fund amounts are present. Each calculator shows its own result
 * panel, hides the other, fills the TextViews and passes a list of MortgageMonth rows to the
 * adapter. Amounts are entered in units of 10,000 yuan (万元), so every displayed yuan figure is
 * multiplied by 10000.
 */
package com.zs.power.wkc.ui.mortgage

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zs.power.wkc.R
import com.zs.power.wkc.ui.base.WKBaseActivity
import com.zs.power.wkc.util.WKStatusBarUtil

import kotlin.math.pow

class WKMortgageResultActivity : WKBaseActivity() {

    /**
     * Created once in initView; each calculator replaces its whole contents with setNewInstance,
     * so it must exist before any of them runs or the rows are silently dropped.
     */
    private var mortgageMonthAdapter: WKMortgageMonthAdapter? = null

    override fun setLayoutId() = R.layout.activity_mortgage_result

    override fun initView(savedInstanceState: Bundle?) {
        WKStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))
        WKStatusBarUtil.darkMode(this, true)

        findViewById<TextView>(R.id.tv_title).text = "房贷计算"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }

        // A layout manager that refuses vertical scrolling, so the month list cannot be scrolled
        // by its own gestures.
        val layoutManager = object : LinearLayoutManager(this, RecyclerView.VERTICAL, false) {
            override fun canScrollVertically(): Boolean {
                // 直接禁止垂直滚动
                return false
            }
        }
        findViewById<RecyclerView>(R.id.rcv_month).layoutManager = layoutManager
        mortgageMonthAdapter = WKMortgageMonthAdapter()
        findViewById<RecyclerView>(R.id.rcv_month).adapter = mortgageMonthAdapter
    }

    override fun initData() {
        // Any other value of way leaves the result views unfilled.
        if (mortgage?.way == "等额本息") {
            // A single-loan calculation runs when either amount is null, using whichever amount is
            // present with its matching rate; the non-null assertions mean that a missing rate, or
            // both amounts missing, ends in an exception.
            if (mortgage?.busAmount == null || mortgage?.fundAmount == null)
                if (mortgage?.busAmount != null)
                    toBXResult(mortgage?.busAmount!!, mortgage?.busRate!!)
                else
                    toBXResult(mortgage?.fundAmount!!, mortgage?.fundRate!!)
            else
                toBXComResult(mortgage?.busAmount!!, mortgage?.busRate!!, mortgage?.fundAmount!!, mortgage?.fundRate!!)
        } else if (mortgage?.way == "等额本金") {
            if (mortgage?.busAmount == null || mortgage?.fundAmount == null)
                if (mortgage?.busAmount != null)
                    toBJResult(mortgage?.busAmount!!, mortgage?.busRate!!)
                else
                    toBJResult(mortgage?.fundAmount!!, mortgage?.fundRate!!)
            else
                toBJComResult(mortgage?.busAmount!!, mortgage?.busRate!!, mortgage?.fundAmount!!, mortgage?.fundRate!!)
        }
    }

    /**
     * Equal-installment schedule for a single loan: one fixed payment t = c·a·(1+a)^n / ((1+a)^n −
     * 1), where a is the monthly rate and n the number of months.
     */
    private fun toBXResult(amt: String, rate: String) {
        findViewById<RelativeLayout>(R.id.rl_mortgage_result).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_mortgage_result_com).visibility = View.GONE
        val list = ArrayList<MortgageMonth>()

        val c = amt.toDouble() //总额
        val l = rate.toDouble() * 0.01 //年利率
        val n = mortgage?.year!!.toInt() * 12 //还款期数
        val a = l / 12
        val b = c * a
        val front = (1 + a).pow(n)
        // Example: c = 100, rate "4.9", 30 years gives a ≈ 0.0040833, n = 360, front ≈ 4.34, t ≈
        // 0.5307, shown as 5307.27 yuan.
        val t = b * front / (front - 1)
        val total = t * n //利息+本金
        val interst = total - c //利息

        findViewById<TextView>(R.id.tv_type).text = "每月月供"
        findViewById<TextView>(R.id.tv_first_pay).text = String.format("%.2f", (t * 10000))
        findViewById<TextView>(R.id.tv_amount).text = "${amt}万元"
        findViewById<TextView>(R.id.tv_rate).text = "$rate%"
        findViewById<TextView>(R.id.tv_time).text = "${mortgage?.year}年"
        findViewById<TextView>(R.id.tv_extra).text = "累计利息(元)：${String.format("%.2f", (interst * 10000))}"
        findViewById<TextView>(R.id.tv_backtotal).text = "累计还款金额(元)：${String.format("%.2f", (total * 10000))}"

        var restc = c
        // For month i+1 the principal part is b·(1+a)^i / ((1+a)^n − 1), growing each month, and
        // the interest part is the rest of t; restc is the principal still owed after that month.
        for (i in 0 until n) {
            val capitalPart: Double = b * ((1 + l / 12).pow(i)) / ((1 + l / 12).pow(n.toDouble()) - 1)
            val interestPart: Double = b * ((1 + l / 12).pow(n.toDouble()) - (1 + l / 12).pow(i.toDouble())) / ((1 + l / 12).pow(n.toDouble()) - 1)
            restc -= capitalPart
            list.add(MortgageMonth(t, capitalPart, interestPart, restc))
        }

        mortgageMonthAdapter?.setNewInstance(list)
    }

    /**
     * Same equal-installment formula as toBXResult, applied separately to the commercial and fund
     * loans; each month's principal and interest are the sums of the two.
     */
    private fun toBXComResult(busAmt: String, busRate: String, fundAmt: String, fundRate: String) {
        findViewById<RelativeLayout>(R.id.rl_mortgage_result).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_mortgage_result_com).visibility = View.VISIBLE
        val list = ArrayList<MortgageMonth>()

        val bC = busAmt.toDouble() //商贷金额
        val fC = fundAmt.toDouble() //公积金
        val l_b = busRate.toDouble() * 0.01
        val l_f = fundRate.toDouble() * 0.01
        val n = mortgage?.year!!.toInt() * 12
        //商贷月利率
        val ab = l_b / 12
        val bb = bC * ab
        val front_b = (1 + ab).pow(n.toDouble())
        val t_b = bb * front_b / (front_b - 1)

        //公积金月利率
        val af = l_f / 12
        val bf = fC * af
        val front_f = (1 + af).pow(n.toDouble())
        val t_f = bf * front_f / (front_f - 1)

        // The combined payment is constant because each part is; only the split between principal
        // and interest changes.
        val t = t_b + t_f //月供
        val total = t * n //还款总额
        val interst = total - (bC + fC)//总利息

        findViewById<TextView>(R.id.tv_com_type).text = "每月月供"
        findViewById<TextView>(R.id.tv_first_com_pay).text = String.format("%.2f", (t * 10000))
        findViewById<TextView>(R.id.tv_com_fund_amount).text = "${fundAmt}万元"
        findViewById<TextView>(R.id.tv_com_fund_rate).text = "$fundRate%"
        findViewById<TextView>(R.id.tv_com_fund_time).text = "${mortgage?.year}年"
        findViewById<TextView>(R.id.tv_com_bus_amount).text = "${busAmt}万元"
        findViewById<TextView>(R.id.tv_com_bus_rate).text = "$busRate%"
        findViewById<TextView>(R.id.tv_com_bus_time).text = "${mortgage?.year}年"
        findViewById<TextView>(R.id.tv_com_extra).text = "累计利息(元)：${String.format("%.2f", (interst * 10000))}"
        findViewById<TextView>(R.id.tv_com_backtotal).text = "累计还款金额(元)：${String.format("%.2f", (total * 10000))}"

        var restc = bC + fC
        for (i in 0 until n) {
            // Principal parts of the two loans for month i+1; the following lines give their
            // interest parts, and principal plus interest equals t in every month.
            val Bbusa: Double = bb * ((1 + ab).pow(i.toDouble())) / ((1 + ab).pow(n.toDouble()) - 1)
            val Afunda: Double = bf * ((1 + af).pow(i.toDouble())) / ((1 + af).pow(n.toDouble()) - 1)
            val a: Double = Bbusa + Afunda
            val Bbusc: Double = bb * ((1 + ab).pow(n.toDouble()) - (1 + ab).pow(i.toDouble())) / ((1 + ab).pow(n.toDouble()) - 1)
            val Afundc: Double = bf * ((1 + af).pow(n.toDouble()) - (1 + af).pow(i.toDouble())) / ((1 + af).pow(n.toDouble()) - 1)
            val b: Double = Bbusc + Afundc
            restc -= a
            list.add(MortgageMonth(t, a, b, restc))
        }

        mortgageMonthAdapter?.setNewInstance(list)
    }


    /**
     * Equal-principal schedule for a single loan: principal is repaid in equal slices and interest
     * is charged on the balance left before each month, so payments fall over time.
     */
    private fun toBJResult(amt: String, rate: String) {
        findViewById<RelativeLayout>(R.id.rl_mortgage_result).visibility = View.VISIBLE
        findViewById<RelativeLayout>(R.id.rl_mortgage_result_com).visibility = View.GONE
        val list = ArrayList<MortgageMonth>()

        val c = amt.toDouble() //总额
        val l = rate.toDouble() * 0.01 //年利率
        val n = mortgage?.year!!.toInt() * 12 //还款期数
        val a = l / 12
        // Example: c = 120 over 10 years gives n = 120 and b = 1 per month.
        val b = c / n
        var total = 0.0
        val amount = DoubleArray(n)
        var restc = c
        for (i in 0 until n) {
            // Interest for month i+1 is on the balance after i slices; with c = 120, b = 1 and
            // rate "6", month 1 is 120 × 0.005 = 0.6, so the payment is 1.6 (16000.00 yuan), and
            // the last month is 1 × 0.005 = 0.005, so the payment is 1.005.
            val d: Double = (c - b * i) * a //利息
            amount[i] = b + d
            restc -= b
            total += amount[i]
            list.add(MortgageMonth(amount[i], b, d, restc))
        }
        val interst = total - c //利息

        findViewById<TextView>(R.id.tv_type).text = "首月月供"
        // Because payments decrease, the first month's payment is shown under the label "首月月供".
        findViewById<TextView>(R.id.tv_first_pay).text = String.format("%.2f", (amount[0] * 10000))
        findViewById<TextView>(R.id.tv_amount).text = "${amt}万元"
        findViewById<TextView>(R.id.tv_rate).text = "$rate%"
        findViewById<TextView>(R.id.tv_time).text = "${mortgage?.year}年"
        findViewById<TextView>(R.id.tv_extra).text = "累计利息(元)：${String.format("%.2f", (interst * 10000))}"
        findViewById<TextView>(R.id.tv_backtotal).text = "累计还款金额(元)：${String.format("%.2f", (total * 10000))}"

        mortgageMonthAdapter?.setNewInstance(list)
    }

    /**
     * Equal-principal schedule for the commercial and fund loans together; each loan is split into
     * its own equal slices and charges interest on its own remaining balance at its own rate.
     */
    private fun toBJComResult(busAmt: String, busRate: String, fundAmt: String, fundRate: String) {
        findViewById<RelativeLayout>(R.id.rl_mortgage_result).visibility = View.GONE
        findViewById<RelativeLayout>(R.id.rl_mortgage_result_com).visibility = View.VISIBLE
        val list = ArrayList<MortgageMonth>()

        val bC = busAmt.toDouble() //商贷金额
        val fC = fundAmt.toDouble() //公积金
        val l_b = busRate.toDouble() * 0.01
        val l_f = fundRate.toDouble() * 0.01
        val n = mortgage?.year!!.toInt() * 12
        //月利率
        val ab = l_b / 12
        val af = l_f / 12
        //月本金
        val bb = bC / n
        val bf = fC / n
        //每月应还本金合计
        val t = bb + bf
        var total = 0.0
        val amount = DoubleArray(n)
        var restc = bC + fC
        for (i in 0 until n) {
            val Bbusi: Double = (bC - bb * i) * ab //商利息
            val Afundi: Double = (fC - bf * i) * af //公积金利息
            // The month's payment is both principal slices plus both interest amounts; total sums
            // these over all months, so total − (bC + fC) is the total interest.
            amount[i] = bb + Bbusi + bf + Afundi
            restc -= t
            total += amount[i]
            list.add(MortgageMonth(amount[i], t, Bbusi + Afundi, restc))
        }
        val interst = total - (bC + fC) //总利息


        findViewById<TextView>(R.id.tv_com_type).text = "首月月供"
        findViewById<TextView>(R.id.tv_first_com_pay).text = String.format("%.2f", (amount[0] * 10000))
        findViewById<TextView>(R.id.tv_com_fund_amount).text = "${fundAmt}万元"
        findViewById<TextView>(R.id.tv_com_fund_rate).text = "$fundRate%"
        findViewById<TextView>(R.id.tv_com_fund_time).text = "${mortgage?.year}年"
        findViewById<TextView>(R.id.tv_com_bus_amount).text = "${busAmt}万元"
        findViewById<TextView>(R.id.tv_com_bus_rate).text = "$busRate%"
        findViewById<TextView>(R.id.tv_com_bus_time).text = "${mortgage?.year}年"
        findViewById<TextView>(R.id.tv_com_extra).text = "累计利息(元)：${String.format("%.2f", (interst * 10000))}"
        findViewById<TextView>(R.id.tv_com_backtotal).text = "累计还款金额(元)：${String.format("%.2f", (total * 10000))}"

        mortgageMonthAdapter?.setNewInstance(list)
    }


    companion object {
        /**
         * Static, so it outlives the activity and is shared by every instance; it holds whichever
         * Mortgage was passed to the most recent actionStart call.
         */
        private var mortgage: Mortgage? = null

        /**
         * Stores the input before starting the activity, so initData finds it already set.
         */
        fun actionStart(activity: Activity, mortgage: Mortgage) {
            this.mortgage = mortgage
            activity.startActivity(Intent(activity, WKMortgageResultActivity::class.java))
        }
    }
}
