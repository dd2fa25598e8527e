/*
 * Camera screen that lets the user shoot a photo or pick one from the album, then sends the
 * resulting path to the extraction screen or the crop screen depending on mType. The launch extra
 * and the horizontal mode strip built in initType both set mType, and handleSelectedPath reads it
 * whether the path comes from the picker or from Camera2Helper's save callback. checkPermission
 * runs in init and again on every onResume, and it creates camera2Helper only once both
 * permissions are granted. Until then the flash and shutter buttons show a prompt and focus taps
 * are ignored.
 */
package com.bratemex.dianzi.card.activity

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSnapHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.MediaPickerResult
import com.doris.media.picker.result.contract.MediaPickerContract
import com.doris.media.picker.utils.MediaUtils
import com.doris.media.picker.utils.permission.Permissions
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.ad.AdActivity
import com.bratemex.dianzi.card.ad.AdConfig
import com.bratemex.dianzi.card.adapter.BaseCheckPositionAdapter
import com.bratemex.dianzi.card.view.camera2.Camera2Helper
import com.hjq.permissions.Permission
import com.hjq.permissions.XXPermissions
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import kotlinx.android.synthetic.main.activity_camera.*
import org.jetbrains.anko.startActivity

/**
 * 摄像和图集界面
 */
@SuppressLint("ClickableViewAccessibility")
class CameraActivity : AdActivity(), Camera2Helper.SavePictureListener {
    /**
     * Null until checkPermission sees both permissions granted, so every handler checks it before
     * use.
     */
    private var camera2Helper: Camera2Helper? = null
    private lateinit var mType: String
    /**
     * Holds the extraction path between handleSelectedPath and adCloseCallBack; empty means
     * nothing has been chosen yet.
     */
    private var extractionPath: String = ""

    override fun getLayoutId(): Int = R.layout.activity_camera

