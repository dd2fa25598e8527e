/*
 * Shows a home screen whose pager lists up to five saved cards from the LitePal database, plus an
 * add page when fewer exist, and routes taps to screens that act on the selected card. loadBanners
 * prunes records whose front image file is gone, refills the banners list, rebuilds the adapter
 * and then calls setupIndicator, which binds a circle indicator and keeps currentPosition in step
 * with the pager. Every click handler reads banners[currentPosition], so these two fields must
 * describe the same list. An EventBus event with tag 10001 reruns loadBanners, and card or work
 * selections from child fragments open the make or work screens.
 */
package com.bratemex.dianzi.card.fragment

import android.graphics.Color
import android.widget.Checkable
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.activity.BackgroundActivity
import com.bratemex.dianzi.card.activity.CameraActivity
import com.bratemex.dianzi.card.activity.CardInfoActivity
import com.bratemex.dianzi.card.activity.MakeActivity
import com.bratemex.dianzi.card.activity.ModelCenterActivity
import com.bratemex.dianzi.card.activity.WorkActivity
import com.bratemex.dianzi.card.activity.WorkListActivity
import com.bratemex.dianzi.card.ad.AdFragment
import com.bratemex.dianzi.card.adapter.BannerPagerAdapter
import com.bratemex.dianzi.card.entity.BannerCardModel
import com.bratemex.dianzi.card.entity.CardModel
import com.bratemex.dianzi.card.entity.DownloadImgListener
import com.bratemex.dianzi.card.entity.ScaleCircleNavigator
import com.bratemex.dianzi.card.entity.WorkModel
import com.bratemex.dianzi.card.entity.event.EventBusBean
import com.bratemex.dianzi.card.util.CardConverter
import com.bratemex.dianzi.card.util.viewtag.getLongTag
import com.bratemex.dianzi.card.util.viewtag.setLongTag
import com.bratemex.dianzi.card.view.ShareCardDialog
import java.io.File
import kotlinx.android.synthetic.main.fragment_home.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.litepal.LitePal

/**
 * 首页
 */
class HomeFragment : AdFragment(), HomeModelFragment.CardSelectListener, HomeWorksFragment.WorkSelectListener {

    /**
     * Pages shown in vpCard, in pager order; the adapter is built from this same list, and the
     * click handlers index into it by currentPosition.
     */
    private val banners = arrayListOf<BannerCardModel>()
    /**
     * Index of the page the pager shows, read on each rebuild and then updated by onPageSelected.
     */
    private var currentPosition = 0

    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

