/*
 * Shows the result screen after cooling, with the intent's "type" extra choosing the content. Type
 * 0 sets a fixed no-optimization message and image once. Any other type fills tv_tem with a
 * randomized drop derived from the BatteryInfo temperature, on each emission of BatteryViewModel's
 * change LiveData.
 */
package com.zs.power.wkc.ui.phonecool

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProviders

import com.zs.power.wkc.R
import com.zs.power.wkc.config.BatteryInfo
import com.zs.power.wkc.ui.base.WKBaseActivity
import com.zs.power.wkc.util.WKStatusBarUtil
import com.zs.power.wkc.vm.BatteryViewModel

import java.util.Random

class WKPhoneColingFinshActivity:WKBaseActivity() {
    override fun setLayoutId() = R.layout.zh_activity_phone_coling_finish

    override fun initView(savedInstanceState: Bundle?) {
        WKStatusBarUtil.setPaddingSmart(this,findViewById(R.id.rl_top))
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // A missing extra defaults to 0, so no extra also takes this branch.
        if(intent.getIntExtra("type",0)==0){
            findViewById<TextView>(R.id.tv_tip).visibility = View.GONE
            findViewById<TextView>(R.id.tv_tem).text = "无可优化项目，稍后再来吧～"
            findViewById<ImageView>(R.id.iv_tip).setImageResource(R.mipmap.iv_coling_finish_one)
        }
        var i = 0
        ViewModelProviders.of(this).get(BatteryViewModel::class.java)
            .changeLiveData()
            .observe(this, {
                it.let {
                    // The emitted value is not read; each emission only triggers a fresh read of
                    // the temperature.
                    if(intent.getIntExtra("type",0)!=0){
                        // The shown cooling amount depends on the current battery temperature
                        i = if (BatteryInfo.getInstance().getTemperature().toInt() >= 30 && BatteryInfo.getInstance().getTemperature().toInt() <= 40) {
                            // nextInt(2) yields 0 or 1, so 30 to 40 degrees shows 1 or 2, above 40
                            // the +4 gives 4 or 5, and below 30 shows 0.
                            Random().nextInt(2) + 1
                        } else if (BatteryInfo.getInstance().getTemperature().toInt() > 40) {
                            Random().nextInt(2) + 4
                        } else {
                            0
                        }
                        findViewById<TextView>(R.id.tv_tem).text = "成功降温${i}°C"

                    }
                }

            })

    }

    override fun initData() {

    }
}
