/*
 * Shares an image file with other apps through the system share chooser, exposing it as a content
 * URI so receivers can read it without file permissions.
 */
package com.bratemex.dianzi.card.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.core.content.FileProvider
import java.io.File

/**
 * 通过 FileProvider 分享图片文件
 */
object FileShareUtils {

    fun shareFile(context: Context, path: String) {
        // The authority must match the app's declared FileProvider, and getUriForFile throws
        // IllegalArgumentException for a file outside the provider's configured paths.
        val uri = FileProvider.getUriForFile(context, context.packageName + ".fileprovider", File(path))
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "image/*"
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        val chooser = Intent.createChooser(intent, "分享名片")
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (context !is Activity) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(chooser)
    }
}
