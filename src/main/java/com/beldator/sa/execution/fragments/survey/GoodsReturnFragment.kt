/*
 * Builds and edits a goods-returned record for one job: the user picks a warehouse, returned date,
 * returned-by person, vehicle and description, and ticks packets that were received into that
 * warehouse but not yet returned. onAttach caches the app, host activity and preferences.
 * onCreateView binds views, reads the "ID" argument to choose create or update mode, and wires
 * listeners. Every onResume runs init, which fills the spinners and loads a saved record, then
 * refreshAdapter, which rebuilds the packet list and merges saved mappings and scanned packet ids
 * into the shared ids set handed to each new adapter. Saving writes the record, its packet
 * mappings, the packets' returned flag and a total volume.
 */
package com.beldator.sa.execution.fragments.survey

import android.annotation.SuppressLint
import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.beldator.sa.execution.AddGoodRecRetBottomTabActivity
import com.beldator.sa.execution.JobSummaryActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.GoodsReturnedPacketAdapter
import com.beldator.sa.execution.barcodeReader.BarcodeReaderActivity
import com.beldator.sa.execution.customWidgets.DateButton
import com.beldator.sa.execution.customWidgets.EditSpinner
import com.beldator.sa.execution.customWidgets.TimeButton
import com.beldator.sa.execution.db.GoodsReceiveReturn
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.VehicleAllocation
import com.beldator.sa.execution.utils.RecyclerViewDecorator
import com.beldator.sa.execution.utils.convertVolume
import com.beldator.sa.execution.utils.Utils

import io.codetail.animation.SupportAnimator
import io.codetail.animation.ViewAnimationUtils
import io.codetail.widget.RevealFrameLayout

import java.io.File
import java.util.Calendar

/**
 * Button taps are routed through MyOnClickListner and SortListener, so this class-level onClick
 * has an empty body.
 */
class GoodsReturnFragment : Fragment(), View.OnClickListener {

    /**
     * Taken from the host activity in onAttach; it supplies jobId everywhere and performs the
     * server sync in the sync menu action.
     */
    private lateinit var mActivity: AddGoodRecRetBottomTabActivity
    private lateinit var pref: SharedPreferences

    private lateinit var spinnerWarehouse: Spinner
    private lateinit var spinnerStorageType: Spinner
    private lateinit var txtRecVol: TextView
    private lateinit var txtRecVolLbl: TextView
    private lateinit var btnInDate: DateButton
    private lateinit var btnOutDate: DateButton
    private lateinit var txtInDate: TextView
    private lateinit var txtOutDate: TextView
    private lateinit var edtReturnedBy: AutoCompleteTextView
    private lateinit var edtDescription: EditText
    private lateinit var btnTime: TimeButton
    private lateinit var mListViewGoodsReturned: RecyclerView
    private lateinit var mPartitionLayoutForGoodReceived: LinearLayout
    /**
     * Received-volume total held in defVal's unit by setReceivedVolume; in update mode that method
     * rescales it in place before showing it.
     */
    private var recVolume = 0f

    private var mGoodsReceiveReturn: GoodsReceiveReturn? = null

    /**
     * Row id of the record; stays -1 or 0 while unsaved, comes from the "ID" argument, and is
     * replaced by the id returned from create on first save. isUpdate is derived as id > 0.
     */
    private var id: Long = -1
    private var warehouseId: Long = -1
    private var warehouseName: String? = null
    private var isUpdate = false
    /**
     * Set only by the edit menu action; while true, refreshAdapter lists unreturned received
     * packets alongside the packets already mapped to the saved record.
     */
    private var isEditing = false
    /**
     * Mirrors the last readOnly(status) call and is handed to each adapter that refreshAdapter
     * builds, so an adapter already on screen keeps the older value until the next rebuild.
     */
    private var readOnly = false
    private var isCommercial = false
    /**
     * Default volume unit code read from preferences, 3 when unset; it is the conversion target in
     * setGoodReturnVolume, selects the displayed total in setReceivedVolume and is stored as the
     * record's recVolumeUnit.
     */
    private var defVal: Int = -1
    private lateinit var job: Job
    /**
     * The two request codes tell onActivityResult whether a scan was for a packet or for a
     * vehicle.
     */
    private val REQUEST_PACKET_SCAN_FOR_GOOD_RETURNED = 6
    private val REQUEST_SCAN_FOR_VEHICLE = 7
    private lateinit var txtRetunedBy: TextView
    private lateinit var edtVehicleDetails: EditSpinner
    private lateinit var ibScanVehicle: ImageButton
    private lateinit var warehouseAdapter: ArrayAdapter<String>
    private var storageTypeAdapter: ArrayAdapter<String>? = null

    private lateinit var mList: ArrayList<Packet>
    private var adapter: GoodsReturnedPacketAdapter? = null

    private lateinit var menuSave: MenuItem
    private lateinit var menuEdit: MenuItem
    private lateinit var menuFilter: MenuItem
    private lateinit var menuSearch: MenuItem

    private lateinit var mRevealView: LinearLayout
    private lateinit var reveal_frame_layout: RevealFrameLayout
    /**
     * True while the filter panel is closed; it flips as soon as an open animation starts, but on
     * close it flips only when the close animation ends.
     */
    private var hidden: Boolean = true
    /**
     * -1 for the bay and empty rack and bin sets mean no filter, which is the test btnApply uses
     * to choose the filter icon.
     */
    private var filterBayId: Long = -1
    private var filterRackIdSet = HashSet<Long>()
    private var filterBinIdSet = HashSet<Long>()
    private lateinit var btnApply: Button
    private lateinit var btnReset: Button
    /**
     * Null until init creates it; later code dereferences it with !!, so init must run first, as
     * onResume arranges.
     */
    private var ids: HashSet<Long>? = null
    /**
     * Packet ids accepted by scanResult; refreshAdapter adds them to ids on every rebuild.
     */
    private lateinit var scanIDs: HashSet<Long>
    private val rackList = ArrayList<String>()
    private val binList = ArrayList<String>()

