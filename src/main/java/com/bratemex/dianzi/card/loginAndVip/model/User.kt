package com.bratemex.dianzi.card.loginAndVip.model

/** The signed-in user; loginType "1" is an account login (shown by username, others by nickName). */
class User(
    var id: String = "",
    var username: String = "",
    var nickName: String = "",
    var loginType: String = "",
    var isVip: Int = 0
)
