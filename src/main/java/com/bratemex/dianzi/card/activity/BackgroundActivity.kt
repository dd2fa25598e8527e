/*
 * Lets the user restyle a card by picking a template from a one-column list and previewing its
 * front or back in a ModelView. A tap only records the position and shows an ad. The template's
 * layouts, colors and index are copied into mCardModel, and the preview redrawn, only when the ad
 * closes. Confirm either hands the edited model back to the caller as a result, or renders both
 * faces to bitmaps, saves them with a database record, posts an event and closes. Saving depends
 * on a fixed order: capture the front, switch to the reverse, post, then capture the reverse.
 */
package com.bratemex.dianzi.card.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.view.View
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bratemex.dianzi.card.App
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.manager.AppSession
import com.bratemex.dianzi.card.ad.AdActivity
import com.bratemex.dianzi.card.adapter.CardModelAdapter
import com.bratemex.dianzi.card.entity.BannerCardModel
import com.bratemex.dianzi.card.entity.CardModel
import com.bratemex.dianzi.card.entity.WorkCardModel
import com.bratemex.dianzi.card.entity.event.EventBusBean
import com.bratemex.dianzi.card.util.BitmapUtils
import com.bratemex.dianzi.card.util.CardConverter
import com.bratemex.dianzi.card.util.CardDataProvider
import com.bratemex.dianzi.card.view.ModelView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import org.greenrobot.eventbus.EventBus
import org.jetbrains.anko.startActivity

class BackgroundActivity : AdActivity() {
    private val viewCache = mutableMapOf<Int, View>()

    override fun init() {
        (getCachedView(R.id.topBar) as QMUITopBarLayout).setTitle("背景")
        (getCachedView(R.id.topBar) as QMUITopBarLayout).addLeftBackImageButton().setOnClickListener { closeActivity(it) }
        (getCachedView(R.id.topBar) as QMUITopBarLayout).addRightTextButton("确定", R.id.topbar_right_text_button)
            .setOnClickListener { onConfirmClick(it) }
        //获取Activity间传递的数据
        mCardModel = intent.getSerializableExtra("CardModel") as CardModel
        (getCachedView(R.id.model_view) as ModelView).setModelFront(mCardModel)

        (getCachedView(R.id.rg_card_direction) as RadioGroup).setOnCheckedChangeListener { group, checkedId -> onDirectionChanged(group, checkedId) }

        // The adapter must exist before the click listener and the RecyclerView use it.
        // applySelectedModel later reads items from it by selectedPosition.
        mAdapter = CardModelAdapter()
        mAdapter.setOnItemClickListener { adapter, view, position ->
            onItemClick(
                adapter,
                view,
                position
            )
        }
        val layoutManager = StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL)

