/*
 * Builds job summary attachments for JobSummaryActivity on a background thread, then hands them to
 * SendMailForMultipleTask. The checkbox options are read from the activity when the task is
 * constructed, so toggling them later has no effect on this run. doInBackground clears pdfFile and
 * htmlFile and recreates the cache folders. It then writes a PDF, an HTML zip or both into
 * QuickMoveMail, depending on pdfFlag and htmlFlag. onPreExecute shows a progress HUD.
 * onPostExecute removes the dialog and the HUD, picks a recipient and mails the two files as
 * separate attachments.
 */
package com.beldator.sa.execution

import android.app.Dialog
import android.os.AsyncTask
import com.beldator.sa.execution.utils.SendMailForMultipleTask
import com.beldator.sa.execution.utils.Utils
import com.walnutlabs.android.ProgressHUD
import java.io.File

class SendSummaryPdfTask(private val summaryActivity: JobSummaryActivity, private val sendMailDialog: Dialog,
                         private val mailSub: String) : AsyncTask<Void, Void, Void>() {
    var hud: ProgressHUD? = null
    /**
     * The !! throws at construction if the activity's checkbox view is null.
     */
    private val isChecked: Boolean = summaryActivity.chkIncVol!!.isChecked
    private val hideH: Boolean = summaryActivity.hideHeader!!.isChecked
    private val hideF: Boolean = summaryActivity.hideFooter!!.isChecked
    private val pktInPkt: Boolean = summaryActivity.chkPktInPkt!!.isChecked
    private val shLBH: Boolean = summaryActivity.chkShowLBH!!.isChecked

    override fun doInBackground(vararg voids: Void?): Void? {
        // Reset first, so a skipped or failed step leaves null rather than a file from an earlier
        // send.
        summaryActivity.pdfFile = null
        summaryActivity.htmlFile = null

        var basePath = summaryActivity.cacheDir.absolutePath + File.separator
        val baseDirectory = File(basePath)
        if (baseDirectory.exists()) {
            Utils.deleteDir(baseDirectory)
        }
        baseDirectory.mkdirs()

        // Every output file is written into this folder, which starts out empty on each run.
        basePath = summaryActivity.externalCacheDir!!.toString() + "/QuickMoveMail/"
        val zipFile = File(basePath)
        if (zipFile.exists()) {
            Utils.deleteDir(zipFile)
        }
        zipFile.mkdirs()

        // pdfFlag and htmlFlag are independent, so one run can produce both files.
        if (summaryActivity.pdfFlag!!) {
            summaryActivity.pdfFile = Utils.createJobSummaryPDF(zipFile, summaryActivity, summaryActivity.job, summaryActivity.summaryType, isChecked, summaryActivity.goodRecRetId,
                    summaryActivity.delivery_note_id, summaryActivity.isAll_delivery_note, summaryActivity.deliveryType, hideH, hideF, pktInPkt, shLBH)
        }
        if (summaryActivity.htmlFlag!!) {
            try {
                summaryActivity.htmlFile = Utils.createSummaryZip(zipFile, summaryActivity, summaryActivity.job!!, summaryActivity.summaryType, isChecked, summaryActivity.goodRecRetId, summaryActivity.delivery_note_id,
                        summaryActivity.isAll_delivery_note, summaryActivity.deliveryType, hideH, hideF, pktInPkt, shLBH)
            } catch (e: Exception) {
                // After a failure htmlFile stays null from the reset above, and the mail is sent
                // without it.
                e.printStackTrace()
            }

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
                hud = null
            }
        }

        // For a non-packing summary this is the logged-in user's sendto_email, or null if there is
        // no user or address. For a packing summary it is the job customer's email, and the !!
        // throws if the job or customer is null.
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
        // The PDF and HTML files are passed as separate arguments; the zip slot is null.
        SendMailForMultipleTask(summaryActivity, recepienEmail, null, summaryActivity.pdfFile, summaryActivity.htmlFile, mailSub).execute()

    }
}