    override fun initContent() {
        registerEventBus()
        loadBanners()
        bindClickListeners()
        val centerView = center
        centerView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            // A tap passes if more than 200 ms have gone by since the time stored in the view's
            // long tag, or always if the view is Checkable; the tag is rewritten only on a passing
            // tap, so a burst of quick taps opens the screen once.
            if (currentTimeMillis - centerView.getLongTag() > 200L || centerView is Checkable) {
                centerView.setLongTag(currentTimeMillis)
                ModelCenterActivity.start(mContext)
            }
        }
        (childFragmentManager.findFragmentById(R.id.frag) as HomeModelFragment).setListener(this)
    }

    /**
     * 加载名片列表
     */
    private fun loadBanners() {
        // Loads every saved card eagerly, including its associated workCardModel, so the front
        // image path can be checked.
        val cards = LitePal.findAll(BannerCardModel::class.java, true)
        cards.forEach {
            // A record whose front image file no longer exists on disk is deleted, so it never
            // reaches the pager.
            val file = File(it.workCardModel.foregroundFront)
            if (!file.exists()) {//文件不存在了,删除数据
                LitePal.delete(BannerCardModel::class.java, it.id)
            }
        }
        // Only the first five remaining records are shown; the query runs after the deletes, so
        // removed records do not take up a slot.
        val cardList = LitePal.limit(5).offset(0).find(BannerCardModel::class.java, true)
        banners.clear()
        banners.addAll(cardList)
        // A placeholder page flagged isAdd is appended only when there is room, e.g. 3 cards give
        // 4 pages, 0 cards give a single add page, and 5 cards give no add page.
        if (banners.size < 5) {
            val bannerCardModel = BannerCardModel()
            bannerCardModel.isAdd = true
            banners.add(bannerCardModel)
        }
        val pagerAdapter = BannerPagerAdapter(mActivity, banners)
        vpCard.adapter = pagerAdapter
        // Re-reads the pager's page after the new adapter is set, so the click handlers index the
        // rebuilt list.
        currentPosition = vpCard.currentItem
        // Only the add page reacts to a tap, opening the work list with -1 as the id; taps on real
        // cards do nothing here.
        pagerAdapter.setBannerClickListener { position, _, item ->
            if (item.isAdd) {//添加名片
                WorkListActivity.start(mContext, -1)
            }
        }
        pagerAdapter.notifyDataSetChanged()
        setupIndicator()
    }

    private fun setupIndicator() {
        val circleNavigator = ScaleCircleNavigator(mContext)
        // One circle per page, so the count includes the add page when present.
        circleNavigator.circleCount = banners.size
        circleNavigator.normalCircleColor = Color.LTGRAY
        circleNavigator.selectedCircleColor = ContextCompat.getColor(mContext, R.color.app_color_blue)
        // Tapping a circle moves the pager, which in turn fires onPageSelected and updates
        // currentPosition.
        circleNavigator.setCircleClickListener { position -> vpCard.currentItem = position }
        magicIndicator.navigator = circleNavigator
        ViewPagerHelper.bind(magicIndicator, vpCard)
        vpCard.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            }

            // Keeps currentPosition equal to the visible page so the action buttons act on the
            // card the user sees.
            override fun onPageSelected(position: Int) {
                this@HomeFragment.currentPosition = position
            }
        })
    }

    /**
     * 绑定事件
     */
    private fun bindClickListeners() {
        //200毫秒内的重复点击不处理
        val editInfoView = tvEditCardInfo
        editInfoView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - editInfoView.getLongTag() > 200L || editInfoView is Checkable) {
                editInfoView.setLongTag(currentTimeMillis)
                // Reads the selected page; on the add page there is no card to edit, so the user
                // only gets a tip.
                val bannerCardModel = banners[currentPosition]
                if (bannerCardModel.isAdd) {//添加名片
                    showTipOnView(topBar, "请先添加名片")
                    return@setOnClickListener
                }
                // Builds the CardModel for the next screen from the stored work card, passing the
                // database id with it.
                val cardModel = CardConverter.toCardModel(bannerCardModel.workCardModel, bannerCardModel.id)
                CardInfoActivity.startCardInfo(mContext, cardModel)
            }
        }
        val editStyleView = tvEditCardStyle
        editStyleView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - editStyleView.getLongTag() > 200L || editStyleView is Checkable) {
                editStyleView.setLongTag(currentTimeMillis)
                val bannerCardModel = banners[currentPosition]
                if (bannerCardModel.isAdd) {//添加名片
                    showTipOnView(topBar, "请先添加名片")
                    return@setOnClickListener
                }
                val cardModel = CardConverter.toCardModel(bannerCardModel.workCardModel, bannerCardModel.id)
                BackgroundActivity.start(mContext, cardModel)
            }
        }
        val changeCardView = tvChangeCard
        changeCardView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - changeCardView.getLongTag() > 200L || changeCardView is Checkable) {
                changeCardView.setLongTag(currentTimeMillis)
                val bannerCardModel = banners[currentPosition]
                if (bannerCardModel.isAdd) {//添加名片
                    showTipOnView(topBar, "请先添加名片")
                    return@setOnClickListener
                }
                // Opens the work list with the selected record's id, unlike the add page, which
                // passes -1.
                WorkListActivity.start(mContext, bannerCardModel.id)
            }
        }
        val sendCardView = tvSendCard
        sendCardView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - sendCardView.getLongTag() > 200L || sendCardView is Checkable) {
                sendCardView.setLongTag(currentTimeMillis)
                val bannerCardModel = banners[currentPosition]
                if (bannerCardModel.isAdd) {//添加名片
                    showTipOnView(topBar, "请先添加名片")
                    return@setOnClickListener
                }
                // The file is checked again here because it can be removed after the list was
                // loaded, and the dialog needs a card whose image still exists.
                if (!File(bannerCardModel.workCardModel.foregroundFront).exists()) {
                    showTipOnView(topBar, "名片已被删除，请重新添加名片")
                    return@setOnClickListener
                }
                // The loading indicator stays up until the image config callback arrives, and only
                // the success path shown here hides it.
                showLoading("加载中,请稍后...")
                CardConverter.loadImageConfig(object : DownloadImgListener {
                    override fun onResult(imageUrl: String) {
                        // The dialog is shown and the loading hidden through runOnUiThread, so
                        // this UI work runs on the main thread whichever thread delivers onResult.
                        requireActivity().runOnUiThread(object : Runnable {
                            override fun run() {
                                ShareCardDialog.showDialog(mContext, bannerCardModel.workCardModel, imageUrl, null)
                                hideLoading()
                            }

                        })

                    }

                })
            }
        }

        val extractionView = qib_extraction
        extractionView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - extractionView.getLongTag() > 200L || extractionView is Checkable) {
                extractionView.setLongTag(currentTimeMillis)
                // These two camera buttons do not depend on the selected card, so they work even
                // on the add page.
                CameraActivity.startExtraction(mContext)
            }
        }
        val cropView = qib_crop
        cropView.setOnClickListener {
            val currentTimeMillis = System.currentTimeMillis()
            if (currentTimeMillis - cropView.getLongTag() > 200L || cropView is Checkable) {
                cropView.setLongTag(currentTimeMillis)
                CameraActivity.startCrop(mContext)
            }
        }
    }

    /**
     * Callback from the child card template fragment; the chosen template opens in MakeActivity.
     */
    override fun onCardSelected(model: CardModel) {
        MakeActivity.start(mContext, model)
    }

    /**
     * Callback for a chosen work; opens it in WorkActivity.
     */
    override fun onWorkSelected(model: WorkModel) {
        WorkActivity.start(mContext, model)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     *监听EventBus事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEvent(event: EventBusBean) {
        // Tag 10001 asks for a reload; ThreadMode.MAIN delivers it on the main thread, so
        // loadBanners can rebuild the pager directly.
        if (event.tag == 10001) {//重新加载数据
            loadBanners()
        }
    }

}
