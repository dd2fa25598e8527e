/*
 * Shows a modal two-button confirmation dialog three quarters of the screen wide, with the title,
 * message, button labels and colors supplied by the caller. onCreate sets the layout, sizes the
 * window, blocks cancelling by back or an outside tap, and then binds text and clicks. Each button
 * calls its matching listener method and then dismisses the dialog.
 */
package com.bratemex.dianzi.card.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.bratemex.dianzi.card.R

class ConfirmDialog(
    context: Context,
    private val title: String,
    private val content: String,
    private val leftText: String,
    private val leftColor: Int,
    private val rightText: String,
    private val rightColor: Int,
    private val listener: ConfirmListener?
) : Dialog(context, R.style.DialogAppTheme) {

    /**
     * 提供一个方便的show方法
     */
    companion object ConfirmDialogLauncher {
        /**
         * Only content and listener are required; the title and buttons default to prompt, cancel
         * and confirm labels in black, and a null listener makes both buttons simply close the
         * dialog.
         */
        fun show(
            context: Context,
            title: String = "提示",
            content: String,
            leftText: String = "取消",
            leftColor: Int = R.color.black,
            rightText: String = "确认",
            rightColor: Int = R.color.black,
            listener: ConfirmListener?
        ) {
            ConfirmDialog(context, title, content, leftText, leftColor, rightText, rightColor, listener).show()
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.dialog_confirm)
        adjustWidth()
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        bindViews()
    }

    private fun bindViews() {
        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<TextView>(R.id.tvContent).text = content

        // leftColor and rightColor are color resource ids resolved through ContextCompat.getColor,
        // not ARGB values.
        findViewById<TextView>(R.id.tvLeftBtn).apply {
            text = leftText
            setTextColor(ContextCompat.getColor(context, leftColor))
        }

        findViewById<TextView>(R.id.tvRightBtn).apply {
            text = rightText
            setTextColor(ContextCompat.getColor(context, rightColor))
        }

        findViewById<TextView>(R.id.tvLeftBtn).setOnClickListener(::onLeftClick)
        findViewById<TextView>(R.id.tvRightBtn).setOnClickListener(::onRightClick)
    }

    /**
     * The listener runs before dismiss, so it still sees the dialog showing.
     */
    private fun onLeftClick(view: View) {
        listener?.onLeftClick(this)
        dismiss()
    }

    private fun onRightClick(view: View) {
        listener?.onRightClick(this)
        dismiss()
    }

    /**
     * Sets the window width to 75% of the default display width, truncated: a 1080-pixel display
     * gives an 810-pixel dialog. Writing the attributes back applies the change.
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

    interface ConfirmListener {
        fun onLeftClick(dialog: ConfirmDialog)
        fun onRightClick(dialog: ConfirmDialog)
    }
}
