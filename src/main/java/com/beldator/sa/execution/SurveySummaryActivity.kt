/*
 * Shows one survey's summary as HTML in a WebView and exports it as a PDF, which can be mailed, or
 * as a zip. onCreate reads the survey id and client-copy flag from the intent, loads the survey
 * and its insurance list, and builds the HTML provider that loadHTML renders. The include-volume
 * checkbox is saved to shared preferences in onPause and restored in onResume. Its 0/1 status goes
 * to both exports. Each export runs in an AsyncTask: a progress HUD opens before the work and is
 * dismissed on the main thread with the result.
 */
package com.beldator.sa.execution

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.CheckBox
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.widget.NestedScrollView
import com.beldator.sa.execution.customWidgets.SignatureButton
import com.beldator.sa.execution.db.Insurance
import com.beldator.sa.execution.db.Survey
import com.beldator.sa.execution.html_utils.SurveyHtmlProvider
import com.beldator.sa.execution.utils.SendMailForMultipleTask
import com.beldator.sa.execution.utils.Utils
import com.walnutlabs.android.ProgressHUD
import java.io.File
import java.io.IOException

/**
 * Populates and displays summary for the survey
 */
class SurveySummaryActivity : AppCompatActivity() {

    private val IMAGE_SELECT_REQUEST_CODE = 8896
    private var webView: WebView? = null
    /**
     * -1 means no survey was passed; onCreate stops before loading anything when the id is below
     * 1.
     */
    private var survey_id: Long = -1
    private var survey: Survey? = null
    private var insuranceList: ArrayList<Insurance>? = null
    private var pref: SharedPreferences? = null
    /**
     * When true, the signature button is shown and editable; when false, the WebView gets zoom and
     * wide-viewport settings. The flag also goes to the HTML provider and to both exports.
     */
    private var isClientCopy: Boolean = false
    private var bmp: Bitmap? = null
    private var chkIncVol: CheckBox? = null
    /**
     * Kept at 0 or 1 by the checkbox listener and passed to PDF and zip creation.
     */
    private var chkIncVolStatus: Int = 0
    /**
     * Stays null until a survey loads, and loadHTML then shows an empty page.
     */
    private var htmlProvider: SurveyHtmlProvider? = null

    // True when the survey has items, vehicles or pets and at least one of them has photos
    private val isPhotosSelected: Boolean
        get() {
            var isPicturesNull = true
            // Returns false unless at least one of items, vehicles or pets is non-null and
            // non-empty; the empty then-branch lets the else return.
            if (this.survey != null && this.survey!!.items != null && this.survey!!.items!!.size > 0 || this.survey != null && this.survey!!.vehicles != null && this.survey!!.vehicles!!.size > 0 || this.survey != null && this.survey!!.pets != null && this.survey!!.pets!!.size > 0)
            else
                return false

            if (this.survey!!.items != null)
                for (item in this.survey!!.items!!)
                    // break leaves only the current list's loop, so later lists are still scanned,
                    // but they can only set the flag to false again.
                    if (item.photos != null && item.photos.size > 0) {
                        isPicturesNull = false
                        break
                    }
            if (this.survey!!.vehicles != null)
                for (vehicle in this.survey!!.vehicles!!)
                    if (vehicle.photos != null && vehicle.photos.size > 0) {
                        isPicturesNull = false
                        break
                    }
            if (this.survey!!.pets != null)
                for (pet in this.survey!!.pets!!)
                    if (pet.photos != null && pet.photos.size > 0) {
                        isPicturesNull = false
                        break
                    }

            return !isPicturesNull
        }


    override fun onCreate(savedInstanceState: Bundle?) {

        // Set before super.onCreate and setContentView so the no-action-bar theme applies to the
        // inflated layout and its toolbar.
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)

        setContentView(R.layout.summary_fragment_web)

        val toolbar = findViewById(R.id.toolbar) as Toolbar


        setSupportActionBar(toolbar)
        val ac = this.getSupportActionBar()
        Utils.setActionBarForOnFocused(ac!!,getString(R.string.pre_move_survey_summary))


        getSupportActionBar()!!.setDisplayHomeAsUpEnabled(true)
        getSupportActionBar()!!.setHomeButtonEnabled(true)

        val sdr = (getApplication() as SurveyApp).mUserDataSource
        val userName = sdr.getUserName()

