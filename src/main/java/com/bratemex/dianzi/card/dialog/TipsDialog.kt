/*
 * Shows a message dialog stretched to the full screen width. Back and outside taps close it only
 * when cancelable is true, so null behaves like false.
 */
package com.bratemex.dianzi.card.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView

import com.bratemex.dianzi.card.R
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class TipsDialog(private val mContext: Context, private val tipsContent:String, private val cancelable:Boolean?):Dialog(mContext, R.style.TipsDialogTheme) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_tips)
        window?.attributes?.width = QMUIDisplayHelper.getScreenWidth(mContext)
        setCanceledOnTouchOutside(cancelable == true)
        setCancelable(cancelable == true)
        findViewById<TextView>(R.id.tvTipsContent).text = tipsContent
    }

}
