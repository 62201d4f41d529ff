/*
 * Manages the destination addresses of one job: entering, editing, listing and deleting them,
 * linking packets to each one, and importing them from spreadsheet files. onCreate reads the job
 * id from the extras, binds the form and loads the list. onClickItem fills the form and sets
 * isUpdateId, which switches the Add button into update mode. The button validates the form and
 * hands a MultiAddress to CreateMultiAddress, which saves it in the background and then reloads
 * the list. packetIDs and packetLabels hold the packet selection between the PacketSelection
 * result and the save. Imports go through a file picker, then either the assistant activity or an
 * in-process helper on the IO dispatcher.
 */
package com.beldator.sa.execution

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Group
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.beldator.sa.execution.adapter.MultiAddressDBAdapter
import com.beldator.sa.execution.db.MultiAddress
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.PacketStatus
import com.beldator.sa.execution.executor.DefaultExecutorSupplier
import com.beldator.sa.execution.executor.MyAsyncTask
import com.beldator.sa.execution.model.viewmodel.InventoryViewModel
import com.beldator.sa.execution.utils.ExcelUtilForXlsx
import com.beldator.sa.execution.utils.Utils
import com.walnutlabs.android.ProgressHUD
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Locale
import jxl.read.biff.BiffException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.apache.poi.hssf.usermodel.HSSFDateUtil
import org.apache.poi.ss.usermodel.FormulaEvaluator
import org.apache.poi.ss.usermodel.Row
import org.apache.poi.xssf.usermodel.XSSFWorkbook

class MultiAddressActivity : AppCompatActivity(), View.OnClickListener {
    /**
     * Read from the "id" extra and stays -1 when there are no extras. It scopes the address query,
     * the packet selection, the imports and every address that is saved.
     */
    var job_id: Long = -1
    /**
     * Read from the "type" extra, with -1 when there are no extras.
     */
    var type = -1
    /**
     * Request code that onActivityResult matches to recognise the document picker's result.
     */
    private val PICK_FILE_REQUEST = 100

    private var listAddress: RecyclerView? = null

    /**
     * Id of the address being edited. Zero means the form creates a new address. onClickItem sets
     * it, resetForm clears it, and it becomes MultiAddress.id, whose sign CreateMultiAddress uses
     * to choose between update and create.
     */
    private var isUpdateId: Long = 0
    private var mAdapter: MultiAddressDBAdapter? = null
    /**
     * Parallel to packetLabels: index i of both arrays describes the same packet. They are filled
     * from the PacketSelection result or from onClickItem, and cleared by refreshAdapter(true) and
     * by deleteMultiAddresses.
     */
    private var packetIDs: LongArray? = null
    private var packetLabels: Array<String>? = null
    /**
     * Null until onCreateOptionsMenu runs. refreshAdapter is first called from onCreate, which can
     * come before the menu exists, so every use checks for null.
     */
    private var deleteAll: MenuItem? = null
    /**
     * Carried from the edited address into the saved one so an update keeps its value. -1 marks a
     * new address.
     */
    private var deliveryNoteId:Long = -1
    lateinit var viewModel: InventoryViewModel
    private lateinit var attachedPackets:AppCompatTextView
    private var app:SurveyApp? = null

