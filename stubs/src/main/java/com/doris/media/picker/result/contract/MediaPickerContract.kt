package com.doris.media.picker.result.contract

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.activity.result.contract.ActivityResultContract
import com.doris.media.picker.model.MediaPickerParameter
import com.doris.media.picker.result.MediaPickerResult
import java.io.File

/**
 * Stand-in for the picker library's MediaPickerContract: opens the system picture picker
 * (ACTION_PICK) and hands back the picked picture as a file path (a content the media store has
 * no file for is copied into the cache directory).
 */
class MediaPickerContract : ActivityResultContract<MediaPickerParameter, MediaPickerResult>() {
    private var context: Context? = null

    override fun createIntent(context: Context, input: MediaPickerParameter): Intent {
        this.context = context.applicationContext
        return Intent(Intent.ACTION_PICK).setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*")
    }

    override fun parseResult(resultCode: Int, intent: Intent?): MediaPickerResult {
        val uri = intent?.data
        if (resultCode != Activity.RESULT_OK || uri == null) return MediaPickerResult(false, "")
        return MediaPickerResult(true, path(uri))
    }

    private fun path(uri: Uri): String {
        if (uri.scheme == null || uri.scheme == "file") return uri.path ?: ""
        val resolver = context!!.contentResolver
        resolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use { c ->
            val i = c.getColumnIndex(MediaStore.MediaColumns.DATA)
            if (i >= 0 && c.moveToFirst()) {
                val data = c.getString(i)
                if (data != null && File(data).exists()) return data
            }
        }
        val file = File(context!!.cacheDir, "picker_" + System.currentTimeMillis() + ".jpg")
        resolver.openInputStream(uri)!!.use { input -> file.outputStream().use { input.copyTo(it) } }
        return file.absolutePath
    }
}
