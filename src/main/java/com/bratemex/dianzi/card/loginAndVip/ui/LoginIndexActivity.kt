/*
 * Account sign-in. login checks both fields, shows the loading dialog and posts them as a form to
 * api/login; the answer arrives on the main thread, bound to this activity's lifecycle.
 * onLoginResult hides the loading dialog on every path and treats any code other than 200 as a
 * failure, showing the server's msg. On success it saves the user before acting on toVip and
 * closing. A network error also hides the dialog and shows a fixed toast.
 */
package com.bratemex.dianzi.card.loginAndVip.ui

import android.content.Context
import android.content.Intent
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.base.BaseActivity
import com.bratemex.dianzi.card.loginAndVip.model.ApiModel
import com.bratemex.dianzi.card.manager.AppSession
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.rxjava.rxlife.RxLife
import rxhttp.wrapper.param.RxHttp

/**
 * Account sign-in. On success the user is stored (AppSession posts UserEvent), the screen closes
 * and, when started with toVip, the VIP centre opens.
 */
class LoginIndexActivity : BaseActivity() {

    companion object {
        private const val EXTRA_TO_VIP = "toVip"

        @JvmStatic
        fun start(context: Context?, toVip: Boolean) {
            // A null context does nothing; toVip travels as a boolean extra that onLoginResult
            // reads back.
            context?.startActivity(Intent(context, LoginIndexActivity::class.java).putExtra(EXTRA_TO_VIP, toVip))
        }
    }

    override fun getLayoutId(): Int = R.layout.activity_login

    override fun init() {
        val topBar = findViewById<QMUITopBarLayout>(R.id.topBar)
        topBar.setTitle("登录")
        topBar.addLeftBackImageButton().setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_login).setOnClickListener { login() }
    }

    private fun login() {
        // Only the username is trimmed; the password is sent exactly as typed, so spaces count.
        val username = findViewById<EditText>(R.id.et_username).text.toString().trim()
        val password = findViewById<EditText>(R.id.et_password).text.toString()
        // Stops before any request, e.g. when a username of only spaces trims to empty.
        if (username.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "请输入账号和密码", Toast.LENGTH_SHORT).show()
            return
        }
        showLoading("登录中...")
        RxHttp.postForm("api/login")
            .add("username", username)
            .add("password", password)
            .asClass(ApiModel::class.java)
            .to(RxLife.toMain(this))
            .subscribe({ onLoginResult(it) }, {
                hideLoading()
                Toast.makeText(this, "登录失败，请检查网络", Toast.LENGTH_SHORT).show()
            })
    }

    private fun onLoginResult(result: ApiModel) {
        hideLoading()
        if (result.code != 200) {
            // Shows a fixed text when the server sends no msg.
            Toast.makeText(this, result.msg ?: "登录失败", Toast.LENGTH_SHORT).show()
            return
        }
        AppSession.getInstance().saveUser(result.obj)
        Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show()
        if (intent.getBooleanExtra(EXTRA_TO_VIP, false)) {
            // Started before finish, so the VIP centre opens as this screen closes.
            VipCenterActivity.start(this)
        }
        finish()
    }
}
