/*
 * getPath tries, in order: the file scheme, three known document providers, and a plain content
 * query of the _data column. Any branch that yields no readable path falls through to copyToApp.
 * dataColumn and displayName each query one column, turn any exception into null and close their
 * cursor in finally. The result is "" only for a null Uri or when even the copy fails.
 */
package com.beldator.sa.execution.image_upload

import android.content.ContentUris
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.Utils
import java.io.File
import java.io.FileOutputStream

/**
 * Turns a picked file's Uri into a file path. Content that has no readable path of its own is
 * copied into the app's "Picked" folder (under Utils.getFilename) and that copy's path is given.
 */
class ImageFilePath(context: Context?) {

    /**
     * A null context falls back to Utils.appContext().
     */
    private val context: Context = context ?: Utils.appContext()

    /** The file path of uri; "" when it can't be had. */
    fun getPath(uri: Uri?): String {
        if (uri == null) return ""
        // A file Uri's own path is returned as is, without checking that it can be read.
        if ("file".equals(uri.scheme, ignoreCase = true)) return uri.path ?: ""
        if (DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            when (uri.authority) {
                "com.android.externalstorage.documents" -> {
                    val parts = docId.split(":")
                    // "primary:DCIM/a.jpg" splits into "primary" and "DCIM/a.jpg", giving external
                    // storage plus DCIM/a.jpg. Ids from other volumes, or a path that can't be
                    // read, fall through to the copy.
                    if (parts.size > 1 && "primary".equals(parts[0], ignoreCase = true)) {
                        @Suppress("DEPRECATION")
                        val f = File(Environment.getExternalStorageDirectory(), parts[1])
                        if (f.canRead()) return f.path
                    }
                }
                "com.android.providers.downloads.documents" -> {
                    // "raw:" ids already hold a path. Numeric ids are looked up in
                    // public_downloads, and any other id falls through to the copy.
                    if (docId.startsWith("raw:")) return docId.removePrefix("raw:")
                    docId.toLongOrNull()?.let { id ->
                        val contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), id)
                        dataColumn(contentUri, null, null)?.let { return it }
                    }
                }
                "com.android.providers.media.documents" -> {
                    val parts = docId.split(":")
                    // "image:42" selects the images table and queries _id=42. An unknown type or
                    // an id without ":" skips the lookup.
                    val table = when (parts[0]) {
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> null
                    }
                    if (table != null && parts.size > 1) {
                        dataColumn(table, "_id=?", arrayOf(parts[1]))?.let { return it }
                    }
                }
            }
        } else if ("content".equals(uri.scheme, ignoreCase = true)) {
            // Any other content Uri is asked directly for its _data column.
            dataColumn(uri, null, null)?.let { return it }
        }
        // The final fallback for every branch above.
        return copyToApp(uri) ?: ""
    }

    private fun dataColumn(uri: Uri, selection: String?, args: Array<String>?): String? {
        var cursor: Cursor? = null
        return try {
            cursor = context.contentResolver.query(uri, arrayOf("_data"), selection, args, null)
            if (cursor != null && cursor.moveToFirst()) {
                val i = cursor.getColumnIndex("_data")
                val path = if (i >= 0) cursor.getString(i) else null
                // A path that doesn't exist or can't be read counts as null, so the caller copies
                // the content instead.
                if (path != null && File(path).canRead()) path else null
            } else null
        } catch (e: Exception) {
            null
        } finally {
            cursor?.close()
        }
    }

    private fun displayName(uri: Uri): String? {
        var cursor: Cursor? = null
        return try {
            cursor = context.contentResolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
            if (cursor != null && cursor.moveToFirst()) {
                val i = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)
                if (i >= 0) cursor.getString(i) else null
            } else null
        } catch (e: Exception) {
            null
        } finally {
            cursor?.close()
        }
    }

    private fun copyToApp(uri: Uri): String? {
        return try {
            val input = context.contentResolver.openInputStream(uri) ?: return null
            // The name comes from the provider's display name, else the Uri's last segment, else
            // "picked". Anything up to the last "/" is cut off so the copy stays inside dir.
            val name = (displayName(uri) ?: uri.lastPathSegment ?: "picked").substringAfterLast('/')
            val dir = File(Utils.getFilename(context) + "Picked")
            if (!dir.exists()) dir.mkdirs()
            var target = File(dir, name)
            var n = 1
            // Existing names are never overwritten: if photo.jpg exists, the copy becomes
            // photo_1.jpg, then photo_2.jpg. A name without a dot such as "notes" becomes notes_1.
            while (target.exists()) target = File(dir, name.substringBeforeLast('.') + "_" + n++ + (if (name.contains('.')) "." + name.substringAfterLast('.') else ""))
            input.use { i -> FileOutputStream(target).use { o -> i.copyTo(o) } }
            target.path
        } catch (e: Exception) {
            // Any failure in opening, naming or copying is logged, and null makes getPath return
            // "".
            QMLog.logException(e, "ImageFilePath", "Can't copy $uri")
            null
        }
    }
}
