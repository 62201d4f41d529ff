/*
 * Shows the current job's resources, tasks, expenses and documents in one RecyclerView. A bottom
 * navigation bar switches between four lists, and entries can be deleted one tab at a time or
 * through multi-select. refreshAdapter reloads all six lists from SurveyApp's data sources for
 * SurveyActivity.current_job_id, then builds a SectionedRecyclerViewAdapter holding only the
 * chosen tab's sections. The section adapters call back into this fragment to fill the delete ID
 * sets and to open an item in BottomTabActivityTask. deletTaskExpenseDoc uses those sets, or the
 * loaded lists, after a confirmation dialog. onActivityResult copies picked documents and bill
 * images into per-job folders under the external cache directory and records them.
 */
package com.beldator.sa.execution.fragments.survey

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.navigation.NavigationBarView
import com.beldator.sa.execution.BottomTabActivityTask
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyActivity
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.DocumentAdapter
import com.beldator.sa.execution.adapter.EquipmentSectionAdapter
import com.beldator.sa.execution.adapter.ExpensesAdapter
import com.beldator.sa.execution.adapter.ManpowerSectionAdapter
import com.beldator.sa.execution.adapter.TaskDBadapter
import com.beldator.sa.execution.adapter.VehicleSectionAdapter
import com.beldator.sa.execution.customInterface.AdapterOnClickCallBack
import com.beldator.sa.execution.customInterface.MultiSelectCallBack
import com.beldator.sa.execution.db.Document
import com.beldator.sa.execution.db.Equipment
import com.beldator.sa.execution.db.ExpenseType
import com.beldator.sa.execution.db.Manpower
import com.beldator.sa.execution.db.Task
import com.beldator.sa.execution.db.VehicleAllocation
import com.beldator.sa.execution.utils.RecyclerViewDecorator
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.recycler_view_sections.SectionedRecyclerViewAdapter
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Must be hosted by SurveyActivity, since nearly every method casts its activity to it. It
 * implements both callback interfaces itself and passes this to each section adapter as the
 * listener.
 */
