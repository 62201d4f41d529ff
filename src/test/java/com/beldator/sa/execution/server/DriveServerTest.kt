/*
 * Uses the real Google Drive v3 Java client, aimed at StubServer's Drive root URL, to walk one
 * backup through its whole life. It creates a folder under root, finds it by a name query, uploads
 * a file into it and lists the folder's children. It then reads the folder's trashed flag,
 * downloads the file and compares the bytes, and finally deletes the folder. Each call uses the
 * ids returned by the one before, so the steps must run in this order.
 */
package com.beldator.sa.execution.server

import com.beldator.sa.stubserver.StubServer
import com.google.api.client.googleapis.json.GoogleJsonResponseException
import com.google.api.client.http.FileContent
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.File
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.fail
import org.junit.Test
import java.io.ByteArrayOutputStream

/**
 * The real Drive v3 client, pointed at the stand-in's root URL, makes the calls that
 * GoogleDriveBackupService makes: a folder, a file with media, the list queries, get with
 * fields=trashed, the media download and delete.
 */
class DriveServerTest {

    /**
     * No request initializer means no credentials are sent. Only the root URL differs from a
     * production client.
     */
    private val drive: Drive = Drive.Builder(NetHttpTransport(), GsonFactory.getDefaultInstance(), null)
            .setRootUrl(StubServer.shared().driveRootUrl)
            .setApplicationName("test")
            .build()

    @Test
    fun backupFileIsCreatedListedDownloadedAndDeleted() {
        // nanoTime makes the name unique per run, so a folder left on the shared server by an
        // earlier run cannot match the query. The apostrophe forces the query escaping below.
        val folderName = "Backup it's ${System.nanoTime()}"
        val folder = drive.Files().create(File().setParents(listOf("root")).setName(folderName)
                .setMimeType("application/vnd.google-apps.folder")).setFields("id").execute()

        // Backslashes must be doubled before quotes are escaped; in the other order the backslash
        // added before the quote would itself be doubled. Example: it's becomes it\'s.
        val escaped = folderName.replace("\\", "\\\\").replace("'", "\\'")
        val found = drive.files().list().setQ("name = '$escaped' and 'root' in parents")
                .setFields("files(id, name, mimeType, parents)").execute().files
        assertEquals(listOf(folder.id), found.map { it.id })
        assertEquals("application/vnd.google-apps.folder", found[0].mimeType)

        // 70,000 bytes cycling through 0..250. Because 251 does not divide a power of two, a
        // shifted, truncated or repeated block in the download breaks the byte comparison.
        val bytes = ByteArray(70_000) { (it % 251).toByte() }
        val local = kotlin.io.path.createTempFile("survey", ".db").toFile().apply { writeBytes(bytes) }
        // Passing FileContent makes this a media upload. Asking for parents in the fields lets the
        // next line check that the file landed in the folder.
        val uploaded = drive.files().create(File().setName("survey.db").setParents(listOf(folder.id)),
                FileContent("application/octet-stream", local)).setFields("id, parents").execute()
        assertEquals(listOf(folder.id), uploaded.parents)

        val children = drive.files().list().setQ("'${folder.id}' in parents")
                .setFields("files(id, name, mimeType, parents)").execute().files
        assertEquals(listOf("survey.db"), children.map { it.name })
        assertFalse(drive.files().get(folder.id).setFields("trashed").execute().trashed)

        val out = ByteArrayOutputStream()
        drive.files().get(uploaded.id).executeMediaAndDownloadTo(out)
        assertArrayEquals(bytes, out.toByteArray())

        // Only the folder is deleted. Getting the child afterwards must fail with 404, so the
        // delete has to take the folder's contents with it.
        drive.files().delete(folder.id).execute()
        try {
            drive.files().get(uploaded.id).setFields("trashed").execute()
            fail("deleted with its folder")
        } catch (e: GoogleJsonResponseException) {
            assertEquals(404, e.statusCode)
        }
    }
}
