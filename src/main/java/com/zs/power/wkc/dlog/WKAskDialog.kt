/*
 * Shares one yes/no layout across dialogs: subclasses pass title and text and set listen, and
 * init() binds both buttons.
 */
package com.zs.power.wkc.dlog

import android.content.Context
import android.widget.TextView
import com.zs.power.wkc.R
import com.zs.power.wkc.ext.setClickListener

/**
 * A title, a text and two buttons; each button reports to the listener, then closes the dialog.
 */
abstract class WKAskDialog(context: Context, private val title: String, private val content: String) :
    WKBaseDialog(context) {

    protected var listen: OnClickListen? = null

    override fun getContentViewId(): Int {
        return R.layout.zh_dialog_ask
    }

    override fun init() {
        // Back and outside taps cannot close it, so the only ways out are the two buttons.
        setCancelable(false)
        findViewById<TextView>(R.id.tv_title).text = title
        findViewById<TextView>(R.id.tv_content).text = content
        findViewById<TextView>(R.id.tv_sure).setClickListener {
            listen?.onClickAgree()
            dismiss()
        }
        findViewById<TextView>(R.id.tv_cancel).setClickListener {
            listen?.onClickRefuse()
            dismiss()
        }
    }

    interface OnClickListen {
        fun onClickAgree()

        /**
         * Has an empty default, so a listener only has to handle agreement.
         */
        fun onClickRefuse() {}
    }
}
