/*
 * Asks the server whether a newer build exists for this app's flavor channel and, on a 200 reply,
 * shows an update dialog through UpdateAppUtils. checkVersion posts the form and moves to the main
 * thread before handleUpdateResponse runs, so the caller's event callback and the dialog both run
 * there.
 */
package com.bratemex.dianzi.card.util

import com.bratemex.dianzi.card.App
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.entity.AppUpdateModel
import com.bratemex.dianzi.card.entity.AppUpdateResp
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import model.UpdateConfig
import rxhttp.wrapper.param.RxHttp
import update.UpdateAppUtils

object AppUpdateChecker {

    fun checkVersion(event: (Int) -> Unit = {}) {
        val param = RxHttp.postForm("api/appIsRenew")
        param.add("appid", "YOUR_APP_ID")
        param.add("versionCode", 227)
        param.add("channel", App.getInstance().getString(R.string.flavor_name))

        param.asClass(AppUpdateResp::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { response ->
                handleUpdateResponse(event = event, response)
            }
    }

    private fun handleUpdateResponse(event: (Int) -> Unit, response: AppUpdateResp) {
        // The callback gets every reply code, not only 200, so callers also learn when no dialog
        // follows.
        event(response.code)
        if (response.code == 200) {
            showUpdateDialog(response.obj)
        }
    }

    private fun showUpdateDialog(update: AppUpdateModel) {
        val uiConfig = UpdateConfig() //配置对象
        // An isRenew of 1 makes the update forced; 0 or any other value leaves it optional.
        uiConfig.force = update.isRenew == 1
        uiConfig.alwaysShow = true

        val ui = UpdateAppUtils.getInstance()
        ui.apkUrl(update.apkUrl)
        ui.updateTitle("版本更新")
        ui.updateConfig(uiConfig)
        ui.updateContent("更新版本：${update.versionName}\n${update.renewContent}")
        ui.update()
    }

}
