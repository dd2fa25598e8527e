/*
 * Shows one agreement text, chosen by an int extra, with a back button that closes the screen.
 * start writes the type into the intent, and init reads it back with 0 as the default, so a
 * missing extra shows the user agreement.
 */
package com.bratemex.dianzi.card.activity

import android.content.Context
import android.content.Intent
import android.widget.TextView
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.base.BaseActivity
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * Agreement pages: type 0 the user agreement (the Mine tab's rules row), 1 the privacy policy,
 * 2 the purchase agreement.
 */
class PrivacyActivity : BaseActivity() {

    companion object {
        private const val EXTRA_TYPE = "type"

        @JvmStatic
        fun start(context: Context?, type: Int) {
            // A null context makes start do nothing.
            context?.startActivity(Intent(context, PrivacyActivity::class.java).putExtra(EXTRA_TYPE, type))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_privacy

    override fun init() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        when (intent.getIntExtra(EXTRA_TYPE, 0)) {
            0 -> show(topBar, "用户协议", R.string.agreement_user)
            1 -> show(topBar, "隐私政策", R.string.agreement_privacy)
            else -> show(topBar, "购买协议", R.string.agreement_purchase)
        }
    }

    private fun show(topBar: QMUITopBarLayout, title: String, text: Int) {
        topBar.setTitle(title)
        findViewById<TextView>(R.id.tv_content).setText(text)
    }
}
