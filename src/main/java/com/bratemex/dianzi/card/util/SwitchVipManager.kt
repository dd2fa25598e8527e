package com.bratemex.dianzi.card.util

import com.bratemex.dianzi.card.App
import com.bratemex.dianzi.card.R
import com.bratemex.dianzi.card.manager.AppSession
import com.bratemex.dianzi.card.entity.SwitchSetData
import com.bratemex.dianzi.card.entity.SwitchSetModel
import com.bratemex.dianzi.card.loginAndVip.model.ApiModel
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import rxhttp.wrapper.param.RxHttp

/**
 * VIP status checks and switch settings loaded from the server.
 */
object SwitchVipManager {

    /**
     * This stays null until a code-200 response arrives, and getPayReferer returns "" until then.
     */
    private var switchData: SwitchSetData? = null

    /**
     * Starts a VIP status refresh, then returns true for VIP users or when
     * [templateVipFlag] is less than [userVipFlag].
     */
    @JvmStatic
    fun canAccess(templateVipFlag: Int, userVipFlag: Int): Boolean {
        refreshVipStatus()
        if (AppSession.getInstance().isVip()) {
            return true
        }
        return templateVipFlag < userVipFlag
    }

    /**
     * Load switch data from server.
     */
    @JvmStatic
    fun fetchSwitchData() {
        val param = RxHttp.postForm("api/switch/getSwitchValueByParam")
        param.add("appid", "YOUR_APP_ID")
        param.add("channel", App.getInstance().getString(R.string.flavor_name))

        param.asClass(SwitchSetModel::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { response -> onSwitchDataLoaded(response) }
    }

    /**
     * Any other code keeps the previously loaded data.
     */
    private fun onSwitchDataLoaded(response: SwitchSetModel) {
        if (response.code == 200) {
            switchData = response.data
        }
    }

    /**
     * Checks the user's VIP status on the server and logs out when it differs from the local one.
     */
    @JvmStatic
    fun refreshVipStatus() {
        val param = RxHttp.postForm("api/userIsVip")
        param.add("appid", "YOUR_APP_ID")
        param.add("userId", AppSession.getInstance().getUserId())

        param.asClass(ApiModel::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { response -> onVipStatusLoaded(response) }
    }

    private fun onVipStatusLoaded(response: ApiModel) {
        if (response.code == 200) {
            val info = response.obj
            // Any mismatch between the local flag and the server's isVip logs out. isVip values
            // other than 0 or 1 change nothing.
            when {
                AppSession.getInstance().isVip() && info.isVip == 0 -> AppSession.getInstance().logout()
                !AppSession.getInstance().isVip() && info.isVip == 1 -> AppSession.getInstance().logout()
            }
        } else if (response.code == -1) {
            AppSession.getInstance().logout()
        }
    }

    /**
     * Returns "" when the data is not loaded or payReferer is null.
     */
    fun getPayReferer(): String = switchData?.payReferer ?: ""
}
