/*
 * Edits one label template record, keeps a live preview of it, saves it through the app's label
 * template data source, and turns it into labels either as a PDF or through a mail task. onCreate
 * binds the views, fills the adapters, loads the template named by the TEMPLATE_ID extra or
 * creates a new one, and then calls setFormat, which builds the preview widget. Text watchers, the
 * spinner listener, the signature checkbox and the colour picker result all send their changes to
 * that widget through labelCallback. template and labelCallback are shared by every method, and
 * labelCallback is replaced each time the format changes. Generation always saves first, and it
 * stops if the saved label count is zero.
 */
package com.beldator.sa.execution

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.AsyncTask
import android.os.Bundle
import android.os.Environment
import android.text.Editable
import android.text.TextWatcher
import android.util.Base64
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.Spinner

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.beldator.sa.execution.customInterface.LabelSampleCallBack
import com.beldator.sa.execution.customWidgets.LabelSampleFormat1
import com.beldator.sa.execution.customWidgets.LabelSampleFormat2
import com.beldator.sa.execution.customWidgets.LabelSampleFormat3
import com.beldator.sa.execution.db.LabelTemplate
import com.beldator.sa.execution.utils.LabelPdfUtils
import com.beldator.sa.execution.utils.PacketLabelSendMailTask
import com.beldator.sa.execution.utils.Utils
import com.walnutlabs.android.ProgressHUD

import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference

/**
 * Manages creation, edit, and preview of label templates and also supports generation of label pdf file with different formats.
 */
class LabelTemplateActivity : AppCompatActivity() {

    private lateinit var edtLabelId: TextInputEditText
    private lateinit var edtBranchName: TextInputEditText
    private lateinit var edtLabelDescription: TextInputEditText
    private lateinit var edtLabelCount: TextInputEditText
    private lateinit var edtOriginCity: TextInputEditText
    private lateinit var edtDestCity: TextInputEditText
    private lateinit var edtTransportMode: MaterialAutoCompleteTextView
    private lateinit var edtServiceType: MaterialAutoCompleteTextView
    private lateinit var edtGoodsType: MaterialAutoCompleteTextView

    private lateinit var spinnerLabelType: Spinner
    private lateinit var spinnerFormat: Spinner
    private lateinit var spinnerPageSize: Spinner
    private lateinit var spinnerLblPerPage: Spinner

    private lateinit var btnSelectColor: Button

    private lateinit var lytSampleContainer: LinearLayout

    private lateinit var chkCustomerSignature: CheckBox

    /**
     * The preview widget currently shown in lytSampleContainer. It is null until setSampleView
     * first runs, so earlier calls through it do nothing, and it is replaced on every format
     * change.
     */
    private var labelCallback: LabelSampleCallBack? = null

    /**
     * Must be non-null before setFormat or any save runs, because those methods dereference it
     * with !!. onCreate assigns it before calling setFormat, and saveTemplate replaces it with the
     * object the data source returns.
     */
    private var template: LabelTemplate? = null

    private lateinit var mApp: SurveyApp
    /**
     * There are two choices of adapter for the labels-per-page spinner: format 0 gets a list whose
     * only entry is "4", and the other formats get the resource array.
     */
    private lateinit var labelNumAdapterForFormat1: ArrayAdapter<String>
    private lateinit var labelNumAdapter: ArrayAdapter<String>

