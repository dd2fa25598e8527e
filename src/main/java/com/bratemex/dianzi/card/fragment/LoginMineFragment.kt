package com.bratemex.dianzi.card.fragment

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.activity.AboutUsActivity
import com.bratemex.dianzi.card.activity.PrivacyActivity
import com.bratemex.dianzi.card.ad.AdPreferences
import com.bratemex.dianzi.card.adapter.LoginMineAdapter
import com.bratemex.dianzi.card.base.BaseFragment
import com.bratemex.dianzi.card.kefu.KefuManager
import com.bratemex.dianzi.card.loginAndVip.model.UserEvent
import com.bratemex.dianzi.card.loginAndVip.model.VipConfigModel
import com.bratemex.dianzi.card.loginAndVip.ui.LoginIndexActivity
import com.bratemex.dianzi.card.loginAndVip.ui.UserActivity
import com.bratemex.dianzi.card.loginAndVip.ui.VipCenterActivity
import com.bratemex.dianzi.card.manager.AppSession
import com.bratemex.dianzi.card.util.VipConfigHolder
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.ObservableLife
import com.rxjava.rxlife.RxLife
import io.reactivex.rxjava3.functions.Consumer
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.internals.AnkoInternals
import rxhttp.wrapper.param.RxHttp

class LoginMineFragment : BaseFragment() {
    private var chatStarted: Boolean = false
    private lateinit var adapter: LoginMineAdapter
    private val handler: MineHandler = MineHandler(Looper.getMainLooper())

    override fun getLayoutId(): Int = R.layout.fragment_mine

    private fun onPersonalClick() = openUser()

    private fun onVipClick() = openVipCenter()

    private fun onMenuItemClick(position: Int) {
        when (position) {
            0 -> openUser()
            1 -> {
                if (AppSession.getInstance().isLogin()) {
                    KefuManager.getInstance().startChat()
                    chatStarted = true
                } else {
                    LoginIndexActivity.start(context, false)
                }
            }
            2 -> AnkoInternals.internalStartActivity(requireActivity(), AboutUsActivity::class.java, arrayOf())
            3 -> PrivacyActivity.start(context, 0)
            4 -> PrivacyActivity.start(context, 1)
            5 -> {
                if (AdPreferences.isPersonalizedOn()) {
                    adapter.setData(position, R.drawable.ic_open_close)
                    AdPreferences.setPersonalizedOn(false)
                    Toast.makeText(requireActivity(), "个性化推荐已关闭", Toast.LENGTH_SHORT).show()
                } else {
                    adapter.setData(position, R.drawable.ic_open)
                    AdPreferences.setPersonalizedOn(true)
                    Toast.makeText(requireActivity(), "个性化推荐已开启", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun refreshUserInfo() {
        if (AppSession.getInstance().isLogin()) {
            val user = AppSession.getInstance().getUser()
            if ("1" == user.loginType) {
                requireView().findViewById<TextView>(R.id.tv_personal).text = user.username
            } else {
                requireView().findViewById<TextView>(R.id.tv_personal).text = user.nickName
            }
            loadVipPrice()
        } else {
            requireView().findViewById<TextView>(R.id.tv_personal).text = "登录/注册"
        }
    }

    private fun loadVipPrice() {
        if (!AppSession.getInstance().isLogin()) return
        val param = RxHttp.postForm("api/queryVipPriceByKey")
        param.add("key", "YOUR_APP_KEY")
        param.add("userId", AppSession.getInstance().getUserId())
        param.add("isNewOld", 1)
        param.add("bullet", "welcome_page")
        (param.asClass(VipConfigModel::class.java)
            .to(RxLife.toMain(this)) as ObservableLife<VipConfigModel>)
            .subscribe(Consumer<VipConfigModel> { vipConfig -> saveVipConfig(vipConfig) })
    }

    private fun saveVipConfig(vipConfig: VipConfigModel) {
        if (vipConfig.code == 200) {
            VipConfigHolder.vipConfig = vipConfig
        }
    }

    private fun openUser() {
        if (AppSession.getInstance().isLogin()) {
            AnkoInternals.internalStartActivity(requireActivity(), UserActivity::class.java, arrayOf())
        } else {
            LoginIndexActivity.start(context, false)
        }
    }

    private fun openVipCenter() {
        if (AppSession.getInstance().isLogin()) {
            AnkoInternals.internalStartActivity(requireActivity(), VipCenterActivity::class.java, arrayOf())
        } else {
            LoginIndexActivity.start(context, true)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun doEventMessage(event: UserEvent) {
        refreshUserInfo()
    }

    override fun initView() {
        requireView().findViewById<QMUITopBarLayout>(R.id.topBar).setTitle("我的")
        registerEventBus()
        refreshUserInfo()
        requireView().findViewById<TextView>(R.id.tv_personal).setOnClickListener { onPersonalClick() }
        requireView().findViewById<ImageView>(R.id.iv_vip).setOnClickListener { onVipClick() }

        val items = arrayListOf<Int>(
            R.drawable.ic_mine_suggest,
            R.drawable.ic_mine_kefu,
            R.drawable.ic_mine_about,
            R.drawable.ic_mine_rule,
            R.drawable.ic_mine_privacy)

        val personalized = AdPreferences.opNoticeState()
        if (personalized) {
            if (AdPreferences.isPersonalizedOn()) {
                items.add(R.drawable.ic_open)
            } else {
                items.add(R.drawable.ic_open_close)
            }
        }

        val minuAdapter = LoginMineAdapter(items)
        this.adapter = minuAdapter
        minuAdapter.setOnItemClickListener { _, _, position -> onMenuItemClick(position) }
        requireView().findViewById<RecyclerView>(R.id.recycler_mine).apply {
            layoutManager = LinearLayoutManager(this@LoginMineFragment.context)
            (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            adapter = minuAdapter
        }

        handler.scheduleRefresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        handler.removeCallbacksAndMessages(null)
    }

    // Re-posts itself every 3 seconds while the view lives; the count is only fetched once the
    // chat was opened.
    private inner class MineHandler(looper: Looper) : Handler(looper) {
        fun scheduleRefresh(): Boolean = sendEmptyMessageDelayed(258, 3000)

        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)

            if (chatStarted && this@LoginMineFragment::adapter.isInitialized) {
                KefuManager.getInstance().queryUnreadCount { count -> updateBadgeCount(count) }
            }

            scheduleRefresh()
        }

        private fun updateBadgeCount(count: Int) {
            adapter.setBadgeCount(count)
        }
    }
}
