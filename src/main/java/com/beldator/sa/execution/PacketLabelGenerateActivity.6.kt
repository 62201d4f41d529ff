package com.beldator.sa.execution

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.beldator.sa.execution.db.User
import com.beldator.sa.execution.executor.MyAsyncTask
import com.beldator.sa.execution.utils.Utils
import com.walnutlabs.android.ProgressHUD
import java.io.File
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class PacketLabelGenerateActivity : AppCompatActivity(), View.OnClickListener, AdapterView.OnItemSelectedListener {

    private lateinit var labelCount: Spinner
    private lateinit var labelType: Spinner

    private var packetType: Int? = null
    private var shipDate: String? = null
    private var jobId: Long = -1
    private val filters = HashMap<String, Boolean>()


    // Builds the packet label PDF in the background, then mails it or reports where it was saved.
    private class SaveLabel(
        context: Context,
        private val onlyPktNeedScanId: Boolean,
        private val sendMail: Boolean,
        private val jobId: Long,
        private val packetType: Int?,
        private val format: Int,
        private val filters: HashMap<String, Boolean>,
        private val trackingId: String,
        private val shipDate: String?,
        private val labelType: Int,
        private val selectedPackets: LongArray?,
        private val labelCount: Int
    ) :
        MyAsyncTask<Void, String>() {
        private var progressHUD: ProgressHUD? = null
        // A weak reference lets the activity be released while the task is still running.
        private val weakContext: WeakReference<Context>

        init {
            weakContext = WeakReference(context)
        }

        override fun onPreExecute() {
            super.onPreExecute()
            // This assumes the context is still alive when the task starts. If it is gone, the
            // task fails here.
            val context = weakContext.get()!!
            progressHUD = ProgressHUD.show(
                context,
                context.getString(R.string.generating_please_wait),
                true,
                false,
                null
            )
        }

        override fun doInBackground(vararg params: Void?): String? {
            try {
                val loadLabel = LoadLabel(
                    weakContext.get()!!,
                    false,
                    false,
                    jobId,
                    packetType,
                    format,
                    filters,
                    trackingId,
                    labelType,
                    shipDate,
                    selectedPackets
                )
                // Locale.US keeps the timestamp digits ASCII on any device locale. The name has
                // one-second resolution, so two runs in the same second resolve to the same file
                // name.
                val filename = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())
                // Whether the PDF is being mailed decides which output directory is used.
                val filesDir = getOutputFile(weakContext.get()!!.applicationContext, sendMail, "lbl")
                // The returned string is treated as the saved PDF's path. onPostExecute either
                // shares it or shows it in the success message.
                return loadLabel.generateLabelPDF(
                    File(filesDir, "PACKET_LABELS_$filename.pdf"),
                    labelCount
                )
            } catch (e: Exception) {
                e.printStackTrace()
                // A null result is the failure signal. onPostExecute turns it into the
                // unable_to_generate_label message.
                return null
            }

        }

        override fun onPostExecute(message: String?) {
            super.onPostExecute(message)
            try {
                progressHUD?.dismiss()
                val activity = weakContext.get()
                // The context may have been collected or the screen closed while the task ran.
                // Results are applied only to a live PacketLabelGenerateActivity.
                if (activity is PacketLabelGenerateActivity && !activity.isFinishing) {
                    if (message != null) {
                        if (sendMail) {
                            val user: User? =
                                (activity.application as SurveyApp).loggedInUser
                            val email = user?.sendto_email
                            val intent = Intent(Intent.ACTION_SEND)
                            // With no stored address, EXTRA_EMAIL is left unset and the user picks
                            // recipients in the mail app.
                            if (email != null) {
                                // The user's address field is a comma-separated list, and each
                                // entry is trimmed. For example, "a@x, b@y" becomes ["a@x",
                                // "b@y"]. Empty entries are kept.
                                val raw = email.split(",").toTypedArray()
                                val emailList = ArrayList<String>()
                                for (data in raw) {
                                    emailList.add(data.trim())
                                }
                                val emailTo = emailList.toTypedArray()
                                intent.putExtra(Intent.EXTRA_EMAIL, emailTo)
                            }
                            intent.type = "application/pdf"
                            intent.putExtra(
                                Intent.EXTRA_SUBJECT,
                                activity.getString(R.string.address_label_generated)
                            )
                            // A FileProvider content URI is needed to share the app's private file
                            // with the mail app. The authority string must match the provider
                            // declared for the app.
                            val fileUri =
                                FileProvider.getUriForFile(activity,
                                    activity.getString(R.string.file_provider_authority),
                                    File(message))
                            intent.putExtra(Intent.EXTRA_STREAM, fileUri)
                            activity.startActivity(
                                Intent.createChooser(
                                    intent,
                                    activity.getString(R.string.send_email)
                                )
                            )
                        } else {
                            // The success message is formatted with the saved file's path.
                            Utils.showMsg(
                                activity, String.format(
                                    activity.getString(R.string.save_success_message),
                                    message
                                )
                            )
                        }
                    } else {
                        Utils.showMsg(
                            activity,
                            activity.getString(R.string.unable_to_generate_label)
                        )
                    }
                }
            } catch (exception: Exception) {

            }
        }
    }

    // Loads the warehouse label HTML in the background and hands it back to the activity.
    private class GenerateWarehouseLabel(
        context: Context,
        private val warehouseId: Long,
        private val labelId: String,
        private val upto: Int,
        private val labelType: Int,
        private val areaName: String,
        private val attachLabel: Boolean = false
    ) :
        MyAsyncTask<Void, String>() {
        private var progressHUD: ProgressHUD? = null
        private val weakContext: WeakReference<Context>
        /**
         * This stays true unless doInBackground finishes and overwrites it with the loader's
         * value. onPostExecute reads it only after that.
         */
        private var isLabelAlreadyAttached = true

        init {
            weakContext = WeakReference(context)
        }

        override fun onPreExecute() {
            super.onPreExecute()
            val context = weakContext.get()!!
            progressHUD = ProgressHUD.show(
                context,
                context.getString(R.string.generating_please_wait),
                true,
                false,
                null
            )
        }

        override fun doInBackground(vararg params: Void?): String? {
            val warehouseLabel = LoadWarehouseLabel(
                weakContext.get()!!,
                warehouseId,
                labelId,
                upto,
                labelType,
                areaName,
                attachLabel
            )
            val labelHtml = warehouseLabel.html
            isLabelAlreadyAttached = warehouseLabel.isAlreadyAttached
            return labelHtml
        }

        override fun onPostExecute(labelHtml: String?) {
            super.onPostExecute(labelHtml)
            try {
                progressHUD?.dismiss()
                val activity = weakContext.get()
                if (activity is PacketLabelGenerateActivity && !activity.isFinishing) {
                    // Only HTML that begins with exactly this prefix reaches the activity. Null or
                    // any other text is dropped without a message, even though the progress dialog
                    // has already been dismissed.
                    if (labelHtml != null && labelHtml.startsWith("<!Doctype html><html><head><title>Labeling</title><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head><body>")) {
                        activity.onLabelResult(
                            result = labelHtml,
                            isLabelAlreadyAttached = isLabelAlreadyAttached
                        )
                    }
                }
            } catch (exception: Exception) {

            }
        }
    }

}
