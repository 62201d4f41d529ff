/*
 * Adds a new task to a job, or edits an existing one, and lets the user tick the manpower, vehicle
 * allocations and equipment used by that task. onCreateView reads the job id from the hosting
 * activity and an optional "UpdateTaskID" argument. init loads the three resource lists, fills the
 * ticked-id sets from stored mappings when editing, and builds a sectioned RecyclerView whose
 * checkboxes add ids to and remove them from those sets. saveTask checks the inputs, then addTask
 * writes the task row and createMapping writes one mapping row per ticked id. onActivityResult
 * merges ids returned by the resource screen into the sets and reloads the lists.
 */
package com.beldator.sa.execution.fragments.survey

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.beldator.sa.execution.BottomTabActivityTask
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.ViewHolders.HeaderViewHolder
import com.beldator.sa.execution.customWidgets.MultipleDateCalendar
import com.beldator.sa.execution.db.Equipment
import com.beldator.sa.execution.db.Manpower
import com.beldator.sa.execution.db.ResourceMapping
import com.beldator.sa.execution.db.Task
import com.beldator.sa.execution.db.VehicleAllocation
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.RecyclerViewDecorator
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.recycler_view_sections.SectionedRecyclerViewAdapter
import com.beldator.sa.execution.utils.recycler_view_sections.StatelessSection
import java.util.Locale

/**
 * A simple {@link Fragment} subclass.
 */
class AddTaskFragment : Fragment() {

    /**
     * Id of the task being written; -1 until populateData loads it or createTask returns it, and
     * createMapping reads it when building each mapping row.
     */
    private var taskId: Long = -1
    /**
     * Stays -1 unless the "UpdateTaskID" argument is present; only a value above 0 switches the
     * fragment into edit mode.
     */
    private var updateTaskId: Long = -1
    /**
     * -1 means the job has no saved id yet; the date pickers and the insert branch of addTask
     * refuse to run in that case.
     */
    private var jobId: Long = -1
    /**
     * Position of the chosen task type in taskTypeAdapter; saveTask rejects 0, which is the
     * position preselected by init.
     */
    private var spinnerTaskTypeSelection = 0
    /**
     * Set by populateData and cleared by resetValues; it picks the update or insert branch of
     * addTask and the message saveTask shows.
     */
    private var isUpdate: Boolean = false

    private lateinit var app: SurveyApp
    private lateinit var spinnerTaskType: MaterialAutoCompleteTextView
    private lateinit var edtDescription: TextInputEditText
    private lateinit var edtTaskDate: TextView
    private lateinit var rvResource: RecyclerView
    private lateinit var sectionAdapter: SectionedRecyclerViewAdapter
    private lateinit var taskTypeAdapter: ArrayAdapter<String>
    /**
     * Ids ticked in the vehicle section; with equipmentIdsSet and manpowerIdsSet it holds the
     * selection that createMapping persists, and a set keeps one entry however many times a row is
     * ticked.
     */
    private lateinit var vehicleIdsSet: HashSet<Long>
    private lateinit var equipmentIdsSet: HashSet<Long>

    /**
     * The three lists are null until refreshList runs; a null or empty list gets no section, and
     * validateTask dereferences them with !!, so refreshList must run before it.
     */
    private var listManpower: List<Manpower>? = null
    private var listEquipment: List<Equipment>? = null
    private var listVehicleAllocation: List<VehicleAllocation>? = null
    private lateinit var  manpowerIdsSet: HashSet<Long>

    private var tempTask: Task? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        val view = inflater.inflate(R.layout.fragment_add_task, container, false)

        // The cast throws ClassCastException if the fragment is hosted by any other activity.
        jobId = (activity as BottomTabActivityTask).jobId

        if(arguments != null)
        {
            // getLong falls back to -1 when the key is missing, which leaves the fragment in add
            // mode.
            updateTaskId = arguments!!.getLong("UpdateTaskID", -1)
        }

