/*
 * Shows a non-cancelable dialog with one button whose background is the given drawable resource;
 * taps reach event through a 200 ms debounce, and a tap does not close the dialog by itself.
 */
package com.bratemex.dianzi.card.dialog

import android.app.Dialog
import android.content.Context

import com.bratemex.dianzi.card.R
import com.qmuiteam.qmui.alpha.QMUIAlphaTextView

class PositiveDialog(context: Context,background:Int,event:(Int)->Unit):Dialog(context,R.style.DialogAppTheme){

    init {
        setContentView(R.layout.dialog_positive_btn)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        findViewById<QMUIAlphaTextView>(R.id.tvPositive).setBackgroundResource(background)
        findViewById<QMUIAlphaTextView>(R.id.tvPositive).apply {
            setOnClickListener(DebouncedClickListener(this, 200L, event))
        }
    }


}
