package com.bratemex.dianzi.card.util

import com.bratemex.dianzi.card.App
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.entity.AppUpdateModel
import com.bratemex.dianzi.card.entity.AppUpdateResp
import h.b
import rxhttp.wrapper.param.s
import update.UpdateAppUtils

object AppUpdateChecker {

    /**
     * The event callback receives the response code before any dialog is shown. The default is a
     * no-op.
     */
    fun checkVersion(event: (Int) -> Unit = {}) {
        val param = s.s("api/appIsRenew")
        param.w("appid", "YOUR_APP_ID")
        // This version code is a fixed number here and is not read from the installed package.
        param.w("versionCode", 227)
        param.w("channel", App.getInstance().getString(R.string.flavor_name))

        param.c(AppUpdateResp::class.java)
            .c(f.a.a.a.b.b.b())
            .f { response ->
                handleUpdateResponse(event = event, response)
            }
    }

    private fun handleUpdateResponse(event: (Int) -> Unit, response: AppUpdateResp) {
        // The callback fires for every response code, and only code 200 goes on to show the
        // dialog.
        event(response.code)
        if (response.code == 200) {
            showUpdateDialog(response.obj)
        }
    }

    private fun showUpdateDialog(update: AppUpdateModel) {
        val uiConfig = b() //配置对象
        // Only isRenew == 1 yields true; any other value yields false.
        uiConfig.p(update.isRenew == 1)
        uiConfig.o(true)

        val ui = UpdateAppUtils.c()
        ui.a(update.apkUrl)
        ui.m("版本更新")
        ui.k(uiConfig)
        // The version name and renewContent appear on separate lines.
        ui.l("更新版本：${update.versionName}\n${update.renewContent}")
        ui.j()
    }

}
