package com.beldator.sa.execution.server

import android.content.Context
import android.preference.PreferenceManager
import com.beldator.sa.stubserver.StubServer

/**
 * Points the app at the servers' replacement, as a granted licence would have: SharedPreferences
 * ServerAddress (host:port of the in-process server) and WCFname; and the Drive root URL that
 * BaseGoogleLoginActivity.initializeDrive reads (default preferences GoogleDriveRootUrl). The
 * licence server and master-data files are string resources naming port 8089 (see README).
 */
object ServerSettings {
    const val WCF_NAME = "wcf"

    @JvmStatic
    @JvmOverloads
    fun pointAppAt(context: Context, server: StubServer = StubServer.shared()): StubServer {
        context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE).edit()
                .putString("com.beldator.sa.survey.ServerAddress", server.serverAddress)
                .putString("com.beldator.sa.survey.WCFname", WCF_NAME)
                .commit()
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("com.beldator.sa.survey.GoogleDriveRootUrl", server.driveRootUrl)
                .commit()
        return server
    }
}
