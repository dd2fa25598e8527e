/*
 * Response wrapper; obj starts as an empty VipCardConfig whose imageUrl is null.
 */
package com.bratemex.dianzi.card.loginAndVip.model

/** Answer of api/vip/queryVipCardConfig: the VIP popup's image. */
class VipCardConfigModel(
    var code: Int = 0,
    var msg: String? = null,
    var obj: VipCardConfig = VipCardConfig()
) {
    class VipCardConfig(var imageUrl: String? = null)
}
