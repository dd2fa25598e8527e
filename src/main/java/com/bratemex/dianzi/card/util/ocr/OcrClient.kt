/*
 * Sends an image, already turned into Base64 text, to an OCR service as JSON. It reports the
 * recognized text or an error through OcrCallback on the activity's UI thread. The request runs
 * asynchronously on OkHttp's dispatcher, and the single shared client allows up to 120 seconds to
 * read a response.
 */
package com.bratemex.dianzi.card.util.ocr

import android.app.Activity
import com.google.gson.Gson
import com.google.gson.JsonObject
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Client of the OCR service at the setting "ocr.url" (system property; default the OCR stand-in
 * of stubs/ on this machine): posts the encoded image to "<ocr.url>ocr" and answers the text.
 */
object OcrClient {
    private class OcrResponse(var code: Int = 0, var text: String? = null, var msg: String? = null)

    private val client = OkHttpClient.Builder().readTimeout(120, TimeUnit.SECONDS).build()

    fun recognize(activity: Activity, request: String, callback: OcrCallback) {
        /**
         * The property holds a base URL and must end with a slash, because "ocr" is appended to it
         * directly.
         */
        val url = System.getProperty("ocr.url", "http://127.0.0.1:8471/") + "ocr"
        val body = JsonObject().apply { addProperty("image", request) }.toString()
            .toRequestBody("application/json; charset=utf-8".toMediaType())
        client.newCall(Request.Builder().url(url).post(body).build()).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                activity.runOnUiThread { callback.onError("识别失败，请检查网络") }
            }

            override fun onResponse(call: Call, response: Response) {
                // The use block closes the response. A missing or empty body makes Gson return
                // null, which ends up in the error branch below.
                val result = response.use { Gson().fromJson(it.body?.string(), OcrResponse::class.java) }
                activity.runOnUiThread {
                    // Only code 200 counts as success. A missing text becomes an empty string, and
                    // a missing msg becomes a generic failure message.
                    if (result?.code == 200) callback.onSuccess(result.text ?: "")
                    else callback.onError(result?.msg ?: "识别失败")
                }
            }
        })
    }
}
