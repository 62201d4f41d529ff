/*
 * Lets a screen attach a photo, gallery image or document and turns the picked result into a Photo
 * record with a saved file and a thumbnail path. callCamera checks permissions and shows a chooser
 * dialog, which starts the camera or a picker through the Fragment or Activity. The host must pass
 * its onActivityResult data to create or createNew on the same instance, which runs CreateDocument
 * or CreateImage as an AsyncTask. Those tasks copy or compress the source into an app file and
 * hand each Photo to the callback, holding the creator only weakly. openCamera locks screen
 * orientation, and the image task unlocks it when it finishes or is cancelled. Companion helpers
 * convert bitmaps to and from Base64 and draw placeholder bitmaps with text.
 */
package com.beldator.sa.execution.image_upload

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.media.ThumbnailUtils
import android.os.AsyncTask
import android.os.Build
import android.provider.MediaStore
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.Base64
import android.util.Log
import android.view.Surface
import android.widget.ImageView
import android.widget.Toast
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.Photo
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.PathUtils
import com.beldator.sa.execution.utils.Utils
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.lang.ref.WeakReference

/**
 * Keeps state between the request and its result: the camera target file set in openCamera is read
 * back by CreateImage, so the instance that started the camera must also receive the result.
 */
class ImageCreator {

    /**
     * Must be an Activity for most paths, because callCamera, the no-fragment branches, both tasks
     * and toggleRotationEnable cast it to Activity.
     */
    private val context: Context
    private var fragment: Fragment? = null
    /**
     * Receives each created Photo; it receives null when the user picks Remove.
     */
    private var callback: ((Photo?) -> Unit)? = null
    /**
     * Optional hook run on Remove; whether it is null also decides where Remove sits in the IMAGE
     * dialog.
     */
    var remove: (() -> Unit)? = null
    /**
     * Camera output target; set by openCamera and read for TAKE_PHOTO by CreateImage and
     * getBase64Image.
     */
    private var file: File? = null
    var pref: SharedPreferences? = null
    /**
     * When true, the camera is not reopened after a successful shot; only the Fragment
     * constructors load it from preferences.
     */
    var singleCamera = false
    /**
     * Also selects the folder tag used by getFileName.
     */
    var type: Int = 0        // IMAGE, DOCUMENT or EXPENSE
    /**
     * Set on each callCamera call; together with singleCamera false it makes
     * CreateImage.onPostExecute reopen the camera after each shot.
     */
    var isMultiple = true
    /**
     * Passed to requestPermissions; nothing here assigns it, so the host sees request code 0 in
     * onRequestPermissionsResult.
     */
    private var permission_request_code: Int = 0
    /**
     * False hides Remove in the IMAGE dialog.
     */
    private var showRemove = true

    /**
     * Activity form: fragment stays null so results arrive at the Activity's onActivityResult;
     * pref is not read, so singleCamera stays false unless the caller sets it.
     */
    constructor(context: Context, showRemove: Boolean = true, callback: ((Photo?) -> Unit)?) {
        this.context = context
        fragment = null
        this.callback = callback
        this.showRemove = showRemove
    }

    /**
     * Fragment form: requireActivity needs the fragment attached, and picker results come back to
     * the fragment's onActivityResult.
     */
    constructor(fragment: Fragment, callback: ((Photo?) -> Unit)?) {
        this.fragment = fragment
        context = fragment.requireActivity()
        this.callback = callback
        this.remove = remove
        pref = context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        singleCamera = pref!!.getBoolean("com.beldator.sa.survey.IsMultipleImage", false)
    }

    /**
     * Same as the other Fragment constructor but also takes showRemove.
     */
    constructor(fragment: Fragment, showRemove: Boolean = true, callback: ((Photo?) -> Unit)?) {
        this.fragment = fragment
        context = fragment.requireActivity()
        this.callback = callback
        this.remove = remove
        this.showRemove = showRemove
        pref = context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        singleCamera = pref!!.getBoolean("com.beldator.sa.survey.IsMultipleImage", false)
    }

