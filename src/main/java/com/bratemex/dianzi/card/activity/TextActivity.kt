/*
 * A card editor screen: the user adds text stickers to the front or back face of a card and
 * recolours the selected sticker, the icon or the info text, then saves both faces and returns the
 * card. Every colour pick goes through the shared `CardDataProvider.colorList`, ordered most
 * recent first, whose head is the current colour. Three palettes feed that list: the recent-colour
 * grid, the fixed gradient grid, and an 11-cell shade row that is rebuilt from the `sb_color` hue.
 * After a pick, `applyColorToStickers` pushes the head colour to whichever target radio button is
 * checked. `init` loads the card, then wires the listeners, and saving renders the front face and
 * then the back face before returning the result.
 */
package com.bratemex.dianzi.card.activity

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.doris.media.picker.utils.permission.PermissionUtils
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.ad.AdActivity
import com.bratemex.dianzi.card.adapter.BaseCheckPositionAdapter
import com.bratemex.dianzi.card.entity.CardModel
import com.bratemex.dianzi.card.entity.ColorModel
import com.bratemex.dianzi.card.util.CardDataProvider
import com.bratemex.dianzi.card.view.stickers.BaseTextSticker
import com.bratemex.dianzi.card.view.stickers.StickerView
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.util.QMUIKeyboardHelper
import kotlinx.android.synthetic.main.activity_text_editor.*

class TextActivity : AdActivity() {

    // Shade row. Its list is either the grey scale or `buildColorShades` of a hue, and its
    // selected position marks the active shade.
    private lateinit var colorAdapter: ColorAdapter
    // Shows `CardDataProvider.colorList` itself, so every reorder of that list is followed by
    // `setList` on this adapter.
    private lateinit var colorSelAdapter: ColorSelectAdapter