    /**
     * Stays -1 for a new template. Only a positive TEMPLATE_ID extra loads a stored record.
     */
    private var updateId: Long = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme_NoActionBar)

        super.onCreate(savedInstanceState)
        setContentView(R.layout.label_template_fragment)
        setSupportActionBar(findViewById(R.id.toolbar))
        val actionBar = supportActionBar
        actionBar!!.setDisplayHomeAsUpEnabled(true)

        edtLabelId = findViewById(R.id.edtLabelId)
        edtBranchName = findViewById(R.id.edtBranchName)
        edtLabelDescription = findViewById(R.id.edtLabelDescription)
        edtLabelCount = findViewById(R.id.edtLabelCount)
        edtOriginCity = findViewById(R.id.edtOriginCity)
        edtDestCity = findViewById(R.id.edtDestnCity)
        edtGoodsType = findViewById(R.id.edtGoodsType)
        edtServiceType = findViewById(R.id.edtServiceType)
        edtTransportMode = findViewById(R.id.edtTransportMode)

        spinnerPageSize = findViewById(R.id.spinnerPaperSize)
        spinnerLabelType = findViewById(R.id.spinnerLabelType)
        spinnerLblPerPage = findViewById(R.id.spinnerLabelNumPerPage)
        spinnerFormat = findViewById(R.id.spinnerFormatType)

        btnSelectColor = findViewById(R.id.btnSelectColor)
        val btnGenerate = findViewById<Button>(R.id.btnGenerate)

        chkCustomerSignature = findViewById(R.id.chkCustomerSignature)

        lytSampleContainer = findViewById(R.id.lytSampleContainer)

        val extras = intent.extras

        if (extras != null) {
            if (extras.containsKey("TEMPLATE_ID"))
                updateId = extras.getLong("TEMPLATE_ID")
        }

        mApp = applicationContext as SurveyApp

        val serviceTypeList = mApp.mServiceTypeDataSource.getAllServiceTypes()

        val serviceTypeAdapter = ArrayAdapter(
            this@LabelTemplateActivity,
            android.R.layout.simple_list_item_1, serviceTypeList
        )
        serviceTypeAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
        edtServiceType.setAdapter(serviceTypeAdapter)

        val goodsTypeList = mApp.mGoodsTypeDataSource.getAllGoodsTypes()
        val goodsTypeAdapter = ArrayAdapter(
            this@LabelTemplateActivity,
            android.R.layout.simple_list_item_1, goodsTypeList
        )
        goodsTypeAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
        edtGoodsType.setAdapter(goodsTypeAdapter)


        val modeList = resources.getStringArray(R.array.transport_mode_types)
        val modeAdapter = ArrayAdapter(
            this@LabelTemplateActivity,
            android.R.layout.simple_list_item_1, modeList
        )
        modeAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item)
        edtTransportMode.setAdapter(modeAdapter)


        val qrCodeFormatList = resources.getStringArray(R.array.qr_code_format)
        val qrCodeFormatAdapter = ArrayAdapter(
            this@LabelTemplateActivity,
            android.R.layout.simple_list_item_1, qrCodeFormatList
        )
        qrCodeFormatAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice)
        spinnerFormat.setAdapter(qrCodeFormatAdapter)

        val labelTypes = resources.getStringArray(R.array.label_types)
        val labelTypeAdapter = ArrayAdapter(
            this@LabelTemplateActivity,
            android.R.layout.simple_list_item_1, labelTypes
        )
        labelTypeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice)
        spinnerLabelType.setAdapter(labelTypeAdapter)

        val labelNumList = resources.getStringArray(R.array.label_num_array)
        labelNumAdapter = ArrayAdapter(
            this@LabelTemplateActivity,
            android.R.layout.simple_list_item_1, labelNumList
        )
        labelNumAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice)

        val labelNumListFormat1 = arrayOf("4")
        labelNumAdapterForFormat1 = ArrayAdapter(
            this@LabelTemplateActivity,
            android.R.layout.simple_list_item_1, labelNumListFormat1
        )
        labelNumAdapterForFormat1.setDropDownViewResource(android.R.layout.simple_list_item_single_choice)

        // This is only the starting adapter; setFormat swaps it according to the chosen format.
        spinnerLblPerPage.setAdapter(labelNumAdapterForFormat1)

        val pageSizeTypes = resources.getStringArray(R.array.print_page_type)
        val pageSizeTypeAdapter = ArrayAdapter(
            this@LabelTemplateActivity,
            android.R.layout.simple_list_item_1,
            pageSizeTypes
        )
        pageSizeTypeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice)
        spinnerPageSize.setAdapter(pageSizeTypeAdapter)

        // The page size spinner is hidden, but saveTemplate still stores its position and
        // populateView restores it.
        spinnerPageSize.visibility = View.GONE

        // One listener is shared by both spinners and tells them apart by the parent view's id.
        val itemSelectedListener = ItemSelectedListener()
        spinnerFormat.onItemSelectedListener = itemSelectedListener
        spinnerLabelType.onItemSelectedListener = itemSelectedListener

        // Each watcher carries its field's id so afterTextChanged can pick the matching preview
        // setter. The label count field has no watcher, so it never reaches the preview.
        edtLabelId.addTextChangedListener(LabelTextWatcher(edtLabelId.id))
        edtLabelDescription.addTextChangedListener(LabelTextWatcher(edtLabelDescription.id))
        edtOriginCity.addTextChangedListener(LabelTextWatcher(edtOriginCity.id))
        edtDestCity.addTextChangedListener(LabelTextWatcher(edtDestCity.id))
        edtServiceType.addTextChangedListener(LabelTextWatcher(edtServiceType.id))
        edtTransportMode.addTextChangedListener(LabelTextWatcher(edtTransportMode.id))
        edtGoodsType.addTextChangedListener(LabelTextWatcher(edtGoodsType.id))
        edtBranchName.addTextChangedListener(LabelTextWatcher(edtBranchName.id))

        chkCustomerSignature.setOnCheckedChangeListener { _, isChecked ->
            labelCallback?.setCustomerSignature(isChecked)
        }

        // populateView runs before any preview widget exists, so its labelCallback calls are
        // no-ops. setFormat then builds the widget and refreshView copies the loaded values into
        // it.
        if (updateId > 0) {

            template = mApp.mLabelTemplateDataSource.getLabelTemplate(updateId)

            populateView()

            setFormat(template!!.format)
        } else {
            template = LabelTemplate()
            setFormat(0)
        }
        setLabel(spinnerLabelType.selectedItemPosition)

        btnGenerate.setOnClickListener {
            generateLabels()
        }

        // A stored colour of 0 (a new template or no colour chosen) is shown as a white tint. Any
        // other value is used as it is, with a font colour chosen to contrast with it.
        val color = if (template?.color == 0) Color.WHITE else template?.color
        color?.let {
            ViewCompat.setBackgroundTintList(btnSelectColor, ColorStateList.valueOf(it))
            btnSelectColor.setTextColor(Utils.getFontColor(it))
        }

        btnSelectColor.setOnClickListener {
            val intent = Intent(this@LabelTemplateActivity, ColorPickerActivity::class.java)
            intent.putExtra("selected_color", template?.color)
            // Request code 1 is the one onActivityResult checks for when reading the picked
            // colour.
            startActivityForResult(intent, 1)
        }
    }

    /**
     * Only the description is validated here. saveTemplate then parses the count; on a count of
     * zero it flags the field and returns without storing anything, so the check below stops
     * generation. Dialog option 0 writes a PDF in the background and option 1 hands the saved
     * template to the mail task.
     */
    private fun generateLabels() {
        if (validateDetails()) {
            saveTemplate()
            if (template!!.labelCount == 0) return
            val builder = MaterialAlertDialogBuilder(this@LabelTemplateActivity)
            builder.setTitle(R.string.generate_labels)
            builder.setItems(R.array.generate_label_options) { _, int ->
                when (int) {
                    0 -> CreateLabelPdf(this@LabelTemplateActivity, template!!).execute()
                    1 -> PacketLabelSendMailTask(
                        this@LabelTemplateActivity,
                        null,
                        null,
                        1,
                        -1L,
                        null,
                        true,
                        null,
                        template
                    ).execute()
                }
            }
            builder.create().show()
        }
    }

    /**
     * Only a RESULT_OK reply to request 1 is used, and white is the fallback when the extra is
     * missing. The colour is written to the in-memory template and the preview, and is stored only
     * on the next save.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1) {
                if (data != null) {
                    val color =
                        data.getIntExtra("selected_color", Color.WHITE)
                    template?.color = color
                    btnSelectColor.setTextColor(Utils.getFontColor(color))
                    ViewCompat.setBackgroundTintList(
                        btnSelectColor,
                        ColorStateList.valueOf(color)
                    )
                    labelCallback?.setColor(color)
                }
            }
        }
    }

    /**
     * An empty description fails. A description made of spaces passes, because the text is
     * compared to "" without trimming.
     */
    private fun validateDetails(): Boolean {
        val strDescription = edtLabelDescription.text.toString()
        if (strDescription.equals("", ignoreCase = true)) {
            edtLabelDescription.error = getString(R.string.mandatory_error)
            return false
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        val inflater = menuInflater
        inflater.inflate(R.menu.label_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * Save and Generate both go through saveTemplate, so both carry the same zero-count rule.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.menuSave -> {
                saveTemplate()
            }
            R.id.menuGenerateLabels -> generateLabels()
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        finish()
        super.onBackPressed()
    }

    /**
     * The text, spinner positions, colour and signature flag are copied from the stored template
     * into the form. Autocomplete fields use setText with filter false, so restoring a value does
     * not open their dropdowns.
     */
    private fun populateView() {

        edtLabelId.setText(template!!.startId.toString())
        edtLabelCount.setText(template!!.labelCount.toString())
        edtBranchName.setText(template!!.branch)
        edtDestCity.setText(template!!.destCity)
        edtOriginCity.setText(template!!.originCity)
        edtLabelDescription.setText(template!!.labelDescription)
        edtGoodsType.setText(template!!.goodsType, false)
        edtTransportMode.setText(template!!.trnsType, false)
        edtServiceType.setText(template!!.serviceType, false)

        spinnerFormat.setSelection(template!!.format)
        spinnerLabelType.setSelection(template!!.labelType)
        // This position is applied to whatever adapter is attached at this point. setFormat
        // applies it again after swapping in the adapter for the stored format.
        spinnerLblPerPage.setSelection(template!!.numPerPage)
        spinnerPageSize.setSelection(template!!.pageSize)

        val color = if (template!!.color == Color.TRANSPARENT) Color.WHITE else template!!.color
        ViewCompat.setBackgroundTintList(btnSelectColor, ColorStateList.valueOf(color))
        btnSelectColor.setTextColor(Utils.getFontColor(template!!.color))

        val isCustSignReq = template!!.isCustSignRequired
        // The signature requirement is stored as an Int, and only 1 means checked.
        chkCustomerSignature.isChecked = isCustSignReq == 1
        labelCallback?.setColor(template!!.color)
    }

    /**
     * The form is written into template and persisted. A count that is empty or not a number, for
     * example "abc", throws, becomes 0, sets the field error and returns before any other field is
     * written. If the start id does not parse, the previous startId is kept. Spinners are stored
     * by position, not text.
     */
    private fun saveTemplate() {

        try {
            template!!.labelCount = edtLabelCount.text.toString().toInt()
        } catch (e: Exception) {
            template!!.labelCount = 0
        }

        if (template!!.labelCount == 0) {
            edtLabelCount.error = getString(R.string.zero_value_error)
            return
        }

        template!!.branch = edtBranchName.text.toString()
        template!!.destCity = edtDestCity.text.toString()
        template!!.format = spinnerFormat.selectedItemPosition
        template!!.goodsType = edtGoodsType.text.toString()
        template!!.labelDescription = edtLabelDescription.text.toString()
        template!!.originCity = edtOriginCity.text.toString()
        template!!.destCity = edtDestCity.text.toString()
        try {
            template!!.startId = edtLabelId.text.toString().toInt()
        } catch (ignore: Exception) {
        }

        template!!.serviceType = edtServiceType.text.toString()
        try {
            template!!.trnsType = edtTransportMode.text.toString()
        } catch (ignore: Exception) {

        }
        template!!.numPerPage = spinnerLblPerPage.selectedItemPosition
        template!!.labelType = spinnerLabelType.selectedItemPosition
        template!!.pageSize = spinnerPageSize.selectedItemPosition
        template!!.isCustSignRequired = if (chkCustomerSignature.isChecked) 1 else 0
        // Keeping the returned object means later saves and generation work with what the data
        // source handed back.
        template =
            mApp.mLabelTemplateDataSource.createOrUpdateLabelTemplate(template!!)

        Utils.showMsg(this@LabelTemplateActivity, R.string.label_template_saved)

    }

    /**
     * Position 0 draws a 400x400 QR code and position 1 a 400x100 barcode, each from a freshly
     * generated scan id trimmed of leading and trailing control characters and spaces. Position 2
     * clears the code image. Because a new id is made on each call, the preview code changes every
     * time this runs.
     */
    private fun setLabel(position: Int) {
        when(position) {
            0 -> {
                labelCallback?.setLabel(
                    Utils.generateQRCode(
                        Utils.generateScanId().trim { it <= ' ' }, 400, 400
                    )
                )
            }
            1 -> {
                labelCallback?.setLabel(
                    Utils.generateBarCode(
                        Utils.generateScanId().trim { it <= ' ' }, 400, 100
                    )
                )
            }
            2 -> {
                labelCallback?.setLabel(null)
            }
        }
        // A logo is shown only when the stored Base64 string exists and its flag equals 1. The
        // string is decoded to bytes and then to a bitmap for the preview.
        val prefs = getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        if(prefs.contains("com.beldator.sa.survey.CustomerSummary") && prefs.getInt("com.beldator.sa.survey.LogoFlag",0) == 1) {
            val base64LogoString = prefs.getString("com.beldator.sa.survey.CustomerSummary", null)
            val imageAsBytes = Base64.decode(base64LogoString, Base64.DEFAULT)
            val logo = BitmapFactory.decodeByteArray(
                imageAsBytes, 0, imageAsBytes.size
            )
            labelCallback?.setLogo(logo)
        }

    }

    /**
     * Format 0 gets the single-choice "4" list and a disabled spinner. Other formats get the full
     * list, enabled. For example, numPerPage 2 under format 0 meets an adapter count of 1, so the
     * stored position is not restored and position 0 ("4") shows. The preview is then rebuilt and
     * refilled.
     */
    private fun setFormat(format: Int) {
        val labelNumAdapter =
            if (format == 0) labelNumAdapterForFormat1 else this.labelNumAdapter

        // Replacing the adapter discards the current per-page selection, so the stored position
        // is selected again when the new adapter has it.
        spinnerLblPerPage.setAdapter(labelNumAdapter)
        // A stored position beyond the new list's size is skipped so setSelection is never given a
        // missing index.
        if (template!!.numPerPage < labelNumAdapter.count)
            spinnerLblPerPage.setSelection(template!!.numPerPage)

        spinnerLblPerPage.isEnabled = (format != 0)
        setSampleView(format)
        refreshView()
    }

    /**
     * The old preview is removed and a new widget is made for formats 0 to 2, and that widget
     * becomes labelCallback. For any other value the container stays empty and labelCallback keeps
     * pointing at the previous widget.
     */
    private fun setSampleView(format: Int) {
        lytSampleContainer.removeAllViewsInLayout()

        when (format) {
            0 -> {
                val labelSampleFormat1 = LabelSampleFormat1(this)
                lytSampleContainer.addView(labelSampleFormat1)
                labelCallback = labelSampleFormat1
            }
            1 -> {
                val labelSampleFormat2 = LabelSampleFormat2(this)
                lytSampleContainer.addView(labelSampleFormat2)
                labelCallback = labelSampleFormat2
            }
            2 -> {
                val labelSampleFormat3 = LabelSampleFormat3(this)
                lytSampleContainer.addView(labelSampleFormat3)
                labelCallback = labelSampleFormat3
            }
        }
    }

    /**
     * A freshly built widget starts without the form's values, so every field, the signature flag,
     * the colour and the code image are pushed into it here.
     */
    private fun refreshView() {
        labelCallback?.setId(edtLabelId.text.toString())
        labelCallback?.setDescription(edtLabelDescription.text.toString())
        labelCallback?.setBranch(edtBranchName.text.toString())
        labelCallback?.setOrigin(edtOriginCity.text.toString())
        labelCallback?.setDestination(edtDestCity.text.toString())
        labelCallback?.setServiceType(edtServiceType.text.toString())
        labelCallback?.setGoodsType(edtGoodsType.text.toString())
        labelCallback?.setTransport(edtTransportMode.text.toString())
        labelCallback?.setCustomerSignature(chkCustomerSignature.isChecked)
        labelCallback?.setColor(template!!.color)
        setLabel(spinnerLabelType.selectedItemPosition)
    }

    /**
     * Format changes rebuild the whole preview, while label type changes only replace the code
     * image.
     */
    private inner class ItemSelectedListener: AdapterView.OnItemSelectedListener {
        override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
            when (parent.id) {
                R.id.spinnerFormatType -> setFormat(position)
                R.id.spinnerLabelType -> setLabel(position)
            }
        }
        /**
         * There is nothing to update when a spinner loses its selection.
         */
        override fun onNothingSelected(parent: AdapterView<*>) {
        }
    }

    /**
     * Only afterTextChanged does any work. It forwards the full new text to the preview setter
     * chosen by the id given at construction, and ids not listed are ignored.
     */
    private inner class LabelTextWatcher(private val id: Int) : TextWatcher {

        override fun beforeTextChanged(
            s: CharSequence?,
            start: Int,
            count: Int,
            after: Int
        ) {
        }

        override fun onTextChanged(
            s: CharSequence?,
            start: Int,
            before: Int,
            count: Int
        ) {
        }

        override fun afterTextChanged(s: Editable?) {
            when (id) {
                R.id.edtLabelId -> labelCallback?.setId(s.toString())
                R.id.edtLabelDescription -> labelCallback?.setDescription(s.toString())
                R.id.edtBranchName -> labelCallback?.setBranch(s.toString())
                R.id.edtOriginCity -> labelCallback?.setOrigin(s.toString())
                R.id.edtDestnCity -> labelCallback?.setDestination(s.toString())
                R.id.edtServiceType -> labelCallback?.setServiceType(s.toString())
                R.id.edtGoodsType -> labelCallback?.setGoodsType(s.toString())
                R.id.edtTransportMode -> labelCallback?.setTransport(s.toString())
            }
        }
    }

    /**
     * Runs in the standard AsyncTask order: onPreExecute shows the progress HUD, doInBackground
     * writes the PDF, and onPostExecute reports the result. The activity is held weakly so the
     * task does not keep it alive, while the template is held directly.
     */
    @SuppressLint("StaticFieldLeak")
    private class CreateLabelPdf(
        activity: LabelTemplateActivity,
        private val template: LabelTemplate
    ) : AsyncTask<Void, Void, Void>() {
        private var hud: ProgressHUD? = null
        private val activityWeakReference: WeakReference<LabelTemplateActivity> =
            WeakReference(activity)
        private var pdfFile: File? = null

        /**
         * If the activity is already gone, nothing is written and pdfFile stays null.
         */
        override fun doInBackground(vararg p0: Void?): Void? {
            val activity = activityWeakReference.get()
            var storageDir: File
            if (activity != null) {
                try {
                    // The output location comes from Utils.createFile with the "lbl" argument. An
                    // IOException falls back to the external storage root.
                    val path = Utils.createFile(activity, "", "lbl")
                    storageDir = File(path!!)
                } catch (e: IOException) {
                    e.printStackTrace()
                    storageDir = Environment.getExternalStorageDirectory()
                }
                try {
                    val labelPdfUtils =
                        LabelPdfUtils(activity, storageDir, template)
                    pdfFile = labelPdfUtils.createPacketLabelPdf()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            return null
        }

        override fun onPreExecute() {
            super.onPreExecute()
            val activity = activityWeakReference.get()
            if (activity != null) {
                hud = ProgressHUD.show(activity, activity.getString(R.string.please_wait), true, false, null)
            }
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            // A result is reported only if the HUD was created and is still showing, and it stays
            // on screen for 2000 ms.
            if (hud != null) {
                if (hud!!.isShowing) {
                    val activity = activityWeakReference.get()
                    var message: String? = null
                    var errorMessage: String? = null
                    if (activity != null) {
                        if (pdfFile != null) {
                            message = activity.getString(R.string.save_success_message,
                                pdfFile!!.absolutePath
                            )
                        }
                        // The error text is prepared whenever the activity exists. If the activity
                        // was collected, both messages stay null and the HUD is dismissed without
                        // text.
                        errorMessage = activity.getString(R.string.summary_save_error)
                    }
                    if (pdfFile != null) {
                        hud!!.dismissWithSuccess(message, 2000)
                    } else {
                        hud!!.dismissWithFailure(errorMessage, 2000)
                    }
                }
            }
        }
    }
}