        pref = getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)

        // Overwrites the stored surveyor name with the current user's name each time the screen
        // opens.
        pref!!.edit().putString("com.beldator.sa.survey.SurveyorName", userName).apply()


        val extras = intent.extras
        if (extras != null) {
            // A missing id falls back to -1, which leads to the early return below.
            survey_id = extras.getLong("id", -1)
            isClientCopy = extras.getBoolean("isClientCopy")

        }
        chkIncVol = (findViewById(R.id.chkIncVol) as android.widget.CheckBox?)!!
        val chkInDetail = (findViewById(R.id.chkInDetail) as android.widget.CheckBox?)!!
        chkIncVol!!.visibility = View.GONE
        chkInDetail.visibility = View.GONE
        val btnSign = (findViewById(R.id.btnSummarySign) as SignatureButton)
        btnSign.setJobId(this.survey_id)
        // The button is read-only and hidden unless this is a client copy.
        btnSign.setReadOnly(!this.isClientCopy)
        btnSign.setSummaryType("Survey_Summary")
        btnSign.visibility = if (!this.isClientCopy) View.GONE else View.VISIBLE

        webView = (findViewById(R.id.webView) as WebView?)!!
        val bottomSheet = findViewById(R.id.bottom_sheet) as NestedScrollView?
        if (bottomSheet != null)
            bottomSheet!!.visibility = View.GONE

        webView!!.settings.javaScriptEnabled = true
        if (!isClientCopy) {
            webView!!.setInitialScale(100)
            webView!!.settings.builtInZoomControls = true
            webView!!.settings.loadWithOverviewMode = true
            webView!!.settings.useWideViewPort = true
        }
        // With no valid id or no such survey, htmlProvider stays null, so loadHTML shows an
        // empty page.
        if (survey_id < 1)
            return

        // A missing survey returns here, so htmlProvider stays null and the checkbox listener is
        // never attached.
        this.survey = (application as SurveyApp).mSurveyDataSource.getSurvey(survey_id) ?: return

        this.insuranceList = (application as SurveyApp).mInsurance.getAll(survey_id)

        // The background colour comes from preferences, with a default. The font colour is derived
        // from it, and both are passed as hex strings.
        val customSummarybackColor = pref!!.getInt("com.beldator.sa.survey.summary_view_background", Constants.DEFAULT_SUMMARY_VIEW_COLOR)

        htmlProvider = SurveyHtmlProvider(this, this.survey!!, this.insuranceList,
                Utils.colorToHex(customSummarybackColor),
                Utils.colorToHex(Utils.getFontColor(customSummarybackColor)))

        // Attached only once a survey has loaded, so without one chkIncVolStatus stays 0. Both
        // branches reload the HTML after updating the status.
        chkIncVol!!.setOnCheckedChangeListener { buttonView, isChecked ->
            if (chkIncVol!!.isChecked) {
                chkIncVolStatus = 1

                loadHTML()

            } else {
                chkIncVolStatus = 0
                loadHTML()
            }
        }
    }


    override fun onResume() {
        // Renders before restoring the checkbox. If the restored value differs, setting isChecked
        // fires the listener, which updates chkIncVolStatus and renders again.
        this.loadHTML()
        val chkIncVolState = pref!!.getBoolean("com.beldator.sa.survey.IncVolStateInSummary", false)
        this.chkIncVol!!.isChecked = chkIncVolState
        super.onResume()
    }

    override fun onPause() {
        // Saved here so onResume can restore the checkbox the next time the screen is shown.
        pref!!.edit().putBoolean("com.beldator.sa.survey.IncVolStateInSummary", this.chkIncVol!!.isChecked).apply()

        super.onPause()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {

        val inflater = menuInflater
        inflater.inflate(R.menu.summary_menu, menu)

        // Mail is offered and image choice is hidden, whatever the menu resource declares.
        menu.findItem(R.id.menuSendMail).isVisible = true
        menu.findItem(R.id.menuChooseImage).isVisible = false
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            android.R.id.home -> finish()

            // Both items produce a PDF; only the send-mail item also mails it.
            R.id.menuSendMail,
            R.id.menuSummaryPdf -> saveSummaryPDF(item.itemId == R.id.menuSendMail)


            R.id.menuSummaryZip -> saveSummary()
        }


        // The superclass result is returned even for items handled above.
        return super.onOptionsItemSelected(item)
    }


    private fun loadHTML() {

        var html = ""
        if (htmlProvider != null)
            // A null result from the provider becomes an empty page instead of failing.
            html = htmlProvider!!.getHTMLSummary(isClientCopy,
                    false,
                    true, false) ?: ""

        // The base URL from Utils.getFilename is what relative references in the HTML resolve
        // against.
        webView!!.loadDataWithBaseURL(Utils.getFilename(this), html, "text/html", "UTF-8", null)
    }


    private fun saveSummaryPDF(sendMail: Boolean) {
        // pdfFile and hud are shared between the phases. onPreExecute and onPostExecute run on the
        // main thread and doInBackground runs off it.
        object : AsyncTask<Void, Void, Void>() {
            var pdfFile: File? = null
            var hud: ProgressHUD? = null

            override fun onPreExecute() {
                super.onPreExecute()
                hud = ProgressHUD.show(this@SurveySummaryActivity, getString(R.string.please_wait), true, false, null)
            }

            override fun doInBackground(vararg voids: Void): Void? {

                var file: File? = null
                try {
                    // If creating the target file throws IOException, the external storage
                    // directory is used as the target instead.
                    val filename = Utils.createFile(this@SurveySummaryActivity, "", "pdf")
                    file = File(filename!!)

                } catch (e: IOException) {
                    e.printStackTrace()
                    file = Environment.getExternalStorageDirectory()
                }

                try {
                    // A null survey throws inside this try and is caught below, so pdfFile stays
                    // null and the failure message is shown.
                    pdfFile = Utils.createSurveySummaryPDF(file, this@SurveySummaryActivity, this@SurveySummaryActivity.survey!!, insuranceList, isClientCopy, chkIncVolStatus)
                } catch (e: IOException) {
                    e.printStackTrace()

                } catch (e: Exception) {
                    e.printStackTrace()
                }

                return null
            }

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                // Nothing is reported if the HUD has already closed. Otherwise a null pdfFile
                // means failure.
                if (hud != null)
                    if (hud!!.isShowing)
                        if (pdfFile != null) {
                            if (sendMail) {
                                // destEmail stays null and message stays empty unless the
                                // logged-in user has a sendto_email. Then message is the
                                // "regarding the" string followed by the activity title.
                                var destEmail: String? = null
                                var message = ""
                                val app = application as SurveyApp
                                val currentUser = app.loggedInUser



                                if (currentUser != null) {

                                    if (currentUser.sendto_email != null) {
                                        destEmail = currentUser.sendto_email
                                        message = getString(R.string.regarding_the) + title

                                    }
                                }

                                // The mail task is started and the HUD closes with success at
                                // once, for 2000 ms.
                                SendMailForMultipleTask(this@SurveySummaryActivity, destEmail, null, pdfFile, null, message).execute()

                                hud!!.dismissWithSuccess(getString(R.string.save_success), 2000)
                            } else
                                hud!!.dismissWithSuccess(getString(R.string.save_success), 2000)

                        } else
                            hud!!.dismissWithFailure(getString(R.string.summary_save_error), 2000)

            }
        }.execute()

    }

    /**
     * Same flow as saveSummaryPDF, but it builds a zip. The survey is checked for null first, so a
     * missing survey leaves zipFile null and shows the failure message.
     */
    private fun saveSummary() {
        object : AsyncTask<Void, Void, Void>() {
            var zipFile: File? = null
            var hud: ProgressHUD? = null

            override fun onPreExecute() {
                super.onPreExecute()
                hud = ProgressHUD.show(this@SurveySummaryActivity, getString(R.string.please_wait), true, false, null)
            }

            override fun doInBackground(vararg voids: Void): Void? {

                var file: File? = null
                try {
                    val filename = Utils.createFile(this@SurveySummaryActivity, "", "zip")
                    file = File(filename!!)

                } catch (e: IOException) {
                    e.printStackTrace()
                    file = Environment.getExternalStorageDirectory()
                }


                val currentSurvey = this@SurveySummaryActivity.survey
                if (currentSurvey != null)
                    zipFile = Utils.createSurveySummaryZip(file, this@SurveySummaryActivity, currentSurvey, insuranceList, isClientCopy, chkIncVolStatus)


                return null
            }

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                if (hud != null) {
                    if (hud!!.isShowing) {
                        if (zipFile != null)
                            // The success message includes the zip's absolute path so the user can
                            // find the file.
                            hud!!.dismissWithSuccess(getString(R.string.save_success_message, zipFile!!.absolutePath), 2000)
                        else
                            hud!!.dismissWithFailure(getString(R.string.summary_save_error), 2000)
                    }
                }
            }
        }.execute()
    }


    /**
     * No request code is handled here; the call only goes to the superclass.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)


    }


}
