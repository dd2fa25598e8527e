/*
 * Hosts two bottom tabs, home and mine, over a non-swipeable pager. On start it refreshes the
 * session, fetches switch data and checks for an app update. When the update check reports a value
 * other than 200, requestVipConfig asks the server for the VIP card config on behalf of non-VIP
 * users. Once the config's image loads through Glide, it shows VipPopup, whose callback opens
 * VipCenterActivity. The add button opens MakeActivity.
 */
package com.bratemex.dianzi.card.activity

import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.manager.AppSession
import com.bratemex.dianzi.card.ad.AdActivity
import com.bratemex.dianzi.card.adapter.FragmentAdapter
import com.bratemex.dianzi.card.base.BaseFragment
import com.bratemex.dianzi.card.fragment.HomeFragment
import com.bratemex.dianzi.card.loginAndVip.model.VipCardConfigModel
import com.bratemex.dianzi.card.fragment.LoginMineFragment
import com.bratemex.dianzi.card.loginAndVip.ui.VipCenterActivity
import com.bratemex.dianzi.card.loginAndVip.ui.VipPopup
import com.bratemex.dianzi.card.util.AppUpdateChecker
import com.bratemex.dianzi.card.util.SwitchVipManager
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.tab.QMUITab
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder
import com.rxjava.rxlife.RxLife
import kotlinx.android.synthetic.main.activity_main.*
import rxhttp.wrapper.param.RxHttp

/**
 * 首页
 */
class MainActivity : AdActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_main
    }

    override fun init() {
        // Applies the bottom-in and bottom-out animation pair to this activity's transition.
        overridePendingTransition(R.anim.anim_bottom_in, R.anim.anim_bottom_out);

        // Tabs are added before setupPager binds them to the pager, so the two tabs line up by
        // index with the two fragments.
        setupTabs()
        setupPager()
        AppSession.getInstance().refresh()
        SwitchVipManager.fetchSwitchData()
        AppUpdateChecker.checkVersion {
            // The VIP config request is made only when the callback value is not 200.
            if (it != 200) requestVipConfig()
        }
        findViewById<QMUIAlphaImageButton>(R.id.qib_add).setOnClickListener {
            MakeActivity.start(mContext)
        }
    }

    override fun isTransparentStatusBar(): Boolean {
        return true
    }

    /**
     * The same builder is reused for each tab. Only its two drawables are replaced before each
     * build, so every other setting from setupTabs carries over.
     */
    private fun createTabItem(
        builder: QMUITabBuilder,
        normalDrawable: Int,
        selectedDrawable: Int
    ): QMUITab {
        builder.setNormalDrawable(ContextCompat.getDrawable(this, normalDrawable))
        builder.setSelectedDrawable(ContextCompat.getDrawable(this, selectedDrawable))
        return builder.build(this)
    }

    private fun setupPager() {
        val fragments = arrayListOf<BaseFragment>(
            HomeFragment(),
            LoginMineFragment()
        )

        pager.adapter = FragmentAdapter(supportFragmentManager, fragments)
        // Setting the limit to the fragment count (2) keeps both pages alive while the user
        // switches tabs.
        pager.offscreenPageLimit = fragments.size
        tabs.setupWithViewPager(pager, false)
    }

    private fun setupTabs() {
        // With swiping off, pages change only through the tabs.
        pager.setSwipeable(false)
        val builder = tabs.tabBuilder()
        // A scale of 1 keeps the selected icon at normal size. Because icon tinting is also off, a
        // selected tab looks different only through its selected drawable.
        builder.setSelectedIconScale(1f)
        builder.setDynamicChangeIconColor(false)
        builder.skinChangeWithTintColor(false)

        tabs.addTab(createTabItem(builder, R.mipmap.ic_tab_home, R.mipmap.ic_tab_home_sel))
        tabs.addTab(createTabItem(builder, R.mipmap.ic_tab_mine, R.mipmap.ic_tab_mine_sel))

        // Refreshes the tab segment so it shows the tabs added above.
        tabs.notifyDataChanged()
    }

    // 非会员时拉取会员卡配置并弹窗
    private fun requestVipConfig(){
        // VIP users get no request and never see the popup.
        if (AppSession.getInstance().isVip()){
            return
        }
        val request = RxHttp.postForm("api/vip/queryVipCardConfig")
        request.add("key", "YOUR_APP_KEY")
        // RxLife.toMain delivers the result on the main thread and ties the subscription to this
        // activity's lifecycle.
        request.asClass(VipCardConfigModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe {model ->
                if (model.code != 200) return@subscribe
                // Together with the code check above, this means a missing or empty image URL
                // stops the flow, so the popup appears only when there is an image.
                val url = model.obj.imageUrl
                if (url.isNullOrEmpty()) return@subscribe
                // The popup opens only after Glide delivers the drawable, so a failed image load
                // shows nothing.
                Glide.with(mContext).load(url).into(object : CustomTarget<Drawable>() {
                    override fun onLoadCleared(placeholder: Drawable?) {

                    }

                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        VipPopup.show(mContext, resource, object : VipPopup.VipPopupCallback{
                            override fun onOpenVipCenter() {
                                VipCenterActivity.start(mContext)
                            }

                        })
                    }

                })
            }
    }
}
