/*
 * Shows a loading dialog as wide as the screen with a tips line. Back or an outside touch can
 * cancel it only when isCancelable is true.
 */
package com.bratemex.dianzi.card.view

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.bratemex.dianzi.card.R
import com.qmuiteam.qmui.util.QMUIDisplayHelper

class ProgressLoadingDialog(
    var mContext: Context,
    private val tipsContent: String = "请稍后...",
    private val isCancelable: Boolean? = false
) :
    Dialog(mContext, R.style.MyDialogStyle) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_progress_loading)
        window?.attributes?.width = QMUIDisplayHelper.getScreenWidth(mContext)
        // A null isCancelable is treated as false.
        setCanceledOnTouchOutside(isCancelable ?: false)
        setCancelable(isCancelable ?: false)
        findViewById<TextView>(R.id.tvTipsContent).text = tipsContent
    }
}
