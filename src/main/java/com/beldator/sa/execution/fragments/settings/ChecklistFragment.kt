/*
 * Lets the user list, add, edit and delete checklist master questions, each stored with a question
 * text, an address type and a service type through the application's mCheckListMasterDataSource.
 * onCreateView builds the form and the list. The add button creates a new entry, or updates the
 * one loaded by checklistOnClick when isUpdate is set. The options menu deletes either the ids in
 * the adapter's deleteIdSet or the whole table, and can import rows from an .xls workbook once
 * storage permissions are granted. After each change the list is reread from the data source and
 * passed to the adapter, and the delete-all item is shown only while the list has entries.
 */
package com.beldator.sa.execution.fragments.settings

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.beldator.sa.execution.HomeActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.MasterCheckListAdapter
import com.beldator.sa.execution.db.ChecklistMaster
import com.beldator.sa.execution.utils.Utils

import java.io.File
import java.io.IOException

import jxl.Workbook
import jxl.read.biff.BiffException

class ChecklistFragment : Fragment() {
    /**
     * Delete-all menu item. It stays null until onCreateOptionsMenu runs, so
     * hideOrShowDeleteButton and checklistOnClick check for null before using it.
     */
    private var deleteAll: MenuItem? = null
    private lateinit var surveyApp: SurveyApp
    /**
     * One instance is reused for every add, update and imported row. Its fields are overwritten
     * before each save.
     */
    private lateinit var checklistMaster: ChecklistMaster
    private lateinit var txtQuestion: TextInputEditText
    private lateinit var spinnerServiceType: MaterialAutoCompleteTextView
    private lateinit var spinnerAddressType: MaterialAutoCompleteTextView
    /**
     * Set only in checklistOnClick. The add button reads it only while isUpdate is true, because
     * reading an unset lateinit throws.
     */
    private lateinit var oldChecklistMaster: ChecklistMaster
    /**
     * Latest snapshot from the data source. It is replaced after each write and given to the
     * adapter through refresh.
     */
    private var list: ArrayList<ChecklistMaster>? = null
    private lateinit var checklistAdapter: MasterCheckListAdapter
    private lateinit var rvCheckQuestion: RecyclerView
    private lateinit var btnAdd: MaterialButton
    /**
     * SDK level captured in onCreateView. onOptionsItemSelected uses it to decide whether runtime
     * permission checks apply.
     */
    private var OS_Version = 0
    /**
     * True from checklistOnClick until the next save or delete. It decides whether the add button
     * updates or creates.
     */
    private var isUpdate = false
    /**
     * Request code that onActivityResult matches to recognise the file picker's result.
     */
    private val PICK_FILE_REQUEST = 505
    /**
     * Same value as Activity.RESULT_OK, compared with the picker's result code.
     */
    private val RESULT_OK = -1
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_checklist_settings, container, false)
        OS_Version = Build.VERSION.SDK_INT
        val sharedPreferences: SharedPreferences =
            requireActivity().getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        // Mode 1 hides the options menu and mode 0 shows it. The default 2, and any other value,
        // match neither branch, so the fragment's menu setting is left unchanged.
        when (sharedPreferences.getInt("com.beldator.sa.survey.ApplicationMode", 2)) {
            1 -> setHasOptionsMenu(false)
            0 ->  setHasOptionsMenu(true)
        }
        surveyApp = requireActivity().application as SurveyApp
        checklistMaster = ChecklistMaster()
        txtQuestion = view.findViewById(R.id.txtSettingsChecklistQuestion)
        spinnerAddressType = view.findViewById(R.id.spinnerChecklistAddressType)
        val adapterAddrSpinner = ArrayAdapter.createFromResource(
            requireActivity(),
            R.array.checklist_type_array,
                R.layout.support_simple_spinner_dropdown_item
        )
        spinnerAddressType.setAdapter(adapterAddrSpinner)
        spinnerServiceType = view.findViewById(R.id.spinnerChecklistServiceType)
        val adapterServSpinner = ArrayAdapter.createFromResource(
            requireActivity(),
            R.array.services_type,
                R.layout.support_simple_spinner_dropdown_item
        )
        spinnerServiceType.setAdapter(adapterServSpinner)
        list = surveyApp.mCheckListMasterDataSource.allChecklistMasters
        // The list must be loaded before the adapter is built. The !! assumes the data source
        // returned a non-null list.
        checklistAdapter = MasterCheckListAdapter(list!!, this@ChecklistFragment)
        btnAdd = view.findViewById(R.id.btnMasterChecklistAdd)

        // Only the value 1 matters here, so this check uses a different default (-1). In that mode
        // the add form is hidden and only the list remains.
        if (sharedPreferences.getInt(
                "com.beldator.sa.survey.ApplicationMode",
                -1
            ) == 1
        ) {
            view.findViewById<View>(R.id.lytAddCheckList).visibility = View.GONE
        }
        // The cast and the two !! operators assume the host is HomeActivity and that its toggle is
        // set. Otherwise this line throws.
        val activity = activity as HomeActivity?
        val toggle = activity!!.toggle
        toggle!!.setToolbarNavigationClickListener {
            // A toolbar navigation click cancels any pending selection. Every row is then rebound
            // so its selection mark is redrawn.
            checklistAdapter.deleteIdSet.clear()
            checklistAdapter.notifyItemRangeChanged(0, checklistAdapter.getItemCount())
        }
        btnAdd.setOnClickListener {
            val question = txtQuestion.text.toString()
            // An empty or whitespace-only question shows the validation message and saves nothing.
            if (question.isBlank()) {
                Utils.showMsg(txtQuestion, R.string.question_validation)
                return@setOnClickListener
            }
            checklistMaster.checklistMasterQuestion = question
            val indexAddressType = spinnerAddressType.text.toString()
            // The spinner's displayed label is converted to the stored int code. checklistOnClick
            // performs the reverse mapping.
            val intAddressType = Utils.getAddressInt(activity, indexAddressType)
            checklistMaster.checklistMasterAddressType = intAddressType
            val serviceType: String = spinnerServiceType.text.toString()
            checklistMaster.checklistMasterServiceType =
                Utils.getServicesInt(activity, serviceType)
            if (isUpdate) {
                // The new values and the old entry are both passed, so the data source can find
                // the row to change. Afterwards the form goes back to add mode.
                surveyApp.mCheckListMasterDataSource.updateChecklistMaster(
                    checklistMaster,
                    oldChecklistMaster
                )
                Utils.showMsg(txtQuestion, R.string.updated)
                isUpdate = false
                hideOrShowDeleteButton()
                btnAdd.setText(R.string.add)
            } else {
                surveyApp.mCheckListMasterDataSource.createChecklistMaster(checklistMaster)
                Utils.showMsg(txtQuestion, R.string.save_success)
            }
            // The list is reread rather than updated locally, so it matches the stored rows after
            // either a create or an update.
            list = surveyApp.mCheckListMasterDataSource.allChecklistMasters
            checklistAdapter.refresh(list!!)
            // Only the question field is cleared. Both spinners keep their selection for the next
            // entry.
            txtQuestion.setText("")
            hideOrShowDeleteButton()
        }
        rvCheckQuestion = view.findViewById(R.id.rvCheckQuestion)
        if (sharedPreferences.getInt(
                "com.beldator.sa.survey.ApplicationMode",
                -1
            ) == 1
        ) {
            // In mode 1, long clicks are disabled on the list.
            rvCheckQuestion.setLongClickable(false)
        }
        rvCheckQuestion.setLayoutManager(LinearLayoutManager(requireActivity()))
        rvCheckQuestion.addItemDecoration(
            DividerItemDecoration(
                requireContext(),
                DividerItemDecoration.VERTICAL
            )
        )
        rvCheckQuestion.setAdapter(checklistAdapter)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setTitle(R.string.additional_services)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.settings_view_item, menu)
        deleteAll = menu.findItem(R.id.menuSettingsDeleteAll)
        val item = menu.findItem(R.id.menuSettingsImportExcel)
        // The import item is hidden each time the menu is built. hideOrShowDeleteButton then
        // matches delete-all to the current list, because the menu can be created after the list
        // is loaded.
        item.isVisible = false
        hideOrShowDeleteButton()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // From API 23 (M) onward, storage permissions are requested at runtime. Below that
            // level they are granted at install, so the import dialog opens directly.
            R.id.menuSettingsImportExcel -> if (OS_Version >= Build.VERSION_CODES.M) {
                // When neither permission needs a rationale, write permission is checked first and
                // read permission second. Import starts only when both are granted.
                // onRequestPermissionsResult handles request codes 1 and 0 the same way.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) && !ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(requireActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    ) {
                        ActivityCompat.requestPermissions(
                            requireActivity(),
                            arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                            1
                        )
                    } else if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(
                            requireActivity(), Manifest.permission.READ_EXTERNAL_STORAGE
                        )
                    ) {
                        ActivityCompat.requestPermissions(
                            requireActivity(),
                            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE),
                            0
                        )
                    } else {
                        ImportCheckListExcel()
                    }
                } else {
                    // If a rationale would be shown for either permission, write permission is
                    // requested again with no explanation.
                    ActivityCompat.requestPermissions(
                        requireActivity(),
                        arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE),
                        1
                    )
                }
            } else {
                ImportCheckListExcel()
            }

            // An empty deleteIdSet means nothing is selected, so this item becomes delete-all
            // after a confirmation. Otherwise it deletes only the selected ids.
            R.id.menuSettingsDeleteAll -> if (checklistAdapter.deleteIdSet.isEmpty()) {
                val builder = MaterialAlertDialogBuilder(
                    requireActivity()
                )
                builder.setTitle(R.string.delete)
                builder.setMessage(R.string.confirm_delete_all)
                    .setCancelable(false)
                    .setPositiveButton(
                        "Yes"
                    ) { dialog, id -> deleteAll() }
                    .setNegativeButton(
                        "No"
                    ) { dialog, id -> dialog.cancel() }
                val alert = builder.create()
                alert.show()
            } else {
                val builder = MaterialAlertDialogBuilder(
                    requireActivity()
                )
                builder.setTitle(R.string.delete)
                builder.setMessage(R.string.confirm_delete)
                    .setCancelable(false)
                    .setPositiveButton(
                        "Yes"
                    ) { dialog, which ->
                        for (id in checklistAdapter.deleteIdSet) {
                            // Each selected id is deleted in turn. The form is reset to add mode,
                            // since the entry being edited may be one of them.
                            surveyApp.mCheckListMasterDataSource.deleteChecklistMaster(id)
                            btnAdd.setText(R.string.add)
                            isUpdate = false
                            hideOrShowDeleteButton()
                        }
                        // After the loop the list is reread and the selection is cleared before
                        // refresh, so no row keeps a stale mark.
                        list = surveyApp.mCheckListMasterDataSource.allChecklistMasters
                        checklistAdapter.deleteIdSet.clear()
                        checklistAdapter.refresh(list!!)
                        hideOrShowDeleteButton()
                    }
                    .setNegativeButton(
                        "No"
                    ) { dialog, id ->
                        dialog.cancel()
                        // Cancelling also drops the selection, so the next press of this item
                        // offers delete-all.
                        checklistAdapter.deleteIdSet.clear()
                        checklistAdapter.notifyDataSetChanged()
                    }
                val alert = builder.create()
                alert.show()
            }

            // The home/up button clears the selection, the same way the toolbar navigation
            // listener does.
            android.R.id.home -> {
                checklistAdapter.deleteIdSet.clear()
                checklistAdapter.notifyDataSetChanged()
            }
        }
        // The superclass result is returned, so this method never reports the item as handled
        // itself.
        return super.onOptionsItemSelected(item)
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // If permission is granted, the import dialog opens. If it is denied and no write
        // rationale is shown (for example, after "don't ask again"), a dialog appears whose only
        // button closes the app's task stack with finishAffinity. If it is denied while a
        // rationale would be shown, finishAffinity runs at once.
        if (requestCode == 0 || requestCode == 1) {
            if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ImportCheckListExcel()
            } else if (!ActivityCompat.shouldShowRequestPermissionRationale(
                    requireActivity(),
                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
            ) {
                val builder = MaterialAlertDialogBuilder(requireActivity())
                builder.setCancelable(false)
                builder.setTitle(R.string.request_permission_title)
                builder.setMessage(R.string.request_permission_message)
                builder.setPositiveButton(
                    R.string.close
                ) { dialogInterface, i ->
                    dialogInterface.dismiss()
                    ActivityCompat.finishAffinity(requireActivity())
                }
                builder.create().show()
            } else {
                ActivityCompat.finishAffinity(requireActivity())
            }
        }
    }

    private fun ImportCheckListExcel() {
        // A dialog shows the img_checklist_test layout first. IMPORT opens ACTION_GET_CONTENT
        // limited to application/vnd.ms-excel, and the result arrives in onActivityResult under
        // PICK_FILE_REQUEST.
        val builder = MaterialAlertDialogBuilder(
            requireActivity()
        )
        builder.setTitle(requireActivity().resources.getString(R.string.format_excel_checklist))
        builder.setCancelable(true)
        val inflater = requireActivity().layoutInflater
        builder.setView(inflater.inflate(R.layout.img_checklist_test, null, false))
        builder.setPositiveButton(
            "IMPORT"
        ) { dialog, id ->
            val intent = Intent(Intent.ACTION_GET_CONTENT)
            intent.type = "application/vnd.ms-excel"
            startActivityForResult(intent, PICK_FILE_REQUEST)
        }
        builder.setNegativeButton(
            "CANCEL"
        ) { dialog, id -> dialog.cancel() }
        val alert = builder.create()
        alert.show()
    }

    private fun deleteAll() {
        // The whole table is dropped through the data source. The local list is then cleared in
        // place instead of reread, so after refresh it is empty and hideOrShowDeleteButton hides
        // delete-all.
        surveyApp.mCheckListMasterDataSource.deleteChecklistMasterTable()
        isUpdate = false
        btnAdd.setText(R.string.add)
        list!!.clear()
        checklistAdapter.refresh(list!!)
        hideOrShowDeleteButton()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == PICK_FILE_REQUEST) {
            if (resultCode == RESULT_OK) {
                // The returned Uri's path is used directly as a file system path. If no file
                // exists there, file_do_not_exist is shown and nothing is read.
                val fileUri = data!!.data
                val filePath = fileUri!!.path
                val file = File(filePath ?: "")
                if (file.exists()) {
                    try {
                        // The workbook is read with jxl, and only its first sheet is used.
                        val wb = Workbook.getWorkbook(file)
                        val sheet = wb.getSheet(0)
                        val row = sheet.rows
                        val col = sheet.columns
                        // The sheet must have exactly three columns; any other count shows
                        // wrg_excel_fmt and imports nothing. For example, three columns by five
                        // rows imports rows 1 to 4, giving four new entries.
                        if (col == 3) {
                            val tempArr = arrayOfNulls<String>(row + 1)
                            // Row 0 is the header; columns are question, address type, service type
                            for (r in 1..row - 1) {
                                // A failure in one cell shows that column's message and leaves the
                                // field holding its previous value. The row is still saved
                                // afterwards.
                                for (c in 0 until col) {
                                    tempArr[c] = sheet.getCell(c, r).contents
                                    when (c) {
                                        0 -> try {
                                            checklistMaster.checklistMasterQuestion = tempArr[c]
                                        } catch (ex: Exception) {
                                            Utils.showMsg(txtQuestion, R.string.check_ques_col)
                                        }

                                        1 -> try {
                                            checklistMaster.checklistMasterAddressType = Utils.getAddressInt(requireActivity(), tempArr[c])
                                        } catch (ex: Exception) {
                                            Utils.showMsg(txtQuestion, R.string.check_addr_col)
                                        }

                                        2 -> try {
                                            checklistMaster.checklistMasterServiceType = Utils.getServicesInt(requireActivity(), tempArr[c])
                                        } catch (ex: Exception) {
                                            Utils.showMsg(txtQuestion, R.string.check_srv_col)
                                        }
                                    }
                                }
                                // Each sheet row creates one stored entry from the shared
                                // checklistMaster object.
                                surveyApp.mCheckListMasterDataSource.createChecklistMaster(checklistMaster)
                            }
                            list = surveyApp.mCheckListMasterDataSource.allChecklistMasters
                            checklistAdapter.refresh(list!!)
                            Utils.showMsg(txtQuestion, R.string.questions_added)
                            hideOrShowDeleteButton()
                        } else {
                            Utils.showMsg(txtQuestion, R.string.wrg_excel_fmt)
                        }
                    } catch (e: IOException) {
                        e.printStackTrace()
                    } catch (e: BiffException) {
                        e.printStackTrace()
                    }
                } else {
                    Utils.showMsg(txtQuestion, R.string.file_do_not_exist)
                }
            }
        }
    }

    /**
     * Loads an entry into the form for editing. The stored address and service codes are turned
     * back into labels and matched, ignoring case, against the same resource arrays the spinners
     * use.
     */
    fun checklistOnClick(checkList: ChecklistMaster) {
        oldChecklistMaster = checkList
        txtQuestion.setText(oldChecklistMaster.checklistMasterQuestion)
        val address: Array<String> = requireActivity().resources.getStringArray(R.array.checklist_type_array)
        val services: Array<String> = requireActivity().resources.getStringArray(R.array.services_type)
        var addressType = 0
        var serviceType = 0
        // Both positions default to 0, so a code whose label is not in the array selects the first
        // item.
        for (i in address.indices) {
            if (address[i].equals(Utils.getAddressStr(requireActivity(), oldChecklistMaster.checklistMasterAddressType), ignoreCase = true)) {
                addressType = i
                break
            }
        }
        for (i in services.indices) {
            if (services[i].equals(Utils.getServiceStr(requireActivity(), oldChecklistMaster.checklistMasterServiceType), ignoreCase = true)) {
                serviceType = i
                break
            }
        }
        Utils.setAutocompleteSelection(spinnerAddressType, addressType)
        Utils.setAutocompleteSelection(spinnerServiceType, serviceType)
        // Update mode begins here. Delete-all is hidden during an edit, and the button label
        // changes to update until the next save or delete.
        isUpdate = true
        if (deleteAll != null) {
            deleteAll!!.isVisible = false
        }
        btnAdd.setText(R.string.update)
    }

    /**
     * Delete-all is visible only when the list is non-null and non-empty. Before the menu exists
     * this method does nothing.
     */
    private fun hideOrShowDeleteButton() {
        if (deleteAll != null) {
            deleteAll!!.setVisible(!(list == null || list!!.isEmpty()))
        }
    }
}