    /**
     * The dialog opens only when all three permissions are already granted; otherwise permissions
     * are requested and nothing else happens, so the caller must call again after the grant. Below
     * API 23 permissions come with install, so the dialog opens directly.
     */
    fun callCamera(isMultiple: Boolean = true) {
        this.isMultiple = isMultiple
        val context = context as Activity
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A rationale is pending after an earlier denial; in that case the permissions are
            // requested again without checking what is already granted.
            if (!ActivityCompat
                    .shouldShowRequestPermissionRationale(context, Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                && !ActivityCompat
                    .shouldShowRequestPermissionRationale(context, Manifest.permission.READ_EXTERNAL_STORAGE
                    )
                && !ActivityCompat
                    .shouldShowRequestPermissionRationale(context, Manifest.permission.CAMERA)
            ) {
                if (checkPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    && checkPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                    && checkPermissions(Manifest.permission.CAMERA)
                ) {
                    attachPhoto()
                } else {
                    ActivityCompat.requestPermissions(
                        context, arrayOf(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.CAMERA
                        ), permission_request_code
                    )
                }
            } else {
                ActivityCompat.requestPermissions(
                    context, arrayOf(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.CAMERA
                    ), permission_request_code
                )
            }
        } else {
            attachPhoto()
        }
    }

    /**
     * Builds the menu from type, API level, showRemove and remove. The click handler dispatches on
     * label text, not index, so the item order can differ between cases.
     */
    private fun attachPhoto() {
        val items: Array<CharSequence> = when (type) {
            // IMAGE (0) falls to the else branch.
            DOCUMENT, EXPENSE -> if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                arrayOf(
                    context.getString(R.string.take_photo),
                    context.getString(R.string.choose_form_library),
                    context.getString(R.string.select_file),
                    context.getString(R.string.cancel)
                )
            } else {
                arrayOf(
                    context.getString(R.string.take_photo),
                    context.getString(R.string.choose_form_library),
                    context.getString(R.string.cancel)
                )
            } else -> {
                if (!showRemove) {
                    arrayOf(
                        context.getString(R.string.take_photo),
                        context.getString(R.string.choose_form_library),
                        context.getString(R.string.cancel)
                    )
                } else if (remove != null) {
                    arrayOf(
                        context.getString(R.string.take_photo), context.getString(R.string.choose_form_library),
                        context.getString(R.string.remove), context.getString(R.string.cancel)
                    )
                } else {
                    // Without a hook Remove is still listed, after Cancel, and choosing it still
                    // sends null to the callback.
                    arrayOf(
                        context.getString(R.string.take_photo), context.getString(R.string.choose_form_library),
                        context.getString(R.string.cancel), context.getString(R.string.remove)
                    )
                }
            }
        }


