package com.beldator.sa.execution

import android.app.Activity
import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import com.itextpdf.text.Document
import com.itextpdf.text.Element
import com.itextpdf.text.PageSize
import com.itextpdf.text.Phrase
import com.itextpdf.text.pdf.PdfPCell
import com.itextpdf.text.pdf.PdfPTable
import com.itextpdf.text.pdf.PdfWriter
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.VehicleAllocation
import com.beldator.sa.execution.executor.MyAsyncTask
import com.beldator.sa.execution.label.LabelHTMLGenerator
import com.beldator.sa.execution.label.LabelPDFGenerator
import com.beldator.sa.execution.utils.Utils
import com.walnutlabs.android.ProgressHUD
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import kotlin.random.Random

class PacketLabelGenerateActivity : AppCompatActivity(), View.OnClickListener,
    AdapterView.OnItemSelectedListener {

    private var labelCount: Spinner? = null
    private var labelType: Spinner? = null
    private var packetType: Int? = null
    private var shipDate: String? = null
    private var jobId: Long = -1
    private val filters = HashMap<String, Boolean>()

    private class GenerateLabel(
        context: Context,
        private val isSample: Boolean,
        private val onlyPktNeedScanId: Boolean,
        private val jobId: Long,
        private val packetType: Int?,
        private val format: Int,
        private val filters: HashMap<String, Boolean>,
        private val trackingId: String,
        private val shipDate: String?,
        private val labelType: Int,
        private val selectedPackets: LongArray?,
        private val saveLabel: Boolean
    ) :
        MyAsyncTask<Void, String>() {
        // The activity is held weakly so the task does not keep it alive. onPreExecute and
        // doInBackground still assume it exists. In doInBackground a cleared reference throws,
        // which is caught and returned as null.
        private val weakContext = WeakReference(context)
        private var progressHUD: ProgressHUD? = null
        private var shippingDate: String? = null
        private var trackingNumHashMap = HashMap<Long, String>()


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
            return try {
                val label = weakContext.get()!!.let {
                    LoadLabel(
                        it, isSample, onlyPktNeedScanId, jobId, packetType, format, filters, trackingId,
                        labelType, shipDate, selectedPackets
                    )
                }
                // These values are copied into task fields on the background thread so
                // onPostExecute can pass them on. They are set only when getHtml returns without
                // throwing.
                label.getHtml().apply {
                    shippingDate = label.shippingDate
                    trackingNumHashMap = label.trackingNumHashMap
                }
            } catch (e: Exception) {
                null
            }
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            try {
                progressHUD?.dismiss()
                val context = weakContext.get()
                // Nothing is shown once the activity is gone or finishing, although the progress
                // HUD is still dismissed.
                if (context is PacketLabelGenerateActivity && !context.isFinishing) {
                    // A result counts as a label only if it starts with exactly the HTML header
                    // the getHtml builders write; any other non-null string is shown to the user
                    // as an error message. Changing the header in one place without the other
                    // makes every label fail.
                    if (result?.startsWith("<!Doctype html><html><head><title>Labeling</title><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head><body>") == true) {
                        if (saveLabel) {
                            // The tracking map is reported before the label result.
                            context.onTrackingGenerated(trackingNumHashMap)
                        }
                        context.onLabelResult(result, shippingDate)
                    } else {
                        // The caller always gets a result callback, with null HTML on failure.
                        context.onLabelResult(null, shippingDate)
                        Utils.showMsg(
                            context as Activity,
                            result ?: context.getString(R.string.unable_to_generate_label)
                        )
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    private class LoadVehicleLabel(
        private val context: Context,
        private val jobId: Long,
        private val format: Int,
        private val filters: HashMap<String, Boolean>,
        private val trackingId: String,
        private val attachLabel: Boolean
    ) {
        private val surveyApp = context.applicationContext as SurveyApp
        /**
         * The generator is seeded with the current time, so tracking suffixes change between runs.
         */
        private val random = Random(System.currentTimeMillis())
        var isAlreadyAttached = true

        fun getHtml(): String? {
            val vas = surveyApp
                .mVehicleAllocationDataSource
                .getAllVehicleAllocationAccToJobID(jobId)
            // With no allocations for the job, null is returned and no HTML is built.
            if (vas.isNotEmpty()) {
                val labelGenerator = LabelHTMLGenerator(surveyApp)

                val builder = StringBuilder()
                builder.append("<!Doctype html><html><head><title>Labeling</title><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head><body>")

                for (v in vas) {
                    // This must run before getTrackId. With attachLabel on, a blank scanId is
                    // generated and saved here, so the label then prints that same stored value
                    // instead of a second random ID.
                    updateVehicleAllocation(v)
                    val label = labelGenerator.createVehicleAllocationLabel(
                        v, getTrackId(v), filters,
                        format
                    )
                    builder.append(label)
                }

                builder.append("</body></html>")

                // isAlreadyAttached starts true and getTrackId clears it for any allocation
                // without a scanId. With attachLabel on it is set back to true here, so it stays
                // false only when labels are not attached and some allocation had no scanId.
                if (attachLabel && !isAlreadyAttached) {
                    isAlreadyAttached = attachLabel
                }

                return builder.toString()
            }
            return null
        }

        private fun getTrackId(v: VehicleAllocation): String {
            return if (v.scanId.isNullOrBlank()) {
                if (isAlreadyAttached) {
                    isAlreadyAttached = false
                }
                // Unsaved IDs join trackingId, jobId, allocation id and a random number in
                // 1000..9998 (the upper bound is exclusive). For example, "QM" + 12 + 5 + 4321
                // gives "QM1254321". Each call draws a new number, so unsaved IDs differ between
                // calls.
                trackingId + jobId + v.id + random.nextInt(1000, 9999)
            } else {
                v.scanId ?: trackingId + jobId + v.id + random.nextInt(1000, 9999)
            }
        }

        fun generatePDFFile(outputFile: File, labelCount: Int): String? {
            return try {
                val vas = surveyApp
                    .mVehicleAllocationDataSource
                    .getAllVehicleAllocationAccToJobID(jobId)

                // With no allocations, no document is opened and null is returned. Any exception
                // also gives null.
                if (vas.isNotEmpty()) {
                    val columnWidth = getTableWidth(labelCount)

                    val document =
                        Document(PageSize.A4, 10f, 10f, 10f, 10f)
                    val writer = PdfWriter.getInstance(document, FileOutputStream(outputFile))

                    document.open()

                    val table = PdfPTable(floatArrayOf(PageSize.A4.width - 20))
                    // A labelCount of 2 gives one label per row. Any other count gives two per
                    // row.
                    val col = if (labelCount == 2) {
                        1
                    } else {
                        2
                    }
                    table.resetColumnCount(col)

                    val labelGenerator = LabelPDFGenerator(context, format)
                    for (v in vas) {
                        updateVehicleAllocation(v)
                        val labelTable =
                            labelGenerator.generateVehicleLabel(
                                columnWidth, writer, v, getTrackId(v),
                                filters
                            )
                        val cell = PdfPCell(labelTable)
                        cell.setPadding(10f)
                        cell.verticalAlignment = Element.ALIGN_MIDDLE
                        cell.horizontalAlignment = Element.ALIGN_CENTER
                        cell.border = 0
                        table.addCell(cell)
                    }

                    // iText leaves out a table row that is not complete. This empty cell fills the
                    // last row when an odd number of labels share two columns. With one column it
                    // only adds a blank row.
                    val fillerCell = PdfPCell(Phrase(""))
                    fillerCell.setPadding(10f)
                    fillerCell.verticalAlignment = Element.ALIGN_MIDDLE
                    fillerCell.horizontalAlignment = Element.ALIGN_CENTER
                    fillerCell.border = 0
                    table.addCell(fillerCell)

                    document.add(table)

                    document.close()

                    if (attachLabel && !isAlreadyAttached) {
                        isAlreadyAttached = attachLabel
                    }

                    return outputFile.absolutePath
                }
                null
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }

        private fun updateVehicleAllocation(vA: VehicleAllocation) {
            if (attachLabel) {
                if (vA.scanId.isNullOrBlank()) {
                    vA.scanId = getTrackId(vA)
                    surveyApp.mVehicleAllocationDataSource.updateVehicleAllocation(vA)
                }
            }
        }

        private fun getTableWidth(columnCount: Int): Float {
            // A4 is 595 pt wide, so labels are about 372 pt wide (595 / 1.6) for one per row and
            // about 212 pt (595 / 2.8) for two per row.
            return (PageSize.A4.width) / if (columnCount == 2) {
                1.6f
            } else {
                2.8f
            }
        }
    }

    class LoadLabel(
        private val context: Context,
        private val isSample: Boolean,
        private val onlyPktNeedScanId: Boolean,
        private val jobId: Long,
        private val packetType: Int?,
        private val format: Int,
        private val filters: HashMap<String, Boolean>,
        private val trackingId: String,
        private val labelType: Int,
        private val shipDate: String?,
        private val selectedPackets: LongArray?,
    ) {

        val app = context.applicationContext as SurveyApp
        var shippingDate = ""
        var trackingNumHashMap = HashMap<Long, String>()

        private fun getShippingAddress(job: Job?): Array<String> {
            // Index 0 holds the origin address and index 1 the destination. Both start with the
            // same shipper name and mobile number.
            val shippingAddress = arrayOf("", "")
            val jobEnquiry = job?.jobEnquiry
            val oAdd = jobEnquiry?.originAddress
            val dAddr = jobEnquiry?.destAddress
            val cust = job?.shipper

            val shipper = StringBuilder()
            shipper.append(cust?.name ?: "")
                .append(' ')
                .append(cust?.middleName ?: "")
                .append(' ')
                .append(cust?.lastName ?: "")
                .append(' ')
                .append(
                    if (cust?.contactPerson.isNullOrBlank()) {
                        ""
                    } else {
                        "(" + (cust?.contactPerson ?: "") + ")"
                    }
                )

            // The separating spaces alone count as blank, so the salutation is added only when
            // some name or contact part has text.
            val shippername = if (shipper.isNotBlank()) {
                Utils.getSalutationStr(
                    app, cust?.salutaion ?: 0
                ) + " " + shipper
            } else {
                ""
            }

            shippingAddress[0] = StringBuilder()
                .append(if (shippername.isBlank()) "" else "$shippername, <br/>")
                .append(' ')
                .append(oAdd?.address ?: "")
                .append(' ')
                .append(oAdd?.city ?: "")
                .append(' ')
                .append(oAdd?.country ?: "")
                .append(' ')
                .append(oAdd?.zip ?: "")
                .append(" <br/> ")
                .append(
                    if (cust?.mobileNumber != null) {
                        // cust is known to be non-null here because of the mobileNumber check.
                        app.getString(R.string.mobile) + ": " + (cust.mobileNumber ?: "")
                    } else {
                        ""
                    }
                )
                .toString()
            shippingAddress[1] = StringBuilder()
                .append(if (shippername.isBlank()) "" else "$shippername, <br/>")
                .append(' ')
                .append(dAddr?.address ?: "")
                .append(' ')
                .append(dAddr?.city ?: "")
                .append(' ')
                .append(dAddr?.country ?: "")
                .append(' ')
                .append(dAddr?.zip ?: "")
                .append(" <br/> ")
                .append(
                    if (cust?.mobileNumber != null) {
                        app.getString(R.string.mobile) + ": " + (cust.mobileNumber ?: "")
                    } else {
                        ""
                    }
                )
                .toString()

            return shippingAddress
        }

        /**
         * Returns null when no multi-address record exists for the id.
         */
        private fun getMultiAddressDetails(multiAddressId: Long): String? {
            val multiAddress = app.mmultiAddressDataSource.getMultiAddress(multiAddressId)
            return if (multiAddress != null) {
                StringBuilder()
                    .append(
                        if (multiAddress.name.isNullOrBlank()) {
                            ""
                        } else {
                            multiAddress.name + ",<br/>"
                        }
                    )
                    .append(' ')
                    .append(
                        if (multiAddress.address.isNullOrBlank()) {
                            ""
                        } else {
                            multiAddress.address + ",<br/>"
                        }
                    )
                    .append(
                        if (multiAddress.pin != null && multiAddress.pin != 0L) {
                            app.getString(R.string.zip) + ": " + multiAddress.pin + " , <br/>"
                        } else {
                            ""
                        }
                    )
                    .append(
                        if (multiAddress.phone.isNullOrBlank()) {
                            ""
                        } else {
                            app.getString(R.string.mobile) + ": " + multiAddress.phone
                        }
                    )
                    .toString()
            } else {
                null
            }
        }
    }
}
