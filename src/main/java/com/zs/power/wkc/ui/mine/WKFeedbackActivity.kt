/*
 * Collects feedback text and a phone number, checks them on the submit click and passes a valid
 * pair to FeedbackViewModel. The screen closes when the view model's result LiveData emits. The
 * checks run in order, so empty text is reported before a bad number.
 */
package com.zs.power.wkc.ui.mine

import android.os.Bundle
import android.widget.EditText
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.zs.power.wkc.R
import com.zs.power.wkc.bean.WKFeedbackBean
import com.zs.power.wkc.ext.isValidMobile
import com.zs.power.wkc.ui.base.WKBaseActivity
import com.zs.power.wkc.util.WKRxUtils
import com.zs.power.wkc.util.WKStatusBarUtil
import com.zs.power.wkc.util.WKToastUtils
import com.zs.power.wkc.vm.FeedbackViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * 意见反馈：content and a mobile number are checked, then sent; only a success closes the screen.
 */
class WKFeedbackActivity : WKBaseActivity() {

    private val feedbackViewModel: FeedbackViewModel by viewModel()

    override fun setLayoutId(): Int {
        return R.layout.zh_activity_feedback
    }

    override fun initView(savedInstanceState: Bundle?) {
        WKStatusBarUtil.setPaddingSmart(this, findViewById(R.id.rl_top))
        WKStatusBarUtil.darkMode(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        WKRxUtils.doubleClick(findViewById(R.id.tv_submit), object : WKRxUtils.OnEvent {
            override fun onEventClick() {
                // Both fields are trimmed, so text made only of spaces counts as empty.
                val content = findViewById<EditText>(R.id.et_content).text.toString().trim()
                val phone = findViewById<EditText>(R.id.et_phone).text.toString().trim()
                if (content.isEmpty()) {
                    WKToastUtils.showShort("请输入反馈内容")
                } else if (!isValidMobile(phone)) {
                    WKToastUtils.showShort("请输入正确的手机号")
                } else {
                    // Only this branch reaches the view model; invalid input sends nothing and
                    // leaves the screen open.
                    feedbackViewModel.getFeedback(WKFeedbackBean(content, phone))
                }
            }
        })
    }

    override fun initData() {
        // Registered once in initData; any emitted value shows the thank-you toast and finishes
        // the screen, and the value itself is never inspected.
        feedbackViewModel.resultLiveData.observe(this, Observer {
            WKToastUtils.showShort("提交成功，感谢您的反馈")
            finish()
        })
    }
}
