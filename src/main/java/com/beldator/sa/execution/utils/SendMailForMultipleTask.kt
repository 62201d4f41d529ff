/*
 * Opens the platform's share chooser with one or more file attachments, showing a ProgressHUD from
 * onPreExecute until onPostExecute finishes. The background step does no work, so the AsyncTask
 * only orders three steps on the UI thread: show the HUD, build and launch the intent, then
 * dismiss the HUD. A single file takes precedence and is sent with ACTION_SEND. Otherwise the PDF
 * and HTML files are bundled into one ACTION_SEND_MULTIPLE intent. When no file is given, no
 * chooser opens and the HUD is dismissed through its failure path.
 */
package com.beldator.sa.execution.utils

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import androidx.core.content.FileProvider
import com.beldator.sa.execution.R
import com.walnutlabs.android.ProgressHUD
import java.io.File

class SendMailForMultipleTask(
    private val context: Context,
    private val recepient: String?,
    private val file: File?,
    private val pdfFile: File?,
    private val htmlFile: File?,
    private val mailSub: String
) : AsyncTask<Void, Void, Void>() {
    /**
     * Set in onPreExecute and read in onPostExecute, so it stays null if onPreExecute has not run.
     */
    private var hud: ProgressHUD? = null

    protected override fun doInBackground(vararg params: Void): Void? {
        return null
    }

    override fun onPostExecute(result: Void?) {
        if (file != null || htmlFile != null || pdfFile != null) {
            var emailIntent: Intent? = null
            if (file != null) {
                emailIntent = Intent(android.content.Intent.ACTION_SEND)
            } else {
                emailIntent = Intent(android.content.Intent.ACTION_SEND_MULTIPLE)
            }
            if (recepient != null) {
                val all: Array<String> = recepient.split(",").toTypedArray()
                for (i in all.indices) all[i] = all[i].trim()
                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, all)
            }
            emailIntent.setType("text/html")
            emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, mailSub)
            emailIntent.putExtra(
                android.content.Intent.EXTRA_TEXT,
                context.getString(R.string.the_details_of_new_job_are_attached)
            )
            val uris = ArrayList<Uri>()
            // When file is set, pdfFile and htmlFile are ignored even if non-null, which matches
            // the ACTION_SEND choice above.
            if (file != null) {
                emailIntent.putExtra(
                    Intent.EXTRA_STREAM, FileProvider.getUriForFile(
                        context,
                        context.getString(R.string.file_provider_authority), file
                    )
                )
            } else {
                if (pdfFile != null) {
                    val pdfUri = FileProvider.getUriForFile(
                        context,
                        context.getString(R.string.file_provider_authority), pdfFile
                    )
                    uris.add(pdfUri)
                }
                if (htmlFile != null) {
                    val htmlUri = FileProvider.getUriForFile(
                        context,
                        context.getString(R.string.file_provider_authority), htmlFile
                    )
                    uris.add(htmlUri)
                }
                // With file null, at least one of pdfFile or htmlFile is non-null here, so the
                // list holds one or two URIs.
                if (uris.size > 0) {
                    emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
                }
            }
            context.startActivity(Intent.createChooser(emailIntent, "Send mail"))
        }
        // The HUD is dismissed only if it is still showing, and the failure variant is used only
        // when there was nothing to attach.
        if (hud != null && hud!!.isShowing) {
            if (file == null && htmlFile == null && pdfFile == null) {
                hud!!.dismissWithFailure(null, 1000)
            } else {
                hud!!.dismiss()
            }
        }
    }

    override fun onPreExecute() {
        hud = ProgressHUD.show(context, null, true, false, null)
    }
}