class TaskFragment : Fragment(), MultiSelectCallBack, AdapterOnClickCallBack {
    /**
     * The six delete ID sets are handed out by getDeleteIdSet to the section adapters, which add
     * or remove IDs as rows are toggled. In multi-select mode deletTaskExpenseDoc deletes every ID
     * in all six sets and then clears them.
     */
    private val docDeleteIdSet = HashSet<Long>()
    private val expDeleteIdSet = HashSet<Long>()
    private val taskDeleteIdSet = HashSet<Long>()
    private val deleteIDManpower = HashSet<Long>()
    private val deleteIDVehicle = HashSet<Long>()
    private val deleteIDEquipment = HashSet<Long>()
    private lateinit var taskList: RecyclerView
    private lateinit var floatBtnAddTask: FloatingActionButton
    private lateinit var surveyApp: SurveyApp
    /**
     * True while any delete ID set holds an ID, as worked out by setMultiSelectFlag(). It decides
     * which branch deletTaskExpenseDoc takes.
     */
    var isMultiSelect = false
    private lateinit var navigation: BottomNavigationView
    /**
     * Selected tab: 1 resources, 2 tasks, 3 expenses, 4 documents. It starts at 1, is saved across
     * recreation under "listType", and picks the "type" extra sent by the add button.
     */
    private var listType = 1
    /**
     * These lists stay null until the first refreshAdapter call. The same list instances are given
     * to the section adapters, so a position reported back in onClick indexes straight into them.
     */
    private var mTaskListValues: ArrayList<Task>? = null
    private var expenseList: List<ExpenseType>? = null
    private var documentsList: List<Document>? = null
    private var listVehicleAllocation: MutableList<VehicleAllocation>? = null
    private var listEquipment: MutableList<Equipment>? = null
    private var listManpower: MutableList<Manpower>? = null
    /**
     * Views of the bottom bar items; displayList marks the resource and task items selected
     * through them.
     */
    private lateinit var navAddResource: View
    private lateinit var navTask: View
    private lateinit var navDocument: View
    private lateinit var navExpenses: View


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_view_tasks, container, false)
        // Lets onCreateOptionsMenu run, where the delete action's visibility is recomputed.
        setHasOptionsMenu(true)

        surveyApp = requireActivity().application as SurveyApp

        // A recreated fragment reopens on the tab it showed before; a fresh one keeps the default
        // of 1.
        if (savedInstanceState != null) {
            listType = savedInstanceState.getInt("listType")
        }
        // All views must be bound here before onResume calls refreshAdapter, which uses taskList.
        init(rootView)
        return rootView
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("listType", listType)
    }

    private fun init(rootView: View) {
        taskList = rootView.findViewById(R.id.listTasks)
        floatBtnAddTask = rootView.findViewById(R.id.btnAddTask)
        taskList.layoutManager = LinearLayoutManager(requireActivity())
        taskList.addItemDecoration(RecyclerViewDecorator())

        floatBtnAddTask.setOnClickListener {
            // A current_job_id above -1 means the job has been stored; otherwise the user is asked
            // to save it first and nothing opens.
            if ((activity as SurveyActivity).current_job_id > -1) {
                // Show message if job is already completed
                if ((requireActivity() as SurveyActivity).job != null && (requireActivity() as SurveyActivity).job!!.status == 4) {
                    Utils.showMsg(requireActivity(), R.string.job_is_already_completed)
                    return@setOnClickListener
                }
                val intent = Intent(activity, BottomTabActivityTask::class.java)
                intent.putExtra("job_id", (activity as SurveyActivity).current_job_id)
                // Maps the tab to the add screen's type. For example, listType 3 sends type
                // "expense" together with job_id. A listType outside 1 to 4 keeps "resource".
                var addType: String? = "resource"
                when (listType) {
                    1 -> addType = "resource"
                    2 -> addType = "task"
                    3 -> addType = "expense"
                    4 -> addType = "doc"
                }
                intent.putExtra("type", addType)
                // Started without a result launcher, so unlike onClick no result message is shown
                // when the add screen closes.
                startActivity(intent)
            } else {
                Utils.showMsg(
                    requireActivity(),
                    R.string.job_not_saved
                )
            }
        }

        navigation = rootView.findViewById(R.id.navigation)
        navAddResource = navigation.findViewById(R.id.navigationResource)
        navTask = navigation.findViewById(R.id.navigation_task)
        navDocument = navigation.findViewById(R.id.navigation_document)
        navExpenses = navigation.findViewById(R.id.navigation_expense)
        // Tab changes go through mOnNavigationItemSelectedListener, which calls displayList.
        navigation.setOnItemSelectedListener(mOnNavigationItemSelectedListener)
    }

    /**
     * Display Type Of List
     * @param id - Id of Bottom tab
     */
    private fun displayList(id: Int) {
        // Sets listType from the tab's menu id and rebuilds the list. An id that matches no branch
        // leaves listType unchanged, but the list is still refreshed.
        when (id) {
            R.id.navigationResource -> {
                listType = 1
                navAddResource.isSelected = true

            }
            R.id.navigation_task -> {
                listType = 2
                navTask.isSelected = true
            }
            R.id.navigation_expense -> {
                listType = 3
            }
            R.id.navigation_document -> {
                listType = 4
            }
        }
        refreshAdapter()
    }

    /**
     * Asks for confirmation and then deletes. Without multi-select it removes every entry of the
     * current tab for this job. With multi-select it removes only the collected IDs, across all
     * categories and whatever tab is shown.
     */
    fun deletTaskExpenseDoc() {
        // Read once when the dialog is built; the positive-button lambda uses this captured value.
        val current_job_id = (activity as SurveyActivity).current_job_id
        val builder = MaterialAlertDialogBuilder(requireActivity())
        // single select
        if (!isMultiSelect) {
            // Single-select branch: the whole current list is deleted, not one row.
            builder.setMessage(R.string.confirm_delete)
                .setPositiveButton(R.string.yes) { dialog: DialogInterface?, id: Int ->
                    when (listType) {
                        1 -> {
                            // Each vehicle allocation of the job is checked on its own. One still
                            // used by a packet is kept, so the resource tab may not empty fully.
                            for (id in surveyApp.mVehicleAllocationDataSource.getAllVehicleAllocationIds(current_job_id)) {
                                if (!surveyApp.mPacketDataSource.isVehicleUsed(id)) {
                                    surveyApp.mVehicleAllocationDataSource.deleteVehicleAllocation(
                                        id
                                    )
                                }
                            }
                            // Manpower and equipment are removed wholesale by job id, with no
                            // usage check.
                            surveyApp.mManPowerDataSource.deleteManpowers(current_job_id)
                            surveyApp.mEquipmentDataSource.deleteEquipments(current_job_id)
                        }
                        // Tasks go through deleteTask, so their resource mappings are removed as
                        // well.
                        2 -> if (mTaskListValues != null) for (task in mTaskListValues!!) {
                            deleteTask(task)
                        }
                        3 -> if (expenseList != null) for (exp in expenseList!!) {
                            surveyApp.mExpenseDataSource.deleteExpense(exp)
                            // The database row goes first, then the attached bill file, if any.
                            deleteExpenseFile(exp)
                        }
                        4 -> if (documentsList != null) for (doc in documentsList!!) {
                            surveyApp.mDocumentDataSource.deleteDocument(doc)
                            deleteFile(doc)
                        }
                    }

                    // The !! calls need refreshAdapter to have run at least once, which onResume
                    // ensures. The IDs in the delete sets are cleared too, but isMultiSelect is
                    // left as it was.
                    listManpower!!.clear()
                    listVehicleAllocation!!.clear()
                    listEquipment!!.clear()
                    taskDeleteIdSet.clear()
                    expDeleteIdSet.clear()
                    docDeleteIdSet.clear()
                    refreshAdapter()
                    Utils.showMsg(requireActivity(), R.string.deleted)
                }
        } else {
            // Multi select delete
            builder.setMessage(R.string.confirm_delete)
                .setPositiveButton(R.string.yes) { dialog: DialogInterface?, id: Int ->
                    for (manpowerId in deleteIDManpower) {
                        surveyApp.mManPowerDataSource.deleteManPower(manpowerId)
                    }
                    for (vehicleAllocationId in deleteIDVehicle) {
                        // Same rule as the single-select path: an allocation still used by a
                        // packet is not deleted, and its ID is simply dropped when the sets are
                        // cleared.
                        if (!surveyApp.mPacketDataSource.isVehicleUsed(vehicleAllocationId)) {
                            surveyApp.mVehicleAllocationDataSource.deleteVehicleAllocation(
                                vehicleAllocationId
                            )
                        }
                    }

                    for (equipId in deleteIDEquipment) {
                        surveyApp.mEquipmentDataSource.deleteEquipment(equipId)
                    }
                    for (taskId in taskDeleteIdSet) {
                        // Each stored task ID is loaded again so deleteTask gets the full Task,
                        // including its id for the mapping cleanup.
                        val task = surveyApp.mTaskDataSource.getTask(taskId)!!
                        deleteTask(task)
                    }

                    for (docId in docDeleteIdSet) {
                        val doc = surveyApp.mDocumentDataSource.getDocument(docId)!!
                        surveyApp.mDocumentDataSource.deleteDocument(doc)
                        deleteFile(doc)
                    }

                    for (expId in expDeleteIdSet) {
                        val exp = surveyApp.mExpenseDataSource.getExpense(expId)
                        // An expense that can no longer be found is skipped, so its ID is just
                        // discarded.
                        if (exp != null) {
                            surveyApp.mExpenseDataSource.deleteExpense(exp)
                            deleteExpenseFile(exp)
                        }
                    }
                    taskDeleteIdSet.clear()
                    expDeleteIdSet.clear()
                    docDeleteIdSet.clear()
                    deleteIDManpower.clear()
                    deleteIDVehicle.clear()
                    deleteIDEquipment.clear()
                    // Multi-select is switched off directly here, since every set is now empty.
                    isMultiSelect = false
                    refreshAdapter()
                    Utils.showMsg(requireActivity(), R.string.deleted)
                }
        }
        // The No button only dismisses the dialog; the sets and selection stay as they were.
        builder.setNegativeButton(R.string.no, null).create().show()
    }

    // delete Document PDF, JPEG etc
    private fun deleteFile(doc: Document) {
        // Removes only the copy at the stored absolute path. File.delete returns false, without
        // throwing, when nothing is there.
        if (doc.file_abs_path != null) {
            File(doc.file_abs_path!!).delete()
        }
    }

    private fun deleteExpenseFile(expenseType: ExpenseType) {
        if (expenseType.billDocPath != null) {
            File(expenseType.billDocPath!!).delete()
        }
    }

    /**
     * Removes the task row and then every resource mapping stored for this job and task id. It
     * returns true in every case.
     */
    private fun deleteTask(task: Task): Boolean {
        surveyApp.mTaskDataSource.deleteTask(task)
        surveyApp.mResourceMappingDataSource.deleteAllIds(
            (activity as SurveyActivity).current_job_id,
            task.id
        )
        return true
    }

    override fun onResume() {
        super.onResume()
        // close keyboard if it opens
        Utils.hideSoftKeyboard(activity as Activity?)
        // Refreshing on each resume picks up items added or edited in BottomTabActivityTask while
        // this fragment was in the background.
        refreshAdapter()
    }

    /**
     * Refresh list and adapter
     */
    fun refreshAdapter() {
        // Reloads all six lists on every call, although only the current tab is displayed.
        // setDeleteVisibility tests all of them, and onClick indexes into them.
        val current_job_id = (activity as SurveyActivity).current_job_id
        // A new adapter is built each time. Previous sections and their views are dropped when it
        // replaces the old one.
        val adapter = SectionedRecyclerViewAdapter(true)
        mTaskListValues = surveyApp.mTaskDataSource.getAllTasks(current_job_id)
        expenseList = surveyApp.mExpenseDataSource.getAllExpenses(current_job_id)
        documentsList = surveyApp.mDocumentDataSource.getAllDocuments(current_job_id)
        listManpower = surveyApp.mManPowerDataSource.getAllManpower(current_job_id)
        listVehicleAllocation =
            surveyApp.mVehicleAllocationDataSource.getAllVehicleAllocationAccToJobID(
                current_job_id
            )
        listEquipment = surveyApp.mEquipmentDataSource.getAllEquipment(current_job_id)

        when (listType) {
            1 -> {
                // Resource List
                if (listManpower!!.size > 0) {
                    adapter.addSection(ManpowerSectionAdapter(requireContext(), listManpower!!, this, this))
                }
                if (listVehicleAllocation!!.size > 0) {
                    adapter.addSection(VehicleSectionAdapter(requireActivity(), listVehicleAllocation!!, this, this))
                }
                if (listEquipment!!.size > 0) {
                    adapter.addSection(EquipmentSectionAdapter(requireActivity(), listEquipment!!, this, this))
                }
            }
            2 -> {
                // Task List
                if (mTaskListValues != null && mTaskListValues!!.size > 0) {
                    adapter.addSection(TaskDBadapter(mTaskListValues!!, this, this))
                }
            }
            3 -> {
                // Expense List
                if (expenseList != null && !expenseList!!.isEmpty()) {
                    adapter.addSection(ExpensesAdapter(expenseList!!, this))
                }
            }
            4 -> {
                // Document List
                if (documentsList != null && !documentsList!!.isEmpty()) {
                    adapter.addSection(DocumentAdapter(requireActivity(), documentsList!!, this, this))
                }
            }
        }
        // Runs before the adapter is attached, using the lists just loaded.
        setDeleteVisibility()
        taskList.adapter = adapter
    }

    fun setDeleteVisibility() {
        // Shows the activity's delete action only when its tabPosition is 1 and at least one of
        // the six lists has entries, whatever tab is selected here. For example, a job with one
        // expense on the resource tab still shows delete.
        try { // if manpower and task are not empty
            if ((activity as SurveyActivity).tabPosition == 1 &&
                ((listManpower != null && listManpower!!.isNotEmpty()) || (listVehicleAllocation != null && listVehicleAllocation!!.isNotEmpty()) ||
                        (listEquipment != null && listEquipment!!.isNotEmpty()) ||
                        (mTaskListValues != null && mTaskListValues!!.isNotEmpty()) || (expenseList != null && expenseList!!.isNotEmpty()) ||
                        (documentsList != null && documentsList!!.isNotEmpty()))
            ) {
                (activity as SurveyActivity).setTaskDeleteVisibility(true)
            } else {
                (activity as SurveyActivity).setTaskDeleteVisibility(false)
            }
        } catch (e: Exception) {
            // Any failure, such as the host not being a SurveyActivity, is printed and the
            // visibility is left as it was.
            e.printStackTrace()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Name and Remarks are read from shared preferences, where "Default" stands for a value
        // that was never entered.
        val sharedPreferences = requireActivity().getSharedPreferences("com.beldator.sa.execution.SharedPref", 0)
        val fileName = sharedPreferences.getString("Name", "Default")
        val remarks = sharedPreferences.getString("Remarks", "Default")

        // Upload date in day/month/year order using the device locale, stored on the new Document.
        val date = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date())
        var dirDoc: String
        var destDocFolder: File
        // Both pick flows need a saved job; a current_job_id of -1 only shows job_failed.
        if ((activity as SurveyActivity).current_job_id != -1L) {
            if (requestCode == PICK_FILE_REQUEST) {
                // A document without an entered name is rejected (the comparison ignores case),
                // even when a file was picked.
                if (fileName.equals("Default", ignoreCase = true)) {
                    Utils.showMsg(requireActivity(), R.string.file_failed)
                } else {
                    // file selection result ok
                    if (resultCode == RESULT_OK && data != null && data.data != null) {
                        val selectedImageUri = data.data
                        Log.d("URI VAL", "selectedImageUri = $selectedImageUri")
                        // getting doc path url
                        val docPath = getPath(selectedImageUri!!)
                        val fileTobeCopied = File(docPath)

                        // checking if document exists!
                        if (fileTobeCopied.exists()) {
                            // create internal file path
                            dirDoc = requireActivity().externalCacheDir!!
                                .absolutePath + File.separator + "Documents " +
                                    (activity as SurveyActivity).current_job_id +
                                    File.separator
                            // The target folder is "Documents <job id>" under the external cache
                            // directory. For job 12 and report.pdf the copy lands at
                            // ".../Documents 12/report.pdf"; mkdirs creates the folder on first
                            // use.
                            destDocFolder = File(dirDoc)
                            if (destDocFolder.exists()) {
                                dirDoc = requireActivity().externalCacheDir!!
                                    .absolutePath + File.separator + "Documents " +
                                        (activity as SurveyActivity).current_job_id
                                destDocFolder = File(dirDoc)
                            }
                            destDocFolder.mkdirs() // create folder
                            try {
                                // copyTo with overwrite true replaces an earlier copy of the same
                                // name in this job's folder.
                                val destDoc = fileTobeCopied.copyTo(File(destDocFolder, fileTobeCopied.name), true) // copy document to internal location
                                val destDocPath = destDoc.absolutePath
                                if (destDocPath != null) { // if no file found exception
                                    // success
                                    Utils.showMsg(
                                        requireActivity(),
                                        R.string.file_success
                                    )
                                    // Only after a successful copy is a Document row created,
                                    // pointing at the cached copy rather than the picked original.
                                    val document = Document()
                                    document.docName = fileName // entered name
                                    document.survey_id = (activity as SurveyActivity).current_job_id
                                    document.execution_id =
                                        (activity as SurveyActivity).current_job_id
                                    document.fileName = fileTobeCopied.name // file name
                                    document.remarks = remarks // entered remarks
                                    document.file_abs_path = destDocPath // doc path
                                    document.upload_date = date // current Upload Date
                                    surveyApp.mDocumentDataSource.createDocument(document) // creating new document
                                }
                            } catch (e: IOException) {
                                e.printStackTrace()
                            }
                        }
                    }
                }
            }
            // BILLING BILL PICTURE
            if (requestCode == PICK_BILL_REQUEST) {
                if (resultCode == RESULT_OK) {
                    val selectedImageUri = data!!.data
                    Log.d("URI VAL", "selectedImageUri = $selectedImageUri")
                    val docPath = getPath(selectedImageUri!!)
                    val fileTobeCopied = File(docPath)
                    if (fileTobeCopied.exists()) {
                        dirDoc = requireActivity().externalCacheDir!!.absolutePath + File.separator + "Billing Docs " +
                                ((activity as SurveyActivity).current_job_id) +
                                File.separator
                        destDocFolder = File(dirDoc)
                        if (destDocFolder.exists()) {
                            dirDoc = requireActivity().externalCacheDir!!.absolutePath + File.separator + "Billing Docs " +
                                    (activity as SurveyActivity).current_job_id
                            destDocFolder = File(dirDoc)
                        }
                        destDocFolder.mkdirs()
                        try {
                            val destDoc = fileTobeCopied.copyTo(File(destDocFolder, fileTobeCopied.name), true)
                            val destDocPath = destDoc.absolutePath
                            // The target expense id comes from shared preferences, with -1 when it
                            // is absent, and is looked up within the current job.
                            val expenseId = sharedPreferences.getLong("expensesId", -1)
                            val expense = surveyApp.mExpenseDataSource.getExpense(expenseId, (activity as SurveyActivity).current_job_id)

                            // Storing the path links the cached image to the expense;
                            // deleteExpenseFile later removes the file through this field.
                            expense!!.billDocPath = destDocPath
                            surveyApp.mExpenseDataSource.updateExpense(expense)
                        } catch (e: IOException) {
                            e.printStackTrace()
                        }
                        Utils.showMsg(
                            requireActivity(),
                            R.string.bill_uploaded
                        )
                    }
                }
            }
        } else {
            Utils.showMsg(
                requireActivity(),
                R.string.job_failed
            )
        }
    }

    /**
     * Get file docPath
     * @param contentUri - uri
     * @return - document absolute path
     */
    private fun getPath(contentUri: Uri): String {
        // Reads the MediaStore DATA column for the URI. If the provider returns no cursor, or one
        // without that column, a row or a value, the URI's own path is used instead.
        val proj = arrayOf(MediaStore.Images.Media.DATA)
        val cursor = requireActivity().contentResolver.query(contentUri, proj, null, null, null)
        val docPath: String
        if (cursor != null) {
            docPath = cursor.use {
                val columnIndex = it.getColumnIndex(MediaStore.Images.Media.DATA)
                (if (columnIndex >= 0 && it.moveToFirst()) it.getString(columnIndex) else null) ?: contentUri.path!!
            }
        } else {
            docPath = contentUri.path!!
        }
        return docPath
    }

    /**
     * Adapters ask this to decide whether a tap toggles selection or opens the item.
     */
    override fun getMultiSelectFlag(): Boolean {
        return isMultiSelect
    }

    // multi select stays on while any delete set is not empty
    override fun setMultiSelectFlag() {
        // For example, a single ID in deleteIDVehicle keeps multi-select on; it turns off once
        // every set is empty again.
        isMultiSelect = docDeleteIdSet.size != 0 || expDeleteIdSet.size != 0 || taskDeleteIdSet.size != 0 ||
               deleteIDManpower.size != 0 || deleteIDVehicle.size != 0 || deleteIDEquipment.size != 0
    }

    override fun setMultiSelectFlag(flag: Boolean) {
        isMultiSelect = flag
    }

    /**
     * Getting the list of delete ID based on section
     * @param section : Current Section Position
     */
    override fun getDeleteIdSet(section: Int): HashSet<Long>? {
        // Section numbers here and in onClick run 1 manpower, 2 vehicle, 3 equipment, 4 expense, 5
        // document, 6 task. This differs from the 1 to 4 numbering of listType. Any other value
        // yields null.
        return when (section) {
            1 -> deleteIDManpower
            2 -> deleteIDVehicle
            3 -> deleteIDEquipment
            4 -> expDeleteIdSet
            5 -> docDeleteIdSet
            6 -> taskDeleteIdSet
            else -> null
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Keeps the delete action in step with the loaded lists whenever the menu is rebuilt.
        setDeleteVisibility()
    }

    /**
     * Opens the tapped item for editing. The section selects both the list that pos indexes and
     * the extras, such as section 2 sending type "resource", res_type "vehicle" and that
     * allocation's id as resourceID.
     */
    override fun onClick(section: Int, pos: Int) {
        val intent = Intent(activity, BottomTabActivityTask::class.java)
        val resource = Bundle()
        resource.putLong("job_id", (activity as SurveyActivity).current_job_id)
        when (section) {
            1 -> {
                resource.putString("type", "resource")
                resource.putString("res_type", "manpower")
                resource.putLong("resourceID", listManpower!![pos].id)
            }
            2 -> {
                resource.putString("type", "resource")
                resource.putString(
                    "res_type",
                    "vehicle"
                )
                resource.putLong(
                    "resourceID",
                    listVehicleAllocation!![pos].id
                )
            }
            3 -> {
                resource.putString("type", "resource")
                resource.putString(
                    "res_type",
                    "equipment"
                )
                resource.putLong("resourceID", listEquipment!![pos].id)
            }
            4 -> {
                resource.putString("type", "expense")
                resource.putLong("expensesId", expenseList!![pos].id)
            }
            5 -> {
                resource.putString("type", "doc")
                resource.putLong("documentId", documentsList!![pos].id)
            }
            6 -> {
                resource.putLong("taskId", mTaskListValues!![pos].id)
                resource.putString("type", "task")
            }
        }
        intent.putExtras(resource)
        // Launched for a result, so a message id returned by the edit screen can be shown.
        activityResultLauncher.launch(intent)

    }

    private val mOnNavigationItemSelectedListener =
        NavigationBarView.OnItemSelectedListener { item: MenuItem ->
            // Hide menu items without an id
            if (item.itemId == 0) {
                // An item whose id is 0 is hidden when it is selected, but it is still checked and
                // passed to displayList.
                item.isVisible = false
            }
            item.isChecked = true
            displayList(item.itemId)
            // Returning false stops the bar from applying its own selection; the checked state is
            // instead set just above.
            false
        }

    private val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.data != null && result.data!!.getIntExtra("result", -1) != -1) {
                Utils.showMsg(requireActivity(), floatBtnAddTask, result.data!!.getIntExtra(
                    "result",
                    -1
                ))
            }
        }

    companion object {
        /**
         * Request codes compared against requestCode in onActivityResult to tell a document pick
         * from a bill pick.
         */
        private const val PICK_FILE_REQUEST = 55
        @JvmStatic
        val PICK_BILL_REQUEST = 33
        /**
         * Same value as Activity.RESULT_OK, and compared with resultCode in onActivityResult.
         */
        private val RESULT_OK = -1
    }
}
