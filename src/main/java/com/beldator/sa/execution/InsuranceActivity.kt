/*
 * Shows and edits one job's insurance: a declared value, a percentage and a currency stored in an
 * Insurance record, plus a list of per-item InsuranceForm rows shown in a RecyclerView. onCreate
 * reads the job and survey ids from the intent, loads the job, its goods-type key and any stored
 * Insurance, then refreshAdapter loads the row lists and setFooter fills the footer fields. The
 * `list` property picks which row list the adapter, the row edits and the deletes work on, based
 * on goodsTypeKey. Row edits change the in-memory forms, and updateInsurance writes the Insurance
 * and all forms when Save is chosen. A stored customer signature file puts the screen in read-only
 * mode until the user confirms editing, which deletes that signature.
 */
package com.beldator.sa.execution

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatAutoCompleteTextView
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.TextInputEditText
import com.beldator.sa.execution.db.Insurance
import com.beldator.sa.execution.db.InsuranceForm
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.utils.SynchroniseJobDetails
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.otherMaxInput

import java.io.File

class InsuranceActivity : AppCompatActivity() {

    private lateinit var surveyApp: SurveyApp
    /**
     * Declared value as last loaded or saved, copied in setFooter and updateInsurance; the
     * adapter's value watcher checks new row values against this and not against the live text of
     * edtDeclared.
     */
    var declaredValue = 0.0
    /**
     * Row ids picked for multi-delete; filled by row clicks and long clicks in the adapter,
     * cleared by refreshViews and after a confirmed delete.
     */
    lateinit var deleteIdSet: MutableSet<Int>
    /**
     * True while the screen is in multi-select delete mode; a row click toggles selection only
     * while this is set.
     */
    var isDelete: Boolean = false
    /**
     * Set from the "job_id" extra and left at 0 when there are no extras; Save and Summary treat
     * values below 1 as an unsaved job.
     */
    var jobId: Long = 0
    /**
     * When above 0, the Insurance record is looked up by survey id and transport mode instead of
     * by job id alone, and is saved with this survey id.
     */
    private var surveyId: Long = 0
    private var job: Job? = null
    /**
     * Remote goods-type key of the job; while it is null, `list` returns null and the adapter
     * shows no rows.
     */
    private var goodsTypeKey: Int? = null
    /**
     * Stored Insurance for this job, or a blank Insurance created by setFooter or updateInsurance
     * when none was found.
     */
    private var insurance: Insurance? = null
    /**
     * Rows of categories 0 to 3 joined by refreshItemList; `list` re-sorts them by index when it
     * is read.
     */
    private var itemList: MutableList<InsuranceForm>? = null
    /**
     * Rows loaded with getAllPetVehIns(jobId, 5); `list` returns them when the goods-type key is
     * 5.
     */
    private var petList: MutableList<InsuranceForm>? = null
    /**
     * Rows loaded with getAllPetVehIns(jobId, 4); `list` returns them when the goods-type key is
     * 4.
     */
    private var vehicleList: MutableList<InsuranceForm>? = null
    private var mRecyclerView: RecyclerView? = null
    private lateinit var insuranceAdapter: InsuranceAdapter
    private var lytFooterIns: Group? = null
    private var spnInsurance: Spinner? = null
    private var edtDeclared: EditText? = null
    private var edtPercent: EditText? = null
    private var edtAmount: EditText? = null
    private var edtCurrency: EditText? = null
    private var btnAddInsurance: FloatingActionButton? = null
    /**
     * True once a declared value and a percentage are both set; setFooter sets it unconditionally
     * and updateInsurance recomputes it from the fields.
     */
    private var isInsurance = false
    private var txtTotalValue: TextView? = null
    private var menuEdit: MenuItem? = null
    private var menuSave: MenuItem? = null
    private lateinit var menuDelete: MenuItem
    /**
     * Private preferences holding the application mode, the base currency and the per-job sync
     * flags.
     */
    private var pref: SharedPreferences? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(R.style.AppTheme_NoActionBar)
        setContentView(R.layout.fragment_insurance)
        super.onCreate(savedInstanceState)
        surveyApp = application as SurveyApp

