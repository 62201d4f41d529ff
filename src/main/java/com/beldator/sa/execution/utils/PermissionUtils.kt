package com.beldator.sa.execution.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.beldator.sa.execution.log.QMLog

/**
 * Class to check and grant necessary permissions that the app needs for
 * proper operation.
 *
 * @constructor Instantiates a new PermissionUtils object.
 */
class PermissionUtils(private val context: Context) {
    /**
     * List of runtime permissions needed by the app.
     */
    private val requiredPermissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        // On API 28 and up, coarse location is requested in addition to the two permissions asked
        // for below P.
        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,

        /**
         * READ_PHONE_STATE permission is requested only on devices having API level >= 28
         */
                Manifest.permission.READ_PHONE_STATE)
    } else {
        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION)
    }

    /**
     * Get the required permissions that have not been granted yet.

     * @return Array of the permissions still to be granted.
     */
    val allNeededPermissions: Array<String>
        get() {
            val neededPermissions = ArrayList<String>()
            for (p in requiredPermissions) {
                if (p != null && !isPermissionGranted(context, p)) {
                    neededPermissions.add(p)
                }
            }
            // An empty array means every required permission is already granted.
            return neededPermissions.toTypedArray()
        }

    /**
     * This method checks if all the needed permissions have been granted.

     * @return boolean - Returns whether all permissions have been granted.
     */
    fun allPermissionsGranted(): Boolean {
        for (p in requiredPermissions) {
            if (p != null && !isPermissionGranted(context, p)) {
                return false
            }
        }
        return true
    }

    /**
     * Requests the permissions that have not been granted yet.
     */
    fun getRuntimePermissions() {
        val needPermissions = allNeededPermissions
        if (needPermissions.size != 0) {
            // context must be an Activity here, or the cast throws. The outcome arrives in that
            // activity's onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
            ActivityCompat.requestPermissions(context as Activity, allNeededPermissions, PERMISSION_REQUEST_CODE)
        }
    }

    companion object {

        const val PERMISSION_REQUEST_CODE = 100
        const val TAG = "PermissionUtils"

        /**
         * Logs on every call, so each pass over requiredPermissions writes one line per
         * permission.
         */
        fun isPermissionGranted(context: Context, permission: String): Boolean {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED) {
                QMLog.i(TAG, "Permission granted: " + permission)
                return true
            }
            QMLog.i(TAG, "Permission NOT granted: " + permission)
            return false
        }
    }

}
