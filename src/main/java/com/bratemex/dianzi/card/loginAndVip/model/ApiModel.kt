package com.bratemex.dianzi.card.loginAndVip.model

/** Answer of the user endpoints (sign-in, purchase, VIP status): obj is the user with isVip. */
class ApiModel(
    var code: Int = 0,
    var msg: String? = null,
    var obj: User = User()
)
