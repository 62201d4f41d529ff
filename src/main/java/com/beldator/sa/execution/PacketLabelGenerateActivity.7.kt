package com.beldator.sa.execution

import android.content.Context
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import com.itextpdf.text.Document
import com.itextpdf.text.Element
import com.itextpdf.text.PageSize
import com.itextpdf.text.Phrase
import com.itextpdf.text.Rectangle
import com.itextpdf.text.pdf.PdfPCell
import com.itextpdf.text.pdf.PdfPTable
import com.itextpdf.text.pdf.PdfWriter
import com.beldator.sa.execution.db.Bay
import com.beldator.sa.execution.db.MasterWarehouse
import com.beldator.sa.execution.executor.MyAsyncTask
import com.beldator.sa.execution.label.LabelHTMLGenerator
import com.beldator.sa.execution.label.LabelPDFGenerator
import com.beldator.sa.execution.utils.Utils
import com.walnutlabs.android.ProgressHUD
import java.io.File
import java.io.FileOutputStream
import java.lang.ref.WeakReference
import kotlin.random.Random

class PacketLabelGenerateActivity : AppCompatActivity(), View.OnClickListener, AdapterView.OnItemSelectedListener {

    private var jobId: Long = -1

    private var labelType: Spinner? = null
    private var labelCount: Spinner? = null

    private val filters = java.util.HashMap<String, Boolean>()

    /**
     * Runs label loading off the main thread behind a progress HUD and passes the HTML back to the
     * activity.
     */
    private class GenerateVehicleLabel constructor(context: Context, private val jobId: Long,
                                                       private val format: Int,
                                                       private val filters: java.util.HashMap<String, Boolean>,
                                                       private val trackingId: String,
                                                       private val attachLabel: Boolean) : MyAsyncTask<Void, String>() {

        private val weakContext = WeakReference<Context>(context)
        private var progressHUD: ProgressHUD? = null

        private var isLabelAttached = false

        override fun onPreExecute() {
            super.onPreExecute()
            // Runs on the main thread before the background work, while the activity is expected
            // to be alive.
            val context = weakContext.get()!!
            progressHUD = ProgressHUD.show(context, context.getString(R.string.generating_please_wait),
                    true, false, null)
        }

        override fun doInBackground(vararg params: Void): String {
            val context = weakContext.get()!!
            val loadLabelTask = LoadVehicleLabel(context, jobId, format, filters, trackingId, attachLabel)
            val string = loadLabelTask.getHtml()
            // Read only after getHtml() has returned, so the flag reflects the run that just
            // finished.
            isLabelAttached = loadLabelTask.isAlreadyAttached
            return string
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // Any exception while dismissing the HUD or delivering the result is swallowed.
            try {
                progressHUD?.dismiss()
                val context = weakContext.get()
                // The task holds the activity only weakly, so results go only to a live activity
                // that is not finishing.
                if (context is PacketLabelGenerateActivity && !context.isFinishing) {
                    // The prefix must match the opening that getHtml writes character for
                    // character. getHtml returns an empty string on failure, and an empty string
                    // fails this check.
                    if (result != null && result.startsWith("<!Doctype html><html><head><title>Labeling</title><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head><body>")) {
                        context.onLabelResult(result, isLabelAttached)
                    } else {
                        // Clears any previous result before showing the message. The message is
                        // the returned text when it is non-null, otherwise the generic string.
                        context.onLabelResult(null, false)
                        Utils.showMsg(context, result?: context.getString(R.string.unable_to_generate_label))
                    }
                }
            } catch (ignored: Exception) {}
        }

    }

