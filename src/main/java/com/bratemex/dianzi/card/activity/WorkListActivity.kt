/*
 * Lists every saved WorkCardModel so one can be placed in the banner slot named by the
 * "params_banner_id" extra, and offers a bottom dialog per card to open its info, share it or
 * delete it. init registers with EventBus, builds the adapter with an empty-state image, loads
 * cards and wires the add button. Actions here post EventBusBean with tag 10001, and this
 * activity's own doEvent answers that tag by reloading the list, so any post of it refreshes the
 * screen while it is registered. onDestroy removes the subscription.
 */
package com.bratemex.dianzi.card.activity

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.Checkable
import android.widget.ImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.ad.AdActivity
import com.bratemex.dianzi.card.adapter.WordListAdapter
import com.bratemex.dianzi.card.dialog.CommonBottomListDialog
import com.bratemex.dianzi.card.dialog.ConfirmDialog
import com.bratemex.dianzi.card.entity.BannerCardModel
import com.bratemex.dianzi.card.entity.CommonModel
import com.bratemex.dianzi.card.entity.DownloadImgListener
import com.bratemex.dianzi.card.entity.WorkCardModel
import com.bratemex.dianzi.card.entity.event.EventBusBean
import com.bratemex.dianzi.card.util.CardConverter
import com.bratemex.dianzi.card.util.viewtag.getLongTag
import com.bratemex.dianzi.card.util.viewtag.setLongTag
import com.bratemex.dianzi.card.view.ShareCardDialog
import com.qmuiteam.qmui.util.QMUIDisplayHelper
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import java.io.File
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.toast
import org.litepal.LitePal

class WorkListActivity : AdActivity() {
    /**
     * Stays -1 when the extra is absent; the value is used as-is in the equality check in
     * onItemClick and the id filter in saveBannerCard.
     */
    private var bannerId = -1L
    private lateinit var mAdapter: WordListAdapter
    /**
     * Set by each item or manage click; the dialog callbacks and shareCard read it later, so it
     * must be assigned before they run.
     */
    private lateinit var mCurrentCardModel: WorkCardModel

