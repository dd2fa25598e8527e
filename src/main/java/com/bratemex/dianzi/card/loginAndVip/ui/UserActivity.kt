/*
 * Profile screen filled once, in init, from AppSession's stored user; with no stored user it
 * closes at once. The log-out button asks for confirmation in CommonTipsDialog. Only the
 * right-hand action clears the session and closes the screen.
 */
package com.bratemex.dianzi.card.loginAndVip.ui

import android.widget.TextView
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.base.BaseActivity
import com.bratemex.dianzi.card.manager.AppSession
import com.bratemex.dianzi.card.view.CommonTipsDialog
import com.qmuiteam.qmui.widget.QMUITopBarLayout

/**
 * Who is signed in (name by login type, id, VIP state) and the log-out button.
 */
class UserActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_user

    override fun init() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle("个人中心")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        val user = AppSession.getInstance().getUser()
        if (user == null) {
            finish()
            // return keeps the lines below from reading a null user.
            return
        }
        findViewById<TextView>(R.id.tv_user_name).text = if ("1" == user.loginType) user.username else user.nickName
        findViewById<TextView>(R.id.tv_user_id).text = "ID: " + user.id
        // isVip reads the stored user again instead of using user above; both come from the same
        // stored JSON.
        findViewById<TextView>(R.id.tv_vip_state).text = if (AppSession.getInstance().isVip()) "会员用户" else "普通用户"
        findViewById<TextView>(R.id.tv_logout).setOnClickListener {
            CommonTipsDialog.showDialog(this, content = "确定要退出登录吗？", listener = object : CommonTipsDialog.TipListener {
                override fun doRightEvent(dialog: CommonTipsDialog) {
                    // logout also posts UserEvent, so other screens subscribed to it learn of the
                    // change.
                    AppSession.getInstance().logout()
                    finish()
                }
            })
        }
    }
}