    override fun init() {
        // A missing extra falls back to extraction mode; startCrop and startExtraction always set
        // it.
        mType = intent.getStringExtra("Type") ?: "Extraction"
        topBar.addLeftBackImageButton().setOnClickListener {
            finish()
        }
        val flashButton =
            topBar.addRightImageButton(R.mipmap.ic_flash_on, R.id.topbar_right_flash_button)
        flashButton.setOnClickListener {
            val helper = camera2Helper
            if (helper == null) {
                showTopBarMessage(topBar, "请先授权")
                return@setOnClickListener
            }
            // The selected state follows what helper.flash returns rather than the requested
            // value, so the icon matches what the helper reports.
            flashButton.isSelected = helper.flash(!flashButton.isSelected)
            if (flashButton.isSelected) {
                flashButton.setImageResource(R.mipmap.ic_flash_off)
            } else {
                flashButton.setImageResource(R.mipmap.ic_flash_on)
            }
        }
        // The listener returns true for every event, consuming it; only ACTION_DOWN starts a focus
        // request.
        camera_focus_view.setOnTouchListener { _, event: MotionEvent ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                val helper = camera2Helper ?: return@setOnTouchListener true
                camera_focus_view.setTouchFoucusRect(event.x, event.y)
                helper.clickFocus(
                    camera_focus_view.width,
                    camera_focus_view.height,
                    event.x,
                    event.y
                ) {
                    // Runs when clickFocus calls back, removing the rectangle drawn by
                    // setTouchFoucusRect.
                    camera_focus_view.disDrawTouchFocusRect()
                }
            }
            return@setOnTouchListener true
        }
        qib_take_photo.setOnClickListener {
            val helper = camera2Helper
            if (helper == null) {
                showTopBarMessage(topBar, "请先授权")
            } else {
                helper.takePic()
            }
        }
        // Registered once up front rather than inside the click listener, because the Activity
        // Result API rejects registration after the activity has started.
        val pickerPicture =
            registerForActivityResult(MediaPickerContract()) { result: MediaPickerResult ->
                if (result.isPicker) {
                    // Only the first selected path is used.
                    handleSelectedPath(result.firstPath)
                }
            }
        qib_album.setOnClickListener {
            pickerPicture.launch(MediaPickerParameter().statusThemeDark())
        }
        initType()
        // A true result means a permission is still missing, so the prompt stays visible.
        if (checkPermission()) {
            tv_permission.visibility = View.VISIBLE
        }
        tv_permission.setOnClickListener {
            Permissions.requestPermission(
                this, "用于拍摄或获取图片进行信息提取或者拍照截边，以及将处理的照片进行存储。",
                object : Permissions.OnPermissionCallback {
                    override fun onGranted() {
                        // Re-checking after the grant hides the prompt and builds the camera
                        // helper if both permissions are now held.
                        checkPermission()
                    }

                }, Permission.CAMERA, Permission.MANAGE_EXTERNAL_STORAGE
            )
        }
    }

    /**
     * Returns false only when both storage and camera are granted. Each call builds a new
     * Camera2Helper, and onResume calls this again.
     */
    private fun checkPermission(): Boolean {
        if (XXPermissions.isGranted(mContext, Permission.MANAGE_EXTERNAL_STORAGE)) {
            // The callback loads the returned item's path into the album button as a
            // centre-cropped thumbnail with 5dp rounded corners.
            MediaUtils.f(mActivity, resultCall = {
                Glide.with(mContext)
                    .load(it!!.path)
                    .apply(
                        RequestOptions()
                            .transform(CenterCrop(), RoundedCorners(QMUIDisplayHelper.dp2px(mContext, 5)))
                    )
                    .into(qib_album)
            })
            if (XXPermissions.isGranted(mContext, Permission.CAMERA)) {
                tv_permission.visibility = View.GONE
                camera2Helper =
                    Camera2Helper(this, texture_view)
                camera2Helper?.setSavePictureListener(this)
                texture_view.visibility = View.VISIBLE
                return false
            }
        }
        return true
    }


    private fun initType() {
        val layoutManager = LinearLayoutManager(
            this, RecyclerView.HORIZONTAL, false
        )
        // Items 0, 1, 4 and 5 are empty padding, so the two real modes at positions 2 and 3 can
        // sit in the centre of the strip.
        val adapter = CameraTypeAdapter()
        adapter.setOnItemClickListener { _, _, position ->
            if (position < 2 || position >= (adapter.itemCount - 2)) {
                return@setOnItemClickListener
            }
            if (adapter.setSelectedPosition(position)) {
                // Position 2 is extraction; the only other accepted position, 3, is crop.
                mType = if (position == 2) {
                    "Extraction"
                } else {
                    "ExtraCrop"
                }
                val firstIndex = layoutManager.findFirstVisibleItemPosition()
                // Scrolls two items past the tapped one so it lands in the middle of five visible
                // slots. Example: tapping 3 with first visible 0 scrolls to 5, showing 1 to 5;
                // tapping 2 with first visible 1 scrolls to 0, showing 0 to 4.
                if ((position - 2) < firstIndex) {
                    recycler_camera_type.scrollToPosition(position - 2)
                } else {
                    recycler_camera_type.scrollToPosition(position + 2)
                }
            }
        }
        recycler_camera_type.layoutManager = layoutManager
        recycler_camera_type.adapter = adapter
        (recycler_camera_type.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        recycler_camera_type.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // The centre of five visible items is two past the first visible one. Example:
                    // first visible 1 gives position 3, crop mode; first visible 0 gives 2,
                    // extraction.
                    val position = layoutManager.findFirstVisibleItemPosition() + 2
                    adapter.setSelectedPosition(position)
                    mType = if (position == 2) {
                        "Extraction"
                    } else {
                        "ExtraCrop"
                    }
                }
            }
        })
        // Snapping settles each fling on a whole item, so the idle position read above refers to a
        // real slot.
        LinearSnapHelper().attachToRecyclerView(recycler_camera_type)
        if (mType == "Extraction") {
            adapter.setSelectedPosition(2)
        } else {
            // Crop mode selects item 3 and scrolls so that position 1 is in view.
            adapter.setSelectedPosition(3)
            recycler_camera_type.scrollToPosition(1)
        }
    }

    private fun handleSelectedPath(path: String) {
        // Extraction keeps the path and defers navigation to adCloseCallBack, either directly or
        // after the ad. Crop leaves immediately.
        if (mType == "Extraction") {
            extractionPath = path
            if (AdConfig.adDisabled) {
                adCloseCallBack()
            } else {
                showAd()
            }
        } else {
            CropActivity.start(mContext, path)
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-run on every resume so permissions granted outside the app, such as in system
        // settings, take effect when the user returns.
        checkPermission()
    }

    override fun adCloseCallBack() {
        // The parent handler runs first; navigation is then posted to topBar's queue so it happens
        // after the current UI work finishes.
        super.adCloseCallBack()
        // adCloseCallBack can run with no picture chosen. An empty path keeps the user on the camera
        // screen.
        topBar.post {
            if (!TextUtils.isEmpty(extractionPath)) {
                ExtractionActivity.start(mContext, extractionPath)
                finish()
            }
        }
    }

    override fun onSavePictureSuccess(path: String) {
        // Camera2Helper reports the saved photo's path here, and it takes the same route as an
        // album pick.
        handleSelectedPath(path)
    }

    override fun onSavePictureFail() {
        showTopBarMessage(topBar, "拍摄异常")
    }

    private class CameraTypeAdapter : BaseCheckPositionAdapter<String, BaseViewHolder>(
        R.layout.item_camera_type, arrayListOf("", "", "信息提取", "拍照截边", "", "")
    ) {

        override fun convert(holder: BaseViewHolder, item: String) {
            val textView = holder.getView<TextView>(R.id.tv_camera_type)
            textView.text = item
            // The item whose index equals selectedPosition is drawn white and the rest grey.
            if (getItemPosition(item) == selectedPosition) {
                textView.setTextColor(Color.WHITE)
            } else {
                textView.setTextColor(Color.parseColor("#A6A6A6"))
            }
            val layoutParams = textView.layoutParams
            // Each item is a fifth of the screen width, the width the +2 centre offset in initType
            // relies on.
            layoutParams.width = QMUIDisplayHelper.getScreenWidth(context) / 5
            textView.layoutParams = layoutParams
        }
    }

    companion object {
        fun startCrop(context: Context?) {
            // Both starters set the Type extra that init reads to choose the initial mode.
            context?.startActivity<CameraActivity>("Type" to "ExtraCrop")
        }

        fun startExtraction(context: Context?) {
            context?.startActivity<CameraActivity>("Type" to "Extraction")
        }
    }

}
