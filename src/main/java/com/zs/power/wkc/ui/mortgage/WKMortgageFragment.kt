/*
 * Shows three loan calculator forms (commercial, provident fund, combined) as pages of a
 * ViewPager, kept in step with a top RadioGroup that acts as the tab bar. Each form checks its
 * text inputs in a fixed order and stops at the first failure with a Toast, or else packs them
 * into a Mortgage and hands it to WKMortgageResultActivity. The tab clicks and the page swipes
 * both end in the same updateMortgageRadio* methods, which restyle all three buttons and share the
 * indicator drawable. initView must run before initData and before any restyle, since it builds
 * the drawable, the page views and the adapter.
 */
package com.zs.power.wkc.ui.mortgage

import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.zs.power.wkc.R
import com.zs.power.wkc.ext.runOnActivity
import com.zs.power.wkc.ui.base.WKBaseFragment
import com.zs.power.wkc.util.WKRxUtils
import com.zs.power.wkc.util.WKStatusBarUtil

class WKMortgageFragment : WKBaseFragment() {

    /**
     * Page views inflated once in initView and then reused, so what the user typed survives paging
     * away and back.
     */
    private lateinit var tab01: View
    private lateinit var tab02: View
    private lateinit var tab03: View

    /**
     * Shown as the bottom compound drawable of the selected tab only. It is null until initView
     * loads it.
     */
    private var drawable: Drawable? = null

    /**
     * Holds the pages in adapter order; index 0, 1 and 2 match radio buttons one, two and three
     * and the current items used in the listeners below.
     */
    private val mViews = mutableListOf<View>()
    private var mAdapter: PagerAdapter? = null

    /**
     * Repayment method for each page, one field per tab, each written only by that tab's rb_way
     * listener. Each starts as "等额本息", the value the rb_way_one branch sets, so an untouched group
     * still yields that method.
     */
    private var way1 = "等额本息"
    private var way2 = "等额本息"
    private var way3 = "等额本息"

