/*
 * Drives the app's launch path under Robolectric: each test seeds shared preferences, the user
 * table or the job tables, then builds UserVerificationActivity or HomeActivity and checks the
 * fragment shown, the next started activity, toasts, dialogs, scheduled alarms or queued jobs.
 * setUp must run before anything else: it sets app, grants the runtime permissions, registers a
 * temporary shared-storage directory and creates the androidx start-up provider. storeGrantedLogin
 * writes the state a granted licence leaves behind and removes the active network, so launch takes
 * the offline login. waitFor pumps the main looper until background results reach the UI. runWork
 * calls a JobIntentService's onHandleWork directly, because nothing in these tests runs queued
 * jobs for them.
 */
package com.beldator.sa.execution.start

import android.Manifest
import android.app.AlarmManager
import android.app.Application
import android.app.NotificationManager
import android.app.job.JobScheduler
import android.content.Intent
import android.os.Environment
import com.beldator.sa.execution.LocalBackupJobService
import com.beldator.sa.execution.SurveyActivity
import com.beldator.sa.execution.JobSummaryActivity
import com.beldator.sa.execution.summary.SummaryTab
import org.robolectric.shadows.ShadowPopupMenu
import com.beldator.sa.execution.packets.PacketsFixture
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.JobAddress
import com.beldator.sa.execution.db.JobEnquiry
import com.beldator.sa.execution.google_drive.LocalBackupReceiver
import com.beldator.sa.execution.services.LocalNotificationService
import com.beldator.sa.execution.utils.Utils
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.util.Locale
import android.content.Context
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.EditText
import androidx.startup.InitializationProvider
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.HomeActivity
import com.beldator.sa.execution.MailTemplateFragment
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.UserVerificationActivity
import com.beldator.sa.execution.GoogleDriveBackUpActivity
import com.beldator.sa.execution.fragments.settings.AssignFragment
import com.beldator.sa.execution.fragments.settings.ChecklistFragment
import com.beldator.sa.execution.fragments.settings.ConfigureSettingsFragment
import com.beldator.sa.execution.fragments.settings.GoodsTypeFragment
import com.beldator.sa.execution.fragments.settings.HandymanTypeFragment
import com.beldator.sa.execution.fragments.settings.MasterCurrencyFragment
import com.beldator.sa.execution.fragments.settings.MasterFeedbackQuestionFragment
import com.beldator.sa.execution.fragments.settings.MasterRatingTypeFragment
import com.beldator.sa.execution.fragments.settings.MasterResourceAllocationFragment
import com.beldator.sa.execution.fragments.settings.MasterWarehouseFragment
import com.beldator.sa.execution.fragments.settings.PacketConditionTypeFragment
import com.beldator.sa.execution.fragments.settings.PackingTypeFragment
import com.beldator.sa.execution.fragments.settings.PetTypeFragment
import com.beldator.sa.execution.fragments.settings.RateUsFragment
import com.beldator.sa.execution.fragments.settings.RoomTypeFragment
import com.beldator.sa.execution.fragments.settings.ServicelistFragment
import com.beldator.sa.execution.fragments.settings.VehicleTypeFragment
import com.beldator.sa.execution.fragments.settings.ViewItemsFragment
import com.beldator.sa.execution.fragments.settings.ViewLabelTemplateFragment
import com.beldator.sa.execution.fragments.survey.MasterVehicleAccessoriesFragment
import com.beldator.sa.execution.fragments.settings.PersonalInfoFragment
import com.beldator.sa.execution.fragments.settings.ReRegisterFragment
import com.beldator.sa.execution.fragments.survey.SurveyListFragment
import com.beldator.sa.execution.fragments.verification.ModeSelectFragment
import com.beldator.sa.execution.fragments.verification.WizardStep1Fragment
import com.beldator.sa.stubserver.StubServer
import com.quickmovetech.ccp.CountryCodePicker
import com.walnutlabs.android.ProgressHUD
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowToast
import java.nio.file.Files

/**
 * Start-up from the launcher: registration form, its refusals, the login behind the licence check,
 * the drawer and the stand-alone mode select.
 */
@RunWith(RobolectricTestRunner::class)
class StartUpTest {

    /**
     * Set in setUp from Robolectric's application object; every helper reads the data sources and
     * system services through it, so no other member may run before setUp.
     */
    private lateinit var app: SurveyApp

