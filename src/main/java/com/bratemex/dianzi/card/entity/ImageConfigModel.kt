/*
 * Response wrapper holding a status code, a message and an ImageConfigObjModel payload.
 */
package com.bratemex.dianzi.card.entity

class ImageConfigModel {
    var code =0
    var msg=""
    var obj = ImageConfigObjModel()
}
