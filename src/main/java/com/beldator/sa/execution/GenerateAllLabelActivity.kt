/*
 * Shows every label for one job, either packet labels or vehicle labels, as HTML in a WebView, and
 * lets the user print it, mail it, or save it as a PDF or zip file. onCreate reads the job id and
 * label type from the intent, fetches the job and then builds the page in loadHTML. The print
 * button, the mail dialog and the menu actions all work from the fields onCreate set: jobId, type,
 * job and the WebView. Saving runs on background AsyncTasks, and each shows a progress overlay
 * until its file has been written or has failed.
 */
package com.beldator.sa.execution

import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintManager
import android.view.Menu
import android.view.MenuItem
import android.webkit.WebView
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.html_utils.GenAllPacketLabelFormat2HtmlUtils
import com.beldator.sa.execution.html_utils.GenAllPacketLabelFormat3HtmlUtils
import com.beldator.sa.execution.html_utils.GenerateAllPacketLabelHtmlUtils
import com.beldator.sa.execution.utils.PacketLabelSendMailTask
import com.beldator.sa.execution.utils.Utils
import com.walnutlabs.android.ProgressHUD
import java.io.File
import java.io.IOException

class GenerateAllLabelActivity : AppCompatActivity() {

    /**
     * Holds the label settings read by loadHTML, namely the default label format index; it is
     * assigned first in onCreate, before anything reads it.
     */
    private lateinit var pref: SharedPreferences

