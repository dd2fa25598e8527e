package com.doris.media.picker.utils

import android.content.ContentUris
import android.content.Context
import android.media.MediaScannerConnection
import android.provider.MediaStore
import androidx.fragment.app.FragmentActivity
import com.doris.media.picker.model.MediaModel
import java.io.File
import kotlin.concurrent.thread

/**
 * Stand-in for the picker library's MediaUtils (the shrunk names its callers use are kept):
 * r = add a file to the media store, d = delete a file and its media entry, f = the newest
 * picture of the gallery.
 */
object MediaUtils {

    @JvmStatic
    fun r(context: Context, path: String) {
        MediaScannerConnection.scanFile(context, arrayOf(path), null, null)
    }

    /** Deletes the file and, when the media store has it, its entry there. */
    @JvmStatic
    fun d(context: Context, path: String) {
        val uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val ids = ArrayList<Long>()
        context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns._ID), MediaStore.MediaColumns.DATA + "=?", arrayOf(path), null)
            ?.use { c -> while (c.moveToNext()) ids.add(c.getLong(0)) }
        for (id in ids) context.contentResolver.delete(ContentUris.withAppendedId(uri, id), null, null)
        File(path).delete()
    }

    /** Looks the newest picture up off the main thread; resultCall runs on the main thread, only when one is found. */
    @JvmStatic
    fun f(activity: FragmentActivity, resultCall: (MediaModel?) -> Unit) {
        val resolver = activity.contentResolver
        thread {
            var path: String? = null
            resolver.query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.MediaColumns.DATA),
                null, null,
                MediaStore.MediaColumns.DATE_ADDED + " DESC"
            )?.use { c -> if (c.moveToFirst()) path = c.getString(0) }
            val found = path ?: return@thread
            activity.runOnUiThread { if (!activity.isDestroyed) resultCall(MediaModel(found)) }
        }
    }
}
