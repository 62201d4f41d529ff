/*
 * Checks that BaseGoogleLoginActivity.initializeDrive builds a Drive client that sends its
 * requests to the root URL stored in the default shared preferences. The test points that setting
 * at StubServer's drive URL and uploads a three-byte file. It then reads the file's metadata and
 * content back from the server.
 */
package com.beldator.sa.execution.start

import android.preference.PreferenceManager
import com.beldator.sa.execution.BaseGoogleLoginActivity
import com.beldator.sa.stubserver.StubServer
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import com.google.api.client.http.ByteArrayContent
import com.google.api.services.drive.model.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The Drive client that BaseGoogleLoginActivity builds talks to the root URL of its setting. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DriveClientTest {
    @Test
    fun theDriveClientStoresAFileOnTheServerItsSettingNames() {
        val server = StubServer.shared()
        val context = RuntimeEnvironment.getApplication()
        // The server's drive URL is stored under the root-URL key before initializeDrive is
        // called.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("com.beldator.sa.survey.GoogleDriveRootUrl", server.driveRootUrl).commit()
        // The account carries only the drive.file scope.
        val account = GoogleSignInAccount("tess@example.com", "Tess", setOf(Scope("https://www.googleapis.com/auth/drive.file")))
        val drive = BaseGoogleLoginActivity.initializeDrive(account, context)

        val created = drive.files().create(File().setName("start-test.db"),
                ByteArrayContent("application/octet-stream", byteArrayOf(1, 2, 3))).execute()

        // The file is found on the server by the id that the create call returned; its stored name
        // and its three bytes of content must match.
        val stored = server.drive().files().first { it.get("id").asString == created.id }
        assertEquals("start-test.db", stored.get("name").asString)
        assertEquals(3, server.drive().content(created.id).size)
    }
}
