/*
 * Shows the front and reverse images of one WorkModel passed in the launch Intent, and lets the
 * user share either side or delete the work. init first runs loadWorkModel, which finishes the
 * activity when the extra is missing or either image file is gone, so later methods can read
 * mWorkModel. A share click records the button in pendingShareView and goes through
 * onPermissionSuccess, which posts shareWork to the top bar's queue. Deleting removes the LitePal
 * row and posts RefreshWorkEvent before finishing.
 */
package com.bratemex.dianzi.card.activity

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.doris.media.picker.utils.MediaUtils
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.ad.AdActivity
import com.bratemex.dianzi.card.entity.RefreshWorkEvent
import com.bratemex.dianzi.card.entity.WorkModel
import com.bratemex.dianzi.card.util.FileShareUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.litepal.LitePal

class WorkActivity : AdActivity() {

    /**
     * Assigned only after both image files are confirmed to exist; reading it before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mWorkModel: WorkModel
    /**
     * Null until a share button is clicked; shareWork compares it with the two buttons to pick the
     * file.
     */
    private var pendingShareView: View? = null

    companion object {
        /**
         * Uses the "Model" key that loadWorkModel reads; a null context makes this do nothing.
         */
        fun start(context: Context?, model: WorkModel) {
            context?.startActivity<WorkActivity>("Model" to model)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_work
    }

    override fun init() {
        // A rejected model has already called finish, so returning skips view setup that would
        // read the uninitialized mWorkModel.
        if (loadWorkModel()) {
            return
        }
        findViewById<QMUITopBarLayout>(R.id.topBar).apply {
            setTitle("我的作品")
            addLeftBackImageButton().setOnClickListener {
                onBackClick()
            }
            addRightTextButton("删除", R.id.topbar_right_text_button).apply {
                setOnClickListener {
                    onDeleteClick()
                }
            }
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_share_front).setOnClickListener {
            onShareButtonClick(it)
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_share_reverse).setOnClickListener {
            onShareButtonClick(it)
        }
        loadCardImages()
    }

    override fun onPermissionSuccess() {
        super.onPermissionSuccess()
        // With no share button recorded, only the base class handling runs.
        if (pendingShareView == null) {
            return
        }
        findViewById<QMUITopBarLayout>(R.id.topBar).post {
            shareWork()
        }
    }

    private fun loadCardImages() {
        val screenWidth = QMUIDisplayHelper.getScreenWidth(mContext)
        Glide.with(mContext)
            .asBitmap()
            .load(mWorkModel.frontPath)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    // Fits the front image to screen width at the bitmap's aspect ratio, e.g.
                    // width 1080 and a 2000x1200 bitmap give 1080 / 2000 * 1200 = 648 px; the
                    // reverse view copies this height.
                    findViewById<ImageView>(R.id.iv_work_front).layoutParams.height =
                        (screenWidth * 1f / resource.width * resource.height).toInt()
                    findViewById<ImageView>(R.id.iv_work_reverse).layoutParams.height =
                        findViewById<ImageView>(R.id.iv_work_front).layoutParams.height
                    findViewById<ImageView>(R.id.iv_work_front).setImageBitmap(resource)
                }

                override fun onLoadCleared(placeholder: Drawable?) {
                }
            })
        Glide.with(mContext).load(mWorkModel.reversePath).into(findViewById<ImageView>(R.id.iv_work_reverse))
    }

    private fun loadWorkModel(): Boolean {
        val model = intent.getParcelableExtra<WorkModel>("Model")
        if (model == null) {
            finish()
            return true
        }
        // A model whose files are gone from disk is also deleted from the database, and
        // RefreshWorkEvent is posted before closing.
        if (!File(model.frontPath).exists() || !File(model.reversePath).exists()) {
            toast("作品已被删除")
            LitePal.delete(WorkModel::class.java, model.id)
            EventBus.getDefault().post(RefreshWorkEvent())
            finish()
            return true
        }
        mWorkModel = model
        return false
    }

    private fun shareWork() {
        // Matches the recorded view against the two buttons; null or any other view shares
        // nothing.
        when (pendingShareView) {
            findViewById<QMUIAlphaImageButton>(R.id.qib_share_front) -> FileShareUtils.shareFile(mContext, mWorkModel.frontPath)
            findViewById<QMUIAlphaImageButton>(R.id.qib_share_reverse) -> FileShareUtils.shareFile(
                mContext,
                mWorkModel.reversePath
            )
        }
    }

    private fun onShareButtonClick(view: View) {
        pendingShareView = view
        // Goes through onPermissionSuccess, which runs the base implementation before posting
        // shareWork.
        onPermissionSuccess()
    }

    private fun onDeleteClick() {
        MediaUtils.d(mContext, mWorkModel.frontPath)
        MediaUtils.d(mContext, mWorkModel.reversePath)
        LitePal.delete(WorkModel::class.java, mWorkModel.id)
        EventBus.getDefault().post(RefreshWorkEvent())
        finish()
    }

    private fun onBackClick() {
        finish()
    }

}