    // Adds a bottom gap only to items in the first row (`position / spanCount == 0`). With
    // `spanCount` 7, positions 0–6 get `offset` and position 7 onwards get none, which spaces the
    // first row from the second.
    private fun createColorItemDecoration(offset: Int, spanCount: Int): RecyclerView.ItemDecoration {
        return object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(
                outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State
            ) {
                val position = parent.getChildAdapterPosition(view)
                if (position / spanCount == 0) outRect.bottom = offset
            }
        }
    }

    private fun loadCardModel() {
        // The launching intent must carry a `CardModel` under "CardModel"; the non-null cast
        // throws if it is absent.
        val cardModel = intent.getSerializableExtra("CardModel") as CardModel

        model_view_front.setModelFront(cardModel)
        model_view_reverse.setModelReverse(cardModel)
        // The edited info is applied to both faces, so front and back always show the same info
        // model.
        val infoEdit =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
                if (it.resultCode == Activity.RESULT_OK && it.data != null) {
                    val cardModelRet = it.data?.getSerializableExtra("CardModel") as CardModel
                    model_view_front.setCardInfoModel(cardModelRet)
                    model_view_reverse.setCardInfoModel(cardModelRet)
                }
            }
        qib_indo_edit.setOnClickListener {
            // The front view's `cardInfoModel` is the one that is edited and later saved.
            infoEdit.launch(CardInfoActivity.createIntent(mContext, model_view_front.cardInfoModel))
        }
    }

    private fun setupColorAdapters() {
        val colors = CardDataProvider.colorList
        // Seeding one entry when the list is empty guarantees that `colors[0]` below exists.
        if (colors.isEmpty())   //默认参数
            colors.add(ColorModel(Color.BLACK, Color.WHITE, 0))

        colorAdapter = ColorAdapter()
        colorSelAdapter = ColorSelectAdapter()
        val colorDefaultAdapter = ColorDefaultAdapter()
        val activity = this

        // Position 0 is already the current colour, so tapping it does nothing. Any other recent
        // colour moves to the head, is applied, and restores its seek bar value and shade row,
        // reselecting its stored `position`.
        colorSelAdapter.setOnItemClickListener { _, _, position ->
            if (position == 0) return@setOnItemClickListener
            val item = colorSelAdapter.getItem(position)
            val colorList = CardDataProvider.colorList
            // `remove` followed by `addFirst` moves the item to the front without changing the
            // list length.
            colorList.remove(item)      //更新 colorSelectAdapter 列表
            colorList.addFirst(item)
            colorSelAdapter.setList(colorList)
            activity.applyColorToStickers()
            // A grey entry (progress -1) has no hue, so the seek bar is parked at 50 instead.
            sb_color.progress = if (item.progress != -1) item.progress else 50   //灰色跳50
            //更新 colorAdapter 灰阶颜色
            if (item.progress == -1) {
                colorAdapter.setList(CardDataProvider.getGrayScaleColors())
            } else {
                colorAdapter.setList(
                    CardDataProvider.buildColorShades(
                        CardDataProvider.getColorAt(sb_color.progress)
                    )
                )
            }
            colorAdapter.setSelectedPosition(item.position)
        }

        // Tapping a default colour makes it current and resets the shade row around it.
        colorDefaultAdapter.setOnItemClickListener { _, _, position ->
            val item = colorDefaultAdapter.getItem(position)
            val colorList = CardDataProvider.colorList
            // Reordering and applying happen only when the head's colour value differs, so tapping
            // the current colour just refreshes the seek bar and shade row.
            if (colorList.first().color != item.color) {
                //1.更新colorSelectAdapter 列表
                if (!colorList.remove(item) && colorList.size == 4) { //定长只有4个
                    colorList.removeLast()
                }
                colorList.addFirst(item)
                colorSelAdapter.setList(colorList)
                activity.applyColorToStickers()
            }

            // 更新颜色进度
            sb_color.progress = if (item.progress != -1) item.progress else 50   //灰色跳50
            if (item.progress != -1) {
                // Here the shades come from the tapped item itself, not from `getColorAt`, and
                // index 5 is selected; the grey row selects index 0.
                colorAdapter.setList(CardDataProvider.buildColorShades(item))         //渐变色更新
                colorAdapter.setSelectedPosition(5)
            } else {
                colorAdapter.setList(CardDataProvider.getGrayScaleColors())            //灰色更新
                colorAdapter.setSelectedPosition(0)
            }
        }

        // The item becomes current only when `setSelectedPosition` returns true, and the list
        // follows the same move-to-front and cap-at-4 rule.
        colorAdapter.setOnItemClickListener { _, _, position ->
            if (colorAdapter.setSelectedPosition(position)) {
                val item = colorAdapter.getItem(position)
                val colorList = CardDataProvider.colorList
                if (colorList.first().color != item.color) {
                    if (!colorList.remove(item)) {
                        if (colorList.size == 4) colorList.removeLast()
                    }
                    colorList.addFirst(item)
                    colorSelAdapter.setList(colorList)
                    activity.applyColorToStickers()
                }
            }
        }

        // Initial seek bar value comes from the current head colour.
        sb_color.progress = if (colors[0].progress != -1) colors[0].progress else 50         //灰色跳50

        sb_color.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // The seek bar is applied only on release. The shade row is rebuilt from the hue at
            // the new progress, and whatever item the adapter then reports as selected becomes the
            // current colour.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                activity.colorAdapter.setList(
                    CardDataProvider.buildColorShades(
                        CardDataProvider.getColorAt(sb_color.progress)
                    )
                )
                val item = activity.colorAdapter.getSelectedItem()
                val colorList = CardDataProvider.colorList
                if (colorList.first().color != item.color) {
                    if (!colorList.remove(item)) {
                        if (colorList.size == 4) colorList.removeLast()
                    }
                    colorList.addFirst(item)
                    colorSelAdapter.setList(colorList)
                    activity.applyColorToStickers()
                }
            }
        })

        // Posted so that `iv_color_line` has been laid out; its height is read below.
        iv_color_line.post {
            //动态计算设置颜色显示格子维度
            val offset: Int =
                iv_color_line.height - QMUIDisplayHelper.dp2px(activity.mContext, 56)              //底边宽度-container高度
            // `offset` is the line's height minus 56dp. It becomes the first-row bottom gap in
            // both the 2-column recent grid and the 7-column default grid.
            recycler_color_sel.addItemDecoration(activity.createColorItemDecoration(offset, 2))
            recycler_color_sel.layoutManager = GridLayoutManager(activity.mContext, 2)
            recycler_color_sel.adapter = colorSelAdapter
            colorSelAdapter.setList(colors)

            recycler_color_default.addItemDecoration(activity.createColorItemDecoration(offset, 7))
            recycler_color_default.layoutManager = GridLayoutManager(activity.mContext, 7)
            recycler_color_default.adapter = colorDefaultAdapter

            // Eleven columns hold the shade row.
            recycler_color.layoutManager = GridLayoutManager(activity.mContext, 11)
            (recycler_color.itemAnimator as SimpleItemAnimator).supportsChangeAnimations =
                false  //取消动画
            // Change animations are off so that moving the selection check only rebinds cells,
            // without a cross-fade.
            recycler_color.adapter = colorAdapter
            // A grey head (progress -1, black or white alike) opens on the grey row.
            if (colors[0].progress == -1) {
                colorAdapter.setList(CardDataProvider.getGrayScaleColors())
            } else {
                colorAdapter.setList(
                    CardDataProvider.buildColorShades(
                        CardDataProvider.getColorAt(colors[0].progress)
                    )
                )
            }
        }
    }

    private fun setupListeners() {

        // The colour adapters must exist before the handlers below, which call `selectColor`.
        setupColorAdapters()

        val activity = this

        // Showing one face hides the other and clears the focused sticker on the face being
        // hidden.
        rg_card_direction.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_card_direction_front -> {
                    model_view_front.visibility = View.VISIBLE
                    model_view_reverse.visibility = View.GONE
                    model_view_reverse.setCurretStickerLoseFocus()
                }
                R.id.rb_card_direction_reverse -> {
                    model_view_front.visibility = View.GONE
                    model_view_front.setCurretStickerLoseFocus()
                    model_view_reverse.visibility = View.VISIBLE
                }
            }
        }

        sb_transparency.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {}
            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            // Text stickers get alpha `255 - progress`, while icon and info receive the raw
            // progress. Example: progress 55 gives a sticker alpha of 200.
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                when {
                    rb_color_sticker.isChecked -> {
                        model_view_front.refreshCurrentSticker(255 - sb_transparency.progress)
                        model_view_reverse.refreshCurrentSticker(255 - sb_transparency.progress)
                    }
                    rb_color_icon.isChecked -> {
                        model_view_front.updateIconAlpha(sb_transparency.progress)
                        model_view_reverse.updateIconAlpha(sb_transparency.progress)
                    }
                    rb_color_info.isChecked -> {
                        model_view_front.updateInfoAlpha(sb_transparency.progress)
                        model_view_reverse.updateInfoAlpha(sb_transparency.progress)
                    }
                }
            }
        })

        // The new sticker goes on the visible face, using the head colour and the current alpha.
        // The field is cleared only after a non-empty add.
        qib_text_sure.setOnClickListener {
            val text = et_text.text.toString()
            if (text.isEmpty()) {
                Toast.makeText(activity, "请输入文字", Toast.LENGTH_SHORT).show()
            } else {
                (if (rb_card_direction_front.isChecked)
                    model_view_front
                else
                    model_view_reverse).addTextSticker(
                    text,
                    CardDataProvider.colorList[0],
                    255 - sb_transparency.progress
                )
                QMUIKeyboardHelper.hideKeyboard(qib_text_sure)
                et_text.setText("")
            }
        }

        // Selecting a text sticker loads its colour into the palettes and inverts its alpha back
        // to a progress value (alpha 200 gives 55). It then marks the sticker as the colour
        // target.
        val checkStickerListener = StickerView.OnCheckStickerListener { sticker ->
            if (sticker is BaseTextSticker) {
                val colorModel = sticker.getColorModel()
                selectColor(colorModel, 255 - sticker.getAlpha())
                rb_color_sticker.isChecked = true
            }
        }

        model_view_front.setOnCheckStickerListener(checkStickerListener)
        model_view_reverse.setOnCheckStickerListener(checkStickerListener)

        // Icon and info colours and alphas are read from the front view's model only, after both
        // faces drop their sticker focus.
        rg_color.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_color_info -> {
                    model_view_front.setCurretStickerLoseFocus()
                    model_view_reverse.setCurretStickerLoseFocus()
                    model_view_front.cardInfoModel.let {
                        selectColor(it.infoColorModel, it.infoAlphaProgress)
                    }
                }
                R.id.rb_color_icon -> {
                    model_view_front.setCurretStickerLoseFocus()
                    model_view_reverse.setCurretStickerLoseFocus()
                    model_view_front.cardInfoModel.let {
                        selectColor(it.iconColorModel, it.iconAlphaProgress)
                    }
                }
            }
        }

    }

    // Syncs the palettes and transparency bar to a given colour without calling
    // `applyColorToStickers`, so nothing on the card is recoloured.
    private fun selectColor(colorModel: ColorModel, transparency: Int) {

        val colors = CardDataProvider.colorList
        // Removal depends on `ColorModel` equality; an equal entry is moved, and a new one evicts
        // the last entry only when the list holds 4.
        if (!colors.remove(colorModel) && colors.size == 4) colors.removeLast()   //更新colorSelectAdapter 列表，定长只有4个
        colors.addFirst(colorModel)
        colorSelAdapter.setList(colors)
        sb_color.progress = if (colorModel.progress != -1) colorModel.progress else 50   //灰色跳50
        if (colorModel.progress == -1) {
            colorAdapter.setList(CardDataProvider.getGrayScaleColors())  //更新 colorAdapter 灰阶颜色
        } else {
            colorAdapter.setList(
                CardDataProvider.buildColorShades(
                    CardDataProvider.getColorAt(sb_color.progress)
                )
            )
        }
        // Reselects the shade cell from the model's stored `position`, even after the row was
        // rebuilt from the seek bar hue.
        colorAdapter.setSelectedPosition(colorModel.position)
        sb_transparency.progress = transparency //更新透明度progress
    }

    /**
     * 将当前选中的颜色应用到文字贴纸、图标或信息
     */
    private fun applyColorToStickers() {
        // The head of the list is always the colour applied.
        val colors = CardDataProvider.colorList
        when {
            rb_color_sticker.isChecked -> {
                // Only text stickers take alpha here; icon and info alphas are set separately
                // through `sb_transparency`.
                model_view_front.refreshCurrentSticker(colors[0], 255 - sb_transparency.progress)
                model_view_reverse.refreshCurrentSticker(colors[0], 255 - sb_transparency.progress)
            }
            rb_color_icon.isChecked -> {
                model_view_front.updateIconColor(colors[0])
                model_view_reverse.updateIconColor(colors[0])
            }
            rb_color_info.isChecked -> {
                model_view_front.updateInfoColor(colors[0])
                model_view_reverse.updateInfoColor(colors[0])
            }
        }
    }

    // Saving is chained. The front radio is checked and the front is saved in a posted callback;
    // the reverse radio is then checked and the reverse is saved in its own posted callback. Only
    // after that does the activity return.
    private fun startSaveCard() {
        showLoading("")

        val activity = this
        rb_card_direction_front.isChecked = true
        model_view_front.post {
            // Both saved paths are written into this one object, the front view's model, which is
            // what is returned.
            val cardModel = model_view_front.cardInfoModel
            model_view_front.saveForeground(cardModel.foregroundFront) { filePath ->
                cardModel.foregroundFront = filePath
                rb_card_direction_reverse.isChecked = true
                model_view_reverse.post {
                    model_view_reverse.saveForeground(cardModel.foregroundReverse) { reversePath ->
                        activity.hideLoading()
                        cardModel.foregroundReverse = reversePath
                        val intent = Intent()
                        intent.putExtra("CardModel", cardModel)
                        activity.setResult(RESULT_OK, intent)
                        // The updated `CardModel` goes back to the caller under the same
                        // "CardModel" key it arrived with.
                        activity.finish()
                    }
                }
            }
        }
    }

    override fun init() {
        val activity = this
        topBar.setTitle("文字")

        topBar.addLeftBackImageButton().setOnClickListener { activity.finish() }

        topBar.addRightTextButton(
            "确定", R.id.save_card
        ).setOnClickListener {
            // `startSaveCard` runs only from `onGranted`; no handler is given for a refusal, so
            // nothing happens then.
            PermissionUtils.requestPermissions(activity, "用于保存名片到本地。",
                object : PermissionUtils.PermissionListener {
                    override fun onGranted() {
                        activity.startSaveCard()
                    }
                },
                Manifest.permission.MANAGE_EXTERNAL_STORAGE
            )
        }

        // Loads the model views first, because listeners attached in `setupListeners` read
        // `model_view_front.cardInfoModel`.
        loadCardModel()
        setupListeners()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_text_editor
    }

    // 通用选择 BaseCheckPositionAdapter
    private class ColorAdapter : BaseCheckPositionAdapter<ColorModel, BaseViewHolder>(
        R.layout.adapter_color_item
    ) {

        /**
         * The first shade cell starts selected.
         */
        init {
            selectedPosition = 0
        }

        override fun convert(helper: BaseViewHolder, item: ColorModel) {

            helper.setBackgroundColor(R.id.view_color, item.color)
            val checkIv = helper.getView<ImageView>(R.id.iv_check)
            // Only the selected cell shows the check. The last cell tints it white, and every
            // other cell clears the filter with 0.
            if (selectedPosition == getItemPosition(item)) {
                checkIv.visibility = View.VISIBLE
                //黑色的对勾变成白色
                if (getItemPosition(item) == itemCount - 1) {
                    checkIv.setColorFilter(
                        ContextCompat.getColor(context, R.color.white)
                    )
                } else {
                    checkIv.setColorFilter(0)
                }
            } else
                checkIv.visibility = View.INVISIBLE
        }

    }

    // Its data is fixed at construction from `getGradientColors`; it is never replaced afterwards.
    private class ColorDefaultAdapter :
        BaseQuickAdapter<ColorModel, BaseViewHolder>(
            R.layout.adapter_default_color_item, CardDataProvider.getGradientColors()
        ) {

        override fun convert(helper: BaseViewHolder, item: ColorModel) {

            helper.setBackgroundColor(R.id.view_bg, item.color)
        }

    }

    private class ColorSelectAdapter : BaseQuickAdapter<ColorModel, BaseViewHolder>(
        R.layout.adapter_color_selected_item
    ) {

        /**
         * The swatch is the image tinted with `item.color`. White gets 2px of raw padding while
         * other colours get none, and the check shows only on the first item, the current colour.
         */
        override fun convert(helper: BaseViewHolder, item: ColorModel) {

            val iv = helper.getView<ImageView>(R.id.iv_color)
            iv.setColorFilter(item.color)
            if (item.color != Color.WHITE)  //先去默认背景
                iv.setPadding(0, 0, 0, 0)
            else
                iv.setPadding(2, 2, 2, 2)
            //第一个对勾
            helper.setVisible(R.id.iv_color_check, getItemPosition(item) == 0)
        }

    }

}
