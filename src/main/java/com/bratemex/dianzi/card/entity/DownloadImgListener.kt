/*
 * Callback interface that hands back one string result through onResult.
 */
package com.bratemex.dianzi.card.entity

interface DownloadImgListener {
    fun onResult(result: String)
}
