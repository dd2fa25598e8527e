/*
 * Hosts a card editor that keeps a list of card model snapshots with a cursor, and shows the
 * current snapshot's front or back in a ModelView. Edits from the background, text and material
 * screens come back through one shared result launcher. That launcher drops any snapshots past the
 * cursor and appends the result; the qib_redo and qib_undo buttons move the cursor back and
 * forward. Saving checks the front radio button, then the reverse one, and posts each capture so
 * the view can redraw first. It then writes both bitmaps and the database record on a worker
 * thread and finishes.
 */
package com.bratemex.dianzi.card.activity

import android.Manifest
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.Checkable
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.doris.media.picker.utils.permission.PermissionUtils
import com.bratemex.dianzi.card.App
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.manager.AppSession
import com.bratemex.dianzi.card.ad.AdActivity
import com.bratemex.dianzi.card.entity.BannerCardModel
import com.bratemex.dianzi.card.entity.CardModel
import com.bratemex.dianzi.card.entity.event.EventBusBean
import com.bratemex.dianzi.card.util.BitmapUtils
import com.bratemex.dianzi.card.util.CardConverter
import com.bratemex.dianzi.card.util.FileReader
import com.bratemex.dianzi.card.util.viewtag.getLongTag
import com.bratemex.dianzi.card.util.viewtag.setLongTag
import com.bratemex.dianzi.card.view.ModelView
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity
import kotlin.concurrent.thread

class MakeActivity : AdActivity() {

    /**
     * History of card snapshots: index 0 is the card from the launching intent, and later entries
     * are edit results.
     */
    private val cardModels: ArrayList<CardModel> = ArrayList()
    /**
     * Cursor into cardModels for the card that is shown, edited and saved; the code keeps it a
     * valid index.
     */
    private var position: Int = 0

    override fun getLayoutId(): Int {
        return R.layout.activity_make
    }

    private fun startSaving() {
        // Checking the front button fires onDirectionChanged only when it was not already checked,
        // and refreshModelView keeps the view on the checked side; post defers the capture until
        // after this update.
        showLoading("正在保存")
        // 选中正面，开始截图
        findViewById<RadioButton>(R.id.rb_card_direction_front).isChecked = true
        findViewById<ModelView>(R.id.model_view_make).post { captureFrontAndShowReverse() }
    }

    /**
     * Keeps the front bitmap, switches the view to the reverse through the radio listener, then
     * posts the final save so the reverse is drawn before it is read.
     */
    private fun captureFrontAndShowReverse() {
        val currentBitmap = findViewById<ModelView>(R.id.model_view_make).currentBitmap
        // 选中反面，开始截图
        findViewById<RadioButton>(R.id.rb_card_direction_reverse).isChecked = true
        findViewById<ModelView>(R.id.model_view_make).post { saveCard(currentBitmap) }
    }

    private fun saveCard(cardFront: Bitmap) {
        // The reverse is read on the main thread before the worker starts; cardFront comes from
        // the earlier front capture.
        val cardReverse = findViewById<ModelView>(R.id.model_view_make).currentBitmap
        thread {
            val cardModel = cardModels[position]
            val workCardModel = CardConverter.toWorkCardModel(cardModel)
            // 保存文件
            val dir =
                if (AppSession.getInstance().isLogin()) App.getInstance().getUserSavePath() else App.getInstance().getDefaultSavePath()
            workCardModel.foregroundFront = BitmapUtils.saveBitmapToDir(mContext, cardFront, dir)
            workCardModel.foregroundReverse =
                BitmapUtils.saveBitmapToDir(mContext, cardReverse, dir)
            workCardModel.modeIndex = cardModel.modelIndex
            // 保存到数据库
            workCardModel.saveOrUpdate("id = ?", workCardModel.id.toString())
            // A positive workBannerId links the card to a banner row, which is updated to point at
            // the saved work card.
            if (cardModel.workBannerId > 0) {
                val bannerCardModel = BannerCardModel()
                bannerCardModel.workCardModel = workCardModel
                bannerCardModel.saveOrUpdate("id=?", cardModel.workBannerId.toString())
            }
            // Hiding the loading dialog, the toast and finish run back on the main thread.
            runOnUiThread {
                hideLoading()
                // Event code 10001 is posted only when the saved record has a positive id.
                if (workCardModel.id > 0) {
                    EventBus.getDefault().post(EventBusBean(10001))
                }
                Toast.makeText(this@MakeActivity, "保存成功", Toast.LENGTH_SHORT).show()
                finish()
            }
        }
    }

