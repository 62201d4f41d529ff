/*
 * Keeps local copies of the database file in a Backups folder under the app's storage path. Each
 * copy is named with a hash of the signed-in user's email and mobile plus a timestamp. takeBackup
 * prunes the folder and then copies the database. deleteInvalidBackups later removes copies whose
 * name hash differs from the current user's, and isSpaceAvailable compares free external storage
 * with the database size.
 */
package com.beldator.sa.execution.google_drive

import android.content.Context
import android.os.Build
import android.os.Environment
import android.os.StatFs
import com.beldator.sa.execution.Constants
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.Utils
import java.io.File
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object LocalBackupHelper {

    val TAG: String = LocalBackupHelper::class.java.simpleName!!
    val timeStampFormat = SimpleDateFormat("yyyy-MM-dd HH.mm.ss", Locale.ENGLISH)

    fun isSpaceAvailable(): Boolean {
        val source = File(Constants.DB_PATH)
        val stat = StatFs(Environment.getExternalStorageDirectory().path)
        var bytesAvailable: Long
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // Free bytes are free blocks times block size; the older int getters are widened to
            // Long before they are multiplied.
            bytesAvailable = stat.availableBlocksLong * stat.blockSizeLong
        } else {
            bytesAvailable = stat.availableBlocks.toLong() * stat.blockSize.toLong()
        }
        return bytesAvailable > source.length()
    }

    fun takeBackup(context: Context) {
        val jobCount = (context.applicationContext as SurveyApp).mJobDataSource.jobCount
        if(jobCount<=0){
            return
        }

        val source = File(Constants.DB_PATH)
        val target = File(Utils.getFilename(context) + "Backups/")
        val hash = getUserHashCode(context)

        if (!target.exists()) {
            if (!target.mkdirs()) {
                return
            }
        } else {
            // Pruning runs only on a folder that already exists, and before the copy: with 7 files
            // the oldest is deleted and the new copy brings the count back to 7.
            deleteOldestFile(target)
        }

        val date = timeStampFormat.format(Date())
        val targetFile = File(target, "QMBackup_${hash}_$date")
        // Kotlin copyTo does not overwrite, so a second backup within the same second throws
        // because the name repeats; with no user the hash part of the name reads null.
        source.copyTo(targetFile)

        QMLog.d(TAG, "backup created to $targetFile")
    }

    fun getUserHashCode(context: Context): String? {
        val app = context.applicationContext as SurveyApp
        var hash: String? = null
        val user = app.mUserDataSource.user
        if (user != null) {
            // Trimmed email and mobile are joined; if SHA-1 hashing throws, the decimal
            // String.hashCode, which may be negative, is used instead.
            val details = user.email!!.trim() + user.mobile!!.trim()
            hash = try {
                makeSHA1Hash(details)
            } catch (e: Exception) {
                QMLog.logException(e, TAG, "User Details: $details")
                details.hashCode().toString()
            }
        }
        return hash
    }

    fun deleteInvalidBackups(context: Context) {
        val target = File(Utils.getFilename(context) + "Backups/")
        if (target.exists()) {
            val hash = getUserHashCode(context)
            target.listFiles()?.forEach {
                try {
                    val name = it.name
                    // The hash is the part after the first underscore; a name without one throws,
                    // the exception is caught, and that file is kept.
                    val fileHash = name.split("_")[1]
                    if (fileHash != hash) {
                        Utils.deleteFileOrDirectory(it)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun deleteAllBackups(context: Context) {
        val path = File(Utils.getFilename(context) + "Backups/")
        Utils.deleteFileOrDirectory(path)
    }

    private fun deleteOldestFile(target: File) {
        val files = target.listFiles()
        if (files != null && files.size > 6) {
            // A linear scan finds the smallest lastModified; on ties the first listed file is
            // chosen, and the result of delete is ignored.
            var last = Long.MAX_VALUE
            var oldestFile: File? = null
            for (f in files) {
                if (f.lastModified() < last) {
                    last = f.lastModified()
                    oldestFile = f
                }
            }
            oldestFile?.delete()
        }
    }

    private fun makeSHA1Hash(input: String): String {
        val md = MessageDigest.getInstance("SHA1")
        md.reset()
        val buffer = input.toByteArray(charset("UTF-8"))
        md.update(buffer)
        val digest = md!!.digest()

        var hexStr = ""
        for (i in digest.indices) {
            // Adding 0x100 gives three hex digits, and substring(1) drops the leading 1, leaving
            // two digits per byte: 0x0a becomes 10a and then 0a, and -1 becomes 1ff and then ff.
            hexStr += Integer.toString((digest[i].toInt() and 0xff) + 0x100, 16).substring(1)
        }
        return hexStr
    }
}