    companion object {
        fun start(context: Context, bannerId: Long) {
            context.startActivity<WorkListActivity>("params_banner_id" to bannerId)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_work_list
    }

    override fun init() {
        findViewById<QMUITopBarLayout>(R.id.topBar).apply {
            setTitle("切换名片")
            addLeftBackImageButton().setOnClickListener { onBackClick() }
        }
        bannerId = intent.getLongExtra("params_banner_id", -1L)
        // Paired with the unregister call in onDestroy.
        EventBus.getDefault().register(this)
        setupAdapter()
        loadWorkCards()
        bindAddButton()
    }

    private fun setupAdapter() {
        mAdapter = WordListAdapter().apply {
            setOnItemClickListener { _, _, position ->
                onItemClick(position)
            }
            addChildClickViewIds(R.id.tvManage)
            setOnItemChildClickListener { adapter, view, position ->
                onItemChildClick(adapter, view, position)
            }
            // Displayed by the adapter when the list given to setNewInstance is empty.
            setEmptyView(createEmptyView())
        }

        findViewById<RecyclerView>(R.id.rvAllCard).apply {
            layoutManager = LinearLayoutManager(this@WorkListActivity)
            adapter = mAdapter
        }
    }

    private fun createEmptyView(): View {
        return ImageView(mContext).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                QMUIDisplayHelper.dp2px(mContext, 270)
            )
            setImageResource(R.mipmap.ic_empty)
            scaleType = ImageView.ScaleType.CENTER_INSIDE
        }
    }

    private fun onItemClick(pos: Int) {
        mCurrentCardModel = mAdapter.getItem(pos)

        // A card whose first banner is the slot being replaced gets a "same card" tip; any other
        // card with banners is refused below, so only cards with an empty listBanner reach
        // saveBannerCard.
        if (mCurrentCardModel.listBanner.size > 0) {
            if (mCurrentCardModel.listBanner[0].id == bannerId) {
                showTip(findViewById<QMUITopBarLayout>(R.id.topBar), "与当前名片一致，无需替换")
                return
            }
        }
        if (mCurrentCardModel.listBanner.size > 0) {
            showTip(findViewById<QMUITopBarLayout>(R.id.topBar), "该名片已添加到首页展示")
            return
        }
        // The 10001 post makes subscribers, this activity included, reload before the screen
        // closes.
        saveBannerCard()
        EventBus.getDefault().post(EventBusBean(10001))
        finish()
    }

    private fun saveBannerCard() {
        val model = BannerCardModel()
        model.workCardModel = mCurrentCardModel
        // LitePal's saveOrUpdate updates the BannerCardModel rows whose id matches bannerId, or
        // inserts a new row when none match.
        model.saveOrUpdate("id=?", bannerId.toString())
    }

    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (view.id == R.id.tvManage) {
            mCurrentCardModel = mAdapter.getItem(position)
            // The tapped CommonModel's id picks the action: 1 converts the card with CardConverter
            // and opens CardInfoActivity, 2 shares, 3 asks for confirmation and then deletes.
            CommonBottomListDialog(mContext, 505, object : CommonBottomListDialog.OnBottomItemClickListener{
                override fun onItemClick(
                    dialog: CommonBottomListDialog,
                    viewType: Int,
                    itemBean: CommonModel
                ) {
                    dialog.dismiss()
                    when (itemBean.id) {
                        1->{
                            val cardModel = CardConverter.toCardModel(mCurrentCardModel, bannerId)
                            CardInfoActivity.startCardInfo(mContext, cardModel)
                        }
                        2->{
                            // 分享功能
                            shareCard()
                        }
                        3->{
                            ConfirmDialog.show(
                                mContext,
                                "确认删除？",
                                "删除此记录会同时删除本地已保存的名片以及首页的展示",
                                rightText = "删除",
                                listener = object : ConfirmDialog.ConfirmListener {
                                    override fun onRightClick(dialog: ConfirmDialog) {
                                        // Removes the row and the adapter item at the captured
                                        // position, then posts 10001, whose handler here reloads
                                        // the whole list from the database.
                                        LitePal.delete(WorkCardModel::class.java, mCurrentCardModel.id)
                                        mAdapter.removeAt(position)
                                        toast("删除成功")
                                        EventBus.getDefault().post(EventBusBean(10001))
                                    }

                                    override fun onLeftClick(dialog: ConfirmDialog) {
                                        // Cancel: ConfirmDialog dismisses itself after this call.
                                    }
                                })
                        }
                    }

                }
            }).show()
        }
    }

    private fun loadWorkCards() {
        // The true argument requests eager loading, so associated data such as listBanner, read in
        // onItemClick, comes back with each card.
        val models = LitePal.findAll(WorkCardModel::class.java, true)
        for (model in models) {
            // Cards missing either foreground image are deleted, then the table is queried again
            // so the adapter gets only cards whose files existed at load time.
            if (!File(model.foregroundFront).exists() || !File(model.foregroundReverse).exists()) {
                LitePal.delete(WorkCardModel::class.java, model.id)
            }
        }
        val workCardModels = LitePal.findAll(WorkCardModel::class.java, true)
        mAdapter.setNewInstance(workCardModels)
    }

    private fun bindAddButton() {
        val addView = findViewById<ImageView>(R.id.ivAddCard)
        // Repeated clicks within 200 ms are ignored
        addView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // The view's long tag holds the last accepted click time; clicks at 1000 and 1150 ms
            // differ by 150, so the second is ignored, while one at 1300 ms passes and stores
            // 1300. A view that is Checkable skips the timing test.
            if (currentTimeMillis - addView.getLongTag() > 200L || addView is Checkable) {
                addView.setLongTag(currentTimeMillis)
                MakeActivity.start(mContext)
            }
        }
    }

    private fun shareCard() {
        val foregroundFront = mCurrentCardModel.foregroundFront
        // Only the front image is checked; if it is missing, a tip is shown and no loading
        // indicator or dialog appears.
        if (!File(foregroundFront).exists()) {
            showTip(
                findViewById<QMUITopBarLayout>(R.id.topBar),
                "名片已被删除，请重新制作名片"
            )
            return
        }
        // The indicator is hidden only inside onResult.
        showLoading("加载中,请稍后...")
        CardConverter.loadImageConfig(object : DownloadImgListener {
            override fun onResult(imageUrl: String) {
                // Wrapping in runOnUiThread runs the dialog and hideLoading on the main thread
                // whichever thread CardConverter calls back on.
                runOnUiThread {
                    ShareCardDialog.showDialog(mContext, mCurrentCardModel, imageUrl, null)
                    hideLoading()
                }
            }

        })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEvent(event: EventBusBean) {
        // Only tag 10001 is handled; any other tag is ignored.
        when(event.tag){
            10001 ->{
                loadWorkCards()
            }
        }
    }

    private fun onBackClick() {
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

}
