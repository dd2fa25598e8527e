/*
 * Shows a modal two-button message dialog whose title, content, button labels and button colors
 * come from constructor arguments. All of these except the content and listener have defaults.
 * showDialog forwards the same arguments to the constructor and shows the dialog. onCreate
 * inflates the layout, sizes the window to 75% of the screen width and blocks back and
 * outside-touch dismissal. It then fills the views and wires both buttons.
 */
package com.bratemex.dianzi.card.view

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bratemex.dianzi.card.R

/**
 * @describe 消息提示框
 */
class CommonTipsDialog constructor(
    context: Context,
    private val title: String = "提示",
    private val content: String,
    private val leftText: String = "取消",
    private val leftTextColor: Int = R.color.black,
    private val rightText: String = "确认",
    private val rightTextColor: Int = R.color.black,
    private var mListener: TipListener?
) : Dialog(
    context,
    R.style.Dialog
) {


    companion object {

        fun showDialog(
            context: Context,
            title: String = "提示",
            content: String,
            leftText: String = "取消",
            leftTextColor: Int = R.color.black,
            rightText: String = "确认",
            rightTextColor: Int = R.color.black,
            listener: TipListener?
        ) {
            CommonTipsDialog(
                context,
                title,
                content,
                leftText,
                leftTextColor,
                rightText,
                rightTextColor,
                listener
            ).show()
        }
    }

    //初始化监听事件
    private fun initViewAndData() {
        findViewById<TextView>(R.id.tvTitle).text = title
        findViewById<TextView>(R.id.tvContent).text = content
        findViewById<TextView>(R.id.tvLeftBtn).text = leftText
        // leftTextColor and rightTextColor are color resource ids, resolved here through
        // ContextCompat.getColor, not raw color values.
        findViewById<TextView>(R.id.tvLeftBtn).setTextColor(ContextCompat.getColor(context, leftTextColor))
        findViewById<TextView>(R.id.tvRightBtn).text = rightText
        findViewById<TextView>(R.id.tvRightBtn).setTextColor(ContextCompat.getColor(context, rightTextColor))


        // Each button calls the listener before dismissing, and still closes when the listener is
        // null.
        findViewById<TextView>(R.id.tvLeftBtn).setOnClickListener {
            if (mListener != null) {
                mListener!!.doLeftEvent(this)
            }
            dismiss()
        }
        findViewById<TextView>(R.id.tvRightBtn).setOnClickListener {
            if (mListener != null) {
                mListener!!.doRightEvent(this)
            }
            dismiss()
        }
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
        setContentView(R.layout.dialog_common_tip)

        //设置dialog的宽度
        setWidth()

        setCanceledOnTouchOutside(false)
        setCancelable(false)
        //初始化点击事件
        initViewAndData()
    }

    interface TipListener {
        /**
         * doLeftEvent has an empty default body, so implementers need only supply doRightEvent.
         * The left button then just closes the dialog.
         */
        fun doLeftEvent(dialog: CommonTipsDialog) {}
        fun doRightEvent(dialog: CommonTipsDialog)
    }
}
