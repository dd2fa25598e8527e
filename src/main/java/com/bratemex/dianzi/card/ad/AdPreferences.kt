/*
 * Stores the personalized-ad switch in its own preferences file, and it reads as on until set.
 */
package com.bratemex.dianzi.card.ad

import com.bratemex.dianzi.card.App
import com.bratemex.dianzi.card.util.PrefsHelper

/**
 * 个性化广告推荐设置
 */
object AdPreferences {

    /**
     * A new PrefsHelper is built on every access, so nothing is cached between reads.
     */
    private val prefs get() = PrefsHelper(App.getContext(), "ad_preferences")

    @JvmStatic
    fun isPersonalizedOn(): Boolean = prefs.getBoolean("personalized", true)

    @JvmStatic
    fun setPersonalizedOn(on: Boolean) = prefs.putBoolean("personalized", on)

    /**
     * 是否展示个性化推荐开关：广告服务的替身总是提供该开关
     */
    @JvmStatic
    fun opNoticeState(): Boolean = true
}
