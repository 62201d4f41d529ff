package com.beldator.sa.execution

import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager

import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.api.client.http.HttpRequestInitializer
import com.google.api.client.http.javanet.NetHttpTransport
import com.google.api.client.json.gson.GsonFactory
import com.google.api.services.drive.Drive
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.Utils

/**
 * Base of the activities that work with Google Drive (HomeActivity, GoogleDriveBackUpActivity):
 * signs in to Google with the drive.file scope, keeps the account email in the default preferences
 * (GoogleDriveEmailId) and hands the Drive client to [onDriveReady].
 */
abstract class BaseGoogleLoginActivity : AppCompatActivity() {

    private var isDriveRequested = false

    /**
     * Called once the signed-in account has the Drive scope.
     */
    protected abstract fun onDriveReady(drive: Drive, email: String)

    override fun onStart() {
        super.onStart()
        // Once per activity instance, after the subclass has set up its views in onCreate.
        if (!isDriveRequested && Utils.isGooglePlayServicesAvailable(this)) {
            isDriveRequested = true
            requestSignIn()
        }
    }

    private fun requestSignIn() {
        val account = GoogleSignIn.getLastSignedInAccount(this)
        if (account != null && account.email != null && account.grantedScopes.contains(Scope(DRIVE_FILE_SCOPE))) {
            handleSignIn(account)
        } else {
            val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .requestScopes(Scope(DRIVE_FILE_SCOPE))
                    .build()
            val client = GoogleSignIn.getClient(this, options)
            startActivityForResult(client.signInIntent, REQUEST_CODE_SIGN_IN)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE_SIGN_IN && resultCode == RESULT_OK && data != null) {
            GoogleSignIn.getSignedInAccountFromIntent(data).addOnCompleteListener { task ->
                if (task.isSuccessful) handleSignIn(task.result)
                else QMLog.logException(task.exception, "BaseGoogleLoginActivity", "Unable to sign in")
            }
        }
    }

    private fun handleSignIn(account: GoogleSignInAccount) {
        val email = account.email ?: return
        onDriveReady(initializeDrive(account, this), email)
        val pref = PreferenceManager.getDefaultSharedPreferences(this)
        if (!pref.contains("com.beldator.sa.survey.GoogleDriveEmailId")) {
            pref.edit().putString("com.beldator.sa.survey.GoogleDriveEmailId", email).apply()
        }
    }

    companion object {
        private const val REQUEST_CODE_SIGN_IN = 400
        private const val DRIVE_FILE_SCOPE = "https://www.googleapis.com/auth/drive.file"

        /**
         * The Drive v3 client for the account. Its root URL is the setting GoogleDriveRootUrl of
         * the default preferences, else R.string.drive_root_url: the Drive replacement on this
         * machine (stubs/server).
         */
        fun initializeDrive(account: GoogleSignInAccount, context: Context): Drive {
            QMLog.d("BaseGoogleLoginActivity", "Drive for ${account.email}")
            val requestInitializer = HttpRequestInitializer { request ->
                request.connectTimeout = 60000
                request.readTimeout = 60000
            }
            return Drive.Builder(NetHttpTransport(), GsonFactory.getDefaultInstance(), requestInitializer)
                    .setRootUrl(PreferenceManager.getDefaultSharedPreferences(context)
                            .getString("com.beldator.sa.survey.GoogleDriveRootUrl", null)
                            ?: context.getString(R.string.drive_root_url))
                    .setApplicationName(context.getString(R.string.app_name))
                    .build()
        }
    }
}
