/*
 * Builds the same summary outputs as the PDF task, but bundles them into one zip that is named
 * from the summary type, name and mobile number. doInBackground wipes externalCacheDir and
 * recreates its QuickMoveMail folder. It then writes the PDF and/or HTML files there, and any
 * failure is only printed. Finally it zips that folder into summaryActivity.filezip at the top of
 * the external cache. onPreExecute and onPostExecute handle the HUD and dialog as in the PDF task,
 * but the mail carries only the zip.
 */
package com.beldator.sa.execution

import android.app.Dialog
import android.os.AsyncTask
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.SendMailForMultipleTask
import com.beldator.sa.execution.utils.Utils
import com.walnutlabs.android.ProgressHUD
import java.io.File
import java.io.IOException
import java.util.Locale

class SendSummaryZipTask(private val summaryActivity: JobSummaryActivity, private val name: String,
                         private val mobNo: String, private val sendMailDialog: Dialog,
                         private val mailSub: String) : AsyncTask<Void, Void, Void>() {
    /**
     * Set in onPreExecute and dismissed in onPostExecute only if it is still showing.
     */
    var hud: ProgressHUD? = null
    private val isChecked: Boolean = summaryActivity.chkIncVol!!.isChecked
    private val hideH: Boolean = summaryActivity.hideHeader!!.isChecked
    private val hideF: Boolean = summaryActivity.hideFooter!!.isChecked
    private val pktInPkt: Boolean = summaryActivity.chkPktInPkt!!.isChecked
    private val shLBH: Boolean = summaryActivity.chkShowLBH!!.isChecked

    override fun doInBackground(vararg voids: Void?): Void? {

        // This base directory is the external cache itself, so everything under it is removed
        // before the run.
        var basePath = summaryActivity.externalCacheDir!!.absolutePath + File.separator
        val baseDirectory = File(basePath)
        if (baseDirectory.exists()) {
            Utils.deleteDir(baseDirectory)
        }
        baseDirectory.mkdirs()

        basePath = summaryActivity.externalCacheDir!!.toString() + "/QuickMoveMail/"
        // Declared var because it is reassigned to the same folder before zipping.
        var zipFile = File(basePath)
        if (zipFile.exists()) {
            Utils.deleteDir(zipFile)
        }
        zipFile.mkdirs()

        //create zip PDF file
        if (summaryActivity.pdfFlag!!) {
            try {
                summaryActivity.pdfFile = Utils.createJobSummaryPDF(zipFile, summaryActivity, summaryActivity.job, summaryActivity.summaryType, isChecked, summaryActivity.goodRecRetId, summaryActivity.delivery_note_id, summaryActivity.isAll_delivery_note, summaryActivity.deliveryType, hideH, hideF, pktInPkt, shLBH)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        //create zip HTML files
        if (summaryActivity.htmlFlag!!) {
            try {
                // The returned file is not stored, because the HTML output only needs to exist
                // inside QuickMoveMail to end up in the zip.
                Utils.createSummaryZip(zipFile, summaryActivity, summaryActivity.job!!, summaryActivity.summaryType, isChecked, summaryActivity.goodRecRetId, summaryActivity.delivery_note_id, summaryActivity.isAll_delivery_note, summaryActivity.deliveryType, hideH, hideF, pktInPkt, shLBH)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        // When deliveryType is 1 the type is always "Pickup_Summary"; otherwise it is summaryType,
        // and the !! throws if that is null.
        val type = if (summaryActivity.deliveryType != 1) summaryActivity.summaryType!! else "Pickup_Summary"

        // Example: type "Pickup_Summary", name "N" and mobNo "123" give
        // "<externalCacheDir>/Pickup_Summary_N_123.zip".
        summaryActivity.filezip = File(String.format(Locale.ENGLISH, "%s" + File.separator + "%s_%s_%s.zip", summaryActivity.externalCacheDir!!.absolutePath, type, name, mobNo))
        // An existing file at the path is deleted, and filezip is rebuilt for the same path.
        if (summaryActivity.filezip!!.exists()) {
            summaryActivity.filezip!!.delete()
            summaryActivity.filezip = File(String.format(Locale.ENGLISH, "%s" + File.separator + "%s_%s_%s.zip", summaryActivity.externalCacheDir!!.absolutePath, type, name, mobNo))
        }

        try {
            QMLog.Log.d("Zip Path", summaryActivity.filezip!!.path)
            //zip all files inside the local zipFile path to send by mail
            basePath = summaryActivity.externalCacheDir!!.toString() + "/QuickMoveMail/"
            zipFile = File(basePath)
            // Packs the whole QuickMoveMail folder into filezip. An IOException here is only
            // printed, and onPostExecute still passes filezip on.
            Utils.createSurveyZip(zipFile, summaryActivity.filezip)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        return null
    }

    override fun onPreExecute() {
        super.onPreExecute()
        hud = ProgressHUD.show(summaryActivity, summaryActivity.getString(R.string.please_wait), true, false, null)
    }

    override fun onPostExecute(aVoid: Void?) {
        super.onPostExecute(aVoid)
        sendMailDialog.dismiss()
        if (hud != null) {
            if (hud!!.isShowing) {
                hud!!.dismiss()
            }
        }
        val recepienEmail: String?
        if (!summaryActivity.isPackingSummary) {
            val loggedInUser = (summaryActivity.application as SurveyApp).loggedInUser
            recepienEmail = if (loggedInUser != null && loggedInUser.sendto_email != null) {
                loggedInUser.sendto_email
            } else null
        } else {
            val customer = summaryActivity.job!!.jobCustomer
            recepienEmail = customer!!.email
        }
        // Only the zip is attached; the separate PDF and HTML slots are null.
        SendMailForMultipleTask(summaryActivity, recepienEmail, summaryActivity.filezip, null, null, mailSub).execute()

    }
}