        val builder = MaterialAlertDialogBuilder(context)
        builder.setTitle(R.string.add_photo)
        builder.setItems(items) { dialog, item ->
            if (items[item] == context.getString(R.string.take_photo)) {
                openCamera()
            } else if (items[item] == context.getString(R.string.choose_form_library)) {
                // The gallery result comes back with SELECT_PHOTO and is handled by CreateImage.
                val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
                intent.type = "image/*"
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // Asks for a single pick; CreateImage still loops over every path
                    // PathUtils.getAllPaths returns.
                    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
                }
                if (fragment != null) {
                    fragment!!.startActivityForResult(
                        Intent.createChooser(intent, context.getString(R.string.select_image)),
                        SELECT_PHOTO
                    )
                } else {
                    (context as Activity).startActivityForResult(
                        Intent.createChooser(intent, context.getString(R.string.select_image)),
                        SELECT_PHOTO
                    )
                }


            } else if (items[item] == context.getString(R.string.select_file)) {
                // PDF picker; its SELECT_FILE result is handled by CreateDocument, which requires
                // non-null data.
                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "application/pdf"
                // Started through the fragment only, so this item needs one of the Fragment
                // constructors.
                fragment!!.startActivityForResult(
                    Intent.createChooser(
                        intent,
                        context.getString(R.string.select_file)
                    ), SELECT_FILE
                )
            } else if (items[item] == context.getString(R.string.cancel)) {
                dialog.dismiss()
            } else if (items[item] == context.getString(R.string.remove)) {
                if (remove != null) {
                    remove?.invoke()
                }
                // Runs after the hook whenever Remove is picked, telling the caller the attachment
                // is gone.
                callback?.invoke(null)
            }
        }
        builder.show()
    }

    /**
     * Creates an empty target file, exposes it through the FileProvider as a content URI and
     * passes it as EXTRA_OUTPUT, so the camera app writes the full-size image there instead of
     * returning a small bitmap in the intent.
     */
    fun openCamera() {
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // Create the File where the photo should go
        try {
            // getFileName with a null path gives an "img" file for IMAGE, and an empty-named
            // "Bill" or "Docs" file for EXPENSE or DOCUMENT.
            file = File(getFileName(type, null, context))
            if (!file!!.exists()) {
                file!!.createNewFile()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        val photoURI = FileProvider.getUriForFile(
            context,
            context.getString(R.string.file_provider_authority),
            file!!
        )
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI)
        // Locks the current orientation while the camera app is in front, so a rotation does not
        // recreate the Activity. The lock is lifted in CreateImage.onPostExecute or onCancelled.
        toggleRotationEnable(context, false)

        // Grants URI access to each app that can handle the capture intent, because the camera app
        // runs in another process and needs write access to the content URI.
        for (resolveInfo in context.packageManager
            .queryIntentActivities(takePictureIntent, PackageManager.MATCH_DEFAULT_ONLY)) {
            val packageName = resolveInfo.activityInfo.packageName
            context.grantUriPermission(packageName, photoURI, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }

        // The result goes to whichever started the intent, so create must be called from that
        // component's onActivityResult.
        if (fragment != null) {
            fragment!!.startActivityForResult(takePictureIntent, TAKE_PHOTO)
        } else {
            (context as Activity).startActivityForResult(takePictureIntent, TAKE_PHOTO)
        }
    }

    /**
     * Entry point for onActivityResult. SELECT_FILE needs data, while the photo codes go on even
     * with null data, since a camera shot arrives in file rather than in the intent. Other request
     * codes are ignored.
     */
    fun create(data: Intent?, requestCode: Int) {
        if (requestCode == SELECT_FILE && data != null) {
            CreateDocument(this, data, requestCode).execute()
        } else if (requestCode == SELECT_PHOTO || requestCode == TAKE_PHOTO) {
            CreateImage(this, data, requestCode).execute()
        }
    }

    /**
     * Replaces the callback and always runs CreateImage, so only SELECT_PHOTO or TAKE_PHOTO
     * produce a Photo; SELECT_FILE here ends with a null result.
     */
    fun createNew(requestCode: Int, data: Intent? = null, callback: ((Photo?) -> Unit)) {
        this.callback = callback
        execute(data, requestCode)
    }

    private fun execute(data: Intent?, requestCode: Int) {
        CreateImage(this, data, requestCode).execute()
    }

    @Throws(IOException::class)
    fun getBase64Image(data: Intent?, requestCode: Int): String? {
        var base64 : String? = null
        if (requestCode == TAKE_PHOTO && file != null) {
            base64 = getBase64Image(file!!.absolutePath)
        }
        if (requestCode == SELECT_PHOTO && data != null && data.data != null) {
            val bitmap = MediaStore.Images.Media.getBitmap(context.contentResolver, data.data)
            base64 = getStringFromBitmap(bitmap)
        }
        return base64
    }

    private fun checkPermissions(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    // region helper methods
    private class CreateDocument(creator: ImageCreator, val data: Intent, val requestCode: Int)
        : AsyncTask<Void, Void, Photo?>() {
        /**
         * Weak reference so a pending task does not keep the creator or its Activity alive; every
         * callback checks it first.
         */
        private val weakCreator: WeakReference<ImageCreator>

        init {
            weakCreator = WeakReference(creator)
        }

        /**
         * Resolves the picked URI to a path, copies it to an app file named by getFileName, then
         * branches on MIME type. For "image/jpeg" the source is compressed and saveImage writes
         * over the copy; for "video/mp4" a MINI_KIND frame becomes a JPEG 35 thumbnail; for
         * "application/pdf" the thumbnail is the DOUCUMENT_THUMBNAIL marker.
         */
        override fun doInBackground(vararg params: Void?): Photo? {
            val creator = weakCreator.get()
            val context = creator?.context
            // Returns null, with no toast later, if the creator was collected or the Activity is
            // finishing.
            if (context == null || (context as Activity).isFinishing) {
                return null
            }
            QMLog.d(TAG, "URI: " + data.data?.path)
            // data must carry a URI, because data.data is dereferenced with !!.
            val path: String? = PathUtils.getPath(context, data.data!!, requestCode)
            QMLog.d(TAG, "path: $path")
            if (path == null) {
                QMLog.logException(
                    RuntimeException("Document path is null"), TAG,
                    data.toString()
                )
                return null
            }
            val mimeType = PathUtils.getMimeType(context, data.data!!)
            QMLog.d(TAG, "MimeType: $mimeType")
            val f = File(path)
            try {
                if (!f.exists()) {
                    f.createNewFile()
                }
            } catch (e: Exception) {
                QMLog.logException(
                    RuntimeException("Exception on File create ImageCreate class"),
                    TAG, e.toString()
                )
            }
            // creator is non-null here, since a null creator gives a null context and returns
            // above.
            val file = File(getFileName(creator!!.type, f.absolutePath, context))
            try {
                // Overwrite is true, so an existing file with the same name is replaced.
                f.copyTo(file, true)
            } catch (e: IOException) {
                QMLog.logException(e, TAG, "File Not found at: $path")
                return null
            }
            val photo: Photo?
            if (mimeType != null && mimeType.contains("image")) {
                // Compresses from the source path, not the copy; saveImage then writes the
                // compressed result over the copy.
                val bitmap = ImageCompressor.compressImage(path) ?: return null
                photo = saveImage(bitmap, file, context)
            } else if (mimeType != null && mimeType.contains("video")) {
                photo = Photo()
                photo.photo_abs_name = file.absolutePath
                val thumb = ThumbnailUtils.createVideoThumbnail(
                    file.absolutePath,
                    MediaStore.Video.Thumbnails.MINI_KIND
                )
                if (thumb != null) {
                    val thumbFile = File(Utils.createFile(context, "", "thm"))
                    val out = FileOutputStream(thumbFile)
                    thumb.compress(Bitmap.CompressFormat.JPEG, 35, out)
                    out.flush()
                    out.close()
                    photo.photo_thumbnail = thumbFile.absolutePath
                }
            } else {
                photo = Photo()
                photo.photo_abs_name = file.absolutePath
                // setImageInImageView matches this marker and draws the file name instead of
                // decoding an image.
                photo.photo_thumbnail = DOUCUMENT_THUMBNAIL
            }
            return photo
        }

        /**
         * Runs on the main thread and gives one callback per document; a null result shows only
         * the generic error toast.
         */
        override fun onPostExecute(result: Photo?) {
            super.onPostExecute(result)
            val creator = weakCreator.get()
            val context = creator?.context
            if (context == null || (context as Activity).isFinishing) {
                return
            }
            if (result != null) {
                creator?.callback?.invoke(result)
                Toast.makeText(context, R.string.document_attached, Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(context, R.string.unknown_error, Toast.LENGTH_SHORT).show()
            }
        }

    }

    /**
     * Gallery picks are delivered one by one through publishProgress and the task returns null; a
     * camera shot returns its single Photo to onPostExecute.
     */
    private class CreateImage internal constructor(
        creator: ImageCreator,
        private val data: Intent?,
        private val requestCode: Int
    ) :
        AsyncTask<Void?, Photo?, Photo?>() {
        private val weakCreator: WeakReference<ImageCreator>
        /**
         * Set after at least one gallery image is saved; it triggers the "images added" toast.
         */
        private var showMessage = false

        init {
            weakCreator = WeakReference(creator)
        }

        override fun doInBackground(vararg params: Void?): Photo? {
            var photo: Photo?
            try {
                val creator = weakCreator.get()
                val context = creator?.context
                if (context == null || (context as Activity).isFinishing) {
                    return null
                }
                if (requestCode == SELECT_PHOTO && data != null) {
                    val multi = PathUtils.getAllPaths(context, data, requestCode)
                    for (path in multi) {
                        // For IMAGE, getFileName ignores path and makes a fresh "img" file; for
                        // DOCUMENT and EXPENSE the target keeps the source file name.
                        val file = File(getFileName(creator!!.type, path, context))
                        if (!file.exists()) {
                            file.createNewFile()
                        }
                        val bitmap = ImageCompressor.compressImage(path)
                        if (bitmap == null) {
                            cancel(true)
                        }
                        photo = saveImage(bitmap!!, file, context)
                        // Hands the Photo to onProgressUpdate on the main thread while the loop
                        // continues with the next path.
                        publishProgress(photo)
                        showMessage = true
                    }
                } else if (requestCode == TAKE_PHOTO && creator!!.file != null) {
                    val bitmap = ImageCompressor.compressImage(creator.file!!.path)
                    if (bitmap == null) {
                        cancel(true)
                    }
                    // The camera output in creator.file is saved to the path Utils.overwriteFile
                    // returns for it.
                    photo = saveImage(
                        bitmap!!, File(
                            Utils.overwriteFile(
                                creator.file!!.absolutePath
                            )
                        ), context
                    )
                    return photo
                }
            } catch (e: Exception) {
                QMLog.logException(e)
                e.printStackTrace()
                QMLog.d(TAG, e.toString())
            }
            return null
        }




        /**
         * Same liveness check as doInBackground; null entries are logged but not passed to the
         * callback.
         */
        override fun onProgressUpdate(vararg values: Photo?) {
            super.onProgressUpdate(*values)
            val creator = weakCreator.get()
            val context = creator?.context
            if (context == null || (context as Activity).isFinishing) {
                return
            }
            if (values.isNotEmpty()) {
                for (photo in values) {
                    QMLog.d(TAG, "Path: " + photo?.photo_abs_name + ", Thumb: " + photo?.photo_thumbnail)
                    if (photo != null) {
                        creator?.callback?.invoke(photo)
                    }
                }
            }
        }

        /**
         * Unlocks rotation before anything else, so the lock from openCamera is lifted whenever
         * the Activity is still alive.
         */
        override fun onPostExecute(result: Photo?) {
            val creator = weakCreator.get()
            val context = creator?.context
            if (context == null || (context as Activity).isFinishing) {
                return
            }
            toggleRotationEnable(context, true)
            if (result == null) {
                QMLog.d(TAG, "Post Execute is null")
            } else {
                creator?.callback?.invoke(result)
                QMLog.d(TAG, "Path: " + result.photo_abs_name + ", Thumb: " + result.photo_thumbnail)
                // Continuous capture: after each saved shot the camera opens again unless
                // singleCamera is true or callCamera was given isMultiple false.
                if (requestCode == TAKE_PHOTO && !creator!!.singleCamera && creator.isMultiple) {
                    creator.openCamera()
                }
            }
            // Only gallery picks set showMessage, so a camera shot shows no toast here.
            if (showMessage) {
                Toast.makeText(context, R.string.images_added, Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * Reached after cancel(true) in doInBackground, when a bitmap could not be compressed.
         */
        override fun onCancelled() {
            super.onCancelled()
            // Reached in place of onPostExecute, so the orientation lock is lifted here as well.
            val context = weakCreator.get()?.context ?: return
            toggleRotationEnable(context, true)
            Toast.makeText(
                context, R.string.unknown_error, Toast.LENGTH_SHORT
            ).show()
        }

    }

    /**
     * Type values and request codes share numbers (DOCUMENT and TAKE_PHOTO are 2, EXPENSE and
     * SELECT_PHOTO are 3), but they are only ever compared within their own field.
     */
    companion object {
        private const val TAG = "ImageCreator"
        const val IMAGE = 0
        const val DOCUMENT = 2
        const val EXPENSE = 3
        const val SELECT_PHOTO = 3
        const val TAKE_PHOTO = 2
        const val SELECT_FILE = 4
        const val DOUCUMENT_THUMBNAIL = "QMDocumentThumbnail"

        // endregion
        // region static methods
        @JvmStatic
        fun toggleRotationEnable(context: Context, enable: Boolean) {
            // Locking maps the current display rotation to a fixed orientation, e.g. ROTATION_180
            // becomes REVERSE_PORTRAIT. Unlocking sets UNSPECIFIED rather than restoring any
            // earlier requestedOrientation.
            val context = context as Activity
            if (!enable) {
                when (context.windowManager.defaultDisplay
                    .rotation) {
                    Surface.ROTATION_0 -> context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                    Surface.ROTATION_90 -> context.requestedOrientation =
                        ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    Surface.ROTATION_180 -> context.requestedOrientation =
                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                    Surface.ROTATION_270 -> context.requestedOrientation =
                        ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE

                    //we are in NATURAL position currently so ROTATION_90 is actually LANDSCAPE
                }
            } else {
                context.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
        }


        // endregion
        @JvmStatic
        fun getBase64Image(path: String?): String? {
            // decodeFile gives null for a missing or undecodable file, and then this returns null.
            val bitmap = BitmapFactory.decodeFile(path)
            return if (bitmap != null) {
                getStringFromBitmap(bitmap)
            } else null
        }

        @JvmStatic
        fun getStringFromBitmap(bitmap: Bitmap, quality: Int = 35): String?{
            // use closes the stream. Base64.DEFAULT breaks lines, and getBitmapFromString decodes
            // with the same flag.
            return ByteArrayOutputStream().use {
                bitmap.compress(Bitmap.CompressFormat.PNG, quality, it)
                Base64.encodeToString(it.toByteArray(), Base64.DEFAULT)
            }
        }

        @JvmStatic
        fun getBitmapFromString(image: String): Bitmap {
            // Reverses getStringFromBitmap: Base64 text back to bytes, then the bytes decoded into
            // a bitmap.
            val decodedString: ByteArray = Base64.decode(image, Base64.DEFAULT)
            return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.size)
        }

        private fun getFileName(type: Int, path: String?, context: Context): String {
            // Picks the folder tag from type: EXPENSE gives "Bill" and DOCUMENT gives "Docs", both
            // keeping the source name or "" for a blank path. Every other type gives "img" with no
            // name. E.g. DOCUMENT with "/x/a.pdf" calls createFile(context, "a.pdf", "Docs").
            return when (type) {
                EXPENSE -> Utils.createFile(
                    context, if (path.isNullOrBlank()) {""} else File(path).name, "Bill")
                DOCUMENT -> Utils.createFile(context,
                    if (path.isNullOrBlank()) {""} else File(path).name, "Docs")
                else -> Utils.createFile(context, null, "img")
            }
        }

        private fun saveImage(bitmap: Bitmap, file: File, context: Context): Photo? {
            // Writes the full image as PNG into file and a JPEG thumbnail into a new "thm" file. A
            // Photo is returned only if both writes finish; on any exception it returns null.
            var photo: Photo? = null
            var fos: FileOutputStream? = null
            var fosThumb: FileOutputStream? = null
            try {
                fos = FileOutputStream(file)

                bitmap.compress(Bitmap.CompressFormat.PNG, 60, fos)

                fos.flush()
                val thumbFile = File(Utils.createFile(context, null, "thm"))
                fosThumb = FileOutputStream(thumbFile)
                // Quality 10 keeps thumbnails small for list display.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 10, fosThumb)
                fosThumb.flush()
                val length = thumbFile.length()
                print(length)
                val lengthInKb = thumbFile.length() / 1024
                photo = Photo()
                photo.photo_abs_name = file.absolutePath
                photo.photo_thumbnail = thumbFile.absolutePath
                Log.i(TAG, "Saving Image $file")
            } catch (e: Exception) {
                QMLog.logException(e)
                e.printStackTrace()
                Log.i(TAG, e.toString())
            } finally {
                // The bitmap is recycled even on failure, so callers must not use it after this
                // call.
                bitmap.recycle()
                if (fos != null) {
                    try {
                        fos.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
                if (fosThumb != null) {
                    try {
                        fosThumb.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                        QMLog.logException(e)
                    }
                }
            }
            return photo
        }

        fun getResizedBitmap(image: Bitmap, maxSize: Int): Bitmap {
            // Scales the longer side to maxSize and keeps the aspect ratio, enlarging small images
            // too. E.g. 4000x3000 with maxSize 1000 gives ratio 1.333, so 1000x750. A square image
            // takes the else branch and becomes maxSize by maxSize.
            var width = image.width
            var height = image.height
            val bitmapRatio = width.toFloat() / height.toFloat()
            if (bitmapRatio > 1) {
                width = maxSize
                height = (width / bitmapRatio).toInt()
            } else {
                height = maxSize
                width = (height * bitmapRatio).toInt()
            }
            return Bitmap.createScaledBitmap(image, width, height, true)
        }

        // to create bitmap with text
        fun getBitmapFromText(
            text: String = "",
            textColor: Int = Color.RED,
            backgroundColor: Int = Color.BLACK,
            width: Int = 120,
            height: Int = 120
        ): Bitmap {
            // Text is 12 dp and wraps within the width minus 5 dp on each side, using density from
            // SurveyApp.mContext. E.g. 120 px wide at density 2 gives 24 px text, a layout 100 px
            // wide and x = 10.
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            val backgroundPaint = Paint()
            backgroundPaint.color = backgroundColor
            backgroundPaint.style = Paint.Style.FILL
            backgroundPaint.textAlign = Paint.Align.CENTER
            canvas.drawRect(0F, 0F, width.toFloat(), height.toFloat(), backgroundPaint)
            val textPaint = TextPaint(Paint.ANTI_ALIAS_FLAG)
            textPaint.color = textColor
            val scale = SurveyApp.mContext.resources.displayMetrics.density
            textPaint.textSize = 12 * scale
            val textWidth = canvas.width - 5 * 2 * scale
            val staticLayout = StaticLayout(
                text, textPaint, textWidth.toInt(),
                Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false
            )

            //get position of text's top left corner
            val x = (width - textWidth) / 2
            // Integer division centres the text vertically; text taller than the bitmap gives a
            // negative y and is clipped.
            val y = ((height - staticLayout.height) / 2).toFloat()

            //draw text to the Canvas center
            canvas.save()
            canvas.translate(x, y)
            staticLayout.draw(canvas)
            canvas.restore()
            return bitmap
        }

        fun setImageInImageView(context: Context, imageView: ImageView, photo: Photo, setThumbnail: Boolean = true) {
            // The DOUCUMENT_THUMBNAIL marker with an existing file draws the file name. With a
            // missing file, or any bitmap that fails to decode, it shows the "file not found"
            // placeholder. Otherwise it decodes the thumbnail, or the full file when setThumbnail
            // is false.
            try {
                val bitmap: Bitmap? = if (DOUCUMENT_THUMBNAIL == photo.photo_thumbnail && photo.photo_abs_name != null) {
                    val file = File(photo.photo_abs_name!!)
                    if (file.exists()) {
                        val name = file.name
                        getBitmapFromText(name, Color.BLACK, context.resources.getColor(R.color.primaryLightColor))
                    } else {
                        null
                    }
                } else {
                    BitmapFactory.decodeFile(if (setThumbnail) photo.photo_thumbnail else photo.photo_abs_name)
                }
                if (bitmap == null) {
                    val name = context.getString(R.string.filenotfound)
                    imageView.setImageBitmap(getBitmapFromText(name))
                } else {

                    imageView.setImageBitmap(bitmap)
                }
            }catch (e: OutOfMemoryError) {
                e.printStackTrace()
                imageView.setImageDrawable(null)
                imageView.setBackgroundColor(Color.RED)
            }catch (e: Exception) {
                e.printStackTrace()
                QMLog.logException(e)
                imageView.setImageDrawable(null)
                imageView.setBackgroundColor(Color.RED)
            }
        }
    }

}
