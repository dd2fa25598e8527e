/*
 * VIP purchase screen. init fills the list from VipConfigHolder when a config is already cached;
 * otherwise loadGoods fetches the goods and caches a successful answer for later openings. A tap
 * on a row selects it in the adapter. buy sends signed-out users to sign-in with toVip set and
 * closes this screen, while signed-in users confirm in BuyTipDialog before pay posts the chosen
 * plan. onPayResult stores the returned user only on success with isVip 1, and refreshes the
 * status line either way.
 */
package com.bratemex.dianzi.card.loginAndVip.ui

import android.content.Context
import android.content.Intent
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.adapter.VipConfigAdapter
import com.bratemex.dianzi.card.base.BaseActivity
import com.bratemex.dianzi.card.loginAndVip.model.ApiModel
import com.bratemex.dianzi.card.loginAndVip.model.VipConfigModel
import com.bratemex.dianzi.card.loginAndVip.model.VipGoodsModel
import com.bratemex.dianzi.card.manager.AppSession
import com.bratemex.dianzi.card.util.VipConfigHolder
import com.bratemex.dianzi.card.view.BuyTipDialog
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife
import rxhttp.wrapper.param.RxHttp

/**
 * VIP goods from the backend's prices (kept in VipConfigHolder); a tap selects one, buy confirms
 * in BuyTipDialog and asks the billing service, whose answer decides the VIP state.
 */
class VipCenterActivity : BaseActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context?) {
            context?.startActivity(Intent(context, VipCenterActivity::class.java))
        }
    }

    /**
     * Created with the activity, before init attaches it to the RecyclerView.
     */
    private val adapter = VipConfigAdapter()

    override fun getLayoutId(): Int = R.layout.activity_vip_center

    override fun init() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle("会员中心")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<RecyclerView>(R.id.recycler_vip).apply {
            layoutManager = LinearLayoutManager(this@VipCenterActivity)
            adapter = this@VipCenterActivity.adapter
        }
        // The adapter keeps the selection; buy reads it back through selectedItem.
        adapter.setOnItemClickListener { _, _, position -> adapter.setSelectedPosition(position) }
        findViewById<TextView>(R.id.tv_buy).setOnClickListener { buy() }
        showVipState()
        val config = VipConfigHolder.vipConfig
        // A cached config skips the request entirely. Only successful answers are cached, so a
        // failed load tries again on the next opening.
        if (config != null) adapter.setList(config.obj) else loadGoods()
    }

    private fun showVipState() {
        findViewById<TextView>(R.id.tv_vip_state).text =
            if (AppSession.getInstance().isVip()) "您已是会员" else "您还不是会员，开通后可使用全部会员模板"
    }

    private fun loadGoods() {
        RxHttp.postForm("api/queryVipPriceByKey")
            .add("key", "YOUR_APP_KEY")
            .add("userId", AppSession.getInstance().getUserId())
            .add("isNewOld", 1)
            .add("bullet", "welcome_page")
            .asClass(VipConfigModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ config ->
                if (config.code == 200) {
                    VipConfigHolder.vipConfig = config
                    adapter.setList(config.obj)
                }
            }, { Toast.makeText(this, "会员价格加载失败", Toast.LENGTH_SHORT).show() })
    }

    private fun buy() {
        if (!AppSession.getInstance().isLogin()) {
            // With toVip true, the sign-in screen reopens the VIP centre after success; closing
            // this instance avoids two copies on the stack.
            LoginIndexActivity.start(this, true)
            finish()
            return
        }
        // Nothing happens when no row is selected.
        val goods = adapter.selectedItem ?: return
        BuyTipDialog.showDialog(this, false, object : BuyTipDialog.TipListener {
            override fun doBuy() = pay(goods)
        })
    }

    private fun pay(goods: VipGoodsModel) {
        showLoading("支付中...")
        RxHttp.postForm("api/vip/pay")
            .add("userId", AppSession.getInstance().getUserId())
            .add("accName", goods.accName)
            .add("productPrice", goods.productPrice)
            .asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ result -> onPayResult(result) }, {
                hideLoading()
                Toast.makeText(this, "支付失败，请检查网络", Toast.LENGTH_SHORT).show()
            })
    }

    private fun onPayResult(result: ApiModel) {
        hideLoading()
        // Both conditions must hold: a 200 answer whose user has an isVip other than 1 counts as
        // unfinished, and the stored user stays unchanged.
        if (result.code == 200 && result.obj.isVip == 1) {
            AppSession.getInstance().saveUser(result.obj)
            Toast.makeText(this, "开通成功", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, "支付未完成，您还不是会员", Toast.LENGTH_SHORT).show()
        }
        // Runs on both branches, so the status line rereads the stored user.
        showVipState()
    }
}
