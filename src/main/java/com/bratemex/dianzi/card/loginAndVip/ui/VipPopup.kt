/*
 * Dialog built around a drawable the caller has already loaded; show is a shortcut that constructs
 * and shows it. A tap on the image dismisses the dialog before invoking the callback, so the popup
 * is already closing when the VIP centre opens.
 */
package com.bratemex.dianzi.card.loginAndVip.ui

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import com.bratemex.dianzi.card.R

/**
 * The VIP offer popup: shows the backend's image; a tap on it opens the VIP centre through the
 * callback, close only dismisses.
 */
class VipPopup(
    context: Context,
    private val drawable: Drawable,
    private val callback: VipPopupCallback
) : Dialog(context, R.style.Dialog) {

    interface VipPopupCallback {
        fun onOpenVipCenter()
    }

    companion object {
        @JvmStatic
        fun show(context: Context, drawable: Drawable, callback: VipPopupCallback) {
            VipPopup(context, drawable, callback).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Views exist only after setContentView; drawable and callback are kept from the
        // constructor until then.
        setContentView(R.layout.dialog_vip_popup)
        val image = findViewById<ImageView>(R.id.iv_popup)
        image.setImageDrawable(drawable)
        image.setOnClickListener {
            dismiss()
            callback.onOpenVipCenter()
        }
        findViewById<TextView>(R.id.tv_close).setOnClickListener { dismiss() }
    }
}
