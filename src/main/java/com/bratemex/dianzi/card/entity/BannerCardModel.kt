/*
 * LitePal-stored, serializable entry pairing an isAdd flag with its own WorkCardModel.
 */
package com.bratemex.dianzi.card.entity

import java.io.Serializable

import org.litepal.crud.LitePalSupport

class BannerCardModel : LitePalSupport() , Serializable {
    var id = 0L
    var isAdd = false
    var workCardModel = WorkCardModel()
}
