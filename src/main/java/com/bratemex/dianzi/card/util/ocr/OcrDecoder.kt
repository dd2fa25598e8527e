/*
 * Turns picture bytes into single-line Base64 (NO_WRAP) for the OCR request's image field.
 */
package com.bratemex.dianzi.card.util.ocr

import android.util.Base64

object OcrDecoder {

    /**
     * The request body's image: the picture file's bytes as Base64.
     */
    fun encodeImage(bytes: ByteArray): String = Base64.encodeToString(bytes, Base64.NO_WRAP)
}
