/*
 * Receives the outcome of an OcrClient.recognize call: either the recognized text or an error
 * message.
 */
package com.bratemex.dianzi.card.util.ocr

/**
 * Result of an OCR request; both run on the main thread.
 */
interface OcrCallback {
    fun onError(errorMessage: String)

    fun onSuccess(content: String)
}