    private var webView: WebView? = null
    private var job: Job? = null
    /**
     * Stays -1 when the intent has no extras; otherwise it is set from the "id" extra, which
     * getLong reads as 0 if that key is absent.
     */
    private var jobId = -1L
    /**
     * Compared case-insensitively against "packet"; any other value, such as "vehicle", takes the
     * vehicle-label branches in onCreate and loadHTML.
     */
    private var type: String? = "packet"
    private var app: SurveyApp? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        pref = getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.generate_all_label)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        webView = findViewById(R.id.webViewGenerateAllLabel)
        val btnPrint = findViewById<Button>(R.id.btnPrintGenerateAllLAbel)
        val btnSendMail = findViewById<Button>(R.id.btnSendMailGenerateAllLabel)
        // The WebView gets JavaScript, zoom controls and wide-viewport overview mode so that a
        // full page of labels can fit the screen and be zoomed into.
        webView!!.settings.javaScriptEnabled = true
        webView!!.setInitialScale(100)
        webView!!.settings.builtInZoomControls = true
        webView!!.settings.loadWithOverviewMode = true
        webView!!.settings.useWideViewPort = true
        app = application as SurveyApp
        val extras = intent.extras
        if (extras != null) {
            jobId = extras.getLong("id")
            type = extras.getString("type")
        }
        // The title follows the same packet/other split that loadHTML uses to pick its data
        // source.
        if (type!!.equals("packet", ignoreCase = true)) {
            setTitle(R.string.packet_labels)
        } else {
            setTitle(getString(R.string.vehicle_labels))
        }
        // Fetched once here; the mail dialog and the save tasks all read this same job with job!!.
        job = app!!.mJobDataSource.getJob(jobId)
        btnSendMail.setOnClickListener {
            val builder = MaterialAlertDialogBuilder(this@GenerateAllLabelActivity)
            builder.setTitle(resources.getString(R.string.send_as))
            builder.setCancelable(true)
            // The position tapped in R.array.file_format is passed straight to
            // PacketLabelSendMailTask as its fourth argument, so 0 and 1 must stay in the same
            // order as the entries of that array.
            builder.setItems(R.array.file_format) { _, position ->
                when (position) {
                    0 -> {
                        val packetLabelSendMailTask = PacketLabelSendMailTask(
                                this@GenerateAllLabelActivity, job!!,
                                job!!.jobCustomer!!
                                        .email, 0, -1, type!!, false, null, null)
                        packetLabelSendMailTask.execute()
                    }
                    1 -> {
                        val packetLabelSendMailTask = PacketLabelSendMailTask(
                                this@GenerateAllLabelActivity, job!!,
                                job!!.jobCustomer!!
                                        .email, 1, -1, type!!, false, null, null)
                        packetLabelSendMailTask.execute()
                    }
                }
            }
            val dialog = builder.create()
            dialog.show()
        }
        btnPrint.setOnClickListener { createWebPrintJob() }
        // Runs last because it reads pref, app, jobId and type, and every one of them is set
        // above.
        loadHTML()
    }

    /**
     * Builds the label HTML and loads it into the WebView, which is also what createWebPrintJob
     * prints.
     */
    private fun loadHTML() {
        pref.getInt("com.beldator.sa.survey.numberOfLabelsForA4SizePage", 7)
        var html: String
        // Packets are loaded for both label types, but only the packet branch checks them; the
        // vehicle branch checks vehicle allocations instead.
        val packets: List<Packet> = app!!.mPacketDataSource.getAllPacketForLoading(jobId)
        if (type!!.equals("packet", ignoreCase = true)) {
            if (packets.size == 0) {
                html = GenerateAllPacketLabelHtmlUtils.getNoPacketsErrorMessage()
            } else {
                // The DefaultLabelFormat preference picks the builder: 0, which is also the
                // default, uses GenerateAllPacketLabelHtmlUtils, 1 uses Format2 and any other
                // value uses Format3. For example, a stored 2 falls through to Format3.
                if (pref.getInt("com.beldator.sa.survey.DefaultLabelFormat", 0) == 0) {
                    html = GenerateAllPacketLabelHtmlUtils.getHTMLRepresentationForGenerateAllPacketLabel(this, jobId, -1, type, false,null)
                } else {
                    if (pref.getInt("com.beldator.sa.survey.DefaultLabelFormat", 0) == 1) {
                        html = GenAllPacketLabelFormat2HtmlUtils.getHTMLRepresentationForGenerateAllPacketLabel(this, jobId, -1, type!!)
                    } else {
                        html = GenAllPacketLabelFormat3HtmlUtils.getHTMLRepresentationForGenerateAllPacketLabel(this, jobId, -1, type!!)
                    }
                }
            }
        } else {
            val list = app!!.mVehicleAllocationDataSource.getAllVehicleAllocationAccToJobID(jobId)
            // An empty allocation list gives an error page instead of labels, just as an empty
            // packet list does in the packet branch.
            html = if (list.size == 0) {
                GenerateAllPacketLabelHtmlUtils.getNoVehicleErrorMessage()
            } else {
                if (pref.getInt("com.beldator.sa.survey.DefaultLabelFormat", 0) == 0) {
                    GenerateAllPacketLabelHtmlUtils.getHTMLRepresentationForGenerateAllPacketLabel(this, jobId, -1, type, false,null)
                } else {
                    if (pref.getInt("com.beldator.sa.survey.DefaultLabelFormat", 0) == 1) {
                        GenAllPacketLabelFormat2HtmlUtils.getHTMLRepresentationForGenerateAllPacketLabel(this, jobId, -1, type!!)
                    } else {
                        GenAllPacketLabelFormat3HtmlUtils.getHTMLRepresentationForGenerateAllPacketLabel(this, jobId, -1, type!!)
                    }
                }
            }
        }
        // Passing a base URL lets relative references inside the generated HTML resolve against
        // it, which plain loadData would not do.
        webView!!.loadDataWithBaseURL(Utils.getFilename(this), html, "text/html", "UTF-8", null)
    }

    /**
     * Opens the same format chooser that the mail button opens, here reached from the
     * menuSendGoodsSummary menu item.
     */
    private fun sendMail() {
        val builder = MaterialAlertDialogBuilder(this@GenerateAllLabelActivity)
        builder.setTitle(resources.getString(R.string.send_as))
        builder.setCancelable(true)
        builder.setItems(R.array.file_format) { _, position ->
            when (position) {
                0 -> {
                    val packetLabelSendMailTask = PacketLabelSendMailTask(
                            this@GenerateAllLabelActivity, job!!,
                            job!!.jobCustomer!!
                                    .email, 0, -1, type!!, false, null, null)
                    packetLabelSendMailTask.execute()
                }
                1 -> {
                    val packetLabelSendMailTask = PacketLabelSendMailTask(
                            this@GenerateAllLabelActivity, job!!,
                            job!!.jobCustomer!!
                                    .email, 1, -1, type!!, false, null, null)
                    packetLabelSendMailTask.execute()
                }
            }
        }
        val dialog = builder.create()
        dialog.show()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.delivery_summary_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Handles the chosen action and then always hands the item to the superclass, whose return
     * value is used.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> finish()
            R.id.menuDeliverySummaryPdf -> savePacketLabelPDF()
            R.id.menuDeliverySummaryZip -> savePacketLabels()
            R.id.menuSendGoodsSummary -> sendMail()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Writes every label into a zip file off the main thread; the progress overlay is shown in
     * onPreExecute and closed in onPostExecute.
     */
    private fun savePacketLabels() {
        object : AsyncTask<Void?, Void?, Void?>() {
            var hud: ProgressHUD? = null
            var zipFile: File? = null
            override fun doInBackground(vararg voids: Void?): Void? {
                var dir: File
                try {
                    // If Utils.createFile throws IOException, the zip goes into the external
                    // storage root instead. Only IOException is caught, so the filePath!! null
                    // check is not covered by this fallback.
                    val filePath = Utils.createFile(this@GenerateAllLabelActivity, "", "lbl")
                    dir = File(filePath!!)
                } catch (ex: IOException) {
                    ex.printStackTrace()
                    dir = Environment.getExternalStorageDirectory()
                }
                // This call is outside any try block. The result is kept in zipFile, which
                // onPostExecute checks to choose between the success and failure messages.
                zipFile = Utils.createPacketLabelZip(dir, this@GenerateAllLabelActivity, job!!, -1, type, false, null)
                return null
            }

            override fun onPreExecute() {
                super.onPreExecute()
                hud = ProgressHUD.show(
                        this@GenerateAllLabelActivity,
                        this@GenerateAllLabelActivity.getString(R.string.please_wait), true,
                        false, null)
            }

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                // Nothing is shown if the overlay is already gone. Otherwise it closes after 2000
                // ms with the saved path, or with the error text when no file was produced.
                if (hud != null && hud!!.isShowing) {
                    if (zipFile != null) {
                        hud!!.dismissWithSuccess(
                                getString(
                                        R.string.save_success_message,
                                        zipFile!!.absolutePath),
                                2000)
                    } else {
                        hud!!.dismissWithFailure(getString(R.string.summary_save_error), 2000)
                    }
                }
            }
        }.execute()
    }

    /**
     * Works like savePacketLabels but writes a PDF, and the PDF call is wrapped so that a failure
     * ends with the error message.
     */
    private fun savePacketLabelPDF() {
        object : AsyncTask<Void?, Void?, Void?>() {
            var hud: ProgressHUD? = null
            var pdfFile: File? = null
            override fun doInBackground(vararg voids: Void?): Void? {
                var dir: File
                try {
                    val filePath = Utils.createFile(this@GenerateAllLabelActivity, "", "lbl")
                    dir = File(filePath!!)
                } catch (ex: IOException) {
                    ex.printStackTrace()
                    dir = Environment.getExternalStorageDirectory()
                }
                try {
                    // Any exception leaves pdfFile null, so onPostExecute shows summary_save_error
                    // instead of a path.
                    pdfFile = Utils.createPacketLabelPdf(dir, this@GenerateAllLabelActivity, job!!, -1, type)
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }
                return null
            }

            override fun onPreExecute() {
                super.onPreExecute()
                hud = ProgressHUD.show(
                        this@GenerateAllLabelActivity,
                        this@GenerateAllLabelActivity.getString(R.string.please_wait), true,
                        false, null)
            }

            override fun onPostExecute(aVoid: Void?) {
                super.onPostExecute(aVoid)
                if (hud != null && hud!!.isShowing) {
                    if (pdfFile != null) {
                        hud!!.dismissWithSuccess(
                                getString(
                                        R.string.save_success_message,
                                        pdfFile!!.absolutePath),
                                2000)
                    } else {
                        hud!!.dismissWithFailure(getString(R.string.summary_save_error), 2000)
                    }
                }
            }
        }.execute()
    }

    /**
     * Prints whatever the WebView currently holds, so what comes out is the HTML loaded by
     * loadHTML.
     */
    private fun createWebPrintJob() {
        val printManager: PrintManager = getSystemService(Context.PRINT_SERVICE) as PrintManager
        val printAdapter: PrintDocumentAdapter
        printAdapter = webView!!.createPrintDocumentAdapter()
        // The two strings are joined with no separator between them.
        val jobName: String = getString(R.string.app_name) + getString(R.string.document)
        val labelSizes = PrintAttributes.MediaSize.ISO_A4
        // Asks for colour A4 at 300 by 300 dpi with zero minimum margins. The print dialog still
        // lets the user change these settings.
        val attributes = PrintAttributes.Builder().setMediaSize(labelSizes)
                .setResolution(PrintAttributes.Resolution("id", Context.PRINT_SERVICE, 300, 300))
                .setColorMode(PrintAttributes.COLOR_MODE_COLOR).setMinMargins(PrintAttributes.Margins(0, 0, 0, 0)).build()
        printManager.print(jobName, printAdapter, attributes)
    }
}
