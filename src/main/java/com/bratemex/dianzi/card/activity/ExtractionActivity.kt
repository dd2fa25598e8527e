/*
 * Shows the picture passed in the "Picture" extra and runs text recognition on it, putting the
 * result into an editable box that the user can copy. distinguish reads and encodes the file bytes
 * on a worker thread, then hands the request to OcrClient.recognize from the main thread. Each
 * outcome hides the loading state: errors go to a top-bar message and recognized text goes into
 * the box. The copy button copies through App only when the box is not empty.
 */
package com.bratemex.dianzi.card.activity

import android.content.Context
import android.widget.EditText
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bratemex.dianzi.card.App
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.ad.AdActivity
import com.bratemex.dianzi.card.util.FileReader
import com.bratemex.dianzi.card.util.ocr.OcrCallback
import com.bratemex.dianzi.card.util.ocr.OcrClient
import com.bratemex.dianzi.card.util.ocr.OcrDecoder
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import kotlinx.android.synthetic.main.activity_extraction.*
import org.jetbrains.anko.startActivity
import kotlin.concurrent.thread

/**
 * 信息提取页面
 */
class ExtractionActivity : AdActivity() {
    private lateinit var mPicture : String

    override fun getLayoutId(): Int {
        return R.layout.activity_extraction
    }

    override fun init() {
        mPicture = intent.getStringExtra("Picture") ?: ""
        topBar.setTitle("信息提取")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        Glide.with(mContext).load(mPicture)
            .into(findViewById<ImageView>(R.id.iv_picture))
        findViewById<QMUIAlphaImageButton>(R.id.qib_copy).setOnClickListener {
            // The box is read at click time, so any edits the user made to the recognized text are
            // what get copied.
            val content = findViewById<EditText>(R.id.et_extraction).text.toString()
            if (content.isEmpty()) {
                showWarningTip(topBar, "无可复制内容")
            } else {
                App.getInstance().copyText(content)
                showSuccessTip(topBar, "内容已复制")
            }
        }
        distinguish()
    }

    private fun distinguish(){
        // Hidden again by whichever of the three outcomes below ends the request: unreadable file,
        // OCR error or OCR success.
        showLoading("正在提取")
        thread {
            // File reading and encoding run on this worker thread. A null buffer takes the "文件错误"
            // path and no request is sent.
            val buffer = FileReader.readBytes(mPicture)
            if (buffer == null){
                runOnUiThread {
                    hideLoading()
                    showTopBarMessage(topBar, "文件错误")
                }
            } else {
                val request = OcrDecoder.encodeImage(buffer)
                runOnUiThread {
                    // recognize is called from the main thread, and its callbacks hide the loading
                    // state before they write any message or text.
                    OcrClient.recognize(this@ExtractionActivity, request, object : OcrCallback {
                        override fun onError(errorMessage: String) {
                            hideLoading()
                            showTopBarMessage(topBar, errorMessage)
                        }

                        override fun onSuccess(content: String) {
                            hideLoading()
                            // An empty result is replaced by a placeholder message, so the box is
                            // never left empty and the copy button would copy that message.
                            if (content.isEmpty()){
                                findViewById<EditText>(R.id.et_extraction).setText("未识别到内容")
                            } else {
                                findViewById<EditText>(R.id.et_extraction).setText(content)
                            }
                        }
                    })
                }
            }
        }
    }

    companion object {
        fun start(context: Context?, picture: String) {
            context?.startActivity<ExtractionActivity>("Picture" to picture)
        }

    }
}
