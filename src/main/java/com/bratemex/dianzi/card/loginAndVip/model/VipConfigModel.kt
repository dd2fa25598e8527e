package com.bratemex.dianzi.card.loginAndVip.model

/** Answer of api/queryVipPriceByKey: the VIP goods on sale. */
class VipConfigModel(
    var code: Int = 0,
    var msg: String? = null,
    var obj: List<VipGoodsModel> = emptyList()
)