    private lateinit var name:MaterialAutoCompleteTextView
    private lateinit var address:MaterialAutoCompleteTextView
    private lateinit var phone:TextInputEditText
    private lateinit var email: TextInputEditText
    private lateinit var zip: TextInputEditText
    private lateinit var header:Group
    private lateinit var add:Button
    private var masteraddress:MultiAddress? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate so that it is in place before the layout is
        // inflated.
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_multi_address)
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        supportActionBar!!.title = resources.getString(R.string.multi_address)
        // The view model is used here only for its viewModelScope, which runs the direct
        // spreadsheet import.
        viewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application))
            .get(InventoryViewModel::class.java)

        // The cast requires the application class to be SurveyApp; any other class throws
        // ClassCastException.
        app = application as SurveyApp
        masteraddress = MultiAddress()

        val intent = intent
        val bun = intent.extras
        if (bun != null) {
            job_id = bun.getLong("id", -1)
            type = bun.getInt("type", -1)
        }
        header = findViewById(R.id.header_title)
        name = findViewById(R.id.txtName)
        address = findViewById(R.id.txtDestAddress)
        phone = findViewById(R.id.txtPhone)
        email = findViewById(R.id.txtEmail)
        zip = findViewById(R.id.txtDestZip)

        attachedPackets = findViewById(R.id.selectPkts)
        attachedPackets.setOnClickListener(this)

        findViewById<ImageView>(R.id.attachPkts).setOnClickListener(this)

        add = findViewById(R.id.add)
        add.setOnClickListener(this)

        listAddress = findViewById(R.id.listaddress)
        listAddress!!.layoutManager = LinearLayoutManager(this)
        listAddress!!.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        // Loads the job's addresses. false keeps any packet selection.
        refreshAdapter(false)

    }

    /**
     * Switches the form into update mode for an address from the list. A pin of null or 0 shows an
     * empty field, while 560001 shows "560001". The linked packets come from the packet data
     * source as an id-to-label map. Its keys and values are taken in the same iteration order, so
     * the two arrays stay parallel. The button text then changes to Update, and
     * onOptionsItemSelected checks that text to block deletion while editing.
     */
    fun onClickItem(mult: MultiAddress) {
        name.setText(mult.name ?: "")
        address.setText(mult.address?:"")
        phone.setText(mult.phone?:"")
        email.setText(mult.email?:"")
        val pin = if ((mult.pin?:0L) >0L) (mult.pin?:0L).toString() else ""
        zip.setText(pin)

        // When app is null the result is null and the form shows no packets.
        val  maddressPacketKeyVal = app?.mPacketDataSource?.getPacketKeyValueForMultiAddress(mult.id)
        if(maddressPacketKeyVal!=null && maddressPacketKeyVal.size>0){
            packetIDs = maddressPacketKeyVal.keys.toLongArray()
            packetLabels = maddressPacketKeyVal.values.toTypedArray()
            attachedPackets.text = packetLabels?.joinToString(", ") ?: ""
        }else{
            packetIDs = null
            packetLabels = null
            attachedPackets.text = ""
        }

        isUpdateId = mult.id
        deliveryNoteId = mult.deliveryNoteId
        add.setText(R.string.update)
    }

    override fun onClick(v: View?) {
        val id = v?.id
        // && binds tighter than ||, so this matches either the attach icon or the packet label
        // text.
        if (id!= null && id == R.id.attachPkts || (id!= null &&id == R.id.selectPkts)) {
            // The current selection and the address id (-1 for a new address) go to
            // PacketSelection. The result returns under GET_SELECTED_PACKETS.
            val intent = Intent(this, PacketSelection::class.java)
            intent.putExtra("job_id", job_id)
            intent.putExtra("packet_select_type", PacketSelection.SELECT_FOR_MULTI_ADDRESS)
            intent.putExtra("packet_ids", packetIDs)
            intent.putExtra("packet_labels", packetLabels)
            intent.putExtra("multi_address_id", if (isUpdateId > 0) isUpdateId else -1L)
            startActivityForResult(intent, PacketSelection.GET_SELECTED_PACKETS)
        } else if (id!= null && id == R.id.add) { // when click add
            // Only name and address are required. Phone, email and zip may be empty.
            if(name.text.isNullOrBlank() ||
                address.text.isNullOrBlank()){
                Utils.showMsg(this, R.string.please_fill_required)
                return
            }

            // Email is validated only when something was typed.
            val isemailLength = (email.text?.toString()?.length ?: 0) >0
            if(isemailLength && !Utils.isEmailValid(email.text?.toString())){
                Utils.showMsg(this, R.string.email_error_msg)
                return
            }

            val mult = MultiAddress()
            // Zero sends CreateMultiAddress down its create path, and a positive id sends it down
            // the update path.
            mult.id = isUpdateId
            mult.name = name.text?.toString()?.trim()
            mult.address = address.text?.toString()?.trim()
            mult.email = email.text?.toString()?.trim()
            mult.phone = phone.text?.toString()?.trim()
            mult.jobId = job_id
            // The zip is trimmed and parsed. " 560001 " gives 560001, while blank or non-numeric
            // text such as "56-001" gives 0.
            val pinz = zip.text?.toString()?.trim()?.toLongOrNull() ?:0L
            mult.pin = pinz
            // The packet ids are stored as text, for example [12, 15] becomes "12, 15".
            mult.packets = packetIDs?.joinToString(", ")
            mult.deliveryNoteId = deliveryNoteId
            // The save runs asynchronously, and the form is reset right away without waiting. The
            // packet arrays are cleared only afterwards, by refreshAdapter(true) in onPostExecute
            // when the save returns a positive id.
            CreateMultiAddress(this, packetIDs, mult).execute()
            resetForm()
        }
    }

    /**
     * Returns the form to create mode. It leaves packetIDs and packetLabels as they are; callers
     * clear those separately.
     */
    private fun resetForm() {
        name.setText("")
        address.setText("")
        email.setText("")
        phone.setText("")
        zip.setText("")
        attachedPackets.text = ""
        add.setText(R.string.add)
        isUpdateId = 0
        deliveryNoteId = -1
    }

    override fun onResume() {
        super.onResume()
        // Brings the delete menu item in line with the list's current item count.
        deleteMenuVisibility()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.multi_address, menu)
        // Kept so that the list refresh can show the item only when there are addresses.
        deleteAll = menu.findItem(R.id.deleteAll)
        return super.onCreateOptionsMenu(menu)
    }

    @SuppressLint("InflateParams")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId
        if (itemId == android.R.id.home) {
            finish()
        } else if (itemId == R.id.deleteAll) {
            // Update mode is recognised by the button text matching the update string. Deleting is
            // refused while an address is being edited.
            if(add.text.equals(getString(R.string.update))){
                Utils.showMsg(this, R.string.currently_in_update_mode)
                return true
            }
            // Two confirmations in sequence. The first message depends on whether the adapter's
            // deleteIdSet has entries: selected items versus all items. The second lets the user
            // choose whether the linked packets are deleted too. "Delete both" passes true to
            // deleteMultiAddresses and "only address" passes false.
            MaterialAlertDialogBuilder(this).setTitle(resources.getString(R.string.delete))
                .setMessage(if (mAdapter!!.deleteIdSet.size > 0) R.string.confirm_delete else R.string.confirm_delete_all)
                .setCancelable(false)
                .setPositiveButton(
                    resources.getString(R.string.yes)
                ) { dialog, _ ->
                    dialog.dismiss()
                    // Ask whether the packets attached to the addresses are deleted too
                    MaterialAlertDialogBuilder(this@MultiAddressActivity).setTitle(R.string.delete)
                        .setMessage(R.string.delete_packets_also)
                        .setPositiveButton(
                            R.string.delete_both
                        ) { dialog, _ ->
                            deleteMultiAddresses(this@MultiAddressActivity, dialog, true)
                        }
                        .setNegativeButton(
                            R.string.only_address
                        ) { dialog, _ ->
                            deleteMultiAddresses(this@MultiAddressActivity, dialog, false)
                        }.show()
                }
                .setNegativeButton(resources.getString(R.string.no)) { dialog: DialogInterface, _: Int -> dialog.cancel() }
                .show()
        } else if (itemId == R.id.menuMultiAddressImportExce) {
            // Shows the inflated layout in a dialog. Its import button opens the file picker.
            val builder = MaterialAlertDialogBuilder(this)
            builder.setTitle(getString(R.string.format_excel_item))
            builder.setCancelable(true)
            val inflater = this.layoutInflater

            builder.setView(inflater.inflate(R.layout.a_a_test, null, false))
            builder.setPositiveButton(getString(R.string.import_)) { _: DialogInterface, _: Int ->
                val mimeTypes = arrayOf(
                    "application/vnd.ms-excel",
                    "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
                    "text/csv", "text/x-csv",
                    "application/csv", "application/x-csv",
                    "text/comma-separated-values",
                    "text/x-comma-separated-values"
                )

                val intent = Intent(Intent.ACTION_GET_CONTENT)
                intent.addCategory(Intent.CATEGORY_OPENABLE)
                intent.type = "*/*"
                intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes)
                startActivityForResult(intent, PICK_FILE_REQUEST)
            }


            builder.setNegativeButton(getString(R.string.cancel)) { dialog: DialogInterface, _: Int -> dialog.cancel() }
            val dialog = builder.create()
            dialog.show()
        }
        // The superclass result is returned for every item, including the ones handled above.
        return super.onOptionsItemSelected(item)
    }


    /**
     * If the address open in the form is among those selected for deletion, the form and packet
     * selection are cleared first, so a later save does not update a deleted id.
     */
    private fun deleteMultiAddresses(activity: MultiAddressActivity, di: DialogInterface, deletePackets:Boolean) {
        if (activity.isUpdateId > 0 && activity.mAdapter!!.deleteIdSet.contains(activity.isUpdateId)) {
            activity.resetForm()
            activity.packetIDs = null
            activity.packetLabels = null
        }

        // A false result from the adapter's delete shows the "not all deleted" message; otherwise
        // "deleted" is shown.
        if (!activity.mAdapter!!.delete(deletePackets)) {
            Utils.showMsg(activity, R.string.not_all_deleted_multiaddress)
        } else {
            Utils.showMsg(activity,
                R.string.deleted
            )
        }
        // The list is rebuilt whatever the outcome, so rows that were deleted disappear. A new
        // adapter also starts with an empty deleteIdSet.
        activity.refreshAdapter(false)
        di.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Three results are handled: the picked file, the packet selection and the import
        // assistant. A result other than RESULT_OK is ignored in all three.
        if (requestCode == PICK_FILE_REQUEST) {
            if (resultCode == RESULT_OK) {
                val uri: Uri? = data?.data
                if (uri == null) {
                    Utils.showMsg(this, R.string.file_do_not_exist)
                } else {
                    // The user chooses between the assistant activity, whose result returns as
                    // EXCEL_ASSISTANT_ACTIVITY_RESULT, and a direct import done here.
                    MaterialAlertDialogBuilder(this).setTitle(R.string.info)
                        .setMessage(R.string.do_you_want_to_use_excel_assistant)
                        .setPositiveButton(
                            R.string.yes
                        ) { dialog, _ ->
                            dialog.dismiss()
                            val intent = Intent(this, ExcelImportAccessible::class.java)
                            intent.data = uri
                            intent.putExtra("import_type", ExcelImportAccessible.ExcelImportHelper.IMPORT_MULTIADDRESS);
                            intent.putExtra("job_id", job_id);
                            startActivityForResult(intent, ExcelImportAccessible.ExcelImportHelper.EXCEL_ASSISTANT_ACTIVITY_RESULT)

                        }
                        .setNegativeButton(
                            R.string.no
                        ) { dialog, _ ->
                            dialog.dismiss()

                            // The progress HUD is shown on the main thread before the background
                            // work starts.
                            val progressDialog: ProgressHUD = ProgressHUD.show(
                                this,
                                getString(R.string.please_wait),
                                false, false, null
                            )
                            progressDialog.show()
                            // Runs on the IO dispatcher inside viewModelScope, so the work is
                            // cancelled when the view model is cleared.
                            viewModel.viewModelScope.launch(Dispatchers.IO) {
                                val helperx = ExcelImportAccessible.ExcelImportHelper(this@MultiAddressActivity, ExcelImportAccessible.ExcelImportHelper.IMPORT_MULTIADDRESS, uri)
                                // Maps each header name to its column position, so the first name
                                // in MULTI_ADDRESS_HEADER maps to 0, the next to 1, and so on.
                                // headeObject holds the same names in order.
                                val headerMap: HashMap<String, Int> = HashMap()
                                ExcelUtilForXlsx.MULTI_ADDRESS_HEADER.forEachIndexed { index, s ->
                                    headerMap[s] = index
                                }
                                val headeObject: ArrayList<String> = ArrayList(ExcelUtilForXlsx.MULTI_ADDRESS_HEADER.toList())
                                // The helper reports back through this callback. Its UI work is
                                // posted to the main-thread executor, since views may only be
                                // touched on the main thread.
                                helperx.importFile(headerMap, headeObject, 0,  job_id) { msgs ->
                                    DefaultExecutorSupplier.getInstance().mainThreadExecutor.execute {

                                        // The report is comma-separated and each part is shown as
                                        // its own message, for example "a,b" shows "a" and then
                                        // "b".
                                        val errorMessages = msgs.split(",")
                                        for (msg in errorMessages) {
                                            progressDialog.dismiss()


                                            Utils.showMsg(
                                                this@MultiAddressActivity, msg
                                            )
                                        }

                                        // true also clears the packet selection.
                                        refreshAdapter(true)
                                    }
                                }
                            }.invokeOnCompletion {
                                // invokeOnCompletion runs however the coroutine ends, including on
                                // failure or cancellation, so the HUD is also dismissed when the
                                // callback never ran.
                                DefaultExecutorSupplier.getInstance().mainThreadExecutor.execute {
                                    if (progressDialog  != null && progressDialog .isShowing) {
                                        progressDialog.dismiss()
                                    }
                                }
                            };



                        }
                        .show()

                }
            }
        } else if (requestCode == PacketSelection.GET_SELECTED_PACKETS) {
            if (resultCode == RESULT_OK) {
                // A successful selection replaces both arrays. A cancelled one keeps the previous
                // selection.
                packetIDs = data?.getLongArrayExtra("packet_ids")
                packetLabels = data?.getStringArrayExtra("packet_labels")
                attachedPackets.text = packetLabels?.joinToString(", ")?:""
            }
        } else if (requestCode == ExcelImportAccessible.ExcelImportHelper.EXCEL_ASSISTANT_ACTIVITY_RESULT) {
            if (resultCode == RESULT_OK) {
                // The assistant returns its summary under "imported_msgs". A missing value shows
                // an empty message, and the list is then reloaded.
                val importedMsgs = data?.getStringExtra("imported_msgs")?: ""
                Utils.showMsg(this@MultiAddressActivity, importedMsgs)
                refreshAdapter(true)
            }
        }
    }

    /**
     * Saves one address off the main thread and returns its id. The activity is held through a
     * WeakReference so that the task does not keep it alive. The data sources are reached through
     * the application context.
     */
    private class CreateMultiAddress(
        context: Context,
        private val packetIDs: LongArray?,
        private val multiAddress: MultiAddress
    ) :
        MyAsyncTask<Void, Long>() {
        private val weakContext = WeakReference(context)
        private var progressHUD: ProgressHUD? = null

        override fun onPreExecute() {
            super.onPreExecute()
            progressHUD = ProgressHUD.show(
                weakContext.get()!!, weakContext.get()!!
                    .getString(R.string.creating), true, false, null
            )
        }

        /**
         * Update path: the row is updated, every packet linked to this id is unlinked, and the
         * selected packets are linked again below, so the new selection replaces the old one.
         * Create path: the name may be renamed first, and the id returned by createMultiAddress is
         * used.
         */
        override fun doInBackground(vararg params: Void): Long {
            val multiAddressId: Long
            multiAddressId = if (multiAddress.id > 0) {
                (weakContext.get()!!.applicationContext as SurveyApp).mmultiAddressDataSource.updateMultiAddress(
                    multiAddress
                )
                // Detach the packets linked before; the selected ones are linked again below

                val appx = (weakContext.get()!!.applicationContext as SurveyApp)
                appx.mPacketDataSource.unlinkMultiAddressId(multiAddress.id)
                multiAddress.id
            } else {
                // When an address of this job already has both this name and this address, the
                // name gets a numeric suffix before it is created; otherwise it keeps its name.
                if(!(weakContext.get()!!.applicationContext as SurveyApp).mmultiAddressDataSource.isMultiAddressNew(multiAddress.name?:"", multiAddress.jobId, multiAddress.address?:"")){
                    multiAddress.name = getAutoGenerateName(multiAddress.name?:"")
                }
                (weakContext.get()!!.applicationContext as SurveyApp).mmultiAddressDataSource.createMultiAddress(
                    multiAddress
                )
            }

            // Both paths end here, linking the selected packet ids to the address id.
            val appx = (weakContext.get()!!.applicationContext as SurveyApp)
            // Link the selected packets to this address
            appx.mPacketDataSource.updateMultiAddressId(
                packetIDs, multiAddressId
            )
            return multiAddressId
        }

        /**
         * Tries name_1, name_2 and so on, returning the first name that is free within the job.
         * For "Home" with Home_1 taken, it returns Home_2. num is incremented after the candidate
         * is built, so the check fails at the candidate name_99. At most 99 names are tried, and
         * name_99 is returned even if taken.
         */
        private fun getAutoGenerateName(name: String): String {
            var num = 1
            while (true) {
                val xtra = "_${num}"
                val newName = name+xtra
                    num++
                    if ((weakContext.get()!!.applicationContext as SurveyApp).mmultiAddressDataSource.isMultiAddressNameFree(newName, multiAddress.jobId) || num >= 100) return newName // num >= 100 keeps the loop finite

            }
        }

        /**
         * The list is refreshed only when the activity still exists, is not finishing and the save
         * returned a positive id. Any exception here is swallowed, so a missing activity does
         * nothing.
         */
        override fun onPostExecute(result: Long) {
            super.onPostExecute(result)
            try {
                progressHUD?.dismiss()
                val context = weakContext.get()
                if (context != null && context is MultiAddressActivity && !context.isFinishing && result > 0) {
                    context.refreshAdapter(true)
                }
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Imports addresses from the first sheet of an .xlsx workbook. Each data row becomes an
     * address, and column 6's comma-separated labels become packets linked to it. The return value
     * is a message string that onPostExecute shows.
     */
    private class ImportExcel(context: Context, private val uri: Uri, private val jobId: Long) :
        MyAsyncTask<Void?, String?>() {
        private val weakContext: WeakReference<Context>
        private var progressHUD: ProgressHUD? = null

        init {
            weakContext = WeakReference(context)
        }

        override fun onPreExecute() {
            super.onPreExecute()
            progressHUD = ProgressHUD.show(
                weakContext.get()!!, weakContext.get()!!
                    .getString(R.string.importing), true, false, null
            )
        }

        override fun doInBackground(vararg params: Void?): String? {
            val app = weakContext.get()!!.applicationContext as SurveyApp
            var inputStream: InputStream? = null
            var res: String? = null
            try {
                // A FileNotFoundException leaves the stream null, which leads to the
                // file_do_not_exist message.
                inputStream = weakContext.get()!!.contentResolver.openInputStream(uri)
            } catch (e: FileNotFoundException) {
                e.printStackTrace()
            }
            if (inputStream != null) {
                try {
                    val workbook = XSSFWorkbook(inputStream)
                    val evaluator: FormulaEvaluator = workbook.creationHelper
                        .createFormulaEvaluator()

                    val sheet = workbook.getSheetAt(0)
                    val rowCount = sheet.physicalNumberOfRows
                    // The column count is read from the third row (index 2). A sheet without that
                    // row throws here, and the generic catch then leaves res null.
                    val cellLength = sheet.getRow(2).physicalNumberOfCells
                    // let's check number of Column
                    if (cellLength != 8) {
                        return weakContext.get()!!.getString(R.string.wrong_excel_format)
                    }
                    val cellData = arrayOfNulls<String>(cellLength)
                    val rowlength: Int = rowCount

                    var pkts: String? = ""
                    var name: String? = ""
                    var phone: String? = ""
                    var email: String? = ""
                    var note: String? = ""
                    // Row 0 is skipped as the header row. Columns: 1 name, 2 phone, 3 email, 4
                    // address, 5 pin, 6 packet labels, 7 note. Column 0 is read but not stored.
                    if (1 < rowlength) {
                        rows@ for (r in 1..<rowlength) {
                            //PUT CELL DATA IN VARIABLE
                            note = ""

                            // pkts and note are reset for each row, so one row's packets or note
                            // never carry over into the next. name, phone and email are either
                            // overwritten or the row is skipped.
                            pkts = null
                            val multiAddress = MultiAddress()
                            // A blank name, phone, email or address skips the whole row
                            for (c in 0..<cellLength) {
                                // A missing row throws here. The generic catch ends the whole
                                // import with a null result, and rows already saved stay saved.
                                cellData[c] =
                                    getCellAsString(sheet.getRow(r)!!, c, evaluator)
                                when (c) {
                                    1 -> if (!cellData[c].isNullOrBlank()) {
                                        name = cellData[c]!!.trim { it <= ' ' }
                                        multiAddress.name = name
                                    } else continue@rows

                                    2 -> if (!cellData[c].isNullOrBlank()) {
                                        phone = cellData[c]!!.trim { it <= ' ' }
                                        multiAddress.phone = phone
                                    } else continue@rows

                                    3 -> if (!cellData[c].isNullOrBlank()) {
                                        email = cellData[c]!!.trim { it <= ' ' }
                                        multiAddress.email = email
                                    } else continue@rows

                                    4 -> if (!cellData[c].isNullOrBlank()) {
                                        val address = cellData[c]!!.trim { it <= ' ' }
                                        multiAddress.address = address
                                    } else continue@rows

                                    // Text that is not a whole number leaves pin unset instead of
                                    // failing the row.
                                    5 -> try {
                                        multiAddress.pin = cellData[c]?.toLong()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                    6 -> {
                                        pkts = cellData[c]
                                        multiAddress.packets = pkts
                                    }

                                    7 -> note = cellData[c]
                                }
                            }

                            // Every imported address belongs to the job this task was given.
                            multiAddress.jobId = jobId


                            // SAVE THIS ITEM INTO DB
                            val adrIds = app.mmultiAddressDataSource.createMultiAddress(multiAddress)


                            // NOW SAVE PACKETS HERE>>>>>>>>>
                            if (pkts.isNullOrEmpty()) continue
                            // The job's goods type decides the packet settings: 4 gives packetType
                            // 4, 5 gives 5, and anything else gives packetType 1 with packing
                            // "Normal". Types 4 and 5 get no packing type.
                            val goodsType =app.mGoodsTypeDataSource.getGoodsTypeRemoteKeyInt(app.mJobDataSource.getJob(jobId)?.jobEnquiry?.goods_type?:"")
                            val packetType = if(goodsType == 4) 4 else if(goodsType == 5) 5 else 1
                            val packingType = if(goodsType == 4 || goodsType ==5) null else "Normal"

                            // Each comma-separated label becomes one packet, numbered from 1 in
                            // order: "A, B" gives A as labelNo 1 and B as labelNo 2. Each packet
                            // gets an insurance record using its new id.
                            for ((i, itemx) in pkts.split(",").toTypedArray().withIndex()) {
                                val packet = Packet()
                                packet.multiAddressId = adrIds
                                packet.jobId = jobId
                                packet.label = itemx.trim()
                                packet.labelNo = i + 1
                                packet.packetType = packetType
                                packet.netVolUnit = 3
                                packet.wtUnit = 14
                                packet.packingType = packingType
                                packet.packedBy = ""
                                packet.description = note
                                packet.originConditionCode = ""
                                packet.destConditionCode = ""
                                packet.density = 6.5f
                                packet.quantity = 1
                                packet.isFromMobile = 1
                                packet.isFromApp = 0
                                packet.remoteStatus = PacketStatus.Available.value

                                val packetId = app.mPacketDataSource.create(packet)
                                //CREATE INSURANCE FORM
                                app.mInsuranceFormDataSource.createInsurance(packet, packetId)


                            }
                        }
                    }
                    // onPostExecute compares the result against this exact string to decide
                    // whether to refresh the list.
                    res = weakContext.get()!!.getString(R.string.added)
                } catch (e: IOException) {
                    e.printStackTrace()
                    res = weakContext.get()!!.getString(R.string.file_not_found)
                } catch (e: BiffException) {
                    e.printStackTrace()
                    res = weakContext.get()!!.getString(R.string.excel_error)
                } catch (e: Exception) {
                }
            } else {
                res = weakContext.get()!!.getString(R.string.file_do_not_exist)
            }

            return res
        }

        @SuppressLint("SimpleDateFormat")
        private fun getCellAsString(row: Row, c: Int, formulaEvaluator: FormulaEvaluator): String {
            var value = ""
            try {
                val cell = row.getCell(c)
                val cellValue = formulaEvaluator.evaluate(cell) ?: return ""
                // Cell types: 0 numeric, 1 string, 4 boolean
                when (cellValue.cellType) {
                    4 -> value = "" + cellValue.booleanValue
                    0 -> {
                        val numericValue = cellValue.numberValue
                        if (HSSFDateUtil.isCellDateFormatted(cell)) {
                            val sdf = SimpleDateFormat(
                                "dd/MM/yy", Locale.getDefault()
                            )
                            val date = HSSFDateUtil.getJavaDate(cellValue.numberValue)

                            value = sdf.format(date)
                        } else {
                            value = numericValue.toString()
                        }
                    }

                    1 -> value = "" + cellValue.stringValue
                    else -> {
                    }
                }
            } catch (ignored: NullPointerException) {
            }

            return value
        }

        /**
         * Only a result equal to the "added" string, ignoring case, refreshes the list. A null
         * result shows excel_error anchored to the fab view.
         */
        override fun onPostExecute(result: String?) {
            super.onPostExecute(result)
            try {
                progressHUD?.dismiss()
                val context: Context? = weakContext.get()
                if (context != null && context is MultiAddressActivity) {
                    if (!context.isFinishing) {
                        if (result != null) {
                            Utils.showMsg(context, result)
                            if (result.equals(
                                    context.getString(R.string.added),
                                    ignoreCase = true
                                )
                            ) {
                                context.refreshAdapter(false)
                            }
                        } else {
                            Utils.showMsg(
                                context, context.findViewById<FloatingActionButton>(R.id.fab), R.string.excel_error
                            )
                        }
                    }
                }
            } catch (ignored: Exception) {
            }
        }
    }

    /**
     * Queries the job's addresses and installs a new adapter each time, so any selection held by
     * the old adapter is dropped. Both the delete item and the header are hidden when the list is
     * empty. true clears the packet selection after an add or import.
     */
    fun refreshAdapter(isAddressAdded: Boolean = false) {
        val addresList = app!!.mmultiAddressDataSource.allMultiAddresss(
            job_id
        )
        mAdapter = MultiAddressDBAdapter(this, addresList, job_id)
        listAddress!!.adapter = mAdapter
        if (deleteAll != null) {
            deleteAll!!.isVisible = !addresList.isEmpty()
        }
        header.visibility = if(addresList.isEmpty()) View.GONE else View.VISIBLE
        if(isAddressAdded) {
            packetIDs = null
            packetLabels = null
        }
    }


    private fun deleteMenuVisibility() {
        if (deleteAll != null) {
            // With no adapter yet the count is taken as 0, which hides the item.
            deleteAll!!.isVisible = (listAddress!!.adapter?.itemCount ?: 0) > 0
        }
    }

}
