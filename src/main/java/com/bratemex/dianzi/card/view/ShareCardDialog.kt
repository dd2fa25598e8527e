/*
 * Shows a work card's front image and an optional QR image in a dialog three quarters of the
 * screen wide, with save, share and close actions. onCreate sets the layout and window width.
 * initEvent then sizes the preview from the image's dimensions, sets the watermark, loads the
 * images with Glide and wires the clicks. Saving and sharing both go through saveOrShareCard. For
 * non-VIP sessions it captures the on-screen card view, watermark included, and writes it on a
 * background thread. For VIP sessions it copies the original front image file. Both paths then
 * share or toast and dismiss.
 */
package com.bratemex.dianzi.card.view

import android.app.Dialog
import android.content.Context
import android.graphics.Point
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.Glide
import com.bratemex.dianzi.card.App
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.manager.AppSession
import com.bratemex.dianzi.card.entity.WorkCardModel
import com.bratemex.dianzi.card.util.BitmapUtils
import com.bratemex.dianzi.card.util.FileReader
import com.bratemex.dianzi.card.util.FileShareUtils
import com.effective.android.panel.utils.DisplayUtil
import com.qmuiteam.qmui.widget.QMUIRadiusImageView2
import org.jetbrains.anko.runOnUiThread
import kotlin.concurrent.thread

class ShareCardDialog(
    mContext: Context,
    private val workCardModel: WorkCardModel,
    private val qrImageUrl: String,
    private var mListener: TipListener?
) :
    Dialog(mContext, R.style.BaseDialogTheme) {

    companion object {
        fun showDialog(
            context: Context,
            workCardModel: WorkCardModel,
            qrImageUrl: String,
            listener: TipListener?
        ) {
            ShareCardDialog(context, workCardModel, qrImageUrl, listener).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_share_card)

        setWidth()
        // With both flags off, back presses and outside taps do nothing; only close, save or a
        // finished share dismiss the dialog.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        initEvent()
    }

    private fun initEvent() {
        val cardSize = BitmapUtils.getImageSize(workCardModel.foregroundFront)
        val params = findViewById<ImageView>(R.id.ivCardFrontImg).layoutParams
        // When cardSize[0] exceeds cardSize[1], for example 1000 and 600, the preview fills the
        // width with a wrapped height. Otherwise, including equal sizes, it is 280dp tall with a
        // wrapped width.
        if (cardSize[0] > cardSize[1]) {
            params.width = ConstraintLayout.LayoutParams.MATCH_PARENT
            params.height = LinearLayout.LayoutParams.WRAP_CONTENT
        } else {
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT
            params.height = DisplayUtil.dip2px(context, 280f)
        }
        findViewById<ImageView>(R.id.ivCardFrontImg).layoutParams = params
        setWatermarkStatus()
        Glide.with(context).load(workCardModel.foregroundFront)
            .into(findViewById<ImageView>(R.id.ivCardFrontImg))
        // INVISIBLE rather than GONE keeps the QR slot's space in the layout when there is no URL.
        if (TextUtils.isEmpty(qrImageUrl)) {
            findViewById<QMUIRadiusImageView2>(R.id.ivQRCode).visibility = View.INVISIBLE
        } else {
            findViewById<QMUIRadiusImageView2>(R.id.ivQRCode).visibility = View.VISIBLE
            Glide.with(context).load(qrImageUrl)
                .into(findViewById<QMUIRadiusImageView2>(R.id.ivQRCode))
        }

        findViewById<LinearLayout>(R.id.viewSaveCard).setOnClickListener {
            // Save dismisses at once, after saveOrShareCard has taken its capture synchronously;
            // share closes only through saveOrShareCard's own dismiss.
            saveOrShareCard()
            dismiss()
        }

        findViewById<TextView>(R.id.tvShareCard).setOnClickListener {
            saveOrShareCard(true)
        }
        findViewById<ImageView>(R.id.ivClose).setOnClickListener {
            dismiss()
        }

    }

    private fun saveOrShareCard(isShare: Boolean = false) {
        if (!AppSession.getInstance().isVip()) {
            //隐藏close
            findViewById<ImageView>(R.id.ivClose).visibility = View.INVISIBLE
            // The close button is hidden so it stays out of the capture. The capture runs on the
            // calling thread, and only the file write moves to the background thread.
            val captureView = BitmapUtils.captureView(findViewById<ConstraintLayout>(R.id.viewCard))
            thread {
                val savePath = BitmapUtils.saveBitmapToAppDir(context, captureView)
                context.runOnUiThread {
                    if (isShare) {
                        FileShareUtils.shareFile(context, savePath)
                    } else {
                        // Inside anko's runOnUiThread block, this is the Context receiver, not the
                        // dialog.
                        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
                    }
                    dismiss()
                }
            }
        } else {
            // VIP output has no watermark: the original front image file is copied under a new PNG
            // name in the app save path, on the calling thread.
            val newPath =
                App.getInstance().getSavePath() + "/" + BitmapUtils.createPngFileName()
            FileReader.copyFile(workCardModel.foregroundFront, newPath)
            context.runOnUiThread {
                if (isShare) {
                    FileShareUtils.shareFile(context, newPath)
                } else {
                    Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
                }
                dismiss()
            }
        }

    }

    private fun setWatermarkStatus() {
        if (!AppSession.getInstance().isVip()) {
            findViewById<ImageView>(R.id.ivWatermark).visibility = View.VISIBLE
            findViewById<TextView>(R.id.tvVipTips).visibility = View.VISIBLE
        } else {
            findViewById<ImageView>(R.id.ivWatermark).visibility = View.GONE
            findViewById<TextView>(R.id.tvVipTips).visibility = View.GONE
        }
    }

    private fun setWidth() {
        val display = window?.windowManager?.defaultDisplay
        val windowLayoutParams = window?.attributes
        val displaySize = Point()
        display?.getSize(displaySize)
        // For example, a 1080px-wide display gives an 810px-wide dialog.
        windowLayoutParams?.width = (displaySize.x * 0.75).toInt()
        window?.attributes = windowLayoutParams
    }

    interface TipListener {
        fun doBuy()
    }

}