    @Before
    fun setUp() {
        // The cast throws if the test application is not a SurveyApp, and the data sources used
        // below are only reachable through that type.
        app = RuntimeEnvironment.getApplication() as SurveyApp
        // Granted before any activity is built, so permission checks in the code under test
        // already see these permissions as held.
        shadowOf(app as Application).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS)
        // a device's shared storage (HomeActivity moves its old folder into the media dir)
        ShadowEnvironment.addExternalDir(Files.createTempDirectory("storage").toString())
        // Android creates the manifest's start-up provider (WorkManager) with the process; Robolectric doesn't
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.beldator.sa.execution.androidx-startup")
    }

    /**
     * The same preference file the app uses; tests write the login flag and the application mode
     * here and read offline_login back.
     */
    private fun prefs() = app.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)

    /**
     * setup() takes the activity through create, start and resume and makes it visible, so its
     * first fragment is attached when the activity is returned.
     */
    private fun launch(): UserVerificationActivity =
            Robolectric.buildActivity(UserVerificationActivity::class.java).setup().get()

    /** Lets background tasks (web-service calls, seeding) finish and their results reach the UI. */
    private fun waitFor(condition: () -> Boolean) {
        // At most 800 rounds of 25 ms, about 20 seconds; on timeout it returns without failing, so
        // the caller's next assertion is what reports the failure.
        for (i in 0 until 800) {
            // Idling runs posted main-thread work, such as results handed back by background
            // tasks, before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            // A real sleep gives worker threads time to make progress between two idles.
            Thread.sleep(25)
        }
    }

    /** What a granted licence and login would have stored; no network, so the offline login is taken. */
    private fun storeGrantedLogin(mode: Int?) {
        // Writes the user record with createUser's positional arguments, so later code finds a
        // user, unlike the refused sign-up, which leaves app.mUserDataSource.user null.
        app.mUserDataSource.createUser("Tess Tester", "7", "+4915112345", "tess@example.com", "Movers Ltd", "",
                "Berlin", "Germany", null, null, null, "LIC-TEST", 0, "", 1)
        val edit = prefs().edit().putBoolean("logged_in", true)
        // With a null mode, no ApplicationMode is stored and launch stops at ModeSelectFragment;
        // when a mode is given, PopulateDefaultData is also stored as false.
        if (mode != null) edit.putInt("com.beldator.sa.survey.ApplicationMode", mode).putBoolean("com.beldator.sa.survey.PopulateDefaultData", false)
        // commit() writes synchronously, so the activity built right after this reads the new
        // values.
        edit.commit()
        // With no active network the offline login is taken, which
        // behindTheCheckTheAppOpensHomeWithTheJobList confirms through offline_login becoming 1.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
    }

    /**
     * The cast throws if lytContainer holds another fragment, for example ModeSelectFragment once
     * a login without a mode is stored.
     */
    private fun wizard(activity: UserVerificationActivity) =
            activity.supportFragmentManager.findFragmentById(R.id.lytContainer) as WizardStep1Fragment

    @Test
    fun firstStartShowsTheRegistrationForm() {
        // The default locale is switched only around launch() and restored in finally, so a
        // failing launch cannot leave GERMANY set for later tests.
        val locale = Locale.getDefault()
        Locale.setDefault(Locale.GERMANY)
        val activity = try { launch() } finally { Locale.setDefault(locale) }
        val form = wizard(activity).requireView()
        // the mobile number's country code starts from the device's country
        assertEquals("+49", form.findViewById<CountryCodePicker>(R.id.wizardCountryCodePicker).selectedCountryCodeWithPlus)
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.edtWizardEmail).visibility)
        assertEquals(View.VISIBLE, form.findViewById<View>(R.id.edtWizardCompany).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.img_logo).visibility)
    }

    @Test
    fun anEmptyFieldIsRefusedWithTheCodesMessage() {
        val activity = launch()
        val form = wizard(activity).requireView()
        form.findViewById<EditText>(R.id.edtWizardName).setText("Tess Tester")
        form.findViewById<EditText>(R.id.edtWizardEmail).setText("tess@example.com")
        // Mobile and company are left blank, and that blank input is what must produce the
        // please_fill_required toast.
        form.findViewById<View>(R.id.btnWizardSubmit).performClick()
        assertEquals(activity.getString(R.string.please_fill_required), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aCompleteSignUpReachesTheLicenceServerAndShowsItsRefusal() {
        // Called before the activity exists, so the licence request sent on submit is answered by
        // the stub server.
        StubServer.shared()
        val activity = launch()
        val form = wizard(activity).requireView()
        form.findViewById<EditText>(R.id.edtWizardName).setText("Tess Tester")
        form.findViewById<EditText>(R.id.edtWizardEmail).setText("tess@example.com")
        form.findViewById<EditText>(R.id.edtWizardMobile).setText("15112345")
        form.findViewById<EditText>(R.id.edtWizardCompany).setText("Movers Ltd")
        form.findViewById<View>(R.id.btnWizardSubmit).performClick()
        // a progress HUD stands over the web-service call ...
        val hud = ShadowDialog.getLatestDialog()
        // Read straight after the click, before the looper is idled, while the web-service call is
        // still pending.
        assertTrue(hud is ProgressHUD && hud.isShowing)
        val refusal = activity.getString(R.string.invalid_license_code)
        // waitFor returns on the first match or after its timeout; in the timeout case the
        // assertion below fails.
        waitFor { ShadowToast.getTextOfLatestToast() == refusal }
        assertEquals(refusal, ShadowToast.getTextOfLatestToast())
        // (the licence server's answer: a failed call shows internet_con_not_available instead)
        // ... and is gone with its answer
        assertTrue(ShadowDialog.getShownDialogs().none { it is ProgressHUD && it.isShowing })
        // nothing was granted: no user, no mode
        assertEquals(null, app.mUserDataSource.user)
    }

    @Test
    fun behindTheCheckTheAppOpensHomeWithTheJobList() {
        // Mode 0 is the value mode select stores for stand-alone, so launch skips mode select and
        // goes straight to Home.
        storeGrantedLogin(0)
        val activity = launch()
        // nextStartedActivity takes the intent off the shadow's queue; it is then reused to build
        // HomeActivity with the same extras.
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(HomeActivity::class.java.name, next.component!!.className)
        // Defaults to 0, so the value is 1 only if the offline login branch stored it.
        assertEquals(1, prefs().getInt("offline_login", 0))
        val home = Robolectric.buildActivity(HomeActivity::class.java, next).setup().get()
        // Runs pending main-looper work, such as fragment transactions, before fragment_container
        // is queried.
        shadowOf(Looper.getMainLooper()).idle()
        val list = home.supportFragmentManager.findFragmentById(R.id.fragment_container)
        assertTrue(list is SurveyListFragment)
        assertNotNull(list!!.requireView().findViewById<RecyclerView>(R.id.recyclerViewJob).adapter)
    }

    @Test
    fun eachDrawerItemOpensItsScreen() {
        storeGrantedLogin(0)
        assertTrue(app.setApplicationMode(0)) // the stand-alone master data that mode select seeded
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        val nav = home.findViewById<NavigationView>(R.id.nav_view)
        // Each drawer item id paired with the fragment class that must fill fragment_container;
        // mapOf keeps insertion order, so the items are selected in the order listed.
        val screens = mapOf<Int, Class<out Fragment>>(
                R.id.nav_job to SurveyListFragment::class.java,
                R.id.nav_assign to AssignFragment::class.java,
                R.id.nav_warehouse to MasterWarehouseFragment::class.java,
                R.id.nav_customer to ConfigureSettingsFragment::class.java,
                R.id.nav_items to ViewItemsFragment::class.java,
                R.id.nav_goods to GoodsTypeFragment::class.java,
                R.id.nav_packing to PackingTypeFragment::class.java,
                R.id.nav_pet to PetTypeFragment::class.java,
                R.id.nav_vehicle to VehicleTypeFragment::class.java,
                R.id.nav_room to RoomTypeFragment::class.java,
                R.id.nav_handyman to HandymanTypeFragment::class.java,
                R.id.nav_checklist to ChecklistFragment::class.java,
                R.id.nav_services to ServicelistFragment::class.java,
                R.id.nav_feedback_question to MasterFeedbackQuestionFragment::class.java,
                R.id.nav_raiting_type to MasterRatingTypeFragment::class.java,
                R.id.nav_packets_condition to PacketConditionTypeFragment::class.java,
                R.id.nav_currency to MasterCurrencyFragment::class.java,
                R.id.nav_vehicle_accessories to MasterVehicleAccessoriesFragment::class.java,
                R.id.nav_resource_allocation to MasterResourceAllocationFragment::class.java,
                R.id.nav_generate_label to ViewLabelTemplateFragment::class.java,
                R.id.nav_mail_template to MailTemplateFragment::class.java,
                R.id.nav_reregister to ReRegisterFragment::class.java)
        // For each item: it must be visible in stand-alone mode, the selection is idled so its
        // fragment transaction runs, and the container's exact class is compared, so a subclass
        // would not match.
        for ((item, screen) in screens) {
            assertTrue(nav.menu.findItem(item).isVisible)
            home.onNavigationItemSelected(nav.menu.findItem(item))
            shadowOf(Looper.getMainLooper()).idle()
            assertEquals(screen, home.supportFragmentManager.findFragmentById(R.id.fragment_container)!!.javaClass)
        }
        // The profile header is a view rather than a menu item, so it is clicked, and the drawer
        // must be closed afterwards.
        home.findViewById<View>(R.id.lytProfile).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(home.supportFragmentManager.findFragmentById(R.id.fragment_container) is PersonalInfoFragment)
        assertTrue(!home.findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(nav))
        home.onNavigationItemSelected(nav.menu.findItem(R.id.nav_rate_us))
        shadowOf(Looper.getMainLooper()).idle()
        // Rate-us is found by its tag rather than in fragment_container, unlike the screens in the
        // map above.
        assertTrue(home.supportFragmentManager.findFragmentByTag("RateUsFragment") is RateUsFragment)
        home.onNavigationItemSelected(nav.menu.findItem(R.id.nav_google_drive_backup))
        // Backup opens an activity instead of a fragment, so the check is on the next started
        // intent, with no idle needed in between.
        assertEquals(GoogleDriveBackUpActivity::class.java.name, shadowOf(home).nextStartedActivity.component!!.className)
        // stand-alone mode has no synchronisation screen
        assertTrue(!nav.menu.findItem(R.id.nav_Sync_Settings).isVisible)
    }

    @Test
    fun standAloneModeSelectSeedsTheMasterDataAndOpensHome() {
        StubServer.shared()
        // A granted login with no application mode, so launch shows ModeSelectFragment instead of
        // starting Home.
        storeGrantedLogin(null)
        val activity = launch()
        val fragment = activity.supportFragmentManager.findFragmentById(R.id.lytContainer)
        assertTrue(fragment is ModeSelectFragment)
        fragment!!.requireView().findViewById<View>(R.id.rdoStandAlone).performClick()
        fragment.requireView().findViewById<View>(R.id.btnSelectMode).performClick()
        // peekNextStartedActivity leaves the intent queued, so the next line can still take it
        // with nextStartedActivity.
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        assertEquals(HomeActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // A default of -1 tells a missing key apart from the stand-alone value 0.
        assertEquals(0, prefs().getInt("com.beldator.sa.survey.ApplicationMode", -1))
        // Seeding is checked through one master table: goods types must not be empty.
        assertTrue(app.mGoodsTypeDataSource.getAllGoodsTypes().isNotEmpty())
    }

    @Test
    fun aTappedJobOpensItsScreen() {
        PacketsFixture.grantedLogin()
        // The returned id is kept to compare with the extras of the intents the list starts.
        val jobId = PacketsFixture.job()
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val list = home.supportFragmentManager.findFragmentById(R.id.fragment_container)!!
                .requireView().findViewById<RecyclerView>(R.id.recyclerViewJob)
        // The adapter is filled in the background, so the row is tapped only once itemCount rises
        // above zero; after a timeout the next steps fail.
        waitFor { list.adapter!!.itemCount > 0 }
        PacketsFixture.tapRow(list, 0)
        val next = shadowOf(home).nextStartedActivity
        assertEquals(SurveyActivity::class.java.name, next.component!!.className)
        // A default of -1 makes a missing job_id extra fail the comparison instead of passing.
        assertEquals(jobId, next.getLongExtra("job_id", -1))
        assertTrue(next.hasExtra("survey_id") && next.hasExtra("transport_mode"))
        // the row's option menu opens the job's summary
        SummaryTab.row(list, 0).findViewById<View>(R.id.ibOption).performClick()
        val menu = ShadowPopupMenu.getLatestPopupMenu()
        // The popup's listener is invoked through the shadow with the first item, the one expected
        // to open the summary.
        shadowOf(menu).onMenuItemClickListener.onMenuItemClick(menu.menu.getItem(0))
        val summary = shadowOf(home).nextStartedActivity
        // The summary intent carries the job under the key id, not under job_id as the survey
        // intent does.
        assertEquals(jobId, summary.getLongExtra("id", -1))
        assertTrue(SummaryTab.shownHtml(Robolectric.buildActivity(JobSummaryActivity::class.java, summary).setup().get()).isNotEmpty())
    }

    @Test
    fun theDailyAlarmRunsTheLocalBackupAndTheReminderOnlyBeforeLogin() {
        storeGrantedLogin(0)
        // An empty job is stored before Home is built, so the job table the backup reads is not
        // empty.
        app.mJobDataSource.createOrUpdateJob(Job(), JobEnquiry(), JobAddress(), JobAddress())
        val storage = Environment.getExternalStorageDirectory().path
        // Gives the external storage path 1000 total, free and available blocks, so a free-space
        // query on it returns a non-zero figure.
        ShadowStatFs.registerStats(storage, 1000, 1000, 1000)
        Robolectric.buildActivity(HomeActivity::class.java).setup()
        launch() // the next start cancels the login reminder's alarm (1122), not the backup's
        // home scheduled the daily alarm to the receiver that the manifest registers
        val fired = shadowOf(app.getSystemService(AlarmManager::class.java)).scheduledAlarms
                .map { shadowOf(it.operation).savedIntent }.single { it.component?.className == LocalBackupReceiver::class.java.name }
        // getReceiverInfo throws if the manifest does not declare the receiver named in the
        // alarm's intent.
        assertNotNull(app.packageManager.getReceiverInfo(fired.component!!, 0))
        // The alarm's own saved intent is delivered by hand; the receiver's effect is then checked
        // as a pending job in JobScheduler.
        LocalBackupReceiver().onReceive(app, fired)
        val jobs = app.getSystemService(JobScheduler::class.java)
        assertTrue(jobs.allPendingJobs.any { it.service.className == LocalBackupJobService::class.java.name })
        // The queued job is not run for the test, so its work method is called with the same
        // intent.
        runWork(Robolectric.buildService(LocalBackupJobService::class.java).create().get(), fired)
        // The !! fails if the Backups folder was never created, and single() below requires
        // exactly one file in it.
        val backups = File(Utils.getFilename(app) + "Backups/").listFiles()!!
        assertTrue(backups.single().name.startsWith("QMBackup_"))

        // the login reminder: shown while nobody has logged in, dropped after a login
        val reminder = Intent(app, LocalBackupReceiver::class.java).putExtra("LocalMessage", true)
        // A lambda, so each call reads the pending jobs afresh.
        val reminderQueued = { jobs.allPendingJobs.any { it.service.className == LocalNotificationService::class.java.name } }
        LocalBackupReceiver().onReceive(app, reminder)
        // logged_in is still true from storeGrantedLogin, so no reminder may be queued.
        assertTrue(!reminderQueued())
        // The key is removed rather than set to false, which is how this test expresses that
        // nobody has logged in.
        prefs().edit().remove("logged_in").commit()
        LocalBackupReceiver().onReceive(app, reminder)
        assertTrue(reminderQueued())
        runWork(Robolectric.buildService(LocalNotificationService::class.java).create().get(), reminder)
        // Exactly one notification, the reminder's, after its work has run.
        assertEquals(1, shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.size)
    }

    /** Runs a queued JobIntentService's work as the job scheduler would. */
    private fun runWork(service: Any, work: Intent) {
        // getDeclaredMethod finds only methods declared on the service's own class, so every
        // service passed in must override onHandleWork itself.
        val handle = service.javaClass.getDeclaredMethod("onHandleWork", Intent::class.java)
        // onHandleWork is protected in JobIntentService; isAccessible lifts the access check for
        // the reflective call.
        handle.isAccessible = true
        handle.invoke(service, work)
    }
}