    override fun initView() {
        WKStatusBarUtil.setPaddingSmart(requireContext(), requireView().findViewById(R.id.rl_mortgage_top))

        drawable = resources.getDrawable(R.drawable.bg_64dace, null)
        // 这一步必须要做,否则不会显示.
        drawable?.setBounds(0, 0, drawable!!.minimumWidth, drawable!!.minimumHeight)
        // A tab click moves the pager and restyles the tabs. The pager change fires
        // onPageSelected, which runs the same restyle again and sets isChecked on the already
        // checked button; that produces no new check event, so the cycle stops there.
        requireView().findViewById<RadioGroup>(R.id.mortgage_radio_group).setOnCheckedChangeListener { _, id ->

            requireActivity().runOnActivity {

            }
            when (id) {
                R.id.mortgage_radio_one -> {
                    requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(0)
                    updateMortgageRadioOne()
                }
                R.id.mortgage_radio_two -> {
                    requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(1)
                    updateMortgageRadioTwo()
                }
                R.id.mortgage_radio_three -> {
                    requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(2)
                    updateMortgageRadioThree()
                }
            }
        }
        // Inflated with a null parent because the adapter attaches each view to the pager later,
        // in instantiateItem.
        tab01 = LayoutInflater.from(requireContext()).inflate(R.layout.layout_mortgage_business, null)
        tab02 = LayoutInflater.from(requireContext()).inflate(R.layout.layout_mortgage_provident_fund, null)
        tab03 = LayoutInflater.from(requireContext()).inflate(R.layout.layout_mortgage_combination, null)

        // All three layouts use the same ids rb_way, rb_way_one and rb_way_two. The lookup is
        // scoped to each tab's own view, so each listener sees only its own page's group.
        tab01.findViewById<RadioGroup>(R.id.rb_way).setOnCheckedChangeListener { group, checkId ->
            when (checkId) {
                R.id.rb_way_one -> {
                    way1 = "等额本息"
                }
                R.id.rb_way_two -> {
                    way1 = "等额本金"
                }
            }
        }
        tab02.findViewById<RadioGroup>(R.id.rb_way).setOnCheckedChangeListener { group, checkId ->
            when (checkId) {
                R.id.rb_way_one -> {
                    way2 = "等额本息"
                }
                R.id.rb_way_two -> {
                    way2 = "等额本金"
                }
            }
        }
        tab03.findViewById<RadioGroup>(R.id.rb_way).setOnCheckedChangeListener { group, checkId ->
            when (checkId) {
                R.id.rb_way_one -> {
                    way3 = "等额本息"
                }
                R.id.rb_way_two -> {
                    way3 = "等额本金"
                }
            }
        }


        /**
         * 商贷
         */
        WKRxUtils.doubleClick(tab01.findViewById(R.id.bt_start_1), object : WKRxUtils.OnEvent {
            override fun onEventClick() {

                val amount = tab01.findViewById<EditText>(R.id.et_mor_amount).text.toString()
                if (amount.isEmpty()) {
                    Toast.makeText(requireContext(), "请输入贷款金额！", Toast.LENGTH_SHORT).show()
                    return
                }
                val rate = tab01.findViewById<EditText>(R.id.et_mor_rate).text.toString()
                if (rate.isEmpty()) {
                    Toast.makeText(requireContext(), "请输入利率！", Toast.LENGTH_SHORT).show()
                    return
                }
                val time = tab01.findViewById<EditText>(R.id.et_mor_time).text.toString()
                // An empty value or zero ("0", "00") is rejected here, before the numeric check.
                if (time.isEmpty() || time.toIntOrNull() == 0) {
                    Toast.makeText(requireContext(), "请输入贷款年限！", Toast.LENGTH_SHORT).show()
                    return
                }


                if (!CheckNum.isNumber(amount) || !CheckNum.isNumber(rate) || !CheckNum.isNumber(time)) {
                    Toast.makeText(requireContext(), "输入的数字不合法！", Toast.LENGTH_SHORT).show()
                    return
                }
                // Commercial amounts must lie between 1 and 9999 inclusive, in the units the
                // messages give as w元.
                if (amount.toDouble() > 9999) {
                    Toast.makeText(requireContext(), "贷款金额最高为9999w元！", Toast.LENGTH_SHORT).show()
                    return
                }
                if (amount.toDouble() < 1.0) {
                    Toast.makeText(requireContext(), "贷款金额最低为1w元！", Toast.LENGTH_SHORT).show()
                    return
                }
                if (time.toInt() > 30) {
                    Toast.makeText(requireContext(), "贷款期限最高为30年！", Toast.LENGTH_SHORT).show()
                    return
                }
                // A rate of "0" or "0.0" passes the empty and number checks and is refused only
                // here.
                if (rate.toDouble() <= 0.0) {
                    Toast.makeText(requireContext(), "贷款利率需要大于0", Toast.LENGTH_SHORT).show()
                    return
                }

                // Only way, amount and rate are filled apart from year; fundAmount and fundRate
                // take whatever defaults Mortgage declares.
                toActivityResult(Mortgage(way1, amount, rate, year = time))
            }
        })
        /**
         * 公积金
         */
        WKRxUtils.doubleClick(tab02.findViewById(R.id.bt_start_2), object : WKRxUtils.OnEvent {
            // Same check order as the commercial page, with a lower ceiling of 100 on the amount.
            // For example, "150" passes the empty and number checks and fails at the upper bound.
            override fun onEventClick() {

                val amount = tab02.findViewById<EditText>(R.id.et_mor_provident_fund_amount).text.toString()
                if (amount.isEmpty()) {
                    Toast.makeText(requireContext(), "请输入贷款金额！", Toast.LENGTH_SHORT).show()
                    return
                }
                val rate = tab02.findViewById<EditText>(R.id.et_mor_provident_fund_rate).text.toString()
                if (rate.isEmpty()) {
                    Toast.makeText(requireContext(), "请输入利率！", Toast.LENGTH_SHORT).show()
                    return
                }
                val time = tab02.findViewById<EditText>(R.id.et_mor_provident_fund_time).text.toString()
                if (time.isEmpty() || time.toIntOrNull() == 0) {
                    Toast.makeText(requireContext(), "请输入贷款年限！", Toast.LENGTH_SHORT).show()
                    return
                }

                if (!CheckNum.isNumber(amount) || !CheckNum.isNumber(rate) || !CheckNum.isNumber(time)) {
                    Toast.makeText(requireContext(), "输入的数字不合法！", Toast.LENGTH_SHORT).show()
                    return
                }
                if (amount.toDouble() > 100) {
                    Toast.makeText(requireContext(), "公积金贷款金额最高为100w元！", Toast.LENGTH_SHORT).show()
                    return
                }
                if (amount.toDouble() < 1.0) {
                    Toast.makeText(requireContext(), "公积金贷款金额最低为1w元！", Toast.LENGTH_SHORT).show()
                    return
                }
                // Reads the year field again from the view instead of using time. It gives the
                // same text, since nothing runs in between.
                if (tab02.findViewById<EditText>(R.id.et_mor_provident_fund_time).text.toString().toInt() > 30) {
                    Toast.makeText(requireContext(), "贷款期限最高为30年！", Toast.LENGTH_SHORT).show()
                    return
                }
                if (rate.toDouble() <= 0.0) {
                    Toast.makeText(requireContext(), "贷款利率需要大于0", Toast.LENGTH_SHORT).show()
                    return
                }

                // Named arguments put the values into the provident fund fields, leaving amount
                // and rate at Mortgage's defaults.
                toActivityResult(Mortgage(way2, fundAmount = amount, fundRate = rate, year = time))
            }
        })

        /**
         * 组合贷款
         */
        WKRxUtils.doubleClick(tab03.findViewById(R.id.bt_start_3), object : WKRxUtils.OnEvent {
            // The combined page asks for both parts of the loan. Each amount must pass its own
            // bounds: 1 to 9999 for the commercial part and 1 to 100 for the provident fund part.
            // The empty checks run field by field in screen order, so the first empty field
            // decides which Toast appears.
            override fun onEventClick() {

                val busAmount = tab03.findViewById<EditText>(R.id.et_mor_bus_amount).text.toString()
                if (busAmount.isEmpty()) {
                    Toast.makeText(requireContext(), "请输入商业贷款金额！", Toast.LENGTH_SHORT).show()
                    return
                }
                val busRate = tab03.findViewById<EditText>(R.id.et_mor_bus_rate).text.toString()
                if (busRate.isEmpty()) {
                    Toast.makeText(requireContext(), "请输入商业贷款利率！", Toast.LENGTH_SHORT).show()
                    return
                }
                val fundAmount = tab03.findViewById<EditText>(R.id.et_mor_fund_amount).text.toString()
                if (fundAmount.isEmpty()) {
                    Toast.makeText(requireContext(), "请输入公积金贷款金额！", Toast.LENGTH_SHORT).show()
                    return
                }
                val fundRate = tab03.findViewById<EditText>(R.id.et_mor_fund_rate).text.toString()
                if (fundRate.isEmpty()) {
                    Toast.makeText(requireContext(), "请输入公积金贷款利率！", Toast.LENGTH_SHORT).show()
                    return
                }
                val time = tab03.findViewById<EditText>(R.id.et_mor_com_time).text.toString()
                // toIntOrNull gives null for text such as "2.5" or "abc", so only a value that
                // parses to exactly 0 is caught here. Other text is left for the isNumber check.
                if (time.isEmpty() || time.toIntOrNull() == 0) {
                    Toast.makeText(requireContext(), "请输入贷款年限！", Toast.LENGTH_SHORT).show()
                    return
                }


                if (!CheckNum.isNumber(busAmount) || !CheckNum.isNumber(busRate) || !CheckNum.isNumber(fundAmount) || !CheckNum.isNumber(fundRate) || !CheckNum.isNumber(time)) {
                    Toast.makeText(requireContext(), "输入的数字不合法！", Toast.LENGTH_SHORT).show()
                    return
                }
                if (busAmount.toDouble() > 9999) {
                    Toast.makeText(requireContext(), "商业贷款金额最高为9999w元！", Toast.LENGTH_SHORT).show()
                    return
                }
                if (busAmount.toDouble() < 1) {
                    Toast.makeText(requireContext(), "商业贷款金额最低为1w元！", Toast.LENGTH_SHORT).show()
                    return
                }
                if (fundAmount.toDouble() > 100) {
                    Toast.makeText(requireContext(), "公积金贷款金额最高为100w元！", Toast.LENGTH_SHORT).show()
                    return
                }
                if (fundAmount.toDouble() < 1) {
                    Toast.makeText(requireContext(), "公积金贷款金额最低为1w元！", Toast.LENGTH_SHORT).show()
                    return
                }

                if (time.toInt() > 30) {
                    Toast.makeText(requireContext(), "贷款期限最多30年！", Toast.LENGTH_SHORT).show()
                    return
                }
                // Both rates must be positive; one Toast covers either failure, so the message
                // does not say which rate was refused.
                if (busRate.toDouble() <= 0.0 || fundRate.toDouble() <= 0.0) {
                    Toast.makeText(requireContext(), "贷款利率需要大于0", Toast.LENGTH_SHORT).show()
                    return
                }
                // Passed by position: way3, commercial amount, commercial rate, fund amount, fund
                // rate, year. The order must follow Mortgage's parameter order, or the values land
                // in the wrong fields.
                toActivityResult(Mortgage(way3, busAmount, busRate, fundAmount, fundRate, time))
            }
        })

        mViews.add(tab01)
        mViews.add(tab02)
        mViews.add(tab03)
        // Serves the views already held in mViews instead of creating new ones. instantiateItem
        // returns the view itself as the page key, which is why isViewFromObject can compare by
        // equality. destroyItem only detaches a view from the container and keeps it in mViews for
        // the next instantiateItem.
        mAdapter = object : PagerAdapter() {
            override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
                container.removeView(mViews[position])
            }


            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val view = mViews[position]
                container.addView(view)
                return view
            }

