/*
 * Generic list item with an id, text, an optional drawable (-1 when absent), a text colour (black
 * by default) and two extra strings.
 */
package com.bratemex.dianzi.card.entity

import android.graphics.Color

class CommonModel(
    var id: Int,
    var content: String,
    var drawableId: Int = -1,
    var textColor: Int = Color.BLACK
) {
    var value = ""
    var value1 = ""

    constructor(
        id:Int, content:String,value:String
    ) : this(id, content) {
        this.value = value
    }

    /**
     * Delegates to the three-argument constructor, so value is assigned before value1.
     */
    constructor(
        id:Int, content:String,value:String,value1:String
    ) : this(id, content, value) {
        this.value1 = value1
    }
}
