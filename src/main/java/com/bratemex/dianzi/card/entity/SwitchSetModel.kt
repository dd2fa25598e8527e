/*
 * Response wrapper holding a status code, a message and a SwitchSetData payload.
 */
package com.bratemex.dianzi.card.entity

class SwitchSetModel {
    var code =0
    var msg=""
    var data = SwitchSetData()
}
