package com.bratemex.dianzi.card.loginAndVip.model

/** One VIP plan: name, price, original price and tag text (z* are the retention offer's). */
class VipGoodsModel(
    var accName: String = "",
    var productPrice: String = "",
    var productOriginalPrice: String = "",
    var paperWork: String = "",
    var zPrice: String = "",
    var zPaperWork: String = ""
)
