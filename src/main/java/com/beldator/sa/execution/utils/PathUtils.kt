/*
 * Turns URIs returned by picker or document intents into file-system path strings, and reports
 * MIME types for URIs. getAllPaths takes either the intent's multi-item clip data or its single
 * data URI and keeps each path that getPath can resolve. getPath hands SELECT_FILE requests to
 * ImageFilePath. Otherwise it maps storage, downloads and media document URIs to a direct path or
 * to a content query, or returns the path of a file URI. URIs that cannot be resolved come back as
 * null and are dropped from the list rather than reported.
 */
package com.beldator.sa.execution.utils

import android.content.ContentResolver
import android.content.ContentUris
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.webkit.MimeTypeMap

import com.beldator.sa.execution.image_upload.ImageCreator
import com.beldator.sa.execution.image_upload.ImageFilePath
import com.beldator.sa.execution.log.QMLog

import kotlin.jvm.JvmStatic

object PathUtils {
    private val TAG = "PathUtils"
    /**
     * Clip data takes precedence, so a result carrying both clip data and data yields only the
     * clip items; the list is empty when nothing resolves.
     */
    fun getAllPaths(context: Context, data: Intent, requestCode: Int): List<String> {
        val paths = ArrayList<String>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && data.clipData != null) {
            val clipData = data.clipData
            val count: Int = clipData!!.itemCount
            if (count > 0) {
                var i = 0
                do {
                    val path: String? = getPath(context, clipData.getItemAt(i).uri, requestCode)
                    QMLog.d(TAG, path)
                    if (path != null) {
                        paths.add(path!!)
                    }
                    i++
                } while (i < count)
            }
            QMLog.d(TAG, "Selected Images" + paths.size.toString())
        } else if (data.data != null) {
            val path = PathUtils.getPath(context, data.data!!, requestCode)
            QMLog.d(TAG, path)
            if (path != null) {
                paths.add(path!!)
            }
        }
        return paths
    }

    fun getPath(context: Context, contentUri: Uri, requestCode: Int): String? {
        var contentUri = contentUri

        // requestCode only chooses between the ImageFilePath delegate and the resolution below;
        // every other code takes the same route.
        if (requestCode == ImageCreator.SELECT_FILE) {
            return ImageFilePath(context).getPath(contentUri)
        } else {
            // These stay null except for media documents, so any other content URI is queried
            // without a filter.
            var selection: String? = null
            var selectionArgs: Array<String>? = null
            var uri = contentUri

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context.applicationContext, contentUri)) {
                if (isExternalStorageDocument(contentUri)) {
                    val docId = DocumentsContract.getDocumentId(contentUri)
                    // The part before the colon names the volume: primary resolves against primary
                    // external storage, any other volume against its mount under /storage.
                    val split = docId.split(":".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
                    // For docId "primary:DCIM/a.jpg" this returns the external storage directory
                    // plus "/DCIM/a.jpg". The docId must contain a colon, because split[1] is read
                    // outside any try.
                    if ("primary".equals(split[0], ignoreCase = true)) {
                        return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                    }
                    return "/storage/" + split[0] + "/" + split[1]
                } else if (isDownloadsDocument(contentUri)) {
                    val id = DocumentsContract.getDocumentId(contentUri)
                    // The document ID must parse as a long. A non-numeric ID yields null.
                    val numericId = id.toLongOrNull() ?: return null
                    // The rebuilt downloads URI has the content scheme, so it falls through to the
                    // DATA query below.
                    uri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), numericId)
                } else if (isMediaDocument(contentUri)) {
                    val docId = DocumentsContract.getDocumentId(contentUri)
                    val split = docId.split(":".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
                    // For docId "image:42" the query targets the image table with "_id=?" and
                    // argument "42"; an unlisted kind keeps the document URI but still applies the
                    // _id filter.
                    selectionArgs = arrayOf(split[1])
                    selection = "_id=?"
                    when (split[0]) {
                        "image" -> uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> uri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                    }
                }
            }
            // Reads the DATA column of the first row. An empty cursor ends at the final null. A
            // null cursor or a missing column throws, is printed, and also ends at null; the
            // finally block closes any opened cursor.
            if ("content".equals(uri.scheme, ignoreCase = true)) {
                val projection = arrayOf(MediaStore.Images.Media.DATA)
                var cursor: Cursor? = null
                try {
                    cursor = context.contentResolver.query(uri, projection, selection, selectionArgs, null)
                    if (cursor!!.moveToFirst()) {
                        val column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)
                        return cursor.getString(column_index)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    if (cursor != null) cursor?.close()
                }
            } else if ("file".equals(uri.scheme, ignoreCase = true)) {
                return uri.path
            }

            return null
        }
    }

    fun isExternalStorageDocument(uri: Uri): Boolean {
        return "com.android.externalstorage.documents" == uri.authority
    }

    fun isDownloadsDocument(uri: Uri): Boolean {
        return "com.android.providers.downloads.documents" == uri.authority
    }

    fun isMediaDocument(uri: Uri): Boolean {
        return "com.android.providers.media.documents" == uri.authority
    }

    @JvmStatic
    fun getMimeType(context: Context, uri: Uri): String? {
        var extension: String? = null

        if (uri.scheme == ContentResolver.SCHEME_CONTENT) {
            extension = context.contentResolver.getType(uri)
        } else {
            extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
            extension = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension!!.lowercase())
        }

        return extension
    }
}
