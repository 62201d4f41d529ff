/*
 * Drives three backup flows against the stub company server that connectedLogin starts before each
 * test: a local copy made when the daily alarm fires, restored from the backup screen's menu; a
 * Google Drive upload and restore; and a settings save that schedules periodic work and the local
 * alarm. Both restore tests follow the same order: create a job, back up, delete the job, restore,
 * then look the job up again. The backup must come before the delete. The EnqueuedWork shadow
 * records the JobIntentService work the app enqueues, so runEnqueuedWork can run it on the test
 * thread.
 */
package com.beldator.sa.execution.sync

import android.app.AlarmManager
import android.os.Environment
import android.preference.PreferenceManager
import android.view.View
import android.widget.Spinner
import androidx.work.NetworkType
import androidx.appcompat.app.AlertDialog
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.model.WorkSpec
import com.beldator.sa.execution.GoogleDriveBackUpActivity
import com.beldator.sa.execution.HomeActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.google_drive.LocalBackupReceiver
import com.beldator.sa.execution.packets.PacketsFixture
import com.beldator.sa.execution.sync.SyncFixture.app
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.stubserver.StubServer
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Scope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/** Backups of the job database: the daily local copy and Google Drive, each restored from the backup screen. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [EnqueuedWork::class])
class BackupTest {
    /**
     * Returned by connectedLogin and kept so the Drive test can read back the file content the
     * stub server stored.
     */
    private lateinit var server: StubServer

    @Before
    fun behindTheLicence() {
        // Grants the permissions, switches the app to mode 1 and points it at the stub server,
        // whose handle is kept.
        server = SyncFixture.connectedLogin()
        // the device's shared storage has room for a copy of the database
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 100_000, 100_000)
    }

    @Test
    fun dailyLocalBackupRestoredFromTheMenuBringsBackADeletedJob() {
        val jobId = SyncFixture.job(7201)
        // the daily alarm goes off and the system hands it to LocalBackupReceiver
        Utils.startLocalBackUpService(app)
        // The !! fails the test unless startLocalBackUpService scheduled an alarm; its
        // PendingIntent's saved intent is what the system would deliver.
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm()!!
        val fired = shadowOf(alarm.operation).savedIntent
        assertEquals(LocalBackupReceiver::class.java.name, fired.component!!.className)
        // Calling onReceive directly stands in for the broadcast; the receiver's enqueued work is
        // caught by EnqueuedWork rather than run.
        LocalBackupReceiver().onReceive(app, fired)
        SyncFixture.runEnqueuedWork() // LocalBackupJobService
        // Exactly one file must exist in Backups/, so a second backup earlier in this test would
        // break the count.
        assertEquals(1, File(Utils.getFilename(app) + "Backups/").listFiles()!!.size)

        app.mJobDataSource.deleteSurvey(app.mJobDataSource.getJob(jobId)!!)
        assertNull(app.mJobDataSource.getJob(jobId))

        val screen = Robolectric.buildActivity(GoogleDriveBackUpActivity::class.java).setup().get()
        PacketsFixture.menu(screen, R.id.menuRestoreLocal)
        // The latest dialog lists the restore points; clicking index 0 picks the first, and the
        // only one made above.
        val points = ShadowDialog.getLatestDialog() as AlertDialog
        points.listView.performItemClick(null, 0, 0)
        // The two confirms answer two dialogs in turn, so their order must stay.
        PacketsFixture.confirm() // select
        PacketsFixture.confirm() // the warning
        assertNotNull(app.mJobDataSource.getJob(jobId))
    }

    @Test
    fun backupToDriveThenRestoreBringsBackADeletedJob() {
        GoogleSignIn.setSignedInAccount(GoogleSignInAccount("tess@example.com", "Tess",
                setOf(Scope("https://www.googleapis.com/auth/drive.file"))))
        val jobId = SyncFixture.job(7301)
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)

        val screen = Robolectric.buildActivity(GoogleDriveBackUpActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.btnBackup).performClick()
        // Waits only for the key to exist, not for true, because the assertion below expects the
        // stored value to be false.
        SyncFixture.waitUntil("Drive backup") { prefs.contains("com.beldator.sa.survey.GoogleBackupSucess") }
        // The Drive id of the database file is saved in preferences; the stub Drive is queried
        // with it to prove the upload happened.
        val dbFile = prefs.getString("com.beldator.sa.survey.GoogleBackupSurveyDBFileDriveId", null)!!
        assertTrue(server.drive().content(dbFile).isNotEmpty())
        // the files are in Drive, but the user update that ends a backup (UpdateUser1, licence server) is refused
        assertFalse(prefs.getBoolean("com.beldator.sa.survey.GoogleBackupSucess", true))

        app.mJobDataSource.deleteSurvey(app.mJobDataSource.getJob(jobId)!!)
        val again = Robolectric.buildActivity(GoogleDriveBackUpActivity::class.java).setup().get()
        again.findViewById<View>(R.id.btnRestore).performClick()
        // A finished restore starts HomeActivity, so that start is the signal that the database
        // has been replaced.
        SyncFixture.waitUntil("Drive restore") { shadowOf(again).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(again).peekNextStartedActivity().component!!.className)
        assertNotNull(app.mJobDataSource.getJob(jobId))
    }

    @Test
    fun savedBackupSettingsScheduleTheWeeklyDriveBackupAndTheLocalAlarm() {
        SyncFixture.job(7401)
        val screen = Robolectric.buildActivity(GoogleDriveBackUpActivity::class.java).setup().get()
        screen.findViewById<Spinner>(R.id.spinnerFrequency).setSelection(1) // weekly
        screen.findViewById<Spinner>(R.id.spinnerBackupOver).setSelection(1) // metered network
        SyncFixture.waitUntil("weekly chosen") { // the spinner tells its listener at layout
            // Spinner position 1 is stored as frequency value 2, so the wait compares against 2,
            // not 1.
            PreferenceManager.getDefaultSharedPreferences(app).getInt("com.beldator.sa.survey.GoogleDriveBackupFrequency", 0) == 2
        }
        // Saving reads the preferences set above, so it must run after the wait.
        PacketsFixture.menu(screen, R.id.menuSettingsSave)

        val workManager = WorkManagerImpl.getInstance(app)
        // single() fails if no work, or more than one, carries the tag.
        val work = workManager.getWorkInfosByTag("GoogleDriveBackupWorker").get().single()
        var spec: WorkSpec? = null // Room reads off the main thread
        // join() makes sure spec is assigned before the assertions read it.
        thread { spec = workManager.workDatabase.workSpecDao().getWorkSpec(work.id.toString()) }.join()
        // Seven days, 604,800,000 ms, is the repeat interval for a weekly backup.
        assertEquals(TimeUnit.DAYS.toMillis(7), spec!!.intervalDuration)
        assertEquals(NetworkType.METERED, spec!!.constraints.requiredNetworkType)
        assertNotNull(shadowOf(app.getSystemService(AlarmManager::class.java)).peekNextScheduledAlarm())
    }
}