    /**
     * Taken from the "SUMMARY_TYPE" argument; "Goods_Returned_Summary" reduces the storage type
     * list to one entry, and any other value shows the partition layout and the full pick list.
     */
    private var summaryType: String = ""
    private lateinit var mSurveyApp: SurveyApp
    private var txtVolumeHeader: TextView? = null
    private var txtWeightHeader: TextView? = null
    private lateinit var vFilterBack: View

    /**
     * Must run before onCreateView, which reads mSurveyApp, mActivity and pref.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        mSurveyApp = (requireActivity().application as SurveyApp?)!!
        mActivity = activity as AddGoodRecRetBottomTabActivity
        pref = requireActivity().getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
    }

    /**
     * Binds views and listeners and fixes the mode from the arguments; lists and the saved record
     * are loaded later in onResume, not here.
     */
    @SuppressLint("ResourceType")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_goods_returned, container, false)
        (view.findViewById<View>(R.id.listGoodsReturned) as RecyclerView).also { mListViewGoodsReturned = it }
        mPartitionLayoutForGoodReceived = view.findViewById(R.id.partitionLayoutForGoodReceived)
        spinnerWarehouse = view.findViewById(R.id.spinnerWarehouse)
        edtDescription = view.findViewById(R.id.edtWarehouseDescription)
        edtVehicleDetails = view.findViewById(R.id.edtVehicleDetails)
        txtRecVol = view.findViewById(R.id.txtRecVol)
        btnInDate = view.findViewById(R.id.btn_createDate)
        btnOutDate = view.findViewById(R.id.btnWarehouseRecevedDate)
        txtInDate = view.findViewById(R.id.txtInDate)
        txtOutDate = view.findViewById(R.id.txtOutdate)
        txtRecVolLbl = view.findViewById(R.id.txtRecVolLbl)
        txtRetunedBy = view.findViewById(R.id.txtReceivedBy)
        edtReturnedBy = view.findViewById(R.id.edtReceivedBy)
        spinnerStorageType = view.findViewById(R.id.spinnerStorageType)
        ibScanVehicle = view.findViewById(R.id.ibScanVehicle)
        mRevealView = view.findViewById(R.id.reveal_items)
        reveal_frame_layout = view.findViewById(R.id.reveal_frame_layout)
        btnApply = view.findViewById(R.id.btnApply)
        btnReset = view.findViewById(R.id.btnReset)
        txtVolumeHeader = view.findViewById(R.id.txtVolume)
        txtWeightHeader = view.findViewById(R.id.txtWeight)
        vFilterBack = view.findViewById<View>(R.id.vFilterBack)
        // The backdrop behind the filter panel toggles it just like the filter menu item.
        vFilterBack.setOnClickListener { clickFilter() }

        // Both panel views start gone so they match hidden = true.
        reveal_frame_layout.visibility = View.GONE
        mRevealView.visibility = View.GONE

        val clickListener = MyOnClickListner()
        btnApply.setOnClickListener(clickListener)
        btnReset.setOnClickListener(clickListener)

        // Blank model for a new record; init replaces it with the stored one in update mode.
        mGoodsReceiveReturn = GoodsReceiveReturn()

        mListViewGoodsReturned.isNestedScrollingEnabled = false

        val bundle = arguments
        val mJobDataSource = mSurveyApp.mJobDataSource
        // The job for the activity's jobId must exist, otherwise !! throws here.
        job = mJobDataSource.getJob(mActivity.jobId)!!

        if (bundle != null) {
            // A missing "ID" defaults to 0, so isUpdate stays false; for example ID 12 gives
            // update mode and locks the warehouse, returned date and vehicle fields below.
            id = bundle.getLong("ID", 0)
            summaryType = bundle.getString("SUMMARY_TYPE", "")
            isUpdate = id > 0
        }

        // These three fields stay locked for a saved record; saveGoodReceiveReturn locks the same
        // three after the first create.
        if (isUpdate) {
            spinnerWarehouse.isEnabled = false
            btnOutDate.isEnabled = false
            edtVehicleDetails.isEnabled = false
        }

        (view.findViewById<View>(R.id.layoutCreateDate) as LinearLayout).visibility = View.GONE
        setHasOptionsMenu(true)

        requireActivity().title = this.getString(R.string.goods_returned)
        val mLayoutManager = LinearLayoutManager(requireActivity())
        mListViewGoodsReturned.layoutManager = mLayoutManager
        mListViewGoodsReturned.addItemDecoration(RecyclerViewDecorator())
        mList = ArrayList()

        scanIDs = HashSet()

        defVal = pref.getInt("com.beldator.sa.survey.DefaultVolUnit", 3)
        // Commercial jobs swap the two list headers to received and expiry dates and make them
        // sortable.
        isCommercial = job.jobEnquiry!!.storageGoodsCategory == 1

        // Choosing a warehouse records its name and id and rebuilds the list, so a new record only
        // offers packets received into that warehouse.
        spinnerWarehouse.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {
                warehouseName = spinnerWarehouse.selectedItem.toString()
                // The warehouse id is looked up from the displayed name, so it relies on warehouse
                // names being distinct.
                warehouseId = mSurveyApp.mMasterWarehouseDataSource.getWarehouseId(spinnerWarehouse.selectedItem.toString())
                val bayList = mSurveyApp.mBayDataSource.getAllBayName(warehouseId, 1)
                bayList.add(0, getString(R.string.select_bay))
                val bayAdapter = ArrayAdapter<Any?>(requireActivity(), android.R.layout.simple_spinner_item, bayList as List<Any?>)
                bayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                refreshAdapter()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }

        val mVehicleAllocationDataSource = mSurveyApp.mVehicleAllocationDataSource
        // Vehicle allocations for this job fill the EditSpinner; a scanned vehicle label is later
        // matched against these same items.
        val vehicleList = mVehicleAllocationDataSource.getAllVehicleAllocationAccToJobID(mActivity.jobId)
        val vehicleAdapter = ArrayAdapter<Any?>(requireActivity(), android.R.layout.simple_spinner_item, vehicleList as List<Any?>)
        vehicleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        edtVehicleDetails.setAdapter(vehicleAdapter)

        ibScanVehicle.setOnClickListener {
            val intent = Intent(requireActivity(), BarcodeReaderActivity::class.java)
            startActivityForResult(intent, REQUEST_SCAN_FOR_VEHICLE)
        }

        // A goods type key of 4 relabels the headers as make and model, but the commercial block
        // below runs afterwards, so when both apply the received and expiry labels win.
        val goodType = mSurveyApp.mGoodsTypeDataSource.getGoodsTypeRemoteKeyInt(job.jobEnquiry!!.goods_type!!)
        if (goodType == 4) {
            txtVolumeHeader!!.text = getString(R.string.make)
            txtWeightHeader!!.text = getString(R.string.model)
        }

        if (isCommercial) {
            txtVolumeHeader!!.text = getString(R.string.received_date)
            txtWeightHeader!!.text = getString(R.string.expiry_date)

            val listener = SortListener()
            txtVolumeHeader!!.setOnClickListener(listener)
            txtWeightHeader!!.setOnClickListener(listener)
        }

        return view
    }

    /**
     * A saved record opens with Edit shown and Save hidden; a new record shows filter and search
     * instead.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.create_packet_menu, menu)
        menuSave = menu.findItem(R.id.menuSave)
        menuEdit = menu.findItem(R.id.menuEditPacket)
        menu.findItem(R.id.menuDeleteItem).isVisible = false
        menuFilter = menu.findItem(R.id.menuFilter)
        menuSearch = menu.findItem(R.id.search)

        if (isUpdate) {
            menuEdit.isVisible = true
            menuSave.isVisible = false
        } else {
            menuFilter.isVisible = true
            menuSearch.isVisible = true
        }

        // Application mode 1 in preferences reveals the overflow item.
        val mode = pref.getInt("com.beldator.sa.survey.ApplicationMode", 0)

        if (mode == 1) {
            menu.findItem(R.id.menuOverflow).isVisible = true
        }

        // Each change in the search text filters the current adapter, which refreshAdapter has to
        // have created first.
        val searchView = menuSearch.actionView as SearchView?
        Utils.setSearchViewPadding(searchView!!)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                adapter!!.filter.filter(newText)
                return false
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {

            R.id.menuSummary -> {
                // The summary screen needs a saved record, so an unsaved one only gets a warning.
                if (id > 0) {
                    val intent = Intent(requireActivity(), JobSummaryActivity::class.java)
                    intent.putExtra("id", mActivity.jobId)
                    intent.putExtra("goodsId", id)
                    intent.putExtra("summary_type", "Goods_Returned_Summary")
                    startActivity(intent)
                } else Toast.makeText(requireActivity(), R.string.save_details_warning, Toast.LENGTH_SHORT).show()
            }

            R.id.menuSyncDetails -> {
                // A record with a positive importId is refused here with a warning instead of
                // being sent again.
                if ((mGoodsReceiveReturn?.importId ?: -1L) > 0) {
                    Toast.makeText(requireActivity(), R.string.edit_warning, Toast.LENGTH_SHORT).show()
                    return super.onOptionsItemSelected(item)
                }

                if (id > 0) {
                    // Sync needs the job itself to be synced first, recorded under a per-job
                    // preference key, and a supervisor signature file that exists on disk.
                    if (pref.getBoolean("com.beldator.sa.execution.IsJobSyncWithID:" + mActivity.jobId, false)) {
                        val supervisorSignPath = mSurveyApp.mGoodsReceiveReturnDataSource.getSupervisorSign(mGoodsReceiveReturn!!.id)
                        if (supervisorSignPath.isNullOrBlank() || !File(supervisorSignPath).exists()) {
                            Toast.makeText(requireActivity(), R.string.supervisor_signature_required, Toast.LENGTH_SHORT).show()
                            return super.onOptionsItemSelected(item)
                        }
                        // The trailing lambda locks the form through readOnly(true).
                        mActivity.setGoodReturnToServer(mGoodsReceiveReturn!!) { readOnly(true) }
                    } else Toast.makeText(requireActivity(), R.string.sync_job_warning, Toast.LENGTH_LONG).show()
                } else Toast.makeText(mSurveyApp, R.string.save_details_warning, Toast.LENGTH_SHORT).show()
            }

            R.id.menuSave -> saveGoodReceiveReturn()

            R.id.menuEditPacket -> {
                // Same importId check as sync: a record with a positive importId cannot be
                // reopened for editing.
                if ((mGoodsReceiveReturn?.importId ?: -1L) > 0) {
                    Toast.makeText(requireActivity(), R.string.good_returned_already_sync, Toast.LENGTH_SHORT).show()
                    return super.onOptionsItemSelected(item)
                }
                // Unlocks the form, swaps Edit for Save, shows filter and search, and rebuilds the
                // list so unreturned received packets can be added to the saved record.
                readOnly(false)
                menuEdit.isVisible = false
                menuSave.isVisible = true
                menuFilter.isVisible = true
                menuSearch.isVisible = true
                isEditing = true
                refreshAdapter()
            }

            R.id.menuFilter -> {
                clickFilter()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs on every return to the screen, including after the barcode scanner closes, so lists,
     * the saved record and the packet list are reloaded each time.
     */
    override fun onResume() {
        super.onResume()
        val path = mSurveyApp.mMasterWarehouseDataSource.allActiveWarehouseName
        ArrayAdapter(requireActivity(), R.layout.spinner_text_view_primarycolor,
                path).setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        init()
        refreshAdapter()
    }

    /**
     * Fills the warehouse, storage type and returned-by pickers, then either loads the saved
     * record or applies new-record defaults, and finally sets the returned-mode labels.
     */
    private fun init() {
        // ids keeps the packets ticked so far; refreshAdapter adds the saved mappings and scanIDs.
        if (ids == null) ids = HashSet()
        val listWarehouse = mSurveyApp.mMasterWarehouseDataSource.allActiveWarehouseName
        // With no active warehouses, only a warning dialog is shown and warehouseAdapter stays
        // uninitialised, which is why later selections check isInitialized.
        if (listWarehouse.size > 0) {
            warehouseAdapter = ArrayAdapter<String>(requireActivity(),
                    android.R.layout.simple_dropdown_item_1line, listWarehouse)
            spinnerWarehouse.setAdapter(warehouseAdapter)
        } else {
            val alertDialogBuilder = MaterialAlertDialogBuilder(requireActivity())
            alertDialogBuilder.setTitle(this.getString(R.string.warning))
            alertDialogBuilder.setMessage(this.resources.getString(R.string.toast_warehouse_warning))
            alertDialogBuilder.setCancelable(false)
            alertDialogBuilder.setNegativeButton(this.getString(R.string.ok)) { dialog, _ -> dialog.cancel() }
            alertDialogBuilder.show()
        }

        val storageTypeList = ArrayList<String>()
        if (summaryType == "Goods_Returned_Summary") {
            storageTypeList.add(this.getString(R.string.good_returned))
        } else {
            mPartitionLayoutForGoodReceived.visibility = View.VISIBLE
            storageTypeList.addAll(resources.getStringArray(R.array.storage_type_pickList_putAway).toMutableList())
        }

        // The adapter is null when the fragment has no activity at this point.
        storageTypeAdapter = activity?.let {
            ArrayAdapter<String>(it,
                    R.layout.spinner_black_text_view, storageTypeList)
        }
        spinnerStorageType.setAdapter(storageTypeAdapter)

        val mManPowerDataSource = mSurveyApp.mManPowerDataSource
        val listManpower = mManPowerDataSource.getAllManpowerNames(job.id)
        val manpowerAdapter = ArrayAdapter<String>(requireActivity(),
                android.R.layout.simple_list_item_1, listManpower)
        edtReturnedBy.setAdapter(manpowerAdapter)
        // Threshold 0 plus showing the dropdown on touch lets the full manpower list appear
        // without typing; returning false lets the touch still reach the view.
        edtReturnedBy.threshold = 0
        edtReturnedBy.setOnTouchListener { _, _ ->
            edtReturnedBy.showDropDown()
            false
        }
        // In update mode the stored record replaces the blank model and fills the form.
        if (isUpdate) {
            mGoodsReceiveReturn = mSurveyApp.mGoodsReceiveReturnDataSource.getGoodReceiveReturn(id)
            populateView()
        }

        if (!isUpdate) {
            // New records get today's date as day/month/year without zero padding; Calendar months
            // are zero-based, so month index 2 with day 5 gives "5/3/<year>".
            val cal = Calendar.getInstance()
            val date = cal[Calendar.DATE]
            val month = cal[Calendar.MONTH]
            val year = cal[Calendar.YEAR]

            val dateOfView = date.toString() + "/" + (month + 1) + "/" + year
            btnInDate.text = dateOfView

            // For a job with both a local and a remote id, the warehouse whose import id equals
            // job.warehouseId is preselected.
            if (job.id > 0 && job.remoteId > 0) {
                val packetWarehouse = mSurveyApp.mMasterWarehouseDataSource.getWarehouseByImportID(job.warehouseId)
                if (packetWarehouse != null) {
                    warehouseName = packetWarehouse.name
                    if (::warehouseAdapter.isInitialized) spinnerWarehouse.setSelection(warehouseAdapter.getPosition(warehouseName))
                }
            }
        }

        if (ids != null && !isUpdate) setReceivedVolume()
        // Selection is reapplied by name after the adapter has been set.
        if (::warehouseAdapter.isInitialized) spinnerWarehouse.setSelection(warehouseAdapter.getPosition(warehouseName))
        txtOutDate.text = this.getString(R.string.returned_date)
        txtRetunedBy.text = getString(R.string.returned_by)
        txtRecVol.visibility = View.GONE
        txtRecVolLbl.visibility = View.GONE
    }

    /**
     * Validates the form, copies it into the model, requires at least one selected packet, creates
     * or updates the record, then rewrites its packet mappings, returned flags and volume.
     */
    private fun saveGoodReceiveReturn() {
        if (spinnerWarehouse.selectedItem == null || Utils.isEmpty(btnInDate.text.toString()) ||
                Utils.isEmpty(btnOutDate.text.toString()) || Utils.isEdtEmpty(edtReturnedBy)) {
            Toast.makeText(requireActivity(), this.getString(R.string.fillall_toast), Toast.LENGTH_SHORT).show()
        } else {
            setModel()
            // The packet check follows setModel, so the model is already filled even when the save
            // is refused here.
            if (ids!!.size <= 0) {
                Toast.makeText(requireActivity(), this.getString(R.string.select_packets), Toast.LENGTH_SHORT).show()
                return
            }

            // First save: create returns the new row id, which is stored in both the field and the
            // model, and the fragment switches to update mode with the same fields locked as in
            // onCreateView.
            if (!isUpdate) {
                id = mSurveyApp.mGoodsReceiveReturnDataSource.create(mGoodsReceiveReturn!!)
                mGoodsReceiveReturn!!.id = id
                isUpdate = true
                spinnerWarehouse.isEnabled = false
                btnOutDate.isEnabled = false
                edtVehicleDetails.isEnabled = false
                Toast.makeText(requireActivity(), this.getString(R.string.added), Toast.LENGTH_SHORT).show()
            } else {
                // Order matters: clearPacketIds reads the old mappings to reset those packets'
                // returned flag to 0, so it must run before the mappings are deleted; the current
                // ids are mapped again below.
                clearPacketIds()
                mSurveyApp.mGoodsReceiveReturnPacketMappingDataSource.deleteMappingByGoodReceiveReturn(id)
                mSurveyApp.mGoodsReceiveReturnDataSource.update(mGoodsReceiveReturn!!)
                Toast.makeText(requireActivity(), R.string.updated, Toast.LENGTH_SHORT).show()
            }

            // Mapping runs only with a positive id; marking packets with returned flag 1 also
            // keeps them out of addAllReceivedPackets from then on.
            if (id > 0) {
                mSurveyApp.mGoodsReceiveReturnPacketMappingDataSource.createMapping(id, ids!!, mActivity.jobId, 2)
                mSurveyApp.mPacketDataSource.updatePacketGoodsReturned(ids!!, 1)
                setGoodReturnVolume()
            }
        }
    }

    /**
     * Sums quantity × netVol for packets in mList whose id is in ids, converting each from its own
     * unit to defVal, and stores the total; ids that are not in mList add nothing. For example
     * quantity 2 and netVol 1.5 contribute 3.0 before conversion.
     */
    private fun setGoodReturnVolume() {
        var volume = 0.0
        for (p in mList) if (ids!!.contains(p.id)) volume += convertVolume(p.quantity * p.netVol, p.netVolUnit, defVal)
        mSurveyApp.mGoodsReceiveReturnDataSource.updateVolume(id, volume.toFloat())
    }

    /**
     * Returns every packet currently mapped to this record to not-returned (flag 0).
     */
    private fun clearPacketIds() {
        val oldIds = mSurveyApp.mGoodsReceiveReturnPacketMappingDataSource.getMappingPacketIds(id)
        mSurveyApp.mPacketDataSource.updatePacketGoodsReturned(oldIds.toHashSet(), 0)
    }

    /**
     * Copies the form into the model; the warehouse id comes from the selected name, type is
     * always 2 and the volume unit is the current default unit.
     */
    private fun setModel() {
        mGoodsReceiveReturn!!.warehouseId = mSurveyApp.mMasterWarehouseDataSource.getWarehouseId(spinnerWarehouse.selectedItem.toString())
        mGoodsReceiveReturn!!.jobId = mActivity.jobId
        mGoodsReceiveReturn!!.inDate = btnInDate.text.toString()
        mGoodsReceiveReturn!!.outDate = btnOutDate.text.toString()
        mGoodsReceiveReturn!!.receivedBy = edtReturnedBy.text.toString()
        mGoodsReceiveReturn!!.description = edtDescription.text.toString()
        mGoodsReceiveReturn!!.vehicleDetails = edtVehicleDetails.text.toString()
        mGoodsReceiveReturn!!.type = 2
        mGoodsReceiveReturn!!.recVolumeUnit = defVal
    }

    /**
     * Toggles editing of the in-date, returned-by and description fields; warehouse, returned date
     * and vehicle are controlled separately by update mode.
     */
    private fun readOnly(status: Boolean) {
        btnInDate.isEnabled = !status
        edtReturnedBy.isEnabled = !status
        edtDescription.isEnabled = !status
        readOnly = status
        edtDescription.isEnabled = !status
    }

    /**
     * Reloads the record by id (it must exist, or !! throws), fills the form, rebuilds the list
     * and only then locks the form.
     */
    private fun populateView() {
        val mGoodReturned = mSurveyApp.mGoodsReceiveReturnDataSource.getGoodReceiveReturn(id)!!
        warehouseName = mSurveyApp.mMasterWarehouseDataSource.getWarehouseName(mGoodReturned.warehouseId)
        if (::warehouseAdapter.isInitialized) spinnerWarehouse.setSelection(warehouseAdapter.getPosition(warehouseName))
        btnInDate.text = mGoodReturned.inDate
        btnOutDate.text = mGoodReturned.outDate
        edtReturnedBy.setText(mGoodReturned.receivedBy)
        edtVehicleDetails.setText(mGoodReturned.vehicleDetails)
        edtDescription.setText(mGoodReturned.description)
        refreshAdapter()
        readOnly(true)
    }

    /**
     * New record: sums each packet's volume into a feet total and a metre total, truncating each
     * packet's share to a whole number; update: rescales the stored recVolume between feet and
     * metres when defVal and the record's unit differ.
     */
    private fun setReceivedVolume() {
        if (!isUpdate) {
            if (ids != null && ids!!.size > 0) {
                var grossVolumeFT = 0L
                var grossVolumeM = 0L
                for (i in ids!!) {
                    val p = mSurveyApp.mPacketDataSource.getPacket(i)!!
                    val volume: Float
                    // 35.31 cubic feet per cubic metre; units 3 and 13 are cubic feet
                    if (p.netVolUnit != 0 && (p.netVolUnit == 3 || p.netVolUnit == 13)) {
                        // Example: quantity 2, netVol 10 in unit 3 adds 20 to the feet total and
                        // 20 / 35.31 ≈ 0.57, truncated to 0, to the metre total.
                        grossVolumeM += (p.quantity * p.netVol / 35.31F).toLong()
                        volume = p.quantity * p.netVol
                    } else {
                        // Example: quantity 1, netVol 2 in any other unit adds 2 to the metre
                        // total and 2 × 35.31 = 70.62, truncated to 70, to the feet total.
                        grossVolumeM += (p.quantity * p.netVol).toLong()
                        volume = p.quantity * p.netVol * 35.31F
                    }
                    grossVolumeFT += volume.toLong()
                }
                // defVal picks which total and label are shown; a code other than 3, 4, 13 or 16
                // leaves the text and recVolume unchanged.
                when (defVal) {
                    3 -> {
                        txtRecVol.text = grossVolumeFT.toString() + " " + this.getString(R.string.CFT)
                        this.recVolume = grossVolumeFT.toFloat()
                    }
                    4 -> {
                        txtRecVol.text = grossVolumeM.toString() + " " + this.getString(R.string.CBM)
                        this.recVolume = grossVolumeM.toFloat()
                    }
                    13 -> {
                        txtRecVol.text = grossVolumeFT.toString() + " " + this.getString(R.string.CFT_gross)
                        this.recVolume = grossVolumeFT.toFloat()
                    }
                    16 -> {
                        txtRecVol.text = grossVolumeM.toString() + " " + this.getString(R.string.CBM_gross)
                        this.recVolume = grossVolumeM.toFloat()
                    }
                }
            }
        } else {
            // For feet defaults (3, 13), a record stored in unit 4 or 16 has recVolume divided by
            // 35.31; for any other default, a record in unit 3 or 13 has it multiplied.
            when (defVal) {
                3, 13 -> when (mGoodsReceiveReturn!!.recVolumeUnit) {
                    3 -> txtRecVol.text = recVolume.toString() + " " + this.getString(R.string.CFT)
                    4 -> {
                        recVolume /= 35.31f
                        txtRecVol.text = recVolume.toString() + " " + this.getString(R.string.CBM)
                    }
                    13 -> txtRecVol.text = recVolume.toString() + " " + this.getString(R.string.CFT_gross)
                    16 -> {
                        recVolume /= 35.31f
                        txtRecVol.text = recVolume.toString() + " " + this.getString(R.string.CBM_gross)
                    }
                }

                else -> when (mGoodsReceiveReturn!!.recVolumeUnit) {
                    3 -> {
                        recVolume *= 35.31f
                        txtRecVol.text = recVolume.toString() + " " + this.getString(R.string.CFT)
                    }
                    4 -> txtRecVol.text = recVolume.toString() + " " + this.getString(R.string.CBM)
                    13 -> {
                        recVolume *= 35.31f
                        txtRecVol.text = recVolume.toString() + " " + this.getString(R.string.CFT_gross)
                    }
                    16 -> txtRecVol.text = recVolume.toString() + " " + this.getString(R.string.CBM_gross)
                }
            }
        }
    }

    /**
     * Rebuilds the list: update mode shows the packets mapped to the record, plus unreturned
     * received ones while editing; a new record shows unreturned packets received into the
     * selected warehouse. ids only ever grows here, and the same set instance goes to every
     * adapter.
     */
    fun refreshAdapter() {
        mList.clear()
        if (isUpdate) {
            val oldIds = mSurveyApp.mGoodsReceiveReturnPacketMappingDataSource.getMappingPacketIds(id)
            for (i in oldIds) ids!!.add(i)
            // The mapped packets replace mList outright; because saved packets carry returned flag
            // 1, addAllReceivedPackets below will not list them a second time.
            mList = mSurveyApp.mPacketDataSource.getAllPacketsByIds(oldIds)
            if (isEditing) addAllReceivedPackets()
        } else addAllReceivedPackets()
        for (i in scanIDs) ids!!.add(i)
        adapter = GoodsReturnedPacketAdapter(mList, mActivity.jobId, requireActivity(), ids!!, readOnly, isCommercial)
        mListViewGoodsReturned.adapter = adapter
    }

    /**
     * Goes from goods-receive records for this job and warehouse, to their packet ids, to packets
     * whose returned flag is 0; missing packets are skipped. Until a warehouse is chosen,
     * warehouseId is -1.
     */
    private fun addAllReceivedPackets() {
        val receivedIDs = mSurveyApp.mGoodsReceiveReturnDataSource.getAllGoodsReceiveIdsAcctoWarehouse(mActivity.jobId, warehouseId)
        val packetIds = mSurveyApp.mGoodsReceiveReturnPacketMappingDataSource.getReceivedPacketIds(receivedIDs)
        for (item in packetIds) {
            val pId = item
            val packetModel = mSurveyApp.mPacketDataSource.getPacket(pId)
            if (packetModel != null && packetModel.isGoodReturn == 0) mList.add(packetModel)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled scans and scans without data are ignored.
        if (resultCode == Activity.RESULT_OK && data != null) {
            if (requestCode == REQUEST_PACKET_SCAN_FOR_GOOD_RETURNED) {
                scanResult(data)
            } else if (requestCode == REQUEST_SCAN_FOR_VEHICLE) {
                try {
                    // Labels must start with "qm", and the remainder is the vehicle scan id; a
                    // null extra becomes the string "null" and fails the prefix test, while text
                    // shorter than 2 characters throws and lands in the catch, both showing the
                    // invalid-label toast.
                    val stringExtra = data.getStringExtra("SCAN_RESULT").toString()
                    val subData = stringExtra.substring(0, 2)
                    if (subData.equals("qm", true)) {
                        val result = stringExtra.substring(2, stringExtra.length)
                        val objVehicleAllocation = mSurveyApp.mVehicleAllocationDataSource.getVehicleAllocationByScanID(result)
                        // The allocation must belong to this job, and the spinner must have items
                        // to match against.
                        if (objVehicleAllocation != null && objVehicleAllocation.jobId == mActivity.jobId
                                && edtVehicleDetails.mAdapter?.isEmpty == false) {
                            val eAdapter = edtVehicleDetails.mAdapter!!
                            var n = 0
                            val mCount = eAdapter.count - 1
                            // n is incremented after each comparison, so the body sees n - 1 from
                            // 0 to count - 1; with 3 items, mCount is 2 and indices 0, 1 and 2 are
                            // checked, stopping at the first scanId match.
                            while (n++ <= mCount) {
                                val obj = eAdapter.getItem(n - 1)
                                if (obj is VehicleAllocation) {
                                    if (obj.scanId == objVehicleAllocation.scanId) {
                                        edtVehicleDetails.selectItem(n - 1)
                                        Toast.makeText(requireActivity(), getString(R.string.vehicle_selected), Toast.LENGTH_SHORT).show()
                                        break
                                    }
                                }
                            }
                        } else Toast.makeText(requireActivity(), this.getString(R.string.invalid_label), Toast.LENGTH_SHORT).show()
                    } else Toast.makeText(requireActivity(), this.getString(R.string.invalid_label), Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                    Toast.makeText(requireActivity(), this.getString(R.string.invalid_label), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * A packet is accepted only when it belongs to this job, is marked received, is not yet
     * returned and has not already been scanned; it goes into scanIDs only, and the list picks it
     * up on the next refreshAdapter.
     */
    private fun scanResult(data: Intent) {
        try {
            var packetBatchNo: String
            val stringExtra = data.getStringExtra("SCAN_RESULT").toString()
            val subData = stringExtra.substring(0, 2)

            if (subData.equals("qm", ignoreCase = true)) packetBatchNo = stringExtra.substring(2, stringExtra.length)
            else {
                Toast.makeText(requireActivity(), this.getString(R.string.invalid_label), Toast.LENGTH_SHORT).show()
                return
            }

            val mPacketDataSource = mSurveyApp.mPacketDataSource
            val objPacket = mPacketDataSource.getPacketByScanId(packetBatchNo, mActivity.jobId)
            if (objPacket != null) {
                if (objPacket.isGoodReceived == 1) {
                    if (objPacket.isGoodReturn == 0) {
                        if (!scanIDs.contains(objPacket.id)) {
                            scanIDs.add(objPacket.id)
                            Toast.makeText(requireActivity(), this.getString(R.string.packet_added), Toast.LENGTH_SHORT).show()
                        } else Toast.makeText(requireActivity(), this.getString(R.string.packet_already_added), Toast.LENGTH_SHORT).show()
                    } else Toast.makeText(context, R.string.toast_packet_already_returned, Toast.LENGTH_LONG).show()
                } else Toast.makeText(context, R.string.toast_packet_not_received, Toast.LENGTH_LONG).show()
            } else Toast.makeText(context, R.string.packet_not_avialable, Toast.LENGTH_LONG).show()
            // Every outcome after a valid prefix reopens the scanner, so scanning continues until
            // the scanner closes without RESULT_OK; a bad prefix or an exception ends the loop.
            startScan()
        } catch (e: Exception) {
            Toast.makeText(context, "Oops! something went wrong", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Opens the scanner with the packet request code so its result is routed to scanResult.
     */
    fun startScan() {
        val intent = Intent(getActivity(), BarcodeReaderActivity::class.java)
        startActivityForResult(intent, REQUEST_PACKET_SCAN_FOR_GOOD_RETURNED)
    }

    /**
     * Toggles the filter panel with a circular reveal centred on (left + right, top) with the
     * larger side as radius; below API 21 the support animator and its reverse are used, otherwise
     * the platform animator.
     */
    private fun clickFilter() {
        val cx = mRevealView.left + mRevealView.right
        val cy = mRevealView.top
        val radius = Math.max(mRevealView.width, mRevealView.height)

        try {
            if (Build.VERSION.SDK_INT < 21) {
                val anim = ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, 0f, radius.toFloat())
                anim.setInterpolator(AccelerateDecelerateInterpolator())
                anim.setDuration(700)
                // The reversed animator plays the close animation when the panel is open.
                val animator = anim.reverse()
                if (hidden) {
                    reveal_frame_layout.visibility = View.VISIBLE
                    mRevealView.visibility = View.VISIBLE
                    anim.start()
                    hidden = false
                } else {
                    animator.addListener(object : SupportAnimator.AnimatorListener {
                        override fun onAnimationStart() {
                        }

                        override fun onAnimationEnd() {
                            // Closing sets INVISIBLE, not GONE as at start, so the panel keeps its
                            // layout space.
                            mRevealView.visibility = View.INVISIBLE
                            reveal_frame_layout.visibility = View.INVISIBLE
                            hidden = true
                        }

                        override fun onAnimationCancel() {}
                        override fun onAnimationRepeat() {}
                    })
                    animator.start()
                }
            } else {
                var anim: Animator
                if (hidden) {
                    anim = android.view.ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, 0f, radius.toFloat())
                    reveal_frame_layout.visibility = View.VISIBLE
                    mRevealView.visibility = View.VISIBLE
                    anim.start()
                    hidden = false
                } else {
                    anim = android.view.ViewAnimationUtils.createCircularReveal(mRevealView, cx, cy, radius.toFloat(), 0f)
                    anim.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            mRevealView.visibility = View.INVISIBLE
                            reveal_frame_layout.visibility = View.INVISIBLE
                            hidden = true
                        }
                    })
                    anim.start()
                }
            }
        } catch (e: NoClassDefFoundError) {
            // If the animation classes are missing, the panel is shown or hidden at once and
            // hidden is flipped the same way.
            if (hidden) {
                reveal_frame_layout.visibility = View.VISIBLE
                mRevealView.visibility = View.VISIBLE
                hidden = false
            } else {
                mRevealView.visibility = View.INVISIBLE
                reveal_frame_layout.visibility = View.INVISIBLE
                hidden = true
            }
        }
    }

    /**
     * isNotApplied true selects the plain icon; the check avoids touching the menu before
     * onCreateOptionsMenu has run.
     */
    private fun changeFilterIcon(isNotApplied: Boolean) {
        val icon = if (!isNotApplied) {
            R.drawable.ic_filter_applied
        } else {
            R.drawable.ic_filter
        }
        if (::menuFilter.isInitialized) menuFilter.setIcon(ContextCompat.getDrawable(requireActivity(), icon))
    }

    override fun onClick(view: View) {
    }

    private inner class MyOnClickListner : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                // Applies the criteria to the adapter and closes the panel; the icon shows
                // "applied" if any criterion is set, for example bay -1 with empty rack and bin
                // sets keeps the plain icon.
                R.id.btnApply -> {
                    adapter?.filter(filterBayId, filterRackIdSet, filterBinIdSet)
                    clickFilter()
                    changeFilterIcon(!(filterBayId != -1L || !filterRackIdSet.isEmpty() || !filterBinIdSet.isEmpty()))
                }
                // Clears every criterion and refilters, but leaves the panel open.
                R.id.btnReset -> {
                    filterBayId = (-1).toLong()
                    filterRackIdSet.clear()
                    filterBinIdSet.clear()
                    adapter?.filter(filterBayId, filterRackIdSet, filterBinIdSet)
                    changeFilterIcon(true)
                }
            }
        }
    }

    /**
     * Attached only to the commercial headers; each tap moves that header's sort one step and
     * marks the active direction with an arrow.
     */
    private inner class SortListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // Requires an adapter, which refreshAdapter creates on resume.
            var sortFor = adapter!!.sortFor
            // Each header cycles: ascending -> descending -> unsorted
            sortFor = when (v?.id) {
                R.id.txtVolume -> when (sortFor) {
                    GoodsReturnedPacketAdapter.SORT_FOR_RECEIVED -> GoodsReturnedPacketAdapter.SORT_FOR_RECEIVED_REVERSE
                    GoodsReturnedPacketAdapter.SORT_FOR_RECEIVED_REVERSE -> GoodsReturnedPacketAdapter.SORT_FOR_NONE
                    else -> GoodsReturnedPacketAdapter.SORT_FOR_RECEIVED
                }
                R.id.txtWeight -> when (sortFor) {
                    GoodsReturnedPacketAdapter.SORT_FOR_EXPIRY -> GoodsReturnedPacketAdapter.SORT_FOR_EXPIRY_REVERSE
                    GoodsReturnedPacketAdapter.SORT_FOR_EXPIRY_REVERSE -> GoodsReturnedPacketAdapter.SORT_FOR_NONE
                    else -> GoodsReturnedPacketAdapter.SORT_FOR_EXPIRY
                }
                else -> GoodsReturnedPacketAdapter.SORT_FOR_NONE
            }

            // Only one sort is active at a time, so tapping one header clears the other header's
            // arrow; for example, tapping expiry after a received-date sort changes sortFor to
            // SORT_FOR_EXPIRY and removes the received-date arrow.
            txtVolumeHeader!!.setCompoundDrawablesWithIntrinsicBounds(when (sortFor) {
                GoodsReturnedPacketAdapter.SORT_FOR_RECEIVED -> ContextCompat.getDrawable(requireActivity(), R.drawable.ic_arrow_drop_down)
                GoodsReturnedPacketAdapter.SORT_FOR_RECEIVED_REVERSE -> ContextCompat.getDrawable(requireActivity(), R.drawable.ic_arrow_up)
                else -> null
            }, null, null, null)

            txtWeightHeader!!.setCompoundDrawablesWithIntrinsicBounds(when (sortFor) {
                GoodsReturnedPacketAdapter.SORT_FOR_EXPIRY -> ContextCompat.getDrawable(requireActivity(), R.drawable.ic_arrow_drop_down)
                GoodsReturnedPacketAdapter.SORT_FOR_EXPIRY_REVERSE -> ContextCompat.getDrawable(requireActivity(), R.drawable.ic_arrow_up)
                else -> null
            }, null, null, null)
            adapter!!.sort(sortFor)
        }
    }

}
