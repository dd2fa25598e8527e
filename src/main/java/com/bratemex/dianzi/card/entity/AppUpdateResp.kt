/*
 * Wraps an update reply: a status code, a message and an AppUpdateModel payload.
 */
package com.bratemex.dianzi.card.entity

class AppUpdateResp {
    var code=0
    var msg=""
    var obj = AppUpdateModel()
}