        init(view)
        return view
    }

    private fun init(rootView: View) {

        app = requireActivity().application as SurveyApp
        requireActivity().title =  getString(R.string.task)

        spinnerTaskType = rootView.findViewById(R.id.spinnerTaskType)
        edtDescription = rootView.findViewById(R.id.edtDescription)
        rvResource = rootView.findViewById(R.id.rvResource)
        edtTaskDate = rootView.findViewById(R.id.edtTaskDate)
        rvResource.layoutManager = LinearLayoutManager(context)
        rvResource.addItemDecoration(RecyclerViewDecorator())

        taskTypeAdapter = ArrayAdapter(requireActivity(),
                R.layout.support_simple_spinner_dropdown_item,
                resources.getStringArray(R.array.task_type))
        spinnerTaskType.setAdapter(taskTypeAdapter)
        // Starts on the first entry, which saveTask treats as no type chosen until the user picks
        // another.
        Utils.setAutocompleteSelection(spinnerTaskType, 0)
        spinnerTaskType.setOnItemClickListener { _, _, position, _ ->
            refreshAdapter()
            spinnerTaskTypeSelection = position
        }

        edtTaskDate.setOnClickListener {
            // With no saved job (-1), tapping the date label only shows a message.
            if (jobId != -1L) {
                with(MultipleDateCalendar())
                {
                    arguments = Bundle().apply {
                        putLong("jobId", jobId)
                        putInt("txtLabelId", edtTaskDate.id)
                        putString("dateStrings", edtTaskDate.text.toString())
                    }
                    show(this@AddTaskFragment.requireActivity().supportFragmentManager, "MULTI_DATE_PICKER")
                }
            } else
            {
                Utils.showMsg(edtDescription, R.string.job_not_saved)
            }
        }

        // The sets must exist before populateData fills them and before any section binds a
        // checkbox against them.
        manpowerIdsSet = HashSet()
        vehicleIdsSet = HashSet()
        equipmentIdsSet = HashSet()

        // Order matters: the lists load first, populateData then ticks the stored mappings, and
        // refreshAdapter binds rows against those sets.
        refreshList()
        if (updateTaskId > 0L) {
            populateData()
        }
        refreshAdapter()
    }

    /**
     * Reloads the manpower, vehicle allocation and equipment rows for jobId; it runs during init
     * and again after the resource screen returns.
     */
    private fun refreshList(){
        listManpower = app!!.mManPowerDataSource.getAllManpower(jobId)
        listVehicleAllocation = app!!.mVehicleAllocationDataSource.getAllVehicleAllocationAccToJobID(jobId)
        listEquipment = app!!.mEquipmentDataSource.getAllEquipment(jobId)
    }

    private fun refreshAdapter() {

        // A new adapter replaces the old one on each call, and a section is added only for a
        // non-empty list, so an empty category shows no header.
        sectionAdapter = SectionedRecyclerViewAdapter(true)

        if (listManpower?.isNotEmpty() == true) {
            sectionAdapter.addSection(ManpowerAdapter())
        }
        if (listVehicleAllocation?.isNotEmpty() == true) {
            sectionAdapter.addSection(VehicleAdapter())
        }
        if (listEquipment?.isNotEmpty() == true) {
            sectionAdapter.addSection(EquipmentAdapter())
        }

        rvResource.adapter = sectionAdapter
    }

    /**
     * Returns true once the task is stored. Edit mode validates, overwrites the loaded row,
     * updates it, then deletes the old mappings and recreates them from the sets. Add mode also
     * needs a saved job and a chosen type before createTask, then writes the mappings. Both clear
     * the sets after saving.
     */
    private fun addTask(): Boolean {

        if (isUpdate) // is update
        {
            if (!Utils.isEmpty(spinnerTaskType.text.toString())) {

                // The dropdown text is turned into the numeric type that validateTask compares
                // against 2 and 3.
                val taskTypeInt = Utils.getTaskTypeInt(activity, spinnerTaskType.text.toString())

                if (validateTask(taskTypeInt)) {

                    val taskDataSource = app!!.mTaskDataSource
                    // If getTask returns null, both let blocks are skipped, yet the sets are still
                    // cleared and true is returned.
                    val task = taskDataSource.getTask(taskId)

                    task?.let {

                        with(it)
                        {
                            this.jobId = this@AddTaskFragment.jobId
                            this.taskType = Utils.getTaskTypeInt(activity, spinnerTaskType.text.toString())
                            this.description  = edtDescription.text.toString()
                            this.executionDate = edtTaskDate.text.toString()
                        }

                        taskDataSource.updateTask(task)

                        // finish only asks the activity to close, so the mapping rewrite below
                        // still runs in this call.
                        requireActivity().finish()
                    }

                    task?.let {
                        taskId = it.id
                        // delete all mapping first of older one
                        app.mResourceMappingDataSource.deleteAllIds(jobId, taskId)
                        // createMapping reads the taskId field, so it is assigned just above.
                        createMapping()
                    }

                    // Clearing the sets means the next task entered starts with nothing ticked.
                    manpowerIdsSet.clear()
                    vehicleIdsSet.clear()
                    equipmentIdsSet.clear()
                    return true
                }

                return false
            }
            else {
                return false
            }
        } else {

            if (jobId != -1L) {

                val task = Task()

                if (!Utils.isEmpty(spinnerTaskType.text.toString())) {

                    val taskTypeInt = Utils.getTaskTypeInt(activity, spinnerTaskType.text.toString())

                    if (validateTask(taskTypeInt)) {

                        // This text check runs only after validateTask passes, so resource
                        // messages can appear before the type error.
                        if(spinnerTaskType.text.toString().equals( getString(R.string.select), ignoreCase = true))
                        {
                            Utils.showMsg(edtDescription, R.string.select_task_type_error)
                            return false
                        }
                        
                        task.jobId = jobId
                        // survey_id is set to the job id as well as jobId.
                        task.survey_id = jobId
                        task.taskType = Utils.getTaskTypeInt(activity, spinnerTaskType.text.toString())
                        task.description = edtDescription.text.toString()
                        task.executionDate = edtTaskDate.text.toString()

                        // The new row id is kept in the field because createMapping reads it from
                        // there.
                        taskId = app.mTaskDataSource.createTask(task)

                        createMapping()

                        manpowerIdsSet.clear()
                        vehicleIdsSet.clear()
                        equipmentIdsSet.clear()

                        return true

                    } else {
                        return false
                    }
                } else {
                    return false
                }
            } else {
                Utils.showMsg(edtDescription, R.string.job_not_saved)
                return false
            }
        }
    }

    /**
     * Writes one ResourceMapping per ticked id, and each row sets only one of the three resource
     * id fields; for example two manpower ids and one vehicle id give three rows, all with the
     * same jobId and taskId.
     */
    private fun createMapping()
    {
        val mResourceMappingDataSource = app.mResourceMappingDataSource

        manpowerIdsSet.forEach {
            QMLog.d("MAN POWER IDS", "" + it)
            val mapping = ResourceMapping()
            mapping.jobId = jobId
            mapping.taskId = taskId
            mapping.manPowerId = it
            mResourceMappingDataSource.createResourceMapping(mapping)
        }

        vehicleIdsSet.forEach {
            QMLog.d("VEHICLE ALLOC IDS", "" + it)
            val mapping = ResourceMapping()
            mapping.jobId = jobId
            mapping.taskId = taskId
            mapping.vehicleAllocationId = it
            mResourceMappingDataSource.createResourceMapping(mapping)
        }

        equipmentIdsSet.forEach {
            QMLog.d("EQUIP IDS", "" + it)
            val mapping = ResourceMapping()
            mapping.jobId = jobId
            mapping.taskId = taskId
            mapping.equipmentId = it
            mResourceMappingDataSource.createResourceMapping(mapping)
        }
    }

    /**
     * Clears the description and date and leaves edit mode; the sets are already empty after
     * addTask, so the rebuilt sections show every box unticked. The task type text and
     * spinnerTaskTypeSelection keep their values.
     */
    private fun resetValues() {

        edtDescription.text?.clear()
        edtTaskDate.text = ""
        isUpdate = false
        (activity as BottomTabActivityTask).resetTaskID()
        refreshAdapter()

    }

    /**
     * Loads the row named by updateTaskId; the !! throws NullPointerException if no such task
     * exists.
     */
    private fun populateData() {
        val taskDataSource = app!!.mTaskDataSource
        val task = taskDataSource.getTask(updateTaskId)
        isUpdate = true
        taskId = task!!.id
        populateFieldsFromTask(task)
    }

    /**
     * Copies a stored task into the form: the numeric type is turned back into its string, and
     * that string's position in the adapter selects the dropdown entry.
     */
    private fun populateFieldsFromTask(task: Task) {

        spinnerTaskType.setAdapter(taskTypeAdapter)

        val taskTypeString = Utils.getTaskTypeString(activity, task!!.taskType!!)
        // ArrayAdapter.getPosition returns -1 when the string is not in the array, and that -1 is
        // then stored as the selection.
        val position = taskTypeAdapter.getPosition(taskTypeString)
        Utils.setAutocompleteSelection(spinnerTaskType, position)

        spinnerTaskTypeSelection = position

        val description = task.description
        // An empty description or date leaves the field as it is, not blanked.
        if (!description.isNullOrEmpty()) {
            edtDescription.setText(description)
        }

        val executionDate = task.executionDate
        if (!executionDate.isNullOrEmpty()) {
            edtTaskDate.text = executionDate
        }

        // Fills the three sets from the stored mappings so the checkboxes open already ticked.
        populateManPowerList(task.jobId, task.id!!)
        populateVehicleList(task.jobId, task.id!!)
        populateEquipmentList(task.jobId, task.id!!)
    }

    private fun populateManPowerList(jobId: Long, taskId: Long) {

        // Each populate method clears its set first, so calling it again does not add to older
        // ticks.
        manpowerIdsSet.clear()

        var manPowerIds = app!!.mResourceMappingDataSource.getAllManPowerId(jobId, taskId)

        for(l in manPowerIds)
        {
            // Zeros from the query are dropped, so an id of 0 never becomes a ticked resource.
            if(l != 0L)
                manpowerIdsSet.add(l)
        }

    }

    private fun populateVehicleList(jobId: Long, taskId: Long) {
        vehicleIdsSet.clear()

        var vehicleIds = app!!.mResourceMappingDataSource.getAllVehicleAllocationId(jobId, taskId)

        for(l in vehicleIds)
        {
            if(l != 0L)
                vehicleIdsSet.add(l)
        }
    }

    private fun populateEquipmentList(jobId: Long, taskId: Long) {
        equipmentIdsSet.clear()

        var equipIds = app!!.mResourceMappingDataSource.getAllEquipmentId(jobId, taskId)

        for(l in equipIds)
        {
            if(l != 0L)
                equipmentIdsSet.add(l)
        }
    }

    /**
     * Entry point for saving: refuses when the job is completed or no type is chosen, then calls
     * addTask, and hides the keyboard in every case that gets past the first two checks.
     */
    fun saveTask() {
        if (requireActivity() is BottomTabActivityTask) {
            if ((requireActivity() as BottomTabActivityTask).isJobCompleted) {
                Utils.showMsg(requireActivity(), R.string.job_is_already_completed)
                return
            }
        }

        if (spinnerTaskTypeSelection == 0) {
            Utils.showMsg(edtDescription, R.string.select_task_type_error)
            return
        }

        if (addTask()) {
            // isUpdate is read here, before resetValues sets it to false, so an edit still shows
            // the updated message.
            if (!isUpdate) {
                Utils.showMsg(edtDescription, R.string.added)
            } else {
                Utils.showMsg(edtDescription, R.string.updated)
            }
            resetValues()
        }
        Utils.hideSoftKeyboard(activity)
    }

    /**
     * One holder serves all three sections: field 1 to 3 show name, mobile and cost for manpower,
     * name, number and driver for vehicles, name, model and cost for equipment, and field 4 the
     * first date.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtField1: TextView
        var txtField2: TextView
        var txtField3: TextView
        var txtField4: TextView
        var chkAllocate: CheckBox

        init {
            txtField1 = itemView.findViewById(R.id.txtName)
            txtField2 = itemView.findViewById(R.id.txtMobile)
            txtField3 = itemView.findViewById(R.id.txtCost)
            txtField4 = itemView.findViewById(R.id.txtDate)
            chkAllocate = itemView.findViewById(R.id.chkAllocate)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only result code 1 is handled, and requestCode is not checked; data!! throws if that
        // result arrives without an Intent.
        if(1 == resultCode)
        {
            val extras = data!!.extras
            if(extras != null)
            {
                // Ids arrive as Integer lists and are widened to Long, then merged into what is
                // already ticked, not replacing it.
                val mpIds = extras.getIntegerArrayList("addedManpower")
                mpIds?.forEach {
                    manpowerIdsSet.add(it.toLong())
                }

                val vehIds = extras.getIntegerArrayList("addedVehicle")
                vehIds?.forEach {
                    vehicleIdsSet.add(it.toLong())
                }

                val equipIds = extras.getIntegerArrayList("addedEquipment")
                equipIds?.forEach {
                    equipmentIdsSet.add(it.toLong())
                }
            }

            // The lists are reloaded because the other screen may have added resources, and the
            // sections are rebuilt to show them.
            refreshList()
            refreshAdapter()
        }
    }

    /**
     * Section listing the job's manpower with a checkbox per row bound to manpowerIdsSet.
     */
    inner class ManpowerAdapter : StatelessSection(R.layout.lyt_list_header, R.layout.allocation_list) {
        override fun getContentItemsTotal(): Int = listManpower?.size ?: 0
        override fun getItemViewHolder(view: View): RecyclerView.ViewHolder = ViewHolder(view)

        override fun onBindItemViewHolder(holder1: RecyclerView.ViewHolder, position: Int) {
            val holder = holder1 as ViewHolder

            // The listener is replaced before isChecked is set at the end of binding; a recycled
            // holder would otherwise update the set for its previous row. Setting isChecked then
            // fires this listener with the state the set already has, which changes nothing.
            holder.chkAllocate.setOnCheckedChangeListener { _, isChecked ->
                if (isChecked) {
                    QMLog.d("MAP SIZE ADD 1", manpowerIdsSet.size.toString())
                    manpowerIdsSet.add(listManpower!![position].id)
                    QMLog.d("MAP SIZE ADD 2", manpowerIdsSet.size.toString())
                } else {
                    QMLog.d("MAP SIZE REMOVE 1", manpowerIdsSet.size.toString())
                    manpowerIdsSet.remove(listManpower!![position].id)
                    QMLog.d("MAP SIZE REMOVE 2", manpowerIdsSet.size.toString())
                }
            }

            // Tapping anywhere on the row flips the checkbox, which runs the listener above.
            holder.itemView.setOnClickListener(View.OnClickListener {
                holder.chkAllocate.isChecked = !holder.chkAllocate.isChecked
            })

            // Opens the multi-date picker for this row, passing txtId 0 and the row's stored date
            // string.
            holder.txtField4.setOnClickListener {
                if (jobId != -1L) {
                    with(MultipleDateCalendar())
                    {
                        arguments = Bundle().apply {
                            putLong("jobId", jobId)
                            putInt("txtId", 0)
                            putString("dateStrings", listManpower!![position].date)
                        }
                        show(this@AddTaskFragment.requireActivity().supportFragmentManager, "MULTI_DATE_PICKER")
                    }
                }
            }

            holder.txtField1.text = listManpower!![position].name
            holder.txtField2.text = listManpower!![position].mobileNo
            // Two decimals with a minimum width of 3; for example a cost of 5 gives "5.00" and
            // 1234.5 gives "1234.50", as width never truncates.
            holder.txtField3.text = java.lang.String.format(Locale.ENGLISH, "%3.2f", listManpower!![position].cost)

            holder.txtField4.text = ""
            listManpower!![position].date?.let {
                // Splits the comma-separated dates and drops trailing empty parts; "a,b," gives
                // ["a","b"] and shows "a....", while an empty string leaves no parts, so the field
                // stays blank.
                val dates = it.split(",".toRegex()).dropLastWhile { part -> part.isEmpty() }.toTypedArray()
                if (dates.isNotEmpty()) holder.txtField4.text = String.format("%s....", dates[0])
            }

            holder.chkAllocate.isChecked = manpowerIdsSet.contains(listManpower!![position].id)
        }

        override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
            return HeaderViewHolder(view)
        }

        override fun onBindHeaderViewHolder(holder1: RecyclerView.ViewHolder) {
            val holder = holder1 as HeaderViewHolder
            holder.txtHeader.setText(R.string.manpower_allocation)
        }
    }

    /**
     * Same pattern as ManpowerAdapter, bound to listVehicleAllocation and vehicleIdsSet.
     */
    inner class VehicleAdapter : StatelessSection(R.layout.lyt_list_header, R.layout.allocation_list) {
        override fun getContentItemsTotal(): Int = listVehicleAllocation?.size ?: 0

        override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
            return HeaderViewHolder(view)
        }

        override fun onBindHeaderViewHolder(holder1: RecyclerView.ViewHolder) {
            val holder = holder1 as HeaderViewHolder
            holder.txtHeader.setText(R.string.vehicle_allocation)
        }

        override fun getItemViewHolder(view: View): RecyclerView.ViewHolder = ViewHolder(view)

        override fun onBindItemViewHolder(holder1: RecyclerView.ViewHolder, position: Int) {
            val holder = holder1 as ViewHolder

            // Replaced before the isChecked assignment at the end for the same recycling reason as
            // in the manpower section.
            holder.chkAllocate.setOnCheckedChangeListener { _, isChecked ->
                if(isChecked)
                {
                    vehicleIdsSet.add(listVehicleAllocation!![position].id)
                }
                else
                {
                    vehicleIdsSet.remove(listVehicleAllocation!![position].id)
                }
            }


            holder.itemView.setOnClickListener(View.OnClickListener {
                holder.chkAllocate.isChecked = !holder.chkAllocate.isChecked
            })

            holder.txtField4.setOnClickListener {
                if (jobId != -1L) {
                    with(MultipleDateCalendar())
                    {
                        arguments = Bundle().apply {
                            putLong("jobId", jobId)
                            putInt("txtId", 0)
                            putString("dateStrings", listVehicleAllocation!![position].date)
                        }
                        show(this@AddTaskFragment.requireActivity().supportFragmentManager, "MULTI_DATE_PICKER")
                    }
                }
            }

            holder.txtField1.text = listVehicleAllocation!![position].vehicleName
            holder.txtField2.text = listVehicleAllocation!![position].vehicleNumber
            // txtField3 shows the driver name, or stays empty when there is none.
            holder.txtField3.text = ""
            listVehicleAllocation!![position].driverName?.let{
                holder.txtField3.text = it
            }

            holder.txtField4.text = ""
            listVehicleAllocation!![position].date?.let {
                val dates = it.split(",".toRegex()).dropLastWhile { part -> part.isEmpty() }.toTypedArray()
                if (dates.isNotEmpty()) holder.txtField4.text = String.format("%s....", dates[0])
            }

            // Fires the new listener with the state the set already holds, so the set does not
            // change.
            holder.chkAllocate.isChecked = vehicleIdsSet.contains(listVehicleAllocation!![position].id)
        }

    }

    /**
     * Same pattern again, bound to listEquipment and equipmentIdsSet; no rule in validateTask
     * needs equipment.
     */
    inner class EquipmentAdapter : StatelessSection(R.layout.lyt_list_header, R.layout.allocation_list) {
        override fun getContentItemsTotal(): Int = listEquipment?.size ?: 0
        override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
            return HeaderViewHolder(view)
        }

        override fun onBindHeaderViewHolder(holder1: RecyclerView.ViewHolder) {
            val holder = holder1 as HeaderViewHolder
            holder.txtHeader.setText(R.string.equipment_allocation)
        }

        override fun getItemViewHolder(view: View): RecyclerView.ViewHolder = ViewHolder(view)

        override fun onBindItemViewHolder(holder1: RecyclerView.ViewHolder, position: Int) {
            val holder = holder1 as ViewHolder

            // Replaced before the isChecked assignment at the end for the same recycling reason as
            // in the manpower section.
            holder.chkAllocate.setOnCheckedChangeListener { _, isChecked ->
                if(isChecked)
                {
                    equipmentIdsSet.add(listEquipment!![position].id)
                }
                else
                {
                    equipmentIdsSet.remove(listEquipment!![position].id)
                }
            }

            holder.itemView.setOnClickListener(View.OnClickListener {
                holder.chkAllocate.isChecked = !holder.chkAllocate.isChecked
            })

            holder.txtField4.setOnClickListener {
                if (jobId != -1L) {
                    with(MultipleDateCalendar())
                    {
                        arguments = Bundle().apply {
                            putLong("jobId", jobId)
                            putInt("txtId", 0)
                            putString("dateStrings", listEquipment!![position].date)
                        }
                        show(this@AddTaskFragment.requireActivity().supportFragmentManager, "MULTI_DATE_PICKER")
                    }
                }
            }

            holder.txtField1.text = listEquipment!![position].equipmentName
            holder.txtField2.text = listEquipment!![position].equipmentModel
            // Same two-decimal cost format as in the manpower section.
            holder.txtField3.text = java.lang.String.format(Locale.ENGLISH, "%3.2f", listEquipment!![position].cost)

            holder.txtField4.text = ""
            listEquipment!![position].date?.let {
                val dates = it.split(",".toRegex()).dropLastWhile { part -> part.isEmpty() }.toTypedArray()
                if (dates.isNotEmpty()) holder.txtField4.text = String.format("%s....", dates[0])
            }

            holder.chkAllocate.isChecked = equipmentIdsSet.contains(listEquipment!![position].id)
        }

    }

    /**
     * Rules: the job must have manpower for any type. Types 2 and 3 also need vehicle allocations
     * and at least one ticked manpower and vehicle, with no date required. Other types need ticked
     * manpower and a non-blank date. Validation stops at the first failure, and each failure shows
     * its own message.
     */
    private fun validateTask(taskType: Int): Boolean {

        if (listManpower!!.isEmpty()) {
            showNoResourceError(taskType)
            return false
        }

        // Types 2 and 3 share the vehicle rules, so a type 2 with manpower ticked but no vehicle
        // fails at the next check.
        if (taskType == 2 || taskType == 3) {
            if (listVehicleAllocation!!.isEmpty()) {
                showNoResourceError(taskType)
                return false
            }

            if(manpowerIdsSet.isEmpty() || vehicleIdsSet.isEmpty())
            {
                Utils.showMsg(edtDescription, R.string.loading_unloading_validation)
                return false
            }
        }
        else
        {
            if(manpowerIdsSet.isEmpty())
            {
                Utils.showMsg(edtDescription, R.string.packing_unpacking_validation)
                return false
            }

            if (edtTaskDate.text.isNullOrBlank()) {
                Utils.showMsg(edtDescription, R.string.date_required)
                return false
            }
        }

        return true
    }

    /**
     * Shows a non-cancelable warning whose text depends on the type; "add now" opens
     * BottomTabActivityTask for this job in its "resource" mode, and the ids it returns come back
     * through onActivityResult.
     */
    private fun showNoResourceError(taskType: Int) {
        val builder = MaterialAlertDialogBuilder(requireActivity())
        builder.setCancelable(false)
        builder.setTitle(R.string.warning)

        if (taskType == 2 || taskType == 3) {
            builder.setMessage(R.string.manpower_and_vehicle_required_warning)
        } else {
            builder.setMessage(R.string.manpower_and_required_warning)
        }

        builder.setPositiveButton(R.string.add_now) { _, _ ->
            val intent = Intent(activity, BottomTabActivityTask::class.java)
            intent.putExtra("job_id", jobId)
            intent.putExtra("type", "resource")
            // Request code 3 is sent here, but onActivityResult only checks the result code.
            startActivityForResult(intent, 3)
        }
        builder.setNegativeButton(R.string.not_now) { dialog, _ -> dialog.cancel() }
        builder.show()
    }
}
