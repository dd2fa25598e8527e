/*
 * Sets up the about screen when the base activity calls init. It gives the top bar a title and a
 * back button, writes a fixed version string, and shows or hides the two customer service text
 * views according to ServiceConfig. Every view is reached through getCachedView, which looks up
 * each id once and keeps the result in a map owned by this activity.
 */
package com.bratemex.dianzi.card.activity

import android.annotation.SuppressLint
import android.view.View
import android.widget.TextView
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.common.ServiceConfig
import com.bratemex.dianzi.card.base.BaseActivity
import com.qmuiteam.qmui.widget.QMUITopBarLayout

class AboutUsActivity : BaseActivity() {
    @SuppressLint("SetTextI18n")
    override fun init() {
        (getCachedView(R.id.topBar) as QMUITopBarLayout).setTitle("关于我们")
        (getCachedView(R.id.topBar) as QMUITopBarLayout).addLeftBackImageButton().setOnClickListener { this@AboutUsActivity.goBack(it) }

        (getCachedView(R.id.tv_app_version) as TextView).setText("V2.2.7")


        // When service is off, both views are set to GONE so they take no layout space. When it is
        // on, the QQ number is read from ServiceConfig each time init runs.
        if (ServiceConfig.isServiceEnabled)	{
            (getCachedView(R.id.tv_customer_service) as TextView).setVisibility(View.VISIBLE)
            (getCachedView(R.id.tv_service_des) as TextView).setVisibility(View.VISIBLE)
            (getCachedView(R.id.tv_customer_service) as TextView).setText("客服QQ: " + ServiceConfig.customerServiceQq)
            (getCachedView(R.id.tv_service_des) as TextView).setText("客服工作时间：工作日9:00-12:00,14:00-18:00。\n非工作日或者节假日时间可以qq留言，客服小姐姐看到消息后会第一时间为您解决处理哦！")
        }else{
            (getCachedView(R.id.tv_customer_service) as TextView).setVisibility(View.GONE)
            (getCachedView(R.id.tv_service_des) as TextView).setVisibility(View.GONE)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.acitvity_about_us
    }

    private fun goBack(v: View) {
        this@AboutUsActivity.onBackPressed()
    }

    private val viewCache = mutableMapOf<Int, View>()
    /**
     * An id that findViewById cannot find is not stored, so it is looked up again on every call
     * and null is returned each time.
     */
    fun getCachedView(id: Int): View? {
        var view= viewCache[id]
        if (view == null) {
            view = findViewById<View>(id)?.also {
                viewCache[id] = it
            }
        }
        return view
    }

}
