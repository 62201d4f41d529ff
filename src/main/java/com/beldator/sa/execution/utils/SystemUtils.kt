package com.beldator.sa.execution.utils

import android.content.Context
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager

object SystemUtils {

    /** The app's versionName, or "" when the package can't be read. */
    @JvmStatic
    fun getVersion(context: Context?): String {
        if (context == null) return ""
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: PackageManager.NameNotFoundException) {
            ""
        }
    }

    /** True for a debuggable build. */
    @JvmStatic
    fun isDebug(context: Context?): Boolean {
        if (context == null) return false
        return (context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }
}