            override fun getCount(): Int {
                return mViews.size
            }

            override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
                return arg0 == arg1
            }

        }
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = mAdapter
        requireView().findViewById<ViewPager>(R.id.viewPager).setOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            override fun onPageSelected(position: Int) {
                // Reads currentItem rather than the position argument. Pages outside 0 to 2 are
                // ignored, which the three-item adapter never produces.
                requireView().findViewById<ViewPager>(R.id.viewPager).currentItem.run {
                    when (this) {
                        0 -> {
                            updateMortgageRadioOne()
                        }
                        1 -> {
                            updateMortgageRadioTwo()
                        }
                        2 -> {
                            updateMortgageRadioThree()
                        }
                    }
                }
            }
        })


    }

    /**
     * Every successful form submit ends here. The launch runs inside runOnActivity, with the
     * fragment's activity as the starting context.
     */
    private fun toActivityResult(mortgage: Mortgage) {
        requireActivity().runOnActivity {
            WKMortgageResultActivity.actionStart(requireActivity(), mortgage)
        }
    }


    override fun initData() {
        // Opens on the commercial page. The styling of the first tab depends on onPageSelected or
        // a radio check having called updateMortgageRadioOne.
        requireView().findViewById<ViewPager>(R.id.viewPager).setCurrentItem(0)

    }

    /**
     * Sets isSelected and isChecked on the first button, gives it the dark color, bold text and
     * the bottom indicator, and resets the other two to grey, normal weight and no drawable. Every
     * state is set on all three buttons, so the result does not depend on which tab was active
     * before.
     */
    private fun updateMortgageRadioOne() {
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_one).isSelected = true
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_one).isChecked = true
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_one).setTextColor(requireActivity().getColor(R.color.color_484848))

        requireView().findViewById<RadioButton>(R.id.mortgage_radio_two).setTextColor(requireActivity().getColor(R.color.color_959595))

        requireView().findViewById<RadioButton>(R.id.mortgage_radio_three).setTextColor(requireActivity().getColor(R.color.color_959595))

        requireView().findViewById<RadioButton>(R.id.mortgage_radio_one).setTypeface(null, Typeface.BOLD)
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_two).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_three).setTypeface(null, Typeface.NORMAL)
        // setCompoundDrawables uses the bounds given in initView. The fourth argument is the
        // bottom slot, so the indicator sits under the label.
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_one).setCompoundDrawables(null, null, null, drawable)
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_two).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_three).setCompoundDrawables(null, null, null, null)
    }

    /**
     * Mirror of updateMortgageRadioOne for the second tab: only that button gets the dark color,
     * bold type and indicator.
     */
    private fun updateMortgageRadioTwo() {
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_two).isSelected = true
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_two).isChecked = true
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_one).setTextColor(requireActivity().getColor(R.color.color_959595))

        requireView().findViewById<RadioButton>(R.id.mortgage_radio_two).setTextColor(requireActivity().getColor(R.color.color_484848))

        requireView().findViewById<RadioButton>(R.id.mortgage_radio_three).setTextColor(requireActivity().getColor(R.color.color_959595))

        requireView().findViewById<RadioButton>(R.id.mortgage_radio_one).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_two).setTypeface(null, Typeface.BOLD)
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_three).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_one).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_two).setCompoundDrawables(null, null, null, drawable)
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_three).setCompoundDrawables(null, null, null, null)
    }

    /**
     * Mirror of updateMortgageRadioOne for the third tab, the combined loan page.
     */
    private fun updateMortgageRadioThree() {
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_three).isSelected = true
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_three).isChecked = true
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_one).setTextColor(requireActivity().getColor(R.color.color_959595))

        requireView().findViewById<RadioButton>(R.id.mortgage_radio_two).setTextColor(requireActivity().getColor(R.color.color_959595))
        
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_three).setTextColor(requireActivity().getColor(R.color.color_484848))

        requireView().findViewById<RadioButton>(R.id.mortgage_radio_one).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_two).setTypeface(null, Typeface.NORMAL)
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_three).setTypeface(null, Typeface.BOLD)
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_one).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_two).setCompoundDrawables(null, null, null, null)
        requireView().findViewById<RadioButton>(R.id.mortgage_radio_three).setCompoundDrawables(null, null, null, drawable)
    }


    /**
     * Names the layout that must contain rl_mortgage_top, mortgage_radio_group, the three
     * mortgage_radio_* buttons and viewPager, all looked up through requireView in this class.
     */
    override fun setLayoutResId(): Int {
        return R.layout.fragment_mortgage
    }

    /**
     * Adds nothing beyond the superclass call; all setup happens in initView and initData.
     */
    override fun onResume() {
        super.onResume()
    }
}
