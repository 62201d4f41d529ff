package com.beldator.sa.execution

import android.content.Context
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.google.android.material.chip.Chip
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.beldator.sa.execution.db.User
import com.beldator.sa.execution.executor.MyAsyncTask
import com.beldator.sa.execution.utils.Utils
import com.walnutlabs.android.ProgressHUD
import java.io.File
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class PacketLabelGenerateActivity : AppCompatActivity(), View.OnClickListener,
    AdapterView.OnItemSelectedListener {
    private lateinit var labelCount: Spinner
    private lateinit var labelFormat: Spinner
    private lateinit var labelType: Spinner
    private var jobId = -1L
    private lateinit var shipDateLayout: TextInputLayout
    private lateinit var shipDateEditText: TextInputEditText
    private var shipDate: String? = null
    /**
     * Every key read with !! in the two filter dialogs must already be in this map before either
     * dialog opens, or opening it throws. The warehouse keys are logo through date; the vehicle
     * keys are vehicle through remarks.
     */
    private val filters: HashMap<String, Boolean> = HashMap()

    override fun onClick(view: View) {
        when (view.id) {
            R.id.warehouse_filter -> {
                val dialog = LayoutInflater.from(this).inflate(R.layout.dialog_label_filters, null)
                val chkLogo: Chip = dialog.findViewById(R.id.logo)
                val chkPktLabel: Chip = dialog.findViewById(R.id.pkt_label)
                val chkPktContent: Chip = dialog.findViewById(R.id.content)
                val chkPktDimension: Chip = dialog.findViewById(R.id.dimens)
                val chkWeight: Chip = dialog.findViewById(R.id.weight)
                val chkRecycle: Chip = dialog.findViewById(R.id.recycle)
                val chkTop: Chip = dialog.findViewById(R.id.top)
                val chkFragile: Chip = dialog.findViewById(R.id.fragile)
                val chkShipDate: Chip = dialog.findViewById(R.id.date)

                // load existing values
                chkLogo.isChecked = filters["logo"]!!
                // Chips start from the last saved choices. Edits only reach the map when OK is
                // pressed, so Cancel leaves the filters unchanged.
                chkPktLabel.isChecked = filters["pkt_label"]!!
                chkPktContent.isChecked = filters["content"]!!
                chkPktDimension.isChecked = filters["dimens"]!!
                chkWeight.isChecked = filters["weight"]!!
                chkRecycle.isChecked = filters["recycle"]!!
                chkTop.isChecked = filters["top"]!!
                chkFragile.isChecked = filters["fragile"]!!
                chkShipDate.isChecked = filters["date"]!!

                AlertDialog.Builder(this)
                    .setTitle(R.string.filter_label_content)
                    .setView(dialog)
                    .setNegativeButton(R.string.cancel) { di, _ -> di.dismiss() }
                    .setPositiveButton(R.string.ok) { di, _ ->

                        filters["logo"] = chkLogo.isChecked
                        filters["pkt_label"] = chkPktLabel.isChecked
                        filters["content"] = chkPktContent.isChecked
                        filters["dimens"] = chkPktDimension.isChecked
                        filters["weight"] = chkWeight.isChecked
                        filters["recycle"] = chkRecycle.isChecked
                        filters["top"] = chkTop.isChecked
                        filters["fragile"] = chkFragile.isChecked
                        filters["date"] = chkShipDate.isChecked

                        // the ship date field is only shown for the third label format
                        val reshow: Int
                        // The date chip alone does not show the field. Position 2 must also be the
                        // selected format.
                        if (chkShipDate.isChecked && labelFormat.selectedItemPosition == 2) {
                            reshow = View.VISIBLE
                        } else {
                            reshow = View.GONE
                        }

                        shipDateEditText.visibility = reshow
                        shipDateLayout.visibility = reshow

                        // Reload after saving so the output reflects the new filter set.
                        loadData(true, trackingNumber)

                        di.dismiss()

                    }
                    .show()

            }
            R.id.vehicle_filter -> {
                // This reuses the warehouse filter layout, which also holds the vehicle chips.
                val dialog = LayoutInflater.from(this).inflate(R.layout.dialog_label_filters, null)
                val chkVehicleName: Chip = dialog.findViewById(R.id.vehicle)
                val chkVNum: Chip = dialog.findViewById(R.id.vehicle_number)
                val chkVDriver: Chip = dialog.findViewById(R.id.driver)
                val chkVMobile: Chip = dialog.findViewById(R.id.mobile)
                val chkVCost: Chip = dialog.findViewById(R.id.cost)
                val chkVDates: Chip = dialog.findViewById(R.id.dates)
                val chkVRemarks: Chip = dialog.findViewById(R.id.remarks)
                val chkPktFiller: Chip = dialog.findViewById(R.id.pkt_filler)

                // The filler chip has no vehicle filter key, so it is hidden here rather than left
                // as a dead toggle.
                chkPktFiller.visibility = View.GONE

                // load existing values
                chkVehicleName.isChecked = filters["vehicle"]!!
                chkVNum.isChecked = filters["vehicle_number"]!!
                chkVDriver.isChecked = filters["driver"]!!
                chkVMobile.isChecked = filters["mobile"]!!
                chkVCost.isChecked = filters["cost"]!!
                chkVDates.isChecked = filters["dates"]!!
                chkVRemarks.isChecked = filters["remarks"]!!

                AlertDialog.Builder(this)
                    .setTitle(R.string.filter_label_content)
                    .setView(dialog)
                    .setNegativeButton(R.string.cancel) { di, _ -> di.dismiss() }
                    .setPositiveButton(R.string.ok) { di, _ ->

                        filters["vehicle"] = chkVehicleName.isChecked
                        filters["vehicle_number"] = chkVNum.isChecked
                        filters["driver"] = chkVDriver.isChecked
                        filters["mobile"] = chkVMobile.isChecked
                        filters["cost"] = chkVCost.isChecked
                        filters["dates"] = chkVDates.isChecked
                        filters["remarks"] = chkVRemarks.isChecked

                        loadData(true, trackingNumber)

                        di.dismiss()

                    }
                    .show()
            }
            R.id.ship_date -> {
                val datePicker = MaterialDatePicker.Builder.datePicker().build()
                datePicker.addOnPositiveButtonClickListener {
                    val calendar = Calendar.getInstance()
                    calendar.timeInMillis = it
                    // Day/month/year with no zero padding. MONTH is zero-based, so day 5 with
                    // MONTH 2 gives "5/3/" followed by the year.
                    shipDate = "${calendar.get(Calendar.DAY_OF_MONTH)}/${calendar.get(Calendar.MONTH) + 1}/${calendar.get(Calendar.YEAR)}"
                    shipDateEditText.setText(shipDate ?: "")
                }
                datePicker.show(supportFragmentManager, "FRAG_TAG_DATE_PICKER")

            }
        }
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }

    /**
     * Builds the vehicle label PDF off the main thread, then either opens an email chooser with it
     * or reports where it was saved.
     */
    private class SaveVehicleLabel(
        context: Context,
        private val sendMail: Boolean,
        private val labelCount: Int,
        private val labelType: Int,
        private val jobId: Long,
        private val trackingId: String,
        private val filters: HashMap<String, Boolean>,
        private val attachLabel: Boolean = false
    ) : MyAsyncTask<Void, String>() {
        /**
         * Held weakly so the running task does not keep the activity alive. Before execution and
         * in the background, get()!! throws if it is already gone.
         */
        private val weakContext = WeakReference(context)
        private var progressHUD : ProgressHUD? = null
        private var attachedResult: String? = null

        override fun onPreExecute() {
            super.onPreExecute()

            val context = weakContext.get()!!
            progressHUD = ProgressHUD.show(
                context, context.getString(R.string.generating_please_wait),
                true, false, null)
        }

        override fun doInBackground(vararg params: Void): String? {

            val label = LoadVehicleLabel(
                weakContext.get()!!,
                jobId,
                labelType,
                filters,
                trackingId,
                attachLabel)

            // timestamp
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())

            // generate label file path
            val outputDirectory = Companion.getOutputFile(weakContext.get()!!.applicationContext, sendMail, "vlbl")
            // The name only varies by the second. Two runs within the same second get the same
            // name.
            val outputFileName = "VEHICLE_ALLOCATION_LABELS_$timeStamp.pdf"
            val outputFile = File(outputDirectory, outputFileName)

            // create file
            val result = label.generatePDFFile(outputFile, labelCount)

            // Only kept when the PDF was written and attachment was requested. Otherwise
            // onLabelResult is never called.
            if (result != null && attachLabel) {
                attachedResult = label.html
            }

            return result
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            // Every exception below is swallowed, including a FileProvider rejection or a missing
            // chooser target. The progress HUD is dismissed first, so it never stays on screen.
            try {
                progressHUD?.dismiss()

                // The activity may have been destroyed while the PDF was generated. In that case
                // nothing is shown.
                val c = weakContext.get() ?: return
                // Skip UI work on a finishing activity so no chooser or message is started from
                // it.
                if (c is PacketLabelGenerateActivity && !c.isFinishing) {
                    if (result != null) {

                        if (attachedResult != null) {
                            // The attached label is delivered before the email or save message.
                            c.onLabelResult(attachedResult!!, true)
                        }

                        if (sendMail) {
                            // send email
                            val user: User? = (c.application as SurveyApp).loggedInUser
                            val emailString = user?.sendto_email
                            // Addresses are comma-separated and trimmed, so "a@x, b@y" becomes two
                            // recipients. A null user or null address list leaves EXTRA_EMAIL
                            // unset, and the chooser still opens.
                            val email = emailString?.split(",")?.map { it.trim() }
                            val intent = Intent(Intent.ACTION_SEND)
                            if (email != null) {
                                intent.putExtra(Intent.EXTRA_EMAIL, email.toTypedArray())
                            }
                            intent.type = "application/pdf"
                            intent.putExtra(
                                Intent.EXTRA_SUBJECT,
                                c.getString(R.string.v_generated_labels)
                            )
                            // getUriForFile throws IllegalArgumentException if the output
                            // directory is outside the provider's configured paths. Here that
                            // exception would be silently caught below.
                            val uri: Uri = FileProvider.getUriForFile(
                                c,
                                c.getString(R.string.file_provider_authority),
                                File(result)
                            )
                            intent.putExtra(Intent.EXTRA_STREAM, uri)
                            c.startActivity(
                                Intent.createChooser(
                                    intent,
                                    c.getString(R.string.send_email)
                                )
                            )
                        } else {
                            // show where the pdf was saved
                            Utils.showMsg(c, String.format(c.getString(R.string.save_success_message), result))
                        }
                    } else {
                        Utils.showMsg(c, c.getString(R.string.unable_to_generate_label))
                    }
                }
            } catch (ignore: Exception) { }
        }
    }

    /**
     * Warehouse counterpart of SaveVehicleLabel. It passes attachLabel to the generator but never
     * calls onLabelResult.
     */
    private class SaveWarehouseLabel(
        context: Context,
        private val sendMail: Boolean,
        private val labelCount: Int,
        private val warehouseId: Long,
        private val labelId: String,
        private val upto: Int,
        private val labelType: Int,
        private val areaName: String,
        private val attachLabel: Boolean = false
    ) : MyAsyncTask<Void, String>() {
        private val weakContext = WeakReference(context)
        private var progressHUD : ProgressHUD? = null

        override fun onPreExecute() {
            super.onPreExecute()

            // Assumes the activity is still alive when the task starts. The !! throws otherwise.
            val context = weakContext.get()!!
            progressHUD = ProgressHUD.show(
                context, context.getString(R.string.generating_please_wait),
                true, false, null)
        }

        override fun doInBackground(vararg params: Void): String? {

            val label = LoadWarehouseLabel(
                weakContext.get()!!,
                warehouseId,
                labelId,
                upto,
                labelType,
                areaName,
                attachLabel)

            // timestamp
            val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(Date())

            // generate label file path
            val outputDirectory = Companion.getOutputFile(weakContext.get()!!.applicationContext, sendMail, "wlbl")
            // Same per-second naming as the vehicle task, kept in a separate "wlbl" output
            // location.
            val outputFileName = "WAREHOUSE_POSITION_LABELS_$timeStamp.pdf"
            val outputFile = File(outputDirectory, outputFileName)

            // create file
            return label.generatePDFFile(outputFile, labelCount)
        }

        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            try {
                progressHUD?.dismiss()

                // Same rule as the vehicle task: quit silently once the activity has been
                // collected.
                val c = weakContext.get() ?: return
                if (c is PacketLabelGenerateActivity && !c.isFinishing) {
                    if (result != null) {

                        if (sendMail) {
                            // send email
                            val user: User? = (c.application as SurveyApp).loggedInUser
                            val emailString = user?.sendto_email
                            // Same comma split and trim as the vehicle task.
                            val email = emailString?.split(",")?.map { it.trim() }
                            val intent = Intent(Intent.ACTION_SEND)
                            if (email != null) {
                                intent.putExtra(Intent.EXTRA_EMAIL, email.toTypedArray())
                            }
                            intent.type = "application/pdf"
                            intent.putExtra(
                                Intent.EXTRA_SUBJECT,
                                c.getString(R.string.w_position_label_generated)
                            )
                            // Same FileProvider path rule. A file outside the configured paths
                            // throws, and the catch below hides it.
                            val uri: Uri = FileProvider.getUriForFile(
                                c,
                                c.getString(R.string.file_provider_authority),
                                File(result)
                            )
                            intent.putExtra(Intent.EXTRA_STREAM, uri)
                            c.startActivity(
                                Intent.createChooser(
                                    intent,
                                    c.getString(R.string.send_email)
                                )
                            )
                        } else {
                            // show where the pdf was saved
                            Utils.showMsg(c, String.format(c.getString(R.string.save_success_message), result))
                        }
                    } else {
                        Utils.showMsg(c, c.getString(R.string.unable_to_generate_label))
                    }
                }
            } catch (ignore: Exception) { }
        }
    }
}