    /**
     * Builds labels for one or all warehouses as an HTML string or a PDF file. When attachLabel is
     * set, it stores the numbers it generates for items that had no scanId.
     */
    class LoadWarehouseLabel(private val context: Context, private val warehouseId: Long,
                             private val labelId: String,
                               private val upto: Int,
                               private val labelType: Int,
                               private val areaName: String,
                               private val attachLabel: Boolean) {

        private val surveyApp = context.applicationContext as SurveyApp
        /**
         * Seeded from the clock, so numbers differ between runs.
         */
        private val random = Random(System.currentTimeMillis())

        /**
         * Starts true. getLabelNumber sets it false once it meets any item with a blank scanId.
         * When attachLabel is set, the end of a run sets it true again because those numbers were
         * saved. It stays false only when some printed number was not saved.
         */
        var isAlreadyAttached: Boolean = true

        /**
         * Pads to two digits: 7 gives "07" and 12 gives "12". Negative values also take the "0"
         * prefix, so -3 gives "0-3".
         */
        private fun getValidNumber(num: Int) : String {
            if (num < 10) {
                return "0" + num
            }
            return num.toString()
        }

        /**
         * Must agree with the column count chosen in generatePDFFile, where 6 means 2 columns. A4
         * is 595 points wide, so the cell width is about 212.5 for 2 columns and about 152.6 for
         * 3.
         */
        private fun getTableWidth(labelCount: Int) : Float {
            return when (labelCount) {
                6 -> PageSize.A4.width / 2.8f
                else -> PageSize.A4.width / 3.9f
            }
        }

        fun generatePDFFile(outputFile: File, labelCount: Int) : String? {
            try {
                var count = 0

                val warehouses = ArrayList<MasterWarehouse>()
                // A positive warehouseId selects that one warehouse. Zero or negative selects all
                // warehouses.
                if (warehouseId > 0L) {
                    warehouses.add(surveyApp.mMasterWarehouseDataSource.getWarehouse(warehouseId))
                } else {
                    warehouses.addAll(surveyApp.mMasterWarehouseDataSource.allWarehouse)
                }
                val width = getTableWidth(labelCount)

                val document = Document(PageSize.A4, 10f, 10f, 10f, 10f)
                val writer = PdfWriter.getInstance(document, FileOutputStream(outputFile))
                document.open()

                val table = PdfPTable(floatArrayOf(PageSize.A4.width - 20f))
                // Replaces the single full-width column with 2 or 3 equal columns. Each label
                // becomes one cell, and rows fill left to right.
                table.resetColumnCount(if (labelCount == 6) 2 else 3)
                // labelType 1 maps to generator mode 0, and every other value maps to 1.
                val pdfLabelCreator = LabelPDFGenerator(context, when (labelType) {
                    1 -> 0
                    else -> 1
                })

                // upto selects how deep in the aisle/bay/bin/buck hierarchy the labels are generated
                warehouses.forEach { warehouse ->
                    val aisles = surveyApp.mBayDataSource.getAllBay(warehouse.id, 1)

                    for(aisle in aisles) {
                        val bays = surveyApp.mBayDataSource.getAllChildPartitions(warehouse.id, aisle.bayId, 2)
                        // upto 0 labels aisles, 1 labels bays, 2 labels bins, and 3 or more labels
                        // bucks. Child lists are still queried one level below the labelled one.
                        if (upto >= 1) {
                            for (bay in bays) {
                                val bins = surveyApp.mBayDataSource.getAllChildPartitions(warehouse.id, bay.bayId, 3)
                                if (upto >= 2) {
                                    for (bin in bins) {
                                        val bucks = surveyApp.mBayDataSource.getAllChildPartitions(warehouse.id, bin.bayId, 4)
                                        if (upto >= 3) {
                                            for (buck in bucks) {
                                                // Must run before the blank check below, because it
                                                // is what clears isAlreadyAttached. When attachLabel
                                                // is false, the printed number is random and not
                                                // stored, so printing the same item again gives a
                                                // different number.
                                                val labelNumber  = getLabelNumber(buck)

                                                if (attachLabel && buck.scanId.isNullOrBlank()) {
                                                    buck.scanId = labelNumber
                                                    attachLabel(buck)
                                                }
                                                addCell(table, pdfLabelCreator.generateWarehouseLabel(width, writer, buck, upto, "${warehouse.name}->${aisle.name}->" +
                                                        "${bay.name}->${bin.name}->${buck.name}", labelNumber))
                                                count++
                                            }
                                        } else {
                                            val labelNumber  = getLabelNumber(bin)
                                            if (attachLabel && bin.scanId.isNullOrBlank()) {
                                                bin.scanId = labelNumber
                                                attachLabel(bin)
                                            }
                                            addCell(table, pdfLabelCreator.generateWarehouseLabel(width,
                                                    writer, bin, upto, "${warehouse.name}->${aisle.name}->" +
                                                    "${bay.name}->${bin.name}", labelNumber))
                                            count++
                                        }
                                    }
                                } else {
                                    val labelNumber  = getLabelNumber(bay)
                                    if (attachLabel && bay.scanId.isNullOrBlank()) {
                                        bay.scanId = labelNumber
                                        attachLabel(bay)
                                    }
                                    addCell(table, pdfLabelCreator.generateWarehouseLabel(width,
                                            writer, bay, upto, "${warehouse.name}->${aisle.name}-" +
                                            ">${bay.name}", labelNumber))
                                    count++
                                }
                            }
                        } else {
                            val labelNumber  = getLabelNumber(aisle)
                            if (attachLabel && aisle.scanId.isNullOrBlank()) {
                                aisle.scanId = labelNumber
                                attachLabel(aisle)
                            }
                            addCell(table, pdfLabelCreator.generateWarehouseLabel(width,
                                    writer, aisle, upto, "${warehouse.name}->${aisle.name}", labelNumber))
                            count++
                        }
                    }
                }

                // When zero or one label was added, one blank cell styled like the addCell cells
                // is appended before the table goes into the document.
                if (count <= 1) {
                    val cell = PdfPCell(Phrase(""))
                    cell.setPadding(10f)
                    cell.verticalAlignment = Element.ALIGN_MIDDLE
                    cell.horizontalAlignment = Element.ALIGN_CENTER
                    cell.border = Rectangle.NO_BORDER
                    table.addCell(cell)
                }
                document.add(table)
                document.close()
                // Every blank scanId met in this run was saved through attachLabel, so the run
                // counts as attached.
                if (attachLabel && !isAlreadyAttached) {
                    isAlreadyAttached = true
                }
                return outputFile.absolutePath
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return null
        }

        /**
         * Saves the whole Bay row, which includes the scanId just assigned.
         */
        private fun attachLabel(objects: Bay) {
            surveyApp.mBayDataSource.updateBay(objects)
        }

        /**
         * The trailing elvis only satisfies the nullable type of scanId. The else branch is
         * reached only when scanId has text.
         */
        private fun getLabelNumber(objects: Bay) : String {
            return if (objects.scanId.isNullOrBlank()) {
                if (isAlreadyAttached) {
                    isAlreadyAttached = false
                }
                getTrackNum()
            } else {
                objects.scanId
            } ?: getTrackNum()
        }

        /**
         * For example, areaName "A" and labelId "L1" give "A-L1-4821937". A blank labelId gives
         * "WH-A-4821937", and both blank give "WH-4821937". The suffix is in [1000, 9999998], so
         * it has 4 to 7 digits.
         */
        private fun getTrackNum(): String {
            return if (labelId.isNotBlank()) {
                "${if (areaName.isNotBlank()) "$areaName-" else ""}$labelId-${random.nextInt(1000, 9999999)}"
            } else {
                "WH${if (areaName.isNotBlank()) "-$areaName" else ""}-${random.nextInt(1000, 9999999)}"
            }
        }

        private fun addCell(table: PdfPTable, cellTable: PdfPTable) {
            val cell = PdfPCell(cellTable)
            cell.setPadding(10f)
            cell.verticalAlignment = Element.ALIGN_MIDDLE
            cell.horizontalAlignment = Element.ALIGN_CENTER
            cell.border = Rectangle.NO_BORDER
            table.addCell(cell)
        }

        /**
         * Each warehouse gets a heading paragraph, its labels, and a closing rule line. The label
         * depth is decided by upto, as in generatePDFFile.
         */
        fun getHtml() : String {
            try {
                val stringBuilder = StringBuilder()
                stringBuilder.append("<!Doctype html><html><head><title>Labeling</title><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"></head><body>")
                val labelCreatorHTML = LabelHTMLGenerator(surveyApp)
                val warehouses = ArrayList<MasterWarehouse>()
                if (warehouseId > 0L) {
                    warehouses.add(surveyApp.mMasterWarehouseDataSource.getWarehouse(warehouseId))
                } else {
                    warehouses.addAll(surveyApp.mMasterWarehouseDataSource.allWarehouse)
                }

                warehouses.forEach { warehouse ->
                    stringBuilder.append("<p>${context.getString(R.string.label_for)} ${warehouse.name}</p>")

                    val aisles = surveyApp.mBayDataSource.getAllBay(warehouse.id, 1)
                    for(aisle in aisles) {
                        val bays = surveyApp.mBayDataSource.getAllChildPartitions(warehouse.id, aisle.bayId, 2)
                        if (upto >= 1) {
                            for (bay in bays) {
                                val bins = surveyApp.mBayDataSource.getAllChildPartitions(warehouse.id, bay.bayId, 3)
                                if (upto >= 2) {
                                    for (bin in bins) {
                                        val bucks = surveyApp.mBayDataSource.getAllChildPartitions(warehouse.id, bin.bayId, 4)
                                        if (upto >= 3) {
                                            for (buck in bucks) {
                                                val labelNumber  = getLabelNumber(buck)
                                                if (attachLabel && buck.scanId.isNullOrBlank()) {
                                                    buck.scanId = labelNumber
                                                    attachLabel(buck)
                                                }
                                                stringBuilder.append(labelCreatorHTML.createWareHouseLabel(buck, upto, "${warehouse.name}->${aisle.name}->" +
                                                        "${bay.name}->${bin.name}->${buck.name}", labelNumber, labelType))
                                            }
                                        } else {
                                            val labelNumber  = getLabelNumber(bin)
                                            if (attachLabel && bin.scanId.isNullOrBlank()) {
                                                bin.scanId = labelNumber
                                                attachLabel(bin)
                                            }
                                            stringBuilder.append(labelCreatorHTML.createWareHouseLabel(bin, upto, "${warehouse.name}->${aisle.name}->" +
                                                    "${bay.name}->${bin.name}", labelNumber, labelType))
                                        }
                                    }
                                } else {
                                    val labelNumber  = getLabelNumber(bay)
                                    if (attachLabel && bay.scanId.isNullOrBlank()) {
                                        bay.scanId = labelNumber
                                        attachLabel(bay)
                                    }
                                    stringBuilder.append(labelCreatorHTML.createWareHouseLabel(bay, upto, "${warehouse.name}->${aisle.name}-" +
                                            ">${bay.name}", labelNumber, labelType))
                                }
                            }
                        } else {
                            val labelNumber  = getLabelNumber(aisle)
                            if (attachLabel && aisle.scanId.isNullOrBlank()) {
                                aisle.scanId = labelNumber
                                attachLabel(aisle)
                            }
                            stringBuilder.append(labelCreatorHTML.createWareHouseLabel(aisle, upto, "${warehouse.name}->${aisle.name}", labelNumber, labelType))
                        }
                    }
                    stringBuilder.append("<p style=\"width:100%; border-bottom: 1px solid #000;\"></p>")
                }

                stringBuilder.append("</body></html>")
                // Same reset as in generatePDFFile: with attachLabel, every blank scanId was saved
                // during this pass.
                if (attachLabel && !isAlreadyAttached) {
                    isAlreadyAttached = true
                }
                return stringBuilder.toString()
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return ""
        }

    }
}
