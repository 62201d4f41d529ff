package com.beldator.sa.execution.settings

import android.Manifest
import android.app.Application
import android.content.Context
import android.preference.PreferenceManager
import androidx.fragment.app.Fragment
import com.beldator.sa.execution.HomeActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.google.android.material.navigation.NavigationView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowDialog
import org.robolectric.fakes.RoboMenuItem
import java.nio.file.Files

/**
 * Behind the licence: what a granted licence and login store (user row, logged_in, application
 * mode), the permissions a user grants; then the home screen and its drawer.
 */
object SettingsFixture {

    val app: SurveyApp get() = RuntimeEnvironment.getApplication() as SurveyApp

    val prefs get() = app.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)

    /** Granted login in the given mode (0 stand-alone, 1 connected); the home screen is shown. */
    fun home(mode: Int = 0): HomeActivity {
        shadowOf(app as Application).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS)
        ShadowEnvironment.addExternalDir(Files.createTempDirectory("storage").toString())
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("com.beldator.sa.survey.IsBackupServiceStarted", true).commit()
        app.mUserDataSource.createUser("Tester", "1", "5550100", "tester@example.com", "Movers", "Supervisor",
                "City", "Country", null, null, null, "LIC", 1, null, 1)
        prefs.edit().putBoolean("logged_in", true).putString("userEmail", "tester@example.com")
                .putBoolean("com.beldator.sa.survey.PopulateDefaultData", false).commit()
        app.setApplicationMode(mode)
        val home = Robolectric.buildActivity(HomeActivity::class.java).setup().get()
        idle()
        return home
    }

    /** Taps a drawer item and returns the screen it shows. */
    fun open(home: HomeActivity, item: Int): Fragment {
        val nav = home.findViewById<NavigationView>(R.id.nav_view)
        home.onNavigationItemSelected(nav.menu.findItem(item))
        idle()
        return home.supportFragmentManager.findFragmentById(R.id.fragment_container)!!
    }

    /** Taps an options-menu item of the shown screen. */
    fun menu(home: HomeActivity, id: Int) {
        home.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, RoboMenuItem(id))
        idle()
    }

    /** Presses the positive button of the dialog shown last. */
    fun confirm() {
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick()
        idle()
    }

    /** Picks entry [position] of the list dialog shown last. */
    fun pickItem(position: Int) {
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.listView.performItemClick(null, position, position.toLong())
        idle()
    }

    /** Presses a button of the dialog shown last. */
    fun press(button: Int) {
        val dialog = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        dialog.getButton(button).performClick()
        idle()
    }

    /** Lets background work (imports, exports, web-service calls) finish and reach the UI. */
    fun waitFor(condition: () -> Boolean) {
        for (i in 0 until 600) {
            idle()
            if (condition()) return
            Thread.sleep(25)
        }
    }

    fun idle() = ShadowLooper.idleMainLooper()
}
