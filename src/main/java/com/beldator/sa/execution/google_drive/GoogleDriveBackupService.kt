/*
 * Backs up the app's SQLite database and two preference XML files to a Google Drive folder, can
 * mirror a local media tree into a "MediaBackUp" subfolder, and restores all of these. saveToDrive
 * finds or creates the backup folder, deletes the earlier uploads, uploads fresh copies and stores
 * their Drive ids in the default SharedPreferences. It then reports those ids to the server
 * through updateUser, and mirrors media only if that call succeeds. The restore methods read the
 * same stored ids, so they work only after a backup has put them in preferences. Every Drive
 * request is a blocking execute() call made on the caller's thread.
 */
package com.beldator.sa.execution.google_drive

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.preference.PreferenceManager
import android.util.Xml
import com.google.api.client.http.FileContent
import com.google.api.services.drive.Drive
import com.beldator.sa.execution.Constants
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.JobDbHelper
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.PathUtils
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.isDirectory
import com.beldator.sa.execution.ws.json.JSONService
import com.beldator.sa.execution.ws.json.JSONServiceEvents
import com.beldator.sa.execution.ws.json.OperationResult
import com.beldator.sa.execution.ws.json.model.UpdateUserResponse
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.StringReader
import org.xmlpull.v1.XmlPullParser

/**
 * Works on the Drive client passed in by the caller and reads the application context as SurveyApp
 * for user, job and database access.
 */
