/*
 * Lets the user add stickers to both sides of a card and returns the edited card to the caller.
 * The card passed in the intent is drawn on two ModelView instances, one for each side, and a
 * radio group shows only one of them at a time. A grid of symbol or logo materials, or a picture
 * from the gallery, adds a sticker to whichever side is visible. Confirming asks for storage
 * permission. It then switches to the front and captures it, switches to the reverse and captures
 * it, and sets the card with both paths as the OK result.
 */
package com.bratemex.dianzi.card.activity

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.MediaPickerResult
import com.doris.media.picker.result.contract.MediaPickerContract
import com.doris.media.picker.utils.permission.PermissionUtils
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.ad.AdActivity
import com.bratemex.dianzi.card.entity.CardModel
import com.bratemex.dianzi.card.entity.MaterialModel
import com.bratemex.dianzi.card.view.ModelView
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class MaterialActivity : AdActivity() {

    /**
     * Holds the last list type shown, symbol or logo. The picture button reverts the group to it,
     * so the grid always holds one of those two lists. It starts at symbol to match the first
     * load.
     */
    private var currentCheckId = R.id.rb_material_symbol

    private class MaterialAdapter :
        BaseQuickAdapter<MaterialModel, BaseViewHolder>(R.layout.item_material) {

        override fun convert(holder: BaseViewHolder, item: MaterialModel) {
            // The grid shows the small icon, while a click adds the item's large icon as the
            // sticker.
            holder.setImageResource(R.id.iv_material, item.smallIcon)
        }

    }

    // 关闭按钮点击事件
    private fun onCloseClicked(view: View) {
        finish()
    }

    // 保存按钮点击事件，先判断是否已获取存储卡读写权限
    private fun onSaveClicked(view: View) {
        // Only onGranted is handled here, so saving starts only after permission is granted.
        PermissionUtils.requestPermissions(this,
            "用于保存名片到本地。",
            object : PermissionUtils.PermissionListener {
                override fun onGranted() {
                    startSaving()
                }
            },
            android.Manifest.permission.MANAGE_EXTERNAL_STORAGE)
    }

    private fun loadCardModel() {
        // Expects a CardModel under the key "CardModel". Both sides are drawn from this one model:
        // the front with setModelFront and the reverse with setModelReverse.
        val model = intent.getSerializableExtra("CardModel") as CardModel
        findViewById<ModelView>(R.id.model_view_front)
            .setModelFront(model)
        findViewById<ModelView>(R.id.model_view_reverse)
            .setModelReverse(model)
    }

    private fun setupListeners() {
        // 名片正反面切换
        findViewById<RadioGroup>(R.id.rg_card_direction)
            .setOnCheckedChangeListener { radioGroup, checkedId ->
                onDirectionChanged(radioGroup, checkedId)
            }
        // 素材图片选择
        val materialAdapter = MaterialAdapter()
        materialAdapter.setOnItemClickListener { adapter, view, position ->
            addSelectedSticker(materialAdapter, adapter, view, position)
        }
        findViewById<RecyclerView>(R.id.recycler_material)
            .layoutManager = GridLayoutManager(mContext, 4)
        findViewById<RecyclerView>(R.id.recycler_material)
            .adapter = materialAdapter
        // 列表在绘制完成后首次加载
        findViewById<RecyclerView>(R.id.recycler_material)
            .post { loadSymbolMaterials(materialAdapter) }
        // 从图库里读取素材图片
        val pickerPicture = registerForActivityResult(MediaPickerContract()) { result ->
            onPicturePicked(result)
        }
        // 素材图片类型（图库、符号、Logo）
        findViewById<RadioGroup>(R.id.rg_material)
            .setOnCheckedChangeListener { group, checkedId ->
                onMaterialTypeChanged(
                    group,
                    materialAdapter,
                    pickerPicture,
                    checkedId
                )
            }
    }

    private fun onMaterialTypeChanged(
        group: RadioGroup,
        materialAdapter: MaterialAdapter,
        pickerPicture: ActivityResultLauncher<MediaPickerParameter>,
        checkedId: Int
    ) {
        when (checkedId) {
            R.id.rb_material_symbol -> {
                currentCheckId = checkedId
                materialAdapter
                    .setNewData(MaterialModel.loadSymbol())
            }
            R.id.rb_material_logo -> {
                currentCheckId = checkedId
                materialAdapter
                    .setNewData(MaterialModel.loadLogo())
            }
            R.id.rb_material_picture -> {
                // The picture button never stays checked. Checking the saved id again fires this
                // listener with symbol or logo, which reloads that list. For example, with logos
                // showing, tapping picture checks logo again, reloads the logos and then opens the
                // picker.
                findViewById<RadioGroup>(R.id.rg_material).check(currentCheckId)
                val parameter = MediaPickerParameter().statusThemeDark()
                pickerPicture.launch(parameter)
            }
        }
    }

    private fun addSelectedSticker(
        materialAdapter: MaterialAdapter,
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int
    ) {
        // The sticker goes to the side whose radio button is checked, which is also the visible
        // side.
        val modelView =
            if (findViewById<RadioButton>(R.id.rb_card_direction_front).isChecked)
                findViewById<ModelView>(R.id.model_view_front)
            else findViewById<ModelView>(R.id.model_view_reverse)
        modelView.addResSticker(materialAdapter.getItem(position).largeIcon)
    }

    private fun loadSymbolMaterials(materialAdapter: MaterialAdapter) {
        materialAdapter.setNewData(MaterialModel.loadSymbol())
    }

    private fun onPicturePicked(result: MediaPickerResult) {
        // Nothing is added when the picker returns without a selection.
        if (result.isPicker) {
            // The target side is fixed here. The image therefore joins the side that was shown
            // when the result arrived, even if the user switches sides before it loads.
            val modelView =
                if (findViewById<RadioButton>(R.id.rb_card_direction_front).isChecked)
                    findViewById<ModelView>(R.id.model_view_front)
                else findViewById<ModelView>(R.id.model_view_reverse)
            Glide.with(mContext)
                .load(result.firstPath)
                .into(object : CustomTarget<Drawable>() {
                    // No reference to the drawable is kept, so there is nothing to release.
                    override fun onLoadCleared(placeholder: Drawable?) {
                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        modelView.addDrawableSticker(resource)
                    }
                })
        }
    }

    private fun onDirectionChanged(group: RadioGroup, checkedId: Int) {
        // Shows one side and hides the other. The hidden side removes focus from its current
        // sticker, so no focused sticker is left on a view that is not shown.
        when (checkedId) {
            R.id.rb_card_direction_front -> {
                findViewById<ModelView>(R.id.model_view_front).visibility = View.VISIBLE

                findViewById<ModelView>(R.id.model_view_reverse).visibility = View.GONE
                findViewById<ModelView>(R.id.model_view_reverse).setCurretStickerLoseFocus()
            }
            R.id.rb_card_direction_reverse -> {

                findViewById<ModelView>(R.id.model_view_front).visibility = View.GONE
                findViewById<ModelView>(R.id.model_view_front).setCurretStickerLoseFocus()
                findViewById<ModelView>(R.id.model_view_reverse).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Checking the front button runs onDirectionChanged, which makes the front visible. The
     * capture is posted so that it runs after that change is laid out.
     */
    private fun startSaving() {
        showLoading("")
        findViewById<RadioButton>(R.id.rb_card_direction_front)
            .isChecked = true
        findViewById<ModelView>(R.id.model_view_front).post {
            captureFrontForeground()
        }
    }

    private fun captureFrontForeground() {
        // The model read from the front view is the one that carries both new paths into the
        // result.
        val cardModel = findViewById<ModelView>(R.id.model_view_front).cardInfoModel
        findViewById<ModelView>(R.id.model_view_front)
            .saveForeground(cardModel.foregroundFront) {
                onFrontSaved(cardModel, it)
            }
    }

    private fun onFrontSaved(cardModel: CardModel, frontPath: String) {
        cardModel.foregroundFront = frontPath
        // 切换到反面
        findViewById<RadioButton>(R.id.rb_card_direction_reverse)
            .isChecked = true
        // Posted for the same reason as in startSaving: the reverse must be visible before it is
        // captured.
        findViewById<ModelView>(R.id.model_view_reverse).post {
            captureReverseForeground(cardModel)
        }
    }

    private fun captureReverseForeground(cardModel: CardModel) {
        findViewById<ModelView>(R.id.model_view_reverse)
            .saveForeground(cardModel.foregroundReverse) {
                saveReverseAndFinish(cardModel, it)
            }
    }

    private fun saveReverseAndFinish(cardModel: CardModel, reversePath: String) {
        // This is the last step of the chain. Loading ends, and the card, now holding both paths,
        // goes back under the same "CardModel" key it arrived with.
        hideLoading()
        cardModel.foregroundReverse = reversePath
        val intent = Intent()
        intent.putExtra("CardModel", cardModel)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    override fun init() {

        findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("素材")
        // The back button finishes without a result. Only the confirm button sets RESULT_OK.
        findViewById<QMUITopBarLayout>(R.id.topBar).addLeftBackImageButton()
            .setOnClickListener { this.onCloseClicked(it) }
        findViewById<QMUITopBarLayout>(R.id.topBar).addRightTextButton("确定", R.id.topbar_right_confirm_button)
            .setOnClickListener { this.onSaveClicked(it) }

        loadCardModel()
        setupListeners()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_material
    }
}
