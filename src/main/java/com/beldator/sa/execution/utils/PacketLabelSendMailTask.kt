/*
 * Generates a packet-label file on a background thread, then hands it to a mail app through a
 * chooser. onPreExecute shows a progress HUD. doInBackground fills zipFile or pdfFile according to
 * fileFormat. onPostExecute attaches whichever file was made to an ACTION_SEND intent through a
 * FileProvider URI and closes the HUD, showing the failure state when no file exists. The context
 * is held weakly, so if it is gone the background step builds nothing and no chooser opens.
 */
package com.beldator.sa.execution.utils

import android.content.Context
import android.content.Intent
import android.os.AsyncTask

import androidx.core.content.FileProvider

import com.beldator.sa.execution.R
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.Label
import com.beldator.sa.execution.db.LabelTemplate
import com.walnutlabs.android.ProgressHUD

import java.io.File
import java.lang.ref.WeakReference

/**
 * Builds packet labels off the main thread, then opens a mail chooser with the file attached.
 * fileFormat 0 produces a zip and fileFormat 1 a PDF.
 */
class PacketLabelSendMailTask(context: Context, private val survey: Job?, private val recepient: String?, private val fileFormat: Int, private val packetId: Long, private val type: String?, private val isGlobal: Boolean, private val mListLabels: ArrayList<Label>?, private val labelTemplate: LabelTemplate?) : AsyncTask<Void, Void, Void>() {

    /**
     * Held weakly so the running task does not keep the caller alive; each callback re-reads it
     * and skips its context-dependent work when it has been cleared.
     */
    private val weakContext: WeakReference<Context> = WeakReference(context)
    /**
     * Set only in doInBackground and only for the matching fileFormat; onPostExecute treats null
     * as a failed build.
     */
    private var pdfFile: File? = null
    private var zipFile: File? = null
    /**
     * Created only in onPreExecute when the context still exists; if it stays null, onPostExecute
     * has no HUD to close.
     */
    private var hud: ProgressHUD? = null

    override fun doInBackground(vararg params: Void): Void? {
        val context = weakContext.get()
        if (context != null) {
            if (fileFormat == 0) {
                zipFile = Utils.createPacketLabelZip(context.externalCacheDir, context, survey, packetId, type, isGlobal, mListLabels)
            }
            if (fileFormat == 1) {
                val cacheDir = context.externalCacheDir
                try {
                    // Global labels are built from labelTemplate. A null template or a null
                    // external cache directory throws at the non-null assertion, the catch below
                    // swallows it, and pdfFile stays null.
                    if (isGlobal) {
                        pdfFile = LabelPdfUtils(context, cacheDir!!, labelTemplate!!).createPacketLabelPdf()
                    } else {
                        pdfFile = Utils.createPacketLabelPdf(cacheDir, context, survey, packetId, type)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
        return null
    }

    override fun onPostExecute(result: Void?) {
        val context = weakContext.get()
        if (fileFormat == 0) {
            if (zipFile != null && context != null) {
                val emailIntent = Intent(Intent.ACTION_SEND)
                if (recepient != null)
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(recepient))
                emailIntent.type = "text/html"
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.packet_labels))
                emailIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.packet_labels_are_attached_here))
                // The authority string must match a FileProvider declared for the app, and the
                // file must lie under a path that provider exposes, otherwise getUriForFile
                // throws.
                val uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), zipFile!!)
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri)
                context.startActivity(Intent.createChooser(emailIntent, "Send mail"))
            }

            // Runs even when the context has been cleared, so the HUD is closed either way: with
            // the failure state when no zip was built, normally otherwise.
            if (hud != null && hud!!.isShowing()) {
                if (zipFile == null)
                    hud!!.dismissWithFailure(null, 1000)
                else
                    hud!!.dismiss()
            }
        }
        // Same flow as the zip branch, but it attaches pdfFile and judges success by whether
        // pdfFile was built.
        if (fileFormat == 1) {
            if (pdfFile != null && context != null) {
                val emailIntent = Intent(Intent.ACTION_SEND)
                if (recepient != null)
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(recepient))
                emailIntent.type = "text/html"
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.packet_labels))
                emailIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.packet_labels_are_attached_here))
                val uri = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), pdfFile!!)
                emailIntent.putExtra(Intent.EXTRA_STREAM, uri)
                context.startActivity(Intent.createChooser(emailIntent, "Send mail"))
            }

            if (hud != null && hud!!.isShowing()) {
                if (pdfFile == null)
                    hud!!.dismissWithFailure(null, 1000)
                else
                    hud!!.dismiss()
            }
        }
    }

    override fun onPreExecute() {
        val context = weakContext.get()
        if (context != null) {
            hud = ProgressHUD.show(context, null, true, false, null)
        }
    }
}
