/*
 * AdStandIn.show reads this flag on every call, so a change applies to the next ad.
 */
package com.bratemex.dianzi.card.ad

/**
 * 广告开关：为 true 时不展示广告，直接执行广告后的操作
 */
object AdConfig {
    @JvmField
    var adDisabled = false
}