        (getCachedView(R.id.recycler_background) as RecyclerView).apply {
            this.layoutManager = layoutManager
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = mAdapter
        }
        // selectedPosition starts at 0, so it points at the first of these templates until a tap
        // changes it.
        mAdapter.setNewInstance(CardDataProvider.getCards())
    }

    override fun getLayoutId(): Int {
        return R.layout.acitvity_background
    }

    /**
     * Posting moves applySelectedModel to a later turn of the UI queue instead of running it
     * inside this callback.
     */
    override fun adCloseCallBack() {
        super.adCloseCallBack()
        (getCachedView(R.id.recycler_background) as RecyclerView).post(Runnable { applySelectedModel() })
    }

    private fun applySelectedModel() {
        // Reads the template that was tapped before the ad, using the position saved in
        // onItemClick.
        val model = mAdapter.getItem(selectedPosition)
        mCardModel.frontLayout = model.frontLayout
        mCardModel.reverseLayout = model.reverseLayout
        // Both alpha progress values go back to 0 while colors come from the template, so earlier
        // alpha edits on this card do not carry over.
        mCardModel.iconAlphaProgress = 0
        mCardModel.infoAlphaProgress = 0
        mCardModel.iconColorModel = model.iconColorModel
        mCardModel.infoColorModel = model.infoColorModel
        mCardModel.modelIndex = model.modelIndex
        // The preview stays on whichever face the radio buttons currently select.
        if ((getCachedView(R.id.rb_card_direction_front) as RadioButton).isChecked) {
            (getCachedView(R.id.model_view) as ModelView).setModelFront(mCardModel)
        } else {
            (getCachedView(R.id.model_view) as ModelView).setModelReverse(mCardModel)
        }
    }

    private fun onConfirmClick(v: View) {
        // params_from chooses the mode. getIntent defaults it to 100, so its callers get the model
        // back through setResult. start() sets no params_from, so getIntExtra returns 0 and the
        // card is saved instead.
        if (intent.getIntExtra("params_from", 0) == 100) {
            val result = Intent()
            result.putExtra("CardModel", mCardModel)
            setResult(Activity.RESULT_OK, result)
            finish()
        } else {
            startSave()
        }
    }

    /**
     * Set from the intent extra in init, which has to run before any other method touches it.
     */
    private lateinit var mCardModel: CardModel

    private lateinit var mAdapter: CardModelAdapter

    private var selectedPosition: Int = 0

    /**
     * This also fires when startSave and saveCardImages set the radio buttons in code, which is
     * how the preview is switched to the face being captured.
     */
    private fun onDirectionChanged(group: RadioGroup, checkedId: Int) {
        when (checkedId) {
            R.id.rb_card_direction_front -> (getCachedView(R.id.model_view) as ModelView).setModelFront(mCardModel)
            R.id.rb_card_direction_reverse -> (getCachedView(R.id.model_view) as ModelView).setModelReverse(mCardModel)
        }
    }


    private fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        selectedPosition = position
        // The template is not applied here; that waits for adCloseCallBack.
        showAd(position, 1)
    }

    private fun closeActivity(v: View) {
        finish()
    }


    private fun startSave() {
        showLoading("正在保存...")

        //先截取正面，切换到反面后再截取反面
        val modelView = getCachedView(R.id.model_view) as ModelView
        val frontBitmap = modelView.currentBitmap
        (getCachedView(R.id.rb_card_direction_reverse) as RadioButton).isChecked = true
        // Checking the reverse radio redraws the preview through onDirectionChanged, and the post
        // lets that change be handled before the reverse bitmap is read.
        modelView.post(Runnable { saveCardImages(frontBitmap) })
    }

    private fun saveCardImages(frontBitmap: Bitmap) {
        // Switching back to the front after the capture leaves the preview as it was before
        // saving.
        val reverseBitmap = (getCachedView(R.id.model_view) as ModelView).currentBitmap
        (getCachedView(R.id.rb_card_direction_front) as RadioButton).isChecked = true
        val model = CardConverter.toWorkCardModel(mCardModel)
        // Files go to the user path when logged in and to the default path otherwise. The returned
        // file paths are stored on the converted model.
        val savePath = if (AppSession.getInstance().isLogin()) App.getInstance().getUserSavePath() else App.getInstance().getDefaultSavePath()
        model.foregroundFront = BitmapUtils.saveBitmapToDir(mContext, frontBitmap, savePath)
        model.foregroundReverse = BitmapUtils.saveBitmapToDir(mContext, reverseBitmap, savePath)
        model.modeIndex = mCardModel.modelIndex
        // The write uses the condition id = model.id, so it targets an existing row for the same
        // card.
        model.saveOrUpdate("id = ?", model.id.toString())
        // A banner record is written only when the card arrived with a positive workBannerId, and
        // it is linked to the saved work model under that id.
        if (mCardModel.workBannerId > 0L) {
            val bannerModel = BannerCardModel()
            bannerModel.workCardModel = model
            bannerModel.saveOrUpdate("id=?", mCardModel.workBannerId.toString())
        }
        // This already runs on the UI thread through post, so runOnUiThread calls onSaveFinished
        // right away.
        runOnUiThread { onSaveFinished(model) }
    }

    private fun onSaveFinished(model: WorkCardModel) {
        hideLoading()
        // A positive id means the record was stored, and only then is event 10001 posted. The
        // toast and finish happen in either case.
        if (model.id > 0L) {
            EventBus.getDefault().post(EventBusBean(10001))
        }
        Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show()
        finish()
    }

    companion object {
        fun getIntent(context: Context, cardModel: CardModel, from: Int = 100): Intent {
            return Intent(context, BackgroundActivity::class.java).apply {
                putExtra("CardModel", cardModel)
                putExtra("params_from", from)
            }
        }

        fun start(context: Context?, model: CardModel) {
            // When context is null, nothing is started.
            context?.startActivity<BackgroundActivity>("CardModel" to model)
        }
    }

    /**
     * Works like the one in AboutUsActivity: found views are kept in viewCache, and a missing id
     * is looked up again on each call.
     */
    fun getCachedView(id: Int): View? {
        var view = viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)?.also {
                viewCache[id] = it
            }
        }
        return view
    }

}
