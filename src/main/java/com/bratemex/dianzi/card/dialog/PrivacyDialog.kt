/*
 * Shows a modal, non-cancelable purchase-consent dialog three quarters of the screen wide, with a
 * tappable agreement link inside its message. Cancel only dismisses the dialog. The open button
 * calls doBuy on the BuyListener, if one is set, and then dismisses. The companion show builds and
 * shows the dialog in one call.
 */
package com.bratemex.dianzi.card.dialog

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

class PrivacyDialog(context: Context, private val buyListener: BuyListener?) : Dialog(context, R.style.DialogAppTheme) {

    /**
     * 提供一个方便的show方法
     */
    companion object PrivacyDialogLauncher{
        fun show(context: Context,buyListener: BuyListener?){
            PrivacyDialog(context,buyListener).show()
        }
    }
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.dialog_privacy)
        adjustWidth()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        bindListeners()
    }

    private fun bindListeners() {
        setupAgreementText()
        findViewById<TextView>(R.id.tvCancel).setOnClickListener(::onCancelClick)
        findViewById<TextView>(R.id.tvOpenVip).setOnClickListener(::onOpenVipClick)
    }

    private fun onCancelClick(view: View) {
        dismiss()
    }

    private fun onOpenVipClick(view: View) {
        buyListener?.doBuy()
        dismiss()
    }

    private fun setupAgreementText() {
        val spanUtils = SpanUtils()
        spanUtils.append("我已阅读并同意")
        // SpanUtils styles the segment appended last, so the color and click span below apply only
        // to the bracketed agreement title and not to the sentence before it.
        spanUtils.append("《购买协议》")
        spanUtils.setForegroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
        spanUtils.setClickSpan(object : ClickableSpan() {
            override fun onClick(widget: View) {
                PrivacyActivity.start(context, 2)
            }

            // Replaces the default link look, so the title keeps colorPrimary and has no
            // underline.
            override fun updateDrawState(ds: TextPaint) {
                ds.color = ContextCompat.getColor(context, R.color.colorPrimary) // 设置链接颜色
                ds.isUnderlineText = false // 不添加下划线
            }
        })
        findViewById<TextView>(R.id.tvContent).apply {
            text = spanUtils.create()
            // A ClickableSpan only receives taps when the TextView uses LinkMovementMethod; the
            // transparent highlight hides the tap highlight on the link.
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = Color.TRANSPARENT
        }
    }

    /**
     * Uses the same 75% width rule as the confirm dialog: a 1440-pixel display gives a 1080-pixel
     * window.
     */
    private fun adjustWidth() {
        val windowManager = window?.windowManager
        val display = windowManager?.defaultDisplay
        val attributes = window?.attributes
        val displaySize = Point()
        display?.getSize(displaySize)
        attributes?.width = (displaySize.x * 0.75).toInt()
        window?.attributes = attributes
    }

    interface BuyListener{
        fun doBuy()
    }
}