class GoogleDriveBackupService(
    private val context: Context,
    private val driveService: Drive) {

    /**
     * Called with a localized status message at each stage of saveToDrive; when it is null, no
     * progress is reported.
     */
    var progressListener: ((String) -> (Unit))? = null

    private val TAG = GoogleDriveBackupService::class.java.simpleName

    /**
     * Holds the Drive ids of the backup folder and of the three uploaded files, which
     * deleteOldFiles, the restore methods and updateUser all read back.
     */
    private val sharedPreferences: SharedPreferences = PreferenceManager.getDefaultSharedPreferences(context)

    @Throws(IOException::class)
    private fun copyFiles(inFile: File, outFile: File) {
        // Copies the file in 1024-byte chunks until read returns -1 at end of stream.
        val inStream = FileInputStream(inFile)
        val outStream = FileOutputStream(outFile)
        val buffer = ByteArray(1024)
        var byteRead = inStream.read(buffer)
        while (byteRead != -1) {
            outStream.write(buffer, 0, byteRead)
            byteRead = inStream.read(buffer)
        }
    }

    /**
     * On failure, message holds a localized text for the user; on success it is either a success
     * text or an empty string.
     */
    data class Result(val isSuccess: Boolean, val message: String)

    /**
     * Returns the Result of updateUser when all uploads succeed, so a server-side failure reports
     * isSuccess false even though the files are already on Drive.
     */
    fun saveToDrive(): Result {
        val surveyApp = context.applicationContext as SurveyApp
        /**
         * Without a user or mobile number the fallback name is used; with mobile "5551234" the
         * folder name becomes "MoveInventoryBackUp15551234".
         */
        val userName = surveyApp.mUserDataSource.user?.mobile ?: "newUser"

        val jobCount = surveyApp.mJobDataSource.jobCount
        /**
         * With no jobs, it returns before any Drive request or preference change.
         */
        if (jobCount <= 0) {
            return Result(
                isSuccess = false, message = context.applicationContext.getString(
                    R.string.no_job_available
                )
            )
        }

        /**
         * Any exception from folder lookup, upload or media sync is logged and mapped to
         * error_file_creation; preferences committed before the failure remain.
         */
        return try {
            val googleBackupTimes =
                sharedPreferences.getInt("com.beldator.sa.survey.GoogleBackupTimes", 0)

            // Used both as the name of a new backup folder and as the Drive name of the uploaded
            // database file.
            val sessionFolderName = "MoveInventoryBackUp1$userName"

            // The counter is only increased while it is not above 1
            if (googleBackupTimes <= 1) {
                sharedPreferences.edit()
                    .putInt(
                        "com.beldator.sa.survey.GoogleBackupTimes",
                        googleBackupTimes + 1
                    ).commit()
            }

            //If a backup exists previously then delete the older files only, not the folder
            val googleBackupFolderId =
                if (sharedPreferences.contains("com.beldator.sa.survey.GoogleBackupFolderDriveId")) {

                    // contains() was checked just before, so the stored id is read rather than the
                    // default.
                    val backupFolderId = sharedPreferences.getString(
                        "com.beldator.sa.survey.GoogleBackupFolderDriveId",
                        ""
                    )!!

                    //If there's no Folder, create a new one
                    if (isFolderAvailable(backupFolderId)) {
                        // Old uploads are removed only when the folder is reused; when the folder
                        // is trashed or unreachable, a new folder is created and the old file ids
                        // are not deleted.
                        deleteOldFiles()
                        backupFolderId
                    } else
                        createFolder(sessionFolderName, "root").id
                } else
                    createFolder(sessionFolderName, "root").id

            progressListener?.invoke(context.getString(R.string.saving_jobs_in_drive))

            // The folder id, database id, sync time and size are committed together; the same
            // editor then commits each preference-file id as soon as it is uploaded.
            val prefEditor = sharedPreferences.edit()
            prefEditor.putString(
                "com.beldator.sa.survey.GoogleBackupFolderDriveId",
                googleBackupFolderId
            )
            val dbPath = File(Constants.DB_PATH)
            // The database is uploaded under the session folder name with an SQLite MIME type, and
            // its new Drive id replaces the stored one.
            prefEditor.putString(
                "com.beldator.sa.survey.GoogleBackupSurveyDBFileDriveId",
                createFile(
                    googleBackupFolderId, dbPath, "application/x-sqlite-3",
                    sessionFolderName
                ).id.toString()
            )
            prefEditor.putString("com.beldator.sa.survey.GoogleDriveLastSyncTime", Utils.getDeviceTime())
            // Integer division truncates: a 2,560,000-byte database gives "2500KB", and anything
            // under 1024 bytes gives "0KB".
            prefEditor.putString(
                "com.beldator.sa.survey.GoogleDriveBackupSize",
                "${dbPath.length() / 1024}KB"
            )
            prefEditor.commit()
            val prefFile = File(Constants.SURVEY_PREF_PATH)
            prefEditor.putString(
                "com.beldator.sa.survey.GoogleBackupSurveyPrefFileDriveId",
                createFile(
                    googleBackupFolderId, prefFile, "application/xml",
                    "com.beldator.sa.execution.SharedPref"
                ).id
            ).commit()
            val defaultPrefFile = File(Constants.DEFAULT_PREF_PATH)
            prefEditor.putString(
                "com.beldator.sa.survey.GoogleBackupDefaultPrefFileDriveId",
                createFile(
                    googleBackupFolderId, defaultPrefFile, "application/xml",
                    "com.beldator.sa.execution_preferences"
                ).id
            ).commit()
            progressListener?.invoke(context.getString(R.string.updating_user))
            // Sends the ids just stored to the server; this Result becomes the result of the whole
            // backup.
            val result = updateUser()

            // Media is mirrored only when the server update succeeded and the
            // GoogleDriveBackupMedia preference is true.
            if (result.isSuccess && sharedPreferences.getBoolean(
                    "com.beldator.sa.survey.GoogleDriveBackupMedia",
                    false
                )
            ) {
                QMLog.d(TAG, "Taking Media Backup")
                progressListener?.invoke(context.getString(R.string.saving_media_in_backup))
                // An exception thrown here reaches the outer catch, so a media failure replaces
                // the success Result with error_file_creation.
                saveMediaInDrive(googleBackupFolderId)
            }
            result

        } catch (e: Exception) {
            QMLog.logException(e)
            Result(
                isSuccess = false,
                context.getString(R.string.error_file_creation)
            )
        }
    }

    /**
     * Mirrors the local media root into "MediaBackUp" under the backup folder, creating that
     * folder when getDriveFile returns null. Drive entries at the first level whose names no
     * longer exist locally are deleted. Only subdirectories of the root are then walked, so plain
     * files lying directly in the root are not uploaded.
     */
    private fun saveMediaInDrive(backupFolderId: String) {
        //Media folder root id
        var mediaFolderId = getDriveFile("MediaBackUp", backupFolderId)
        if (mediaFolderId == null) {
            QMLog.d(TAG, "Media folder not found")
            mediaFolderId = createFolder("MediaBackUp", backupFolderId)
        }

        QMLog.d(TAG, "Media Folder ID: " + mediaFolderId.id)

        val rootMedia = File(Utils.getFilename(context))
        // When the local media root does not exist, nothing on Drive is deleted or uploaded beyond
        // ensuring the media folder.
        if (!rootMedia.exists()) return

        deleteNotAvailableMedia(rootMedia, getAllFilesFromDrive(mediaFolderId.id))

        val mediaFolders = rootMedia.listFiles { it -> it.isDirectory }
        for (mediaDir in mediaFolders)
            createMedia(
                mediaDir,
                mediaFolderId.id, null
            )
    }

    /**
     * Walks one local entry recursively. For a directory, it finds or creates the same-named Drive
     * folder. An existing folder has its Drive child names collected for the skip check and its
     * stale children deleted, while a new folder passes an empty list so every child is uploaded.
     * Matching is by name only, so a changed local file whose name is already on Drive is not
     * uploaded again.
     */
    private fun createMedia(parentLocal: File, parentDriveId: String, fileNameDrive: ArrayList<String?>?) {
        if (parentLocal.isDirectory) {
            QMLog.d(TAG, "Taking backup of folder: ${parentLocal.name}")
            var driveFileName = ArrayList<String?>()

            var folder = getDriveFile(parentLocal.name, parentDriveId)
            if (folder == null) {
                QMLog.d(TAG, "${parentLocal.name} not found")
                folder = createFolder(parentLocal.name, parentDriveId)
            } else {
                // Example: local photos holds a.jpg and b.jpg and Drive photos holds a.jpg and
                // c.jpg; c.jpg is deleted, a.jpg is skipped and b.jpg is uploaded.
                val driveFiles = getAllFilesFromDrive(folder.id)
                driveFileName = ArrayList<String?>(
                    driveFiles.size
                )

                for (driveFile in driveFiles)
                    driveFileName.add(driveFile.name)

                deleteNotAvailableMedia(parentLocal, driveFiles)
            }

            for (file in parentLocal.listFiles()!!)
                // Each child receives the name list of this folder's Drive children, which is the
                // level it is compared against.
                createMedia(file, folder.id, driveFileName)
        } else {
            // A null or empty list means the parent folder was just created or is empty on Drive,
            // so the file is uploaded.
            if (fileNameDrive != null && fileNameDrive.isNotEmpty() && fileNameDrive.contains(
                    parentLocal.name
                )
            ) {
                QMLog.d(TAG, "${parentLocal.name} already present in drive")
            } else {
                if (parentLocal.length() > 0) {
                    QMLog.d(TAG, "creating ${parentLocal.name}")
                    createFile(parentDriveId, parentLocal)
                } else {
                    // Zero-length files are never uploaded; the local file is only marked for
                    // deletion when the VM exits.
                    parentLocal.deleteOnExit()
                }
            }
        }
    }

    /**
     * Compares names at a single level only: every Drive child whose name is not among the local
     * directory's entries is deleted, and nested contents are not compared here.
     */
    private fun deleteNotAvailableMedia(
        rootLocal: File,
        allFiles: List<com.google.api.services.drive.model.File>
    ) {
        val localFiles = rootLocal.listFiles()
        val localFilesName = ArrayList<String?>(localFiles.size)

        for (file in localFiles)
            localFilesName.add(file.name)

        for (driveFile in allFiles) {
            if (!localFilesName.contains(driveFile.name)) {
                QMLog.d(TAG, "${driveFile.name} not available in device so delete it")
                // delete logs and swallows IOException, so a failed deletion does not stop the
                // loop.
                delete(driveFile.id)
            }
        }
    }

    /**
     * Create a Folder in Google Drive
     * @param folderName    Folder name
     * @param parentId      Parent folder id
     * */
    @Throws(IOException::class)
    private fun createFolder(
        folderName: String, parentId: String
    ): com.google.api.services.drive.model.File {

        // The special folder MIME type makes Drive create a folder rather than a file.
        val folder = com.google.api.services.drive.model.File()
            .setParents(listOf(parentId))
            .setName(folderName)
            .setMimeType("application/vnd.google-apps.folder")
        // Only the id field is requested, so the returned object has just its id filled in.
        val file = driveService.Files().create(folder)
            .setFields("id")
            .execute()
        QMLog.d(TAG, "$folderName folder created driveId: ${file.id}")
        return file
    }

    /**
     * Create a File in Google Drive
     * @param parentId      Parent Folder id
     * @param localFile     Local File
     * @param contentType   MimeType
     * @param fileName      file name
     * */
    @Throws(IOException::class)
    private fun createFile(
        parentId: String,
        localFile: File,
        contentType: String = PathUtils.getMimeType(context, Uri.fromFile(localFile)) ?: "",
        fileName: String = localFile.name
    ): com.google.api.services.drive.model.File {
        // The MIME type defaults to the one PathUtils reports, or an empty string when it has
        // none, and the name defaults to the local file name.
        val file = com.google.api.services.drive.model.File()
            .setName(fileName)
            .setParents(listOf(parentId))


        val mediaContent = FileContent(contentType, localFile)
        // Each call creates a new Drive entry, even when one with the same name exists, which is
        // why saveToDrive deletes the previous uploads first.
        val fl = driveService.files().create(file, mediaContent)
            .setFields("id, parents")
            .execute()
        QMLog.d(TAG, "$fileName file uploaded to drive, driveId: ${fl.id}")
        return fl
    }

    /**
     * Delete only the old Database and Shared pref file, not the folder
     */
    private fun deleteOldFiles() {
        // Reads the three file ids stored by the last backup and deletes each one; the folder and
        // the media subfolder are left in place.
        val dbFileId =
            sharedPreferences.getString(
                "com.beldator.sa.survey.GoogleBackupSurveyDBFileDriveId",
                ""
            )!!
        delete(dbFileId)

        val prefFileId =
            sharedPreferences.getString(
                "com.beldator.sa.survey.GoogleBackupSurveyPrefFileDriveId",
                ""
            )!!
        delete(prefFileId)

        val defaultPrefFileId =
            sharedPreferences.getString(
                "com.beldator.sa.survey.GoogleBackupDefaultPrefFileDriveId",
                ""
            )!!
        delete(defaultPrefFileId)
    }

    /**
     * Delete a File/Folder from Google Drive
     * @param fileId Google Drive file/folder id
     */
    private fun delete(fileId: String) {
        // Only IOException is caught; any other exception reaches the caller.
        try {
            driveService.files().delete(fileId).execute()
            QMLog.d(TAG, "Successfully Deleted $fileId")
        } catch (e: IOException) {
            QMLog.logException(e, TAG, "Delete Failed for driveId: $fileId")
        }
    }

    /**
     * Check if a google drive file/folder exists or not
     * @param folderId  Google Drive file/folder id
     */
    private fun isFolderAvailable(folderId: String): Boolean {
        // Requests only the trashed flag: a null flag counts as not trashed, and any exception,
        // such as a missing id or a network error, counts as unavailable.
        return try {
            !(driveService.files().get(folderId)
                .setFields("trashed").execute().trashed ?: false)
        } catch (e: Exception) {
            QMLog.logException(e, TAG, "File not available")
            false
        }
    }

    /**
     * Find a file/folder in parent folder on the base of name
     * @param folderName    File/folder name
     * @param parentId      Parent Folder id
     * */
    private fun getDriveFile(
        folderName: String,
        parentId: String
    ): com.google.api.services.drive.model.File? {
        try {
            QMLog.d(TAG, "Folder: $folderName searching with parent id: $parentId")
            // Quotes and backslashes must be escaped inside a Drive query string
            val escapedName = folderName.replace("\\", "\\\\").replace("'", "\\'")
            // Matches the exact name among the direct children of parentId.
            val fList = driveService.files().list()
                .setQ("name = '$escapedName' and '$parentId' in parents")
                .setFields("files(id, name, mimeType, parents)")
                .execute()
            // Returns the first match only; when the list is empty, execution falls through to
            // return null.
            for (file in fList.files) {
                QMLog.d(TAG, "Folder: ${file.name} found with id: ${file.id}")
                return file
            }
        } catch (e: Exception) {
            // Errors are logged and reported as null, so callers treat a failed lookup the same as
            // a missing folder.
            QMLog.logException(e, TAG, "Folder: $folderName not available")
        }
        return null
    }

    /**
     * Returns a list of all the files/folders of the parent folder
     * @param parentId      Parent Folder id
     * */
    private fun getAllFilesFromDrive(parentId: String): List<com.google.api.services.drive.model.File> {
        // Every result page of children is collected. Unlike getDriveFile, errors propagate to
        // the caller.
        val files = ArrayList<com.google.api.services.drive.model.File>()
        // The first request has no page token; the loop follows nextPageToken until Drive returns
        // none.
        var pageToken: String? = null
        do {
            val fList = driveService.files().list()
                .setQ("'$parentId' in parents")
                .setFields("nextPageToken, files(id, name, mimeType, parents)")
                .setPageToken(pageToken)
                .execute()
            files.addAll(fList.files)
            pageToken = fList.nextPageToken
        } while (pageToken != null)
        return files
    }

    /**
     * Downloads the stored default-preference backup into a temporary cache file, merges its
     * entries into the default SharedPreferences, and then deletes the temporary file.
     */
    fun restoreDefaultPref(): Result {
        return try {
            val defaultPrefFile =
                File(context.externalCacheDir?.absolutePath, "DefaultPref.xml")
            // Deleting before createNewFile makes sure an empty regular file exists, even if a
            // file or directory with that name was left behind.
            defaultPrefFile.deleteRecursively()
            defaultPrefFile.createNewFile()
            downloadFromDrive(
                sharedPreferences.getString(
                    "com.beldator.sa.survey.GoogleBackupDefaultPrefFileDriveId",
                    ""
                )!!,
                defaultPrefFile.absolutePath
            )

            // refreshPref catches its own parse errors, so only a failed download or file setup
            // leads to the failure Result.
            refreshPref(defaultPrefFile, true)
            defaultPrefFile.deleteRecursively()
            Result(isSuccess = true, message = "")

        } catch (e: Exception) {
            QMLog.logException(e, TAG, "Can't download Default pref")
            Result(
                isSuccess = false,
                message = context.getString(R.string.unable_to_find_data_backup)
            )
        }
    }


    /**
     * Failures of the upgrade are ignored, so restoreFromDrive still reports success.
     */
    private fun performDBUpgrade() {
        try {
            (context.applicationContext as SurveyApp).performDBUpgrade()
        } catch (e: Exception) {
        }
    }

    /**
     * Download and restore the Database and Shared pref from google drive
     * */
    fun restoreFromDrive(): Result {
        //Close Database
        try {
            (context.applicationContext as SurveyApp).closeDatabase()
        } catch (e: Exception) {
        }
        QMLog.d(TAG, "Closing Database")
        // The database is closed first so that the download can overwrite DB_PATH; any error while
        // closing is ignored. The order is: database file, survey preferences, removal of the two
        // flags, then the upgrade.
        return try {
            //Database path

            downloadFromDrive(
                sharedPreferences.getString(
                    "com.beldator.sa.survey.GoogleBackupSurveyDBFileDriveId",
                    ""
                )!!, Constants.DB_PATH
            )

            //Temporary Shared pref path
            val sharedPrefPath =
                File(context.externalCacheDir?.absolutePath, "SurveyPref.xml")
            sharedPrefPath.deleteRecursively()
            sharedPrefPath.createNewFile()
            downloadFromDrive(
                sharedPreferences.getString(
                    "com.beldator.sa.survey.GoogleBackupSurveyPrefFileDriveId",
                    ""
                )!!,
                sharedPrefPath.absolutePath
            )

            // false selects the named "SharedPref" store as the target instead of the default
            // preferences.
            refreshPref(sharedPrefPath, false)
            sharedPrefPath.deleteRecursively()

            // These flags are removed after refreshPref so that values restored from the backup
            // cannot bring them back.
            sharedPreferences.edit().remove("com.beldator.sa.survey.IsBackupServiceStarted").commit()
            context.getSharedPreferences(
                "com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE
            ).edit()
                .remove("com.beldator.sa.survey.IsUserDetailsSet")
                .commit()
            // Runs after the database file has been replaced, so the upgrade works on the restored
            // copy.
            performDBUpgrade()
            Result(isSuccess = true, message = "")

        } catch (e: Exception) {
            QMLog.logException(e, TAG, "Backup Retrieve failed")
            Result(
                isSuccess = false,
                message = context.getString(R.string.restore_error_message)
            )
        }
    }

    /**
     * isSuccess is true when a "MediaBackUp" folder is found under the stored backup folder id;
     * lookup errors count as not found, and the message is always empty.
     */
    fun checkForMedia(): Result {
        return Result(
            getDriveFile(
                "MediaBackUp",
                sharedPreferences.getString("com.beldator.sa.survey.GoogleBackupFolderDriveId", "")!!
            ) != null,
            ""
        )
    }

    fun restoreMediaFromDrive(): Result {
        return try {
            val rootDriveId = sharedPreferences.getString(
                "com.beldator.sa.survey.GoogleBackupFolderDriveId",
                ""
            )!!

            // When no media folder is found, !! throws, and the catch turns that into
            // media_restore_failed.
            val rootMediaId = getDriveFile("MediaBackUp", rootDriveId)!!
            val rootLocal = File(Utils.getFilename(context))

            // The restore only adds files: existing local files are never overwritten and no local
            // file is deleted.
            for (driveFile in getAllFilesFromDrive(rootMediaId.id))
                createLocalFileFromDrive(rootLocal, driveFile)

            Result(isSuccess = true, message = context.getString(R.string.succesfully_restored_media))
        } catch (e: Exception) {
            QMLog.logException(e, TAG, "Media restore failed")
            Result(
                isSuccess = false,
                message = context.getString(R.string.media_restore_failed)
            )
        }
    }

    /**
     * Recreates one Drive entry under localDirectory. Entries for which isDirectory() holds become
     * local directories whose Drive children are walked; other entries are downloaded only if no
     * local file exists at that path.
     */
    private fun createLocalFileFromDrive(
        localDirectory: File,
        driveFile: com.google.api.services.drive.model.File
    ) {
        if (driveFile.isDirectory()) {
            // A name that would resolve outside localDirectory, such as "..", causes the entry and
            // everything below it to be skipped.
            val dir = resolveInsideDirectory(localDirectory, driveFile.name)
            if (dir == null) {
                QMLog.d(TAG, "Skipping folder outside media directory: ${driveFile.name}")
                return
            }
            if (!dir.exists())
                dir.mkdirs()
            for (file in getAllFilesFromDrive(driveFile.id))
                createLocalFileFromDrive(dir, file)
        } else {
            val file = resolveInsideDirectory(localDirectory, driveFile.name)
            if (file == null) {
                QMLog.d(TAG, "Skipping file outside media directory: ${driveFile.name}")
                return
            }
            if (!file.exists()) {
                downloadFromDrive(driveFile.id, file.absolutePath)
            } else
                QMLog.d(TAG, "File already exists at ${file.absolutePath}")
        }
    }

    /**
     * Resolve a name below a directory, returning null if it would leave that directory
     * @param directory     Local directory
     * @param name          File/folder name
     * */
    private fun resolveInsideDirectory(directory: File, name: String?): File? {
        // Null or empty names are rejected.
        if (name.isNullOrEmpty()) return null
        val base = directory.canonicalFile
        val target = File(base, name).canonicalFile
        // Both paths are canonical, so with base /data/media the name "../x" becomes /data/x and
        // is rejected, while "a/b.jpg" is accepted. The appended separator keeps a sibling such as
        // /data/media2 from matching, and "." resolves to the base itself and is rejected.
        return if (target.path.startsWith(base.path + File.separator)) target else null
    }

    /**
     * Download a file from google drive
     * @param fileId        Google drive file id
     * @param restorePath   Local file path
     * */
    private fun downloadFromDrive(fileId: String, restorePath: String) {
        // Opening the stream creates or truncates the target file; use closes it on both success
        // and failure.
        FileOutputStream(restorePath).use {
            try {
                QMLog.d(TAG, "Downloading file at $restorePath from driveId : $fileId")
                driveService.files().get(fileId)
                    .executeMediaAndDownloadTo(
                        it
                    )
                it.flush()
                QMLog.d(TAG, "Downloaded file at $restorePath")
            } catch (e: IOException) {
                QMLog.logException(e, TAG, "Cant't download file at path: $restorePath")
                // The exception is rethrown after logging so that callers map it to their failure
                // Result.
                throw e
            }
        }
    }

    /**
     * Send the backup drive ids to the server together with the user details
     * */
    private fun updateUser(): Result {
        // Both callbacks do nothing; the response is taken from the return value of updateUser.
        val jsonService = JSONService(context, object : JSONServiceEvents {
            override fun Completed(result: OperationResult<*>) {

            }

            override fun Starting() {

            }
        })
        val deviceID: String? = Utils.getDeviceID(context)

        (context.applicationContext as SurveyApp).mUserDataSource.user?.let {
            val dbFileID = sharedPreferences.getString(
                "com.beldator.sa.survey.GoogleBackupSurveyDBFileDriveId",
                ""
            )!!
            // Joins the three stored ids with "QMBackup" between them: ids "A", "B" and "C" give
            // "AQMBackupBQMBackupC".
            val driveID =
                "${dbFileID}QMBackup${sharedPreferences.getString(
                    "com.beldator.sa.survey.GoogleBackupSurveyPrefFileDriveId",
                    ""
                )}QMBackup${sharedPreferences.getString(
                    "com.beldator.sa.survey.GoogleBackupDefaultPrefFileDriveId",
                    ""
                )}"
            QMLog.d(TAG, "DriveID: $driveID")
            var updateUserResponse: UpdateUserResponse? = null
            // The request is sent only when online and when the device id and the user's email,
            // mobile and licence code are all non-empty; otherwise the response stays null and the
            // result is a failure.
            if (Utils.isConnectingToInternet(context, true) && !deviceID.isNullOrEmpty() && !it.email.isNullOrEmpty() && !it.mobile.isNullOrEmpty() && !it.licenceCode.isNullOrEmpty()) {
                updateUserResponse = jsonService.updateUser(
                    it.email!!, it.mobile!!,
                    deviceID, it.licenceCode!!, driveID
                )
            }
            // Only a result code of 1 counts as success.
            return if (updateUserResponse?.getmUpdateUserResult() == 1) {
                Result(
                    isSuccess = true,
                    message = context.getString(R.string.successfully_backup_to_google_drive)
                )
            } else {
                Result(
                    isSuccess = false,
                    message = context.getString(R.string.user_details_update_error)
                )
            }
        } ?: run {
            // Reached only when no user is loaded, because the let block always returns from the
            // function.
            return Result(
                isSuccess = false,
                message = context.getString(R.string.user_not_available)
            )
        }
    }

    /**
     * Refresh/Update Shared preferences
     * @param preferenceFile Pref file
     * @param isDefaultPref  If the pref is default or not
     * */
    private fun refreshPref(preferenceFile: File, isDefaultPref: Boolean) {
        // This local value hides the field: the default preferences receive the default-preference
        // file, and the named "SharedPref" store receives the other file.
        val sharedPreferences =
            if (isDefaultPref) sharedPreferences else context.getSharedPreferences(
                "com.beldator.sa.execution.SharedPref",
                Context.MODE_PRIVATE
            )
        try {
            // The whole file is read into a string and parsed from memory with namespace
            // processing on.
            val factory = Xml.newPullParser()
            factory.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true)
            val xmlFileData = JobDbHelper.convertStreamToString(preferenceFile.inputStream())
            QMLog.d(TAG, "Refreshing pref " + preferenceFile.name)
            QMLog.d(TAG, "Pref Data $xmlFileData")
            factory.setInput(StringReader(xmlFileData))

            var eventType = factory.eventType

            var key: String? = ""
            var value = ""
            var prefDataType = ""
            var valueInt = 0
            var valueBoolean = false

            while (eventType != XmlPullParser.END_DOCUMENT) {
                when (eventType) {
                    // The element name is kept as the type and the name attribute as the key;
                    // "boolean" and "int" take their value from the value attribute. A non-numeric
                    // int value throws, and parsing stops with the entries already written kept.
                    XmlPullParser.START_TAG -> {
                        prefDataType = factory.name
                        key = factory.getAttributeValue(null, "name")
                        if (prefDataType.equals("boolean", true))
                            valueBoolean = factory.getAttributeValue(null, "value").toBoolean()
                        else if (prefDataType.equals("int", true))
                            valueInt = factory.getAttributeValue(null, "value").toInt()

                    }
                    // Only string elements use text, and whitespace-only text is ignored, so an
                    // element such as <string name="k"></string> is written as "".
                    XmlPullParser.TEXT -> {
                        val strVal = factory.text
                        if (strVal.trim().isNotEmpty())
                            if (prefDataType.equals("string", true))
                                value = strVal
                    }

                    // Each closing tag writes the current key with the type of the last start tag,
                    // using remove and then put, each committed separately. Keys not present in
                    // the file stay in the store, so the restore merges entries rather than
                    // replacing the store. Types other than string, int and boolean are not
                    // written.
                    XmlPullParser.END_TAG -> {
                        if (prefDataType.equals("string", true) || prefDataType.equals("int", true) || prefDataType.equals("boolean", true))
                            sharedPreferences.edit().remove(key).commit()
                        when {
                            prefDataType.equals("string", true) -> {
                                sharedPreferences.edit().putString(key, value).commit()
                            }
                            prefDataType.equals("int", true) -> {
                                sharedPreferences.edit().putInt(key, valueInt).commit()
                            }
                            prefDataType.equals("boolean", true) -> {
                                sharedPreferences.edit().putBoolean(key, valueBoolean).commit()
                            }
                        }
                        key = ""
                        value = ""
                        valueInt = 0
                        valueBoolean = false
                    }

                }
                // Parser errors thrown by next() are caught by the generic Exception branch below.
                eventType = factory.next()
            }
        } catch (e: IOException) {
            // Both branches only print the stack trace, so the caller continues as if the refresh
            // had succeeded.
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