    /**
     * Redraws the current snapshot on the side picked in the radio group; other ids are ignored.
     */
    private fun onDirectionChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.rb_card_direction_front -> findViewById<ModelView>(R.id.model_view_make).setModelFront(
                cardModels[position]
            )
            R.id.rb_card_direction_reverse -> findViewById<ModelView>(R.id.model_view_make).setModelReverse(
                cardModels[position]
            )
        }
    }

    private fun initLaunchers() {
        val launcherEdit = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == RESULT_OK && result.data != null) {
                // Non-null cast: a result without a CardModel extra throws here.
                val cardModel = result.data?.getSerializableExtra("CardModel") as CardModel
                // 丢弃撤销后的新分支
                if (position != cardModels.size - 1) {
                    for (i in cardModels.size - 1 downTo position + 1) {
                        cardModels.removeAt(i)
                    }
                }
                // 插入新的卡片
                cardModels.add(cardModel)
                position += 1
                refreshModelView()
                // 刷新按钮可用状态
                findViewById<QMUIAlphaImageButton>(R.id.qib_redo).isEnabled = true
                findViewById<QMUIAlphaImageButton>(R.id.qib_undo).isEnabled = false
            }
        }

        findViewById<QMUIAlphaImageButton>(R.id.qib_bg)
            .setOnClickListener { onBackgroundClick(launcherEdit, it) }
        findViewById<QMUIAlphaImageButton>(R.id.qib_text)
            .setOnClickListener { onTextClick(launcherEdit, it) }
        findViewById<QMUIAlphaImageButton>(R.id.qib_material)
            .setOnClickListener { onMaterialClick(launcherEdit, it) }
    }

    /**
     * Each editor gets the snapshot at the cursor, and its result returns through the shared
     * launcher.
     */
    private fun onBackgroundClick(launcher: ActivityResultLauncher<Intent>, view: View) {
        val intent = BackgroundActivity.getIntent(
            mContext, cardModels[position]
        )
        launcher.launch(intent)
    }

    private fun onTextClick(launcher: ActivityResultLauncher<Intent>, view: View) {
        val intent = Intent(mContext, TextActivity::class.java)
        intent.putExtra("CardModel", cardModels[position])
        launcher.launch(intent)
    }

    private fun onMaterialClick(launcher: ActivityResultLauncher<Intent>, view: View) {
        val intent = Intent(mContext, MaterialActivity::class.java)
        intent.putExtra("CardModel", cardModels[position])
        launcher.launch(intent)
    }

    private fun initUndoRedo() {
        // Both buttons start disabled because the history holds only the initial card.
        findViewById<QMUIAlphaImageButton>(R.id.qib_redo).isEnabled = false
        findViewById<QMUIAlphaImageButton>(R.id.qib_undo).isEnabled = false
        findViewById<QMUIAlphaImageButton>(R.id.qib_redo).setOnClickListener { onRedoClick(it) }
        findViewById<QMUIAlphaImageButton>(R.id.qib_undo).setOnClickListener { onUndoClick(it) }
    }

    private fun onRedoClick(view: View) {
        // Steps the cursor back one snapshot, e.g. position 2 becomes 1; the button is disabled at
        // 0, and stepping back always re-enables stepping forward.
        position -= 1
        refreshModelView()
        if (position == 0) {
            findViewById<QMUIAlphaImageButton>(R.id.qib_redo).isEnabled = false
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_undo).isEnabled = true
    }

    private fun onUndoClick(view: View) {
        // Steps the cursor forward one snapshot; the button is disabled once the cursor reaches
        // the last snapshot.
        position += 1
        refreshModelView()
        if (position == cardModels.size - 1) {
            findViewById<QMUIAlphaImageButton>(R.id.qib_undo).isEnabled = false
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_redo).isEnabled = true
    }

    private fun refreshModelView() {
        // Shows cardModels[position] on whichever side is checked, without changing the selection.
        if (findViewById<RadioButton>(R.id.rb_card_direction_front).isChecked) {
            findViewById<ModelView>(R.id.model_view_make).setModelFront(cardModels[position])
        } else {
            findViewById<ModelView>(R.id.model_view_make).setModelReverse(cardModels[position])
        }
    }

    override fun saveWithPermission() {
        // Requests MANAGE_EXTERNAL_STORAGE through PermissionUtils with the quoted rationale;
        // saving starts only from onGranted.
        PermissionUtils.requestPermissions(
            this,
            "用于保存名片到本地。",
            object : PermissionUtils.PermissionListener {
                override fun onGranted() {
                    startSaving()
                }
            },
            Manifest.permission.MANAGE_EXTERNAL_STORAGE
        )
    }

    override fun init() {

        // Non-null cast: launching without a CardModel extra throws, and start always supplies
        // one.
        val cardModel = intent.getSerializableExtra("CardModel") as CardModel
        findViewById<ModelView>(R.id.model_view_make).setModelFront(cardModel)
        // Seeds the history so that position 0 is valid.
        cardModels.add(cardModel)

        // 200ms 内的重复点击被忽略
        findViewById<ImageView>(R.id.back).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val curTagTime = System.currentTimeMillis()
                // Clicks within 200 ms of the last accepted one, stored as the view's long tag,
                // are dropped; Checkable views skip this check. Example: after a click accepted at
                // 1000, a click at 1150 is ignored and one at 1201 is accepted.
                if (curTagTime - v.getLongTag() > 200L || v is Checkable) {
                    v.setLongTag(curTagTime)
                    finish()
                }
            }
        })

        findViewById<TextView>(R.id.save).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val curTagTime = System.currentTimeMillis()
                if (curTagTime - v.getLongTag() > 200L || v is Checkable) {
                    v.setLongTag(curTagTime)
                    saveWithPermission()
                }
            }
        })

        findViewById<TextView>(R.id.to_edit).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                val curTagTime = System.currentTimeMillis()
                if (curTagTime - v.getLongTag() > 200L || v is Checkable) {
                    v.setLongTag(curTagTime)
                    // Opens the card info screen with the snapshot at the cursor.
                    CardInfoActivity.startCardInfo(mActivity, cardModels[position]);
                }
            }
        })

        findViewById<RadioGroup>(R.id.rg_card_direction).setOnCheckedChangeListener { group, checkedId ->
            onDirectionChanged(
                group, checkedId
            )
        }

        initUndoRedo()
        // Registers the result launcher; the AndroidX result API requires registration before the
        // activity is started, so init must run that early.
        initLaunchers()
    }

    companion object {
        /**
         * A null context does nothing; without a model, a default-constructed CardModel is passed.
         */
        fun start(context: Context?, model: CardModel = CardModel()) {
            context?.startActivity<MakeActivity>(
                "CardModel" to model
            )
        }

    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the files in the app temp directory when the screen is destroyed.
        FileReader.deleteTempFiles(App.getInstance().tempDir)
    }

}
