/*
 * Serializable colour choice; equality and hash depend only on color, ignoring progress and
 * position.
 */
package com.bratemex.dianzi.card.entity

import java.io.Serializable

class ColorModel(var color: Int, val progress: Int, val position: Int): Serializable {

    override fun equals(other: Any?): Boolean {
        return if (other is ColorModel) other.color == color
        else false
    }

    override fun hashCode(): Int {
        return color
    }
}
