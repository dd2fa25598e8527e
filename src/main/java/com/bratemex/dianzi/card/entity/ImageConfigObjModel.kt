/*
 * Filled from server JSON; url starts empty and may become null.
 */
package com.bratemex.dianzi.card.entity

class ImageConfigObjModel {
    /**
     * The share image's address; the server may leave it out (null).
     */
    var url: String? = ""
}
