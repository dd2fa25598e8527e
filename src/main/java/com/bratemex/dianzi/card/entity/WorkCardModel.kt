/*
 * LitePal-stored, serializable record of a saved card: face resources, contact text, mode index,
 * alpha and colour settings, foreground strings and banner entries.
 */
package com.bratemex.dianzi.card.entity

import java.io.Serializable
import java.util.ArrayList

import org.litepal.crud.LitePalSupport

class WorkCardModel: LitePalSupport(),Serializable{
    var id = 0L
    /**
     * -1 marks face and layout resources as unset, unlike CardModel, whose defaults are real
     * resource ids.
     */
    var front =-1
    var reverse =-1

    var frontLayout =-1
    var reverseLayout =-1

    var company =""
    var name =""
    var position =""
    var tel =""
    var email =""
    var web =""
    var addr =""

    var modeIndex=0
    var iconAlphaProgress = 0
    var infoAlphaProgress =0

    var iconColorModel : ColorModel = ColorModel(0xFF007999.toInt(),41,3)
    var infoColorModel : ColorModel = ColorModel(0xFF007999.toInt(),41,3)

    var foregroundFront  = ""
    var foregroundReverse  = ""

    /**
     * Starts as an empty list, not null.
     */
    var listBanner = ArrayList<BannerCardModel>()

}
