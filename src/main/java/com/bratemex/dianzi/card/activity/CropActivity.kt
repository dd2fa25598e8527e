/*
 * Loads the picture path passed in the "Picture" extra into a CropImageView with Glide, and on a
 * load failure shows a toast and closes. The top-bar crop button only calls showAd. The crop
 * itself runs in adCloseCallBack, which crops and saves the bitmap through BitmapUtils on a worker
 * thread, then hides the loading state, toasts and finishes on the main thread.
 */
package com.bratemex.dianzi.card.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.Toast
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.ad.AdActivity
import com.bratemex.dianzi.card.util.BitmapUtils
import kotlinx.android.synthetic.main.activity_crop.*
import me.pqpo.smartcropperlib.view.CropImageView
import org.jetbrains.anko.startActivity
import kotlin.concurrent.thread

/**
 * 图片裁剪页
 */
class CropActivity : AdActivity() {
    private lateinit var mPicture: String

    override fun getLayoutId(): Int {
        return R.layout.activity_crop
    }

    override fun init() {
        // A missing extra becomes an empty string, so the lateinit field is always set before
        // Glide reads it.
        mPicture = intent.getStringExtra("Picture") ?: ""
        topBar.setTitle("拍照截边")
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        topBar.addRightImageButton(R.mipmap.ic_crop, R.id.topbar_right_crop_button).setOnClickListener {
            showAd()
        }

        // The loading indicator stays up until one of the Glide callbacks below hides it.
        showLoading("")
        Glide.with(mContext).asBitmap()
            .load(mPicture)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    hideLoading()
                    findViewById<CropImageView>(R.id.civ_crop).setImageToCrop(resource)
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    hideLoading()
                    Toast.makeText(this@CropActivity, "图片错误", Toast.LENGTH_SHORT).show()
                    finish()
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
    }

    /**
     * 广告关闭后裁剪并保存图片
     */
    override fun adCloseCallBack() {
        super.adCloseCallBack()
        // Posting queues the work on the main thread to run after super.adCloseCallBack() has
        // returned.
        topBar.post {
            showLoading("")
            thread {
                // Cropping and saving run on this worker thread, and the views are touched again
                // only inside runOnUiThread.
                val bitmap = findViewById<CropImageView>(R.id.civ_crop).crop()
                BitmapUtils.saveBitmapToAppDir(this@CropActivity, bitmap)
                runOnUiThread {
                    hideLoading()
                    Toast.makeText(this@CropActivity, "保存成功", Toast.LENGTH_SHORT).show()
                    finish()
                }
            }
        }
    }

    companion object {
        /**
         * The safe call skips a null context. The path goes in the "Picture" extra that init
         * reads.
         */
        fun start(context: Context?, picture: String) {
            context?.startActivity<CropActivity>("Picture" to picture)
        }
    }

}
