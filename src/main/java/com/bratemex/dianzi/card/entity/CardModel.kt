/*
 * Describes one card template: drawable and layout resources for the front and back faces, default
 * contact text, alpha and colour settings, and foreground strings. The no-argument constructor
 * keeps every default. The other two constructors replace only the four resources and modelIndex,
 * and the longer one also replaces both colours. Text, alpha and foreground values keep their
 * defaults in all three.
 */
package com.bratemex.dianzi.card.entity

import com.bratemex.dianzi.card.R
import java.io.Serializable

class CardModel : Serializable
{

    var workBannerId = 0L
    var workCardId = 0L

    var front = R.mipmap.ic_card_front
    var reverse = R.mipmap.ic_card_reverse
    var frontLayout = R.layout.item_model_front
    var reverseLayout = R.layout.item_model_reverse

    var company ="某某科技发展有限公司"
    var name ="张三"
    var position ="总经理"
    var tel ="13800000000"
    var email ="demo@example.com"
    var web = "www.demo.example"
    var addr ="科技广场1001号"


    var iconAlphaProgress =0
    var infoAlphaProgress =0

    // Each colour field gets its own ColorModel instance, so changing one instance's color leaves
    // the other field untouched.
    var iconColorModel : ColorModel = ColorModel(0xFF007999.toInt(),41,3)
    var infoColorModel : ColorModel = ColorModel(0xFF007999.toInt(),41,3)

    var foregroundFront =""
    var foregroundReverse =""

    var modelIndex = 0

    constructor()

    constructor(
        front: Int,
        reverse: Int,
        frontLayout: Int,
        reverseLayout: Int,
        modelIndex : Int
    ) {
        this.front = front
        this.reverse = reverse
        this.frontLayout = frontLayout
        this.reverseLayout = reverseLayout
        this.modelIndex = modelIndex
    }

    // Same as the five-argument constructor, but the caller also supplies the icon and info
    // colours.
    constructor(
        front: Int,
        reverse: Int,
        frontLayout: Int,
        reverseLayout: Int,
        iconColorModel: ColorModel,
        infoColorModel: ColorModel ,
        modelIndex : Int
    ) {
        this.front = front
        this.reverse = reverse
        this.frontLayout = frontLayout
        this.reverseLayout = reverseLayout
        this.iconColorModel = iconColorModel
        this.infoColorModel = infoColorModel
        this.modelIndex = modelIndex
    }
}