        // Without extras, jobId and surveyId both stay 0.
        if (intent.extras != null) {
            jobId = intent.extras!!.getLong("job_id")
            surveyId = intent.extras!!.getLong("survey_id")
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)

        mRecyclerView = findViewById(R.id.lytInsuranceContainer)
        mRecyclerView!!.layoutManager = LinearLayoutManager(this)
        // One filter array from otherMaxInput(12) is given to both the declared and the amount
        // fields.
        val filters = otherMaxInput(12)

        lytFooterIns = findViewById(R.id.layoutFooterInsurance)
        spnInsurance = findViewById(R.id.spinnerInsuranceType)
        edtDeclared = findViewById(R.id.edtPacketDeclared)
        edtDeclared!!.filters = filters

        edtPercent = findViewById(R.id.edtPacketPercent)
        edtAmount = findViewById(R.id.edtPacketAmount)
        edtAmount!!.filters = filters

        edtCurrency = findViewById(R.id.edtCurrency)
        btnAddInsurance = findViewById(R.id.btnAddInsurance)
        edtPercent!!.filters = otherMaxInput(3)
        // The spinner stays hidden; its listener still refreshes the rows if a selection is made.
        spnInsurance!!.visibility = View.GONE

        txtTotalValue = findViewById(R.id.txtTotalValue)
        txtTotalValue!!.filters = otherMaxInput(12)
        pref = getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        deleteIdSet = HashSet<Int>()
        // Any exception, including a NullPointerException from a `!!` on a missing job or goods
        // type, is only printed, leaving job, goodsTypeKey and insurance as far as they were
        // assigned.
        if (jobId != -1L) {
            try {
                job = surveyApp.mJobDataSource.getJob(jobId)
                goodsTypeKey = surveyApp.mGoodsTypeDataSource.getGoodsTypeRemoteKeyInt(job!!.jobEnquiry!!.goods_type!!)
                // With a survey id the lookup uses that id and the job's transport mode; otherwise
                // it uses the job id alone.
                insurance = if (surveyId > 0) surveyApp.mInsurance.getTransport(
                    surveyId, job!!.transport_mode
                )
                else surveyApp.mInsurance.getTransport(jobId)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        // Each branch, for null, non-positive and positive keys alike, sets the add button to
        // GONE.
        if (goodsTypeKey != null) {
            if (goodsTypeKey!! > 0) {
                when (goodsTypeKey!!) {
                    4 -> btnAddInsurance!!.visibility = View.GONE
                    5 -> btnAddInsurance!!.visibility = View.GONE
                    else -> btnAddInsurance!!.visibility = View.GONE
                }
            } else {
                btnAddInsurance!!.visibility = View.GONE
            }
        } else {
            btnAddInsurance!!.visibility = View.GONE
        }

        // A record counts as insurance only when both declared and percent are non-zero.
        isInsurance = (insurance != null && insurance!!.declared != 0.0 && insurance!!.percent != 0.0)

        // The adapter starts editable; readOnly later sets its mode from the stored signature.
        insuranceAdapter = InsuranceAdapter(this, false)
        mRecyclerView!!.adapter = insuranceAdapter
        // The lists must be loaded before setFooter below, because setFooter totals the values of
        // `list`.
        refreshAdapter()

        //set box value
        val watcher = object : TextWatcher {
            // Shared by the declared and percent fields: amount = declared × percent / 100, so
            // 2500 and 2 give "50.00". The amount field can be edited only while the result is 0,
            // and the total text mirrors the declared field.
            override fun afterTextChanged(editable: Editable) {
                val amount = getAmount(edtDeclared, edtPercent)
                edtAmount!!.isEnabled = amount == 0f
                edtAmount!!.setText(String.format("%3.2f", amount))
                txtTotalValue!!.setText(String.format("%3.2f", getValueOrZero(edtDeclared)))
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
        }

        edtDeclared!!.addTextChangedListener(watcher)
        edtPercent!!.addTextChangedListener(watcher)

        // setFooter fills the footer; setTotalValue then sets the total text to the sum of the row
        // values.
        setFooter()
        setTotalValue()

        // Recolours the selected spinner text and makes the adapter rebind its rows.
        spnInsurance!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>,
                view: View,
                position: Int,
                id: Long,
            ) {
                (parent.getChildAt(0) as TextView).setTextColor(
                    ContextCompat.getColor(
                        this@InsuranceActivity,
                        R.color.primaryColor
                    )
                )
                refreshViews()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.insurance_menu, menu)
        // Kept so readOnly can switch Edit and Save later; readOnly uses safe calls on them, so
        // earlier calls leave the menu untouched.
        menuDelete = menu.findItem(R.id.menuInsuranceDeleteAll)
        menuSave = menu.findItem(R.id.menuSave)
        menuEdit = menu.findItem(R.id.menuEditInsurance)
        menuDelete.isVisible = false
        // Application mode 1 shows the overflow and sync items.
        if (pref!!.getInt("com.beldator.sa.survey.ApplicationMode", 0) == 1) {
            menu.findItem(R.id.menuOverflow).isVisible = true
            menu.findItem(R.id.menuSyncInsurance).isVisible = true
        }
        // A signature counts only when its path is non-blank and the file exists; the screen is
        // then read-only.
        val sign = surveyApp.mJobDataSource.getSign(
            jobId, "com.beldator.sa.survey.CustomerSummarySignatureInsurance"
        )

        readOnly(sign != null && sign.isNotBlank() && File(sign).exists())
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {

            android.R.id.home -> finish()

            // After confirmation, deletes the stored insurance signature and leaves read-only
            // mode; "no" changes nothing.
            R.id.menuEditInsurance -> {

                val builder = MaterialAlertDialogBuilder(this)
                builder.setTitle(R.string.confirm)
                builder.setMessage(R.string.editing_warning_signature)

                builder.setPositiveButton(R.string.yes) { dialog, which ->
                    surveyApp.mJobDataSource.deleteSign(
                        jobId, "com.beldator.sa.survey.CustomerSummarySignatureInsurance"
                    )
                    readOnly(false)
                }

                builder.setNegativeButton(R.string.no, null)
                val dialog = builder.create()
                dialog.show()
            }

            R.id.menuInsuranceDeleteAll -> deleteInsurance()

            R.id.menuSave -> {
                // Saving needs a stored job (jobId above 0) and an intent "job_status" of false;
                // otherwise only a message is shown.
                if (jobId > 0) {
                    if (!intent.getBooleanExtra("job_status", false))
                        updateInsurance()
                    else
                        Utils.showMsg(this@InsuranceActivity, R.string.job_is_already_completed)
                } else
                    Utils.showMsg(this@InsuranceActivity, R.string.job_is_not_saved)
            }

            R.id.menuSummary -> {
                // Opens JobSummaryActivity with this job id and the insurance summary type, but
                // only for a stored job.
                if (jobId < 1) Utils.showMsg(this@InsuranceActivity, R.string.survey_not_saved)
                else {
                    val summaryIntent = Intent(applicationContext, JobSummaryActivity::class.java)
                    summaryIntent.putExtra("id", jobId)
                    summaryIntent.putExtra("summary_type", "Insurance_Summary")
                    startActivity(summaryIntent)
                }
            }

            R.id.menuSyncInsurance -> {
                // Syncing needs the per-job flag keyed by "IsJobSyncWithID:" plus the job id to be
                // true and an existing signature file; then syncDetails is called with 2.
                if (pref!!.getBoolean("com.beldator.sa.execution.IsJobSyncWithID:" + jobId, false)) {

                    val sign = surveyApp.mJobDataSource.getSign(
                        jobId, "com.beldator.sa.survey.CustomerSummarySignatureInsurance"
                    )

                    if (sign != null && sign.isNotBlank() && File(sign).exists()) {
                        val sync = SynchroniseJobDetails(jobId, this)
                        sync.syncDetails(2)
                    } else Utils.showMsg(this@InsuranceActivity, R.string.customer_signature_required)
                } else Utils.showMsg(this@InsuranceActivity, R.string.sync_job_warning)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * When the row values add up to more than 0, that sum becomes the declared text (rows of 1000
     * and 500 give "1500.00"), and the declared and amount fields are disabled. With no row values
     * both fields are enabled and the stored declared value is shown if it is non-zero. Setting
     * the declared text fires the onCreate watcher, which rewrites the amount and the total and
     * re-enables the amount field when the amount is 0. This runs on resume and after each row
     * value the adapter accepts.
     */
    fun setFooter() {

        var total = 0.0
        for (insuranceForm in list.orEmpty()) {
            total += insuranceForm.value?.toDouble() ?: 0.0
        }

        // Creates a blank record so the field reads below can use `!!`.
        if (insurance == null)
            insurance = Insurance()

        if (total > 0.0) {
            setTotalValueFieldReadOnly(false)
            edtDeclared!!.setText(String.format("%3.2f", total))
            txtTotalValue!!.text = String.format("%3.2f", total)
        } else {
            setTotalValueFieldReadOnly(true)
            if (insurance!!.declared != 0.0) {
                edtDeclared!!.setText(String.format("%3.2f", insurance!!.declared))
                txtTotalValue!!.text = String.format("%3.2f", insurance!!.declared)
            }
        }

        // A stored percent of 0 leaves the percent field text as it is.
        if (insurance!!.percent != 0.0) {
            edtPercent!!.setText(String.format("%3.2f", insurance!!.percent))
        }

        // The amount is computed from the field texts only when the stored declared value and
        // percent are both non-zero; otherwise it is set to "0".
        if (insurance!!.declared != 0.0 && insurance!!.percent != 0.0) {
            edtAmount!!.setText(
                String.format(
                    "%3.2f", getAmount(
                        edtDeclared, edtPercent
                    )
                )
            )
        } else {
            edtAmount!!.setText("0")
        }

        // Copied from the stored record, not from the row sum, so row-value checks use the last
        // saved declared value.
        declaredValue = insurance!!.declared
        // A null or blank stored currency falls back to the "BaseCurrency" preference, which
        // defaults to the R.string.inr text.
        edtCurrency!!.setText(
            if (insurance!!.currency == null || insurance!!.currency.isNullOrBlank()
            ) pref?.getString(
                "com.beldator.sa.survey.BaseCurrency", getString(
                    R.string.inr
                )
            ) else insurance?.currency
        )
        // Overwrites the total that the watcher wrote with the sum of the row values.
        setTotalValue()
        isInsurance = true
    }

    /**
     * Computes in Float; a blank or unparsable field counts as 0, so the amount is then 0.
     */
    private fun getAmount(declared: EditText?, per: EditText?): Float {
        return (getValueOrZero(declared) * getValueOrZero(per)) / 100
    }

    /**
     * Accepts a comma as the decimal separator, so "12,5" reads as 12.5; a null view, blank text
     * or unparsable text gives 0, and toFloatOrNull does not throw.
     */
    private fun getValueOrZero(editText: TextView?): Float {
        return if (editText != null) {
            try {
                if (editText.text != null && editText.text.isNotBlank()) {
                    editText.text.toString().replace(',', '.').toFloatOrNull() ?: 0F
                } else 0.0f
            } catch (nfe: NumberFormatException) {
                0.0f
            }
        } else {
            0.0f
        }
    }

    /**
     * Null values count as 0; a null or empty list shows "0.00".
     */
    private fun setTotalValue() {
        val totalValue: Double = list.orEmpty().sumOf { insuranceForm ->
            insuranceForm.value?.toDouble() ?: 0.0
        }
        txtTotalValue!!.text = String.format("%3.2f", totalValue)
    }

    /**
     * Passing true enables both fields and false disables them.
     */
    private fun setTotalValueFieldReadOnly(isBoolean: Boolean) {
        edtDeclared?.isEnabled = isBoolean
        edtAmount?.isEnabled = isBoolean
    }

    /**
     * Sums the values of the current `list` except the row with ignoreId, with null values
     * counting as 0; `list` must not be null here.
     */
    fun getTotalValueforValidation(ignoreId: Long): Double {
        var totalValue = 0.0
        for (insurance in list!!) {
            if (insurance.id != ignoreId) {
                totalValue += (insurance.value)?.toDouble() ?: 0.0
            }
        }
        return totalValue
    }

    /**
     * A null key gives null, 5 gives petList and 4 gives vehicleList. Any other key re-sorts
     * itemList by index on every read and stores the sorted copy back into itemList, so adapter
     * positions and view tags follow that sorted order. For those keys itemList must already be
     * loaded.
     */
    val list: MutableList<InsuranceForm>?
        get() = when (goodsTypeKey) {

            null -> null
            5 -> petList
            4 -> vehicleList
            else -> {
                itemList = itemList!!.sortedWith(compareBy { it.index }).toMutableList()
                itemList
            }
        }


    /**
     * Reloads every row list from storage, so unsaved edits in the in-memory forms are discarded,
     * then rebinds the rows.
     */
    fun refreshAdapter() {
        refreshItemList()
        petList = surveyApp.mInsuranceFormDataSource.getAllPetVehIns(
            jobId, 5
        ).toMutableList()
        vehicleList = surveyApp.mInsuranceFormDataSource.getAllPetVehIns(
            jobId, 4
        ).toMutableList()
        refreshViews()
    }

    /**
     * Keys 5 and 4 hide the footer but keep its space, while other keys show it. Rows are rebound
     * only when a key is known. It always leaves delete mode and clears the selection, so calls
     * through readOnly also cancel a selection.
     */
    private fun refreshViews() {
        if (goodsTypeKey != null) {
            when (goodsTypeKey) {

                5 -> lytFooterIns!!.visibility = View.INVISIBLE
                4 -> lytFooterIns!!.visibility = View.INVISIBLE
                else ->
                    lytFooterIns!!.visibility = View.VISIBLE
            }

            insuranceAdapter.notifyItemRangeChanged(
                (mRecyclerView!!.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition(),
                (mRecyclerView!!.layoutManager as LinearLayoutManager).itemCount
            )
        }

        isDelete = false
        deleteIdSet.clear()
    }


    /**
     * Checks the signature again each time the screen returns to the front, then fills the footer
     * again.
     */
    public override fun onResume() {
        super.onResume()
        val sign = surveyApp.mJobDataSource.getSign(
            jobId, "com.beldator.sa.survey.CustomerSummarySignatureInsurance"
        )

        readOnly(sign != null && sign.isNotBlank() && File(sign).exists())
        setFooter()
    }

    /**
     * Saves only when the declared value is at least the shown total: declared 1000 with rows
     * adding up to 1200 shows declared_value_error and stores nothing. Otherwise it fills and
     * stores the Insurance, writes back the row forms, reloads the item rows and rebinds.
     */
    private fun updateInsurance() {
        if (getValueOrZero(edtDeclared) >= getValueOrZero(txtTotalValue)) {
            isInsurance = getValueOrZero(edtPercent) > 0.0f && getValueOrZero(edtDeclared) > 0.0f

            if (insurance == null)
                insurance = Insurance()

            // Reloads the job to get its transport mode; a missing job throws here.
            val job = surveyApp.mJobDataSource.getJob(jobId)
            val transportType = job!!.transport_mode

            // With no survey the record is linked to the job and gets survey id -1.
            if (surveyId > 0) {
                insurance!!.jobId = jobId
                insurance!!.surveyId = surveyId
                insurance!!.transportType = transportType
            } else if (jobId > 0) {
                insurance!!.jobId = jobId
                insurance!!.surveyId = -1
                insurance!!.transportType = transportType
            }
            insurance!!.percent = getValueOrZero(edtPercent).toDouble()
            insurance!!.declared = getValueOrZero(edtDeclared).toDouble()
            insurance!!.currency = edtCurrency!!.text.toString()
            declaredValue = insurance!!.declared
            surveyApp.mInsurance.createOrUpdateTransport(insurance)
            // Item rows whose name is null or empty are not written; all pet and vehicle rows are.
            for (insuranceForm in itemList!!) {
                if (insuranceForm.name != null && !insuranceForm.name!!.equals("", true)) {
                    surveyApp.mInsuranceFormDataSource.update(insuranceForm)
                }
            }

            for (insuranceForm in petList!!) {
                surveyApp.mInsuranceFormDataSource.update(insuranceForm)
            }

            for (insuranceForm in vehicleList!!) {
                surveyApp.mInsuranceFormDataSource.update(insuranceForm)
            }
            Utils.showMsg(this@InsuranceActivity, R.string.save_success)
            // Only the item rows are reloaded; the pet and vehicle lists keep their in-memory
            // forms.
            refreshItemList()
            refreshViews()
            if (isInsurance) {
                setTotalValue()
            }
        } else {
            Utils.showMsg(this@InsuranceActivity, R.string.declared_value_error)
        }
    }

    /**
     * Joins categories 0 to 3 in that order; `list` later sorts the joined rows by index.
     */
    private fun refreshItemList() {
        itemList?.clear()
        itemList = surveyApp.mInsuranceFormDataSource.getAllInsurance(
            jobId, 0
        ).toMutableList()
        itemList!!.addAll(
            surveyApp.mInsuranceFormDataSource.getAllInsurance(
                jobId, 1
            )
        )
        itemList!!.addAll(
            surveyApp.mInsuranceFormDataSource.getAllInsurance(
                jobId, 2
            )
        )
        itemList!!.addAll(
            surveyApp.mInsuranceFormDataSource.getAllInsurance(
                jobId, 3
            )
        )
    }

    /**
     * True disables the percent, currency and row inputs, shows Edit and hides Save; false does
     * the reverse. The declared and amount fields are left to setFooter. refreshViews rebinds the
     * rows so the new mode reaches them.
     */
    private fun readOnly(isBoolean: Boolean) {
        insuranceAdapter.isReadOnly = isBoolean
        refreshViews()
        edtPercent?.isEnabled = !isBoolean
        edtCurrency?.isEnabled = !isBoolean
        menuEdit?.isVisible = isBoolean
        menuSave?.isVisible = !isBoolean
    }

    /**
     * Takes a position in `list`, not a row id: deletes the stored form by its id, removes it from
     * memory, redraws the whole list and recomputes the total.
     */
    fun delete(id: Int) {
        surveyApp.mInsuranceFormDataSource.deleteInsurance(
            list!![id].id
        )
        list!!.removeAt(id)
        insuranceAdapter.notifyDataSetChanged()
        setTotalValue()
    }

    /**
     * Deletes every form of the current `list` from storage, then reloads all lists from storage.
     */
    private fun deleteAll() {
        for (form: InsuranceForm in list!!) {
            surveyApp.mInsuranceFormDataSource.deleteInsurance(form.id)
        }
        refreshAdapter()
    }

    /**
     * Outside delete mode it offers "delete all", which asks for a second confirmation, or "delete
     * one", which only enters selection mode. A call made while in selection mode asks to confirm
     * deleting the rows picked since then.
     */
    private fun deleteInsurance() {
        if (!isDelete) {
            val builder = MaterialAlertDialogBuilder(this)
            builder.setTitle(getString(R.string.delete_warning))
            val items = arrayOf<CharSequence>(
                getString(R.string.delete_all), getString(R.string.delete_one)
            )
            builder.setItems(items) { dialog: DialogInterface, item: Int ->
                when (item) {
                    0 -> {
                        val msg = MaterialAlertDialogBuilder(this)
                        msg.setTitle(resources.getString(R.string.delete))
                        msg.setMessage(resources.getString(R.string.confirm_delete))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.yes)) { dialog1, id -> deleteAll() }
                            .setNegativeButton(
                                R.string.no
                            ) { dialog1, id -> dialog1.cancel() }
                        val alert = msg.create()
                        alert.show()
                    }

                    // Rows are then picked by click or long press in the adapter.
                    1 -> isDelete = true
                }
            }
            val alert = builder.create()
            alert.show()
        } else {
            MaterialAlertDialogBuilder(this).setTitle(R.string.delete)
                .setMessage(R.string.confirm_delete)
                .setPositiveButton(R.string.delete) { dialog, which ->
                    // The set holds row ids; delete() takes the row's current position.
                    for (rowId in deleteIdSet) {
                        delete(list!!.indexOfFirst { it.id.toInt() == rowId })
                    }
                    // delete() never changes deleteIdSet, so the set can be iterated whole before
                    // it is cleared here.
                    deleteIdSet.clear()
                    isDelete = false
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.cancel) { dialog, _ -> dialog.dismiss() }.show()
        }
    }

    /**
     * Binds the rows of the activity's `list`; its watchers write edits back into those same form
     * objects by the position kept in each view's tag.
     */
    private class InsuranceAdapter(private val context: InsuranceActivity, var isReadOnly: Boolean) :
        RecyclerView.Adapter<InsuranceAdapter.ViewHolder>() {

        /**
         * One filter array is shared by the value fields of all rows.
         */
        private val filter = otherMaxInput(12)

        /**
         * The watchers find their row through the position tags set in onBindViewHolder.
         */
        class ViewHolder(itemView: View, val context: InsuranceActivity) :
            RecyclerView.ViewHolder(itemView) {

            val itemTxt: TextView = itemView.findViewById(R.id.txtItem)
            val itemName: AppCompatAutoCompleteTextView = itemView.findViewById(R.id.edtItemName)
            val maxIns: TextView = itemView.findViewById(R.id.txtMaxIns)
            val value: TextInputEditText = itemView.findViewById(R.id.edtValue)
            val description: TextInputEditText = itemView.findViewById(R.id.edtDescription)
            val itemLayout: ConstraintLayout = itemView.findViewById(R.id.itemLayout)
            private val itemNameTextWatcher = object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    // Typed text goes to the row's items field, not its name.
                    context.list!![itemName.tag.toString().toInt()].items = s.toString()
                }

                override fun afterTextChanged(s: Editable?) {}
            }
            private val descriptionTextWatcher = object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                    context.list!![description.tag.toString().toInt()].description = s.toString()
                }

                override fun afterTextChanged(s: Editable?) {}
            }
            private val valueTextWatcher = object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int,
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

                // Parses comma decimals, and blank text gives 0. For rows whose id is -1, a value
                // is taken only if declaredValue is non-zero and the other rows plus the new value
                // stay within it: declared 1000 with others at 700 rejects 400 with a message
                // showing 300.0 left, and takes 300. Rows with any other id take every value. Each
                // accepted value refreshes the footer.
                override fun afterTextChanged(s: Editable?) {
                    val position: Int = value.tag.toString().toInt()

                    val pos = s?.toString()?.replace(',', '.')?.toFloatOrNull() ?: 0f

                    //validation less than declared value
                    when (context.list?.get(position)?.id ?: -1) {
                        -1L -> {

                            val declared = context.declaredValue
                            val totalValueforValidation = context.list.orEmpty()
                                .filterIndexed { index, _ -> index != position }
                                .sumOf { it.value?.toDouble() ?: 0.0 }

                            if (declared == 0.0) {
                                Toast.makeText(
                                    context, context.getString(R.string.enter_insurance_error),
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else if (declared < totalValueforValidation + pos) {
                                Toast.makeText(
                                    context,
                                    context.getString(R.string.insurance_validation) + (declared - totalValueforValidation),
                                    Toast.LENGTH_SHORT
                                ).show()
                            } else {
                                context.list?.get(position)?.value = pos
                                context.setFooter()
                            }
                        }

                        else -> {
                            context.list?.get(position)?.value = pos
                            context.setFooter()
                        }
                    }

                }
            }

            // Added on attach and removed on detach, so views that are not attached do not write
            // into the list.
            fun enableTextWatcher() {
                itemName.addTextChangedListener(itemNameTextWatcher)
                value.addTextChangedListener(valueTextWatcher)
                description.addTextChangedListener(descriptionTextWatcher)
            }

            fun disableTextWatcher() {
                itemName.removeTextChangedListener(itemNameTextWatcher)
                value.removeTextChangedListener(valueTextWatcher)
                description.removeTextChangedListener(descriptionTextWatcher)
            }
        }

        override fun onViewAttachedToWindow(holder: ViewHolder) {
            super.onViewAttachedToWindow(holder)
            holder.enableTextWatcher()
        }

        override fun onViewDetachedFromWindow(holder: ViewHolder) {
            super.onViewDetachedFromWindow(holder)
            holder.disableTextWatcher()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view: View = LayoutInflater.from(parent.context).inflate(
                R.layout.insurance_item_view, parent, false
            )
            return ViewHolder(view, context)
        }

        /**
         * Clears the three inputs first so a recycled view shows nothing of its previous row.
         */
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.description.isEnabled = !isReadOnly
            holder.value.isEnabled = !isReadOnly
            holder.itemName.isEnabled = !isReadOnly
            holder.itemView.isEnabled = !isReadOnly

            holder.value.setText("")
            holder.itemName.setText("")
            holder.description.setText("")
            holder.value.filters = filter

            // A null `list` binds an empty InsuranceForm.
            val item = context.list?.get(position) ?: InsuranceForm()
            when (item.id) {
                -1L -> {

                    if (item.name != null && !item.name!!.trim { it <= ' ' }
                            .equals("", true)
                    ) {
                        holder.itemTxt.visibility = View.VISIBLE
                        holder.itemTxt.text = item.name
                    } else {
                        holder.itemTxt.visibility = View.GONE
                        holder.itemName.visibility = View.VISIBLE
                        holder.itemName.setText(item.items ?: "")
                    }
                    if (item.insDeclared != null && !item.insDeclared.toString().trim { it <= ' ' }
                            .equals("", true)

                    ) {
                        holder.maxIns.text = item.insDeclared.toString()
                    } else {
                        holder.maxIns.text = ""
                    }

                    if (item.description != null && !item.description!!.trim { it <= ' ' }
                            .equals("", true)
                    ) {
                        holder.description.setText(item.description)
                    } else {
                        holder.description.setText("")
                    }

                    if (item.value != null && !item.value.toString().trim { it <= ' ' }
                            .equals("", true)
                    ) {
                        holder.value.setText(String.format("%3.2f", item.value))
                    } else {
                        holder.value.setText("")
                    }
                }

                else -> {

                    holder.itemTxt.visibility = View.VISIBLE
                    holder.itemName.visibility = View.VISIBLE

                    // Item types 5 and 4 show `type` as the label and hide the name input; other
                    // types show the name and the items text.
                    when (item.itemType) {
                        5, 4 -> {
                            holder.itemTxt.text = item.type
                            holder.itemName.visibility = View.GONE
                        }

                        else -> {
                            holder.itemTxt.text = item.name
                            holder.itemName.setText(item.items ?: "")
                        }
                    }

                    // The maximum-insurance text is set here only for item types 5 and 4.
                    when (item.itemType) {
                        5, 4 -> {
                            holder.maxIns.visibility = View.VISIBLE
                            holder.maxIns.text = item.insDeclared?.toString() ?: ""
                        }
                    }

                    holder.description.setText(item.description)

                    // A value of 0 leaves the value field blank.
                    if (item.value!! != 0.0f) {
                        holder.value.setText(String.format("%3.2f", item.value ?: 0f))
                    }
                }
            }

            // The name input of item type 0 is disabled even when editing is allowed.
            if (item.itemType == 0)
                holder.itemName.isEnabled = false

            // Watchers read these position tags; the layout tag holds the row id used for
            // selection.
            holder.description.tag = position
            holder.itemName.tag = position
            holder.value.tag = position
            holder.itemLayout.tag = item.id
            // In delete mode a click toggles selection of rows whose id is positive; other rows
            // are ignored. Afterwards delete mode stays on only while something is selected, so
            // clearing the last selection ends it.
            holder.itemLayout.setOnClickListener { view ->
                if (context.isDelete && view.tag.toString().toInt() > 0) {
                    val index = view.tag.toString().toInt()
                    if (context.deleteIdSet.contains(index)) {
                        context.deleteIdSet.remove(index)
                        view.isSelected = false
                    } else {
                        context.deleteIdSet.add(index)
                        view.isSelected = true
                    }
                }
                context.isDelete = context.deleteIdSet.isNotEmpty()
            }

            // A long press on a row with a positive id selects it and enters delete mode; it
            // always returns true, consuming the press.
            holder.itemLayout.setOnLongClickListener { view ->
                val index = view.tag.toString().toInt()
                if (index > 0) {
                    context.deleteIdSet.add(index)
                    context.isDelete = true
                    view.isSelected = true
                }
                true
            }
            // Restores the highlight from the selection set when a row is rebound.
            holder.itemLayout.isSelected = context.deleteIdSet.contains(item.id.toInt())
        }

        override fun getItemCount(): Int {
            // Zero rows while `list` is null.
            return context.list?.size ?: 0
        }
    }

}
