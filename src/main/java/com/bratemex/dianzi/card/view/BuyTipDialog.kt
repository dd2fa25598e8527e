/*
 * Shows a modal purchase confirmation dialog with a cancel button, a buy button and an agreement
 * line whose link opens PrivacyActivity. showDialog builds and shows it in one call. onCreate
 * inflates the layout first, then sizes the window and wires the views. Back and outside touches
 * are disabled, so the two buttons are the only exits, and both dismiss the dialog.
 */
package com.bratemex.dianzi.card.view

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.os.Bundle
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.activity.PrivacyActivity
import com.blankj.utilcode.util.SpanUtils

class BuyTipDialog constructor(
    context: Context,
    private val isAutoRenew: Boolean,
    private var mListener: TipListener?
) : Dialog(
    context,
    R.style.Dialog
) {


    companion object {

        fun showDialog(
            context: Context,
            isAutoRenew: Boolean,
            listener: TipListener?
        ) {
            BuyTipDialog(
                context,
                isAutoRenew,
                listener
            ).show()
        }
    }

    //初始化监听事件
    private fun initEvent() {
        setProtocolStyle()


        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            dismiss()
        }
        // Calls doBuy before dismissing. With a null listener the dialog still closes without
        // buying.
        findViewById<TextView>(R.id.tvOpenVip).setOnClickListener {
            if (mListener != null) {
                mListener!!.doBuy()
            }
            dismiss()
        }
    }

    /**
     * @describe 设置协议的颜色
     */
    private fun setProtocolStyle() {
        val utils = SpanUtils()

        // SpanUtils applies the following color and click span to the most recently appended
        // segment, so only 《购买协议》 is colored and clickable, not the leading text.
        utils.append("我已阅读并同意")

        utils.append("《购买协议》")

        utils.setForegroundColor(ContextCompat.getColor(context, R.color.colorTheme))
        utils.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                //我的购买协议
                PrivacyActivity.start(context, 2)
            }

            // Replaces the default link look of link color plus underline, so the span keeps the
            // theme color with no underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(context, R.color.colorTheme)
                ds.isUnderlineText = false
            }
        })
        findViewById<TextView>(R.id.tvContent).text = utils.create()
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan. The
        // transparent highlight hides the selection tint on tap.
        findViewById<TextView>(R.id.tvContent).movementMethod = LinkMovementMethod.getInstance()
        findViewById<TextView>(R.id.tvContent).highlightColor = Color.TRANSPARENT
    }


    /**
     * @describe 设置对话框的宽度
     */
    private fun setWidth() {
        val params = window?.attributes
        val defaultDisplay = window?.windowManager?.defaultDisplay
        val displaySize = Point()
        defaultDisplay?.getSize(displaySize)
        // Width is 75% of the display width, truncated; e.g. a 1080 px display gives 810.
        params?.width = (displaySize.x * 0.75).toInt()
        window?.attributes = params
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_buy_tip)

        //设置dialog的宽度
        setWidth()

        setCanceledOnTouchOutside(false)
        setCancelable(false)
        //初始化点击事件
        initEvent()
    }

    interface TipListener {
        fun doBuy()
    }
}
