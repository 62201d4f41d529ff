/*
 * Form for creating, viewing or editing one GoodsReceiveReturn record that belongs to the host
 * activity's job, with a list below it of the packets mapped to that record, grouped by bay.
 * onAttach takes the app, the host activity and the preferences. onCreateView binds the views,
 * reads the arguments and loads the job, then calls init, which fills the spinners, sets the
 * listeners and, for a stored record, loads it and fills the form. refreshAdapter then builds the
 * packet list. Saving goes through saveGoodReceiveReturn: it inserts the record the first time and
 * updates it after that. The state that drives both paths is shared in the fields goodsId,
 * isUpdate, readOnly, tempStorageOperation and mGoodsReceiveReturn.
 */
package com.beldator.sa.execution.fragments.survey

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.beldator.sa.execution.AddGoodRecRetBottomTabActivity
import com.beldator.sa.execution.JobSummaryActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.ReceivePacketFragment
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.GoodsPacketSectionAdapter
import com.beldator.sa.execution.barcodeReader.BarcodeReaderActivity
import com.beldator.sa.execution.barcodeReader.ScannableCallback
import com.beldator.sa.execution.customWidgets.DateButton
import com.beldator.sa.execution.customWidgets.EditSpinner
import com.beldator.sa.execution.customWidgets.TimeButton
import com.beldator.sa.execution.db.GoodsReceiveReturn
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.VehicleAllocation
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.convertAreaVolume
import com.beldator.sa.execution.utils.recycler_view_sections.SectionedRecyclerViewAdapter
import java.io.File
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Must be hosted by AddGoodRecRetBottomTabActivity, because onAttach casts the activity to that
 * type.
 */
class GoodsReceiveFragment : Fragment() {
    /**
     * Comes from the SUMMARY_TYPE argument and defaults to an empty string. It chooses the title,
     * the date and person labels, the storage type choices, and whether the date field is stored
     * as inDate or outDate.
     */
    private var summaryType = ""
    private var spinnerWarehouse: Spinner? = null
    private var spinnerStorageType: Spinner? = null
    private var storageTypeAdapter: ArrayAdapter<String>? = null
    private var warehouseAdapter: ArrayAdapter<String>? = null
    private var edtDescription: EditText? = null
    private var edtVehicleDetails: EditSpinner? = null
    private var btnCreateDate: DateButton? = null
    private var btnRecevedDate: DateButton? = null
    private var btnReceivedTime: TimeButton? = null
    private var edtReceivedBy: AutoCompleteTextView? = null
    private var warehouseName: String? = null
    /**
     * Stays -1 until the warehouse spinner reports a selection. It is passed to
     * ReceivePacketFragment as WAREHOUSE_ID.
     */
    private var tempWarehouseId: Long = -1
    /**
     * Operation code from getstorageTypeToStorageOpearationType, or restored from the stored
     * record. Codes 4 and 5 hide the received date row and drop that date from validation.
     */
    private var tempStorageOperation = 0
    private var warehouseUnit: Int = 3
    private var mList: MutableList<Packet>? = null
    private var jobId: Long = 0
    /**
     * Written only through setUpdate, so the received volume label and value stay shown or hidden
     * together with it.
     */
    private var isUpdate = false
    private var readOnly = false
    /**
     * -1 means no stored record yet. It is set from the ID argument, or from the id returned by
     * the first insert.
     */
    private var goodsId: Long = -1
    /**
     * Remote key of the job's goods type. The value 4 changes the list header to vehicles.
     */
    private var goodsType = 0
    private var btnReceivePacket: Button? = null
    private var menuSave: MenuItem? = null
    private var menuEdit: MenuItem? = null
    private var txtReceivedBy: TextView? = null
    private var txtOutDate: TextView? = null
    private var txtInDate: TextView? = null
    private var txtRecVolLbl: TextView? = null
    private var txtRecVol: TextView? = null
    private var txtListHeader: TextView? = null
    private var mActivity: AddGoodRecRetBottomTabActivity? = null
    private var ibScanVehicle: ImageButton? = null
    private var mListViewGoodsReceived: RecyclerView? = null
    private var deleteIdSet: MutableSet<Long>? = null
    private var job: Job? = null
    /**
     * Ids of every packet listed by the last refreshAdapter call. On update, each of these packets
     * gets the new received date.
     */
    private val packetIds = HashSet<Long>()
    /**
     * Null until an existing record is loaded or the first save creates one. Most later steps
     * dereference it with !!.
     */
    private var mGoodsReceiveReturn: GoodsReceiveReturn? = null
    private var mSurveyApp: SurveyApp? = null
    /**
     * Integer form of summaryType. It drives the storage operation mapping and is saved as the
     * record's type.
     */
    private var type = -1
    private var pref: SharedPreferences? = null

    /**
     * Received volume is shown only for stored records, so the flag and the two views change
     * together.
     */
    private fun setUpdate(value: Boolean) {
        val viVisibility = if (value) View.VISIBLE else View.GONE
        txtRecVolLbl?.visibility = viVisibility
        txtRecVol?.visibility = viVisibility
        isUpdate = value
    }

    /**
     * Create date and received-by must both be filled. Received date is required except for
     * operations 4 and 5, because its row is hidden for those.
     */
    private fun isValid(): Boolean {
        val createDate = !Utils.isEmpty(btnCreateDate!!.text.toString())
        val recDate = if (tempStorageOperation == 5 ||
            tempStorageOperation == 4
        ) {
            true
        } else {
            !Utils.isEmpty(btnRecevedDate!!.text.toString())
        }
        val receivedBy = !Utils.isEdtEmpty(edtReceivedBy!!)

        return createDate && receivedBy && recDate
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Each cast throws ClassCastException if the host is a different application or activity
        // class.
        mSurveyApp = requireActivity().application as (SurveyApp)
        mActivity = activity as AddGoodRecRetBottomTabActivity
        // Opened here because onCreateOptionsMenu, the sync action and setReceivedVolume all read
        // it.
        pref=requireActivity().getSharedPreferences("com.beldator.sa.execution.SharedPref",
            Context.MODE_PRIVATE
        )
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(
            R.layout.fragment_goods_received, container,
            false
        )
        // Without this call, onCreateOptionsMenu and onOptionsItemSelected are never invoked for
        // this fragment.
        setHasOptionsMenu(true)

        deleteIdSet = HashSet()
        spinnerWarehouse = view.findViewById(R.id.spinnerWarehouse)
        spinnerStorageType = view.findViewById(R.id.spinnerStorageType)
        edtDescription = view.findViewById(R.id.edtWarehouseDescription)
        edtVehicleDetails = view.findViewById(R.id.edtVehicleDetails)
        txtRecVol = view.findViewById(R.id.txtRecVol)
        btnCreateDate = view.findViewById(R.id.btn_createDate)
        btnRecevedDate = view.findViewById(R.id.btnWarehouseRecevedDate)
        txtInDate = view.findViewById(R.id.txtInDate)
        txtOutDate = view.findViewById(R.id.txtOutdate)
        txtReceivedBy = view.findViewById(R.id.txtReceivedBy)
        txtRecVolLbl = view.findViewById(R.id.txtRecVolLbl)
        edtReceivedBy = view.findViewById(R.id.edtReceivedBy)
        ibScanVehicle = view.findViewById(R.id.ibScanVehicle)
        mListViewGoodsReceived = view.findViewById(R.id.listViewGoodsCart)
        btnReceivePacket = view.findViewById(R.id.btnReceivePacket)
        txtListHeader = view.findViewById(R.id.txtListHeader)
        val layoutManager = LinearLayoutManager(activity)
        mListViewGoodsReceived!!.layoutManager = layoutManager
        val itemDecoration = DividerItemDecoration(
            requireActivity(),
            DividerItemDecoration.VERTICAL
        )
        mListViewGoodsReceived!!.addItemDecoration(itemDecoration)
        mListViewGoodsReceived!!.isNestedScrollingEnabled = false
        mList = ArrayList()

        // With no arguments the defaults stay in place: goodsId -1, editable, and an empty summary
        // type.
        arguments?.let {
            goodsId = it.getLong(ID, -1)
            readOnly = it.getBoolean(READ_ONLY, false)
            summaryType = it.getString(SUMMARY_TYPE, "")
        }
        // The job is dereferenced with !! later, so the host's jobId must name an existing job.
        job = mSurveyApp!!.mJobDataSource.getJob(mActivity!!.jobId)
        type = Utils.getStorageSummeryTypeToInt(summaryType)
        requireActivity().title = Utils.getStorageSummeryTypeConstStrToStr(requireContext(), summaryType)
        // Runs before init, because init decides whether to load a stored record by reading
        // isUpdate.
        setUpdate(goodsId > 0)

        // The return flows reuse this layout, so only the date and person labels change.
        if(summaryType=="picklist_summary" || summaryType=="Goods_Returned_Summary"){
            txtOutDate!!.text=getString(R.string.returned_date)
            txtReceivedBy!!.text=getString(R.string.returned_by)
        }

        init()
        // Requires the job to have an enquiry with a goods type. Otherwise the !! operators throw.
        goodsType = mSurveyApp!!.mGoodsTypeDataSource.getGoodsTypeRemoteKeyInt(
            job!!.jobEnquiry!!.goods_type!!
        )


       if(goodsType==4){
        txtListHeader!!.text=getString(R.string.vehicles)
       }

        // For a new form goodsId is -1, so the list is built for that id.
        refreshAdapter()

        return view
    }

    override fun onCreateOptionsMenu(
        menu: Menu,
        inflater: MenuInflater
    ) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.create_packet_menu, menu)
        menuSave = menu.findItem(R.id.menuSave)
        menuEdit = menu.findItem(R.id.menuEditPacket)
        // The save item stays hidden in both branches, so saving happens through the receive
        // packet button.
        menuSave!!.isVisible = false
        menu.findItem(R.id.menuDeleteItem).isVisible = false
        if (readOnly) {
            menuEdit!!.isVisible = true
            menuSave!!.isVisible = false
        }
        // Overflow menu appears only when the stored application mode equals 1.
        if(pref!!.getInt("com.beldator.sa.survey.ApplicationMode", 0)==1)
        {
            menu.findItem(R.id.menuOverflow).isVisible =true
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuSave -> saveGoodReceiveReturn()
            R.id.menuEditPacket -> {
               // A record with a positive importId cannot be edited. Otherwise the edit item hides
               // itself and unlocks the editable fields.
               if((mGoodsReceiveReturn?.importId ?: -1L) > 0){
                   Utils.showMsg(edtDescription!!,R.string.edit_warning)
               }
                else{
                   menuEdit!!.isVisible = false
                   readOnly(false)
               }
            }

            R.id.menuSummary -> {
                // The summary needs a stored record. It gets the job id, goodsId, the operation
                // type and the summary type string rebuilt from type.
                if (goodsId > 0) {
                    val i = Intent(activity, JobSummaryActivity::class.java)
                    val mActivity = activity as AddGoodRecRetBottomTabActivity
                    i.putExtra("id", mActivity.jobId)
                    i.putExtra("goodsId", goodsId)
                    i.putExtra("storageOpearationType", mGoodsReceiveReturn!!.storageOpearationType)
                    i.putExtra("summary_type", Utils.getStorageSummeryTypeToStr(type))
                    startActivity(i)
                } else {
                    Utils.showMsg(
                        edtDescription!!,
                        R.string.save_details_warning
                    )
                }
            }
            R.id.menuSyncDetails->{
                // Sync proceeds only if four things hold: no positive importId, a stored record, a
                // preference flag marking this job as synced, and a supervisor signature file that
                // exists on disk.
                if ((mGoodsReceiveReturn?.importId ?: -1L) > 0) {
                    Utils.showMsg(
                        edtDescription!!,
                        R.string.good_returned_already_sync
                    )
                }else{
                    if (goodsId > 0) {
                        val mActivity = activity as AddGoodRecRetBottomTabActivity
                        val jobId = mActivity.jobId
                        val isSync = pref!!.getBoolean("com.beldator.sa.execution.IsJobSyncWithID:"+"$jobId", false)
                        if (isSync) {
                            val supervisorSignPath=mSurveyApp!!.mGoodsReceiveReturnDataSource.getSupervisorSign(mGoodsReceiveReturn!!.id)
                            if(!supervisorSignPath.isNullOrBlank() && File(supervisorSignPath).exists()){
                                // the stored record, with the signatures made since this form loaded it
                                mGoodsReceiveReturn = mSurveyApp!!.mGoodsReceiveReturnDataSource.getGoodReceiveReturn(goodsId)
                                // After the host reports a completed send, the form switches to
                                // read-only.
                                mActivity.setGoodReceiveToServer(mGoodsReceiveReturn!!){
                                    readOnly(true)
                                }
                            }else{
                                Utils.showMsg(
                                    edtDescription!!,
                                    R.string.supervisor_signature_required
                                )
                            }
                        } else {
                            Utils.showMsg(
                                edtDescription!!,
                                R.string.sync_job_warning
                            )
                        }
                    } else {
                        Utils.showMsg(
                            edtDescription!!,
                            R.string.save_details_warning
                        )
                    }
                }
            }
        }
        // Returns the superclass result even for items handled above.
        return super.onOptionsItemSelected(item)
    }

    // Maps the summary type and the selected storage type position to a storage operation type
    private fun getstorageTypeToStorageOpearationType(pos: Int): Int {
        // Types 1 and 2 map to themselves whatever the position. Type 3 maps position 1 to 4,
        // position 2 to 5 and anything else to 3. Type 4 maps position 1 to 7, else 6. Any other
        // type gives 0; for example, type 3 at position 2 gives 5.
        var position = pos
        when (type) {
            1 -> {
                return 1
            }
            2 -> {
                return 2
            }
            3 -> return when (position) {
                1 -> 4
                2 -> 5
                else -> 3
            }
            4 -> return if (position == 1) 7 else 6
        }
        return 0
    }

    private fun init() {
        // With no active warehouses, the spinner gets no adapter and a warning dialog that cannot
        // be dismissed by tapping outside is shown instead.
        val warehouseNameList =
            mSurveyApp!!.mMasterWarehouseDataSource.allActiveWarehouseName
        if (warehouseNameList.size > 0) {
            warehouseAdapter = ArrayAdapter(
                requireActivity(),
                R.layout.support_simple_spinner_dropdown_item, warehouseNameList
            )
            spinnerWarehouse!!.adapter = warehouseAdapter
        } else {
            val builder = MaterialAlertDialogBuilder(
                requireActivity()
            )
            builder.setTitle(getString(R.string.warning))
            builder.setMessage(resources.getString(R.string.toast_warehouse_warning))
            builder.setCancelable(false)
            builder.setNegativeButton(getString(R.string.ok)) { dialogInterface, _ ->
                dialogInterface.cancel()
            }
            builder.show()
        }
        // Looks up the warehouse by the selected name, and the !! requires that name to resolve.
        // It then stores the warehouse's id and area unit and refreshes the volume text.
        spinnerWarehouse!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                arg0: AdapterView<*>, arg1: View?,
                position: Int, id: Long
            ) {
                val warehouse = mSurveyApp!!.mMasterWarehouseDataSource.getWarehouse(
                    arg0.selectedItem.toString()
                )
                tempWarehouseId = warehouse!!.id
                warehouseUnit = warehouse.totalAreaUnit
                setReceivedVolume()
            }

            override fun onNothingSelected(arg0: AdapterView<*>) {}
        }

        val employeeList =
            mSurveyApp!!.mManPowerDataSource.getAllManpowerNames(job!!.id)

        val mEmployeeAdapter = ArrayAdapter(
            requireActivity(),
            R.layout.support_simple_spinner_dropdown_item, employeeList
        )
        edtReceivedBy!!.setAdapter(mEmployeeAdapter)
        // Threshold 0 together with the touch listener opens the full employee list on any touch.
        // Returning false lets normal touch handling, such as focus and cursor, continue.
        edtReceivedBy!!.threshold = 0
        edtReceivedBy!!.setOnTouchListener { _, _ ->
            edtReceivedBy!!.showDropDown()
            false
        }

        // The vehicle adapter's items are what attachVehicleScanId searches when it matches a
        // scanned id.
        val vehicleList =
            mSurveyApp!!.mVehicleAllocationDataSource.getAllVehicleAllocationAccToJobID(
                mActivity!!.jobId
            )

        val vehicleAdapter = ArrayAdapter(
            requireActivity(),
            R.layout.support_simple_spinner_dropdown_item, vehicleList
        )

        edtVehicleDetails!!.setAdapter(vehicleAdapter)
        ibScanVehicle!!.setOnClickListener {
            // Utils.useScannerDevice picks a path. The camera path starts BarcodeReaderActivity,
            // and its result comes back in onActivityResult. The device scanner path marks the
            // host activity with the same request code and calls clickFilter on it.
            Utils.useScannerDevice(
                requireActivity(),
                object : ScannableCallback {
                    override fun openCamera(
                        requestCode: Int,
                        isMultiScan: Boolean
                    ) {
                        val i = Intent(requireContext(), BarcodeReaderActivity::class.java)
                        startActivityForResult(i, REQUEST_SCAN_FOR_VEHICLE)
                    }

                    override fun openScanner(
                        requestCode: Int,
                        isMultiScan: Boolean
                    ) {
                        mActivity?.isScannerScan = true
                        mActivity?.requestCode = REQUEST_SCAN_FOR_VEHICLE
                        mActivity?.clickFilter()
                    }

                },
                0,
                false
            )
        }

        // The storage type list depends on summaryType. An unrecognised summary type leaves the
        // list empty.
        val storageTypeArrayList = ArrayList<String>()

        when (summaryType) {
            "Goods_Received_Summary" -> {
                storageTypeArrayList.add(getString(R.string.good_received))
            }

            "putaway_summary" -> {
                val storage_type_pickList_putAway =
                    resources.getStringArray(R.array.storage_type_pickList_putAway)
                storageTypeArrayList.addAll(storage_type_pickList_putAway.toList())
            }

            "Goods_Returned_Summary" -> {
                storageTypeArrayList.add(getString(R.string.good_returned))
            }

            "picklist_summary" -> {
                val storage_type_pickList_putAway =
                    resources.getStringArray(R.array.storage_type_pickList_putAway)
                         .toMutableList()

                // Drops the third entry, so picklist choices are only positions 0 and 1 of the
                // shared array.
                storage_type_pickList_putAway.removeAt(2)
                storageTypeArrayList.addAll(storage_type_pickList_putAway)
            }
        }

        storageTypeAdapter = activity?.let {
            ArrayAdapter(
                it, R.layout.support_simple_spinner_dropdown_item,
                storageTypeArrayList
            )
        }

        spinnerStorageType!!.adapter = storageTypeAdapter
        spinnerStorageType!!.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                val item = storageTypeAdapter?.getItem(position)
                // Runs on every selection, including the one made programmatically by
                // populateView, so tempStorageOperation always follows the visible position.
                tempStorageOperation = getstorageTypeToStorageOpearationType(position)
                val opeat = tempStorageOperation
                // Inside the anonymous listener, so the fragment's root view is reached through
                // the qualified this.
                val llDate = this@GoodsReceiveFragment.view?.findViewById<LinearLayout?>(R.id.layoutRcvDate)
                llDate?.visibility = if (opeat == 5 ||
                    opeat == 4
                ) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }


        // A received date earlier than the create date is cleared with a warning. If no create
        // date is set, the received date is cleared and the user is asked to pick one first.
        btnRecevedDate!!.setDateListener(object : DateButton.OnDateSetListener {
            override fun onDateSet(date: Date) {
                val selectedCreateDate = Utils.getDate(btnCreateDate!!.text.toString())
                if (selectedCreateDate != null) {
                    if (selectedCreateDate.after(date)) {
                        Utils.showMsg(
                            edtDescription!!, R.string.create_date_warning
                        )
                        btnRecevedDate!!.text = ""
                    }
                } else {
                    Utils.showMsg(edtDescription!!, R.string.select_create_date)
                    btnRecevedDate!!.text = ""
                }
            }
        })

        // The mirror check: a create date later than the current received date is cleared. No
        // check runs when no received date is set.
        btnCreateDate!!.setDateListener(object : DateButton.OnDateSetListener {
            override fun onDateSet(date: Date) {
                val selectedRecDate = Utils.getDate(btnRecevedDate!!.text.toString())
                if (selectedRecDate != null && date.after(selectedRecDate)) {
                    Utils.showMsg(
                        edtDescription!!, R.string.receive_date_warning
                    )
                    btnCreateDate!!.text = ""
                }
            }
        })

        btnReceivePacket?.setOnClickListener {
            // Saves first. When that fails, goodsId stays at or below 0 for a new record and the
            // save warning is shown below.
            saveGoodReceiveReturn()
            if(goodsId>0) {
                // Packets may be received only while neither signature is stored.
                if(canReUpdateData()) {
                    val fragment: Fragment = ReceivePacketFragment()
                    val bundle = Bundle()
                    bundle.putLong("WAREHOUSE_ID", tempWarehouseId)
                    bundle.putLong("GOODS_RECEIVE_ID", goodsId)
                    bundle.putString("summaryType", summaryType)
                    bundle.putInt("storage_type", mGoodsReceiveReturn!!.storageOpearationType)
                    // Goods category 1 is commercial, and for it the received date text is passed
                    // on as well.
                    if (job?.jobEnquiry?.storageGoodsCategory == 1) {
                        bundle.putBoolean("IS_COMMERCIAL", true)
                        bundle.putString(
                            "RECEIVED_DATE",
                            btnRecevedDate!!.text.toString()
                        )
                    }
                    fragment.arguments = bundle
                    val fm = requireActivity().supportFragmentManager
                    val tx = fm.beginTransaction()
                    // Replaces this form in the shared container. The host flag then records that
                    // packet receiving is in progress.
                    tx.replace(
                        R.id.fragment_container, fragment,
                        ReceivePacketFragment::class.java.name
                    )
                    tx.commit()
                    mActivity!!.isReceivingPackets = true
                }
                else{
                    Utils.showMsg(
                        edtDescription!!, R.string.signature_allready_avlable_warr
                    )
                }

            }
            else{
                Utils.showMsg(
                    edtDescription!!, R.string.save_details_warning
                )
            }
        }

        // A new record defaults its create date to today as day/month/year without zero padding.
        // Calendar.MONTH is zero based, so January 5 gives "5/1/" followed by the year.
        if(!isUpdate){
            val calendar = Calendar.getInstance()
            val dayofmonth = calendar[Calendar.DAY_OF_MONTH]
            val month = calendar[Calendar.MONTH]
            val year = calendar[Calendar.YEAR]
            val dateStr = "$dayofmonth/${month + 1}/$year"
            btnCreateDate!!.text=dateStr
        }

        // Stored records are loaded before populateView, because populateView and
        // setReceivedVolume both dereference mGoodsReceiveReturn.
        if (isUpdate) {
            mGoodsReceiveReturn =
                mSurveyApp!!.mGoodsReceiveReturnDataSource.getGoodReceiveReturn(
                    goodsId
                )
            populateView()
        }
        // Locks the identifying fields of a stored record. For a new one it keeps the receive
        // packet button visible.
        setVisibility(isUpdate)
        setReceivedVolume()

    }

    private fun setReceivedVolume() {
        // Only a stored record has a volume to show. With goodsId at or below 0 the text is left
        // as it is.
        if (goodsId > 0) {
            val defaultVolUnit = pref!!.getInt("com.beldator.sa.survey.DefaultVolUnit",
                3
            )
            // For storage units 1 and 2 the label becomes receiving area, and the record's area is
            // shown in its own unit. Otherwise the received volume is converted from the record's
            // unit to the preferred unit, which defaults to 3.
            if (job!!.storageUnit != 1 && job!!.storageUnit != 2) {
                val newVal = convertAreaVolume(
                    mGoodsReceiveReturn!!.recVolume.toDouble(),
                    mGoodsReceiveReturn!!.recVolumeUnit, defaultVolUnit
                )
                val rec =
                    String.format(Locale.ENGLISH,
                        "%3.2f %s", newVal, Utils.getVolUnitStr(
                            activity,defaultVolUnit
                        ))
                txtRecVol!!.text = rec
            } else {
                txtRecVolLbl!!.text = getString(R.string.receiving_area)
                val rec = String.format(
                    Locale.ENGLISH, "%3.2f %s", mGoodsReceiveReturn!!.receivedArea,
                    Utils.getStorageUnitStr(activity, mGoodsReceiveReturn!!.recvAreaUnit)
                )
                txtRecVol!!.text = rec
            }
        }
    }


    private fun populateView() {
        if (warehouseAdapter != null) {
            // The spinner position is found by the stored warehouse's name in the active warehouse
            // list. This step is skipped when that list was empty.
            spinnerWarehouse!!.setSelection(
                warehouseAdapter!!.getPosition(
                    mSurveyApp!!.mMasterWarehouseDataSource.getWarehouseName(
                        mGoodsReceiveReturn!!.warehouseId
                    )
                )
            )
        }
        edtDescription!!.setText(mGoodsReceiveReturn!!.description)
        btnCreateDate!!.text = mGoodsReceiveReturn!!.createDate
        // Same field choice as saveGoodReceiveReturn: received and putaway flows keep the date in
        // inDate, the others in outDate.
        val outDate =
            if (summaryType == "putaway_summary" ||
                summaryType == "Goods_Received_Summary"
            ) {
                mGoodsReceiveReturn!!.inDate
            } else {
                mGoodsReceiveReturn!!.outDate
            }
        btnRecevedDate!!.text = outDate
        // Restored before the spinner selection. The spinner's listener then recomputes it from
        // the selected position.
        tempStorageOperation = mGoodsReceiveReturn!!.storageOpearationType
        edtReceivedBy!!.setText(mGoodsReceiveReturn!!.receivedBy)
        edtVehicleDetails!!.setText(mGoodsReceiveReturn!!.vehicleDetails)
        spinnerStorageType!!.setSelection(
            Utils.getStorageTypeSpinnerPosition(
                activity,
                mGoodsReceiveReturn!!.storageOpearationType
            )
        )
        setReceivedVolume()
        // Applies the READ_ONLY argument after the fields are filled.
        readOnly(readOnly)
    }

    /**
     * setVisibility runs last. For a stored record it disables the received date and storage type
     * again, so turning read-only off leaves only description and received-by editable.
     */
    private fun readOnly(isReadOnly: Boolean) {
        edtDescription!!.isEnabled = !isReadOnly
        edtReceivedBy!!.isEnabled = !isReadOnly
        readOnly = isReadOnly
        edtDescription!!.isEnabled = !isReadOnly
        btnRecevedDate!!.isEnabled = !isReadOnly
        // Read-only hides the receive packet button. Only setVisibility, and only for an unsaved
        // record, shows it again.
        btnReceivePacket!!.visibility = if (isReadOnly) View.GONE else View.VISIBLE
        spinnerStorageType!!.isEnabled = !isReadOnly
        setVisibility(isUpdate)
    }

    private fun setVisibility(isUpdate: Boolean) {
        // A stored record keeps its warehouse, storage type, create date, vehicle and received
        // date fixed, whatever the read-only state.
        spinnerWarehouse!!.isEnabled = !isUpdate
        spinnerStorageType!!.isEnabled = !isUpdate
        btnCreateDate!!.isEnabled = !isUpdate
        edtVehicleDetails!!.isEnabled = !isUpdate
        btnRecevedDate!!.isEnabled = !isUpdate
        if(!isUpdate){
            btnReceivePacket!!.visibility = View.VISIBLE
        }
    }

    /**
     * Changes are allowed only while neither a customer signature nor a supervisor signature path
     * is stored for this goodsId.
     */
    private fun canReUpdateData():Boolean{
        val customerSignPath = mSurveyApp!!.mGoodsReceiveReturnDataSource.getCustomerSign(
            goodsId
        )
        val priceValidationSign=mSurveyApp!!.mGoodsReceiveReturnDataSource.getSupervisorSign(goodsId)
        return customerSignPath.isNullOrEmpty() && priceValidationSign.isNullOrEmpty()
    }
    private fun saveGoodReceiveReturn() {
        if (isValid()) {
            // The object is made once and reused, so repeated saves of a new form fill the same
            // instance.
            if (!isUpdate && mGoodsReceiveReturn == null) {
                mGoodsReceiveReturn = GoodsReceiveReturn()
            }
            if (isUpdate) {
                // Once either signature exists, the stored record can no longer be changed.
                if (!canReUpdateData()) {
                    Utils.showMsg(
                        edtDescription!!, R.string.can_not_update
                    )
                    return

                }
            }

            //save data to db
            mGoodsReceiveReturn!!.warehouseId = mSurveyApp!!.mMasterWarehouseDataSource.getWarehouseId(
                spinnerWarehouse!!.selectedItem.toString()
            )
            mGoodsReceiveReturn!!.jobId = mActivity!!.jobId
            if (summaryType == "putaway_summary" ||
                summaryType == "Goods_Received_Summary"
            ) {
                mGoodsReceiveReturn!!.inDate = btnRecevedDate!!.text.toString()
            } else {
                mGoodsReceiveReturn!!.outDate = btnRecevedDate!!.text.toString()
            }
            mGoodsReceiveReturn!!.receivedBy = edtReceivedBy!!.text.toString()
            mGoodsReceiveReturn!!.description = edtDescription!!.text.toString()
            mGoodsReceiveReturn!!.vehicleDetails = edtVehicleDetails!!.text.toString()
            mGoodsReceiveReturn!!.type = type
            mGoodsReceiveReturn!!.storageOpearationType = tempStorageOperation
            mGoodsReceiveReturn!!.storageType =
                spinnerStorageType!!.selectedItem.toString()
            mGoodsReceiveReturn!!.createDate = btnCreateDate!!.text.toString()
            // The first save inserts the record, takes the returned id into goodsId, the record
            // and the host's updateId, then switches to update mode. This makes a repeated save
            // update the row rather than insert another.
            if (!isUpdate) {
                goodsId = mSurveyApp!!.mGoodsReceiveReturnDataSource.create(
                    mGoodsReceiveReturn!!
                )
                mGoodsReceiveReturn!!.id = goodsId
                mActivity!!.updateId = goodsId
                setUpdate(true)
            } else {
                mSurveyApp!!.mGoodsReceiveReturnDataSource.update(
                    mGoodsReceiveReturn!!
                )
                // On update, the received date is copied to every packet listed by the last
                // refreshAdapter call.
                val receivedDate=btnRecevedDate!!.text.toString()
                packetIds.forEach {
                    mSurveyApp!!.mPacketDataSource.updatePacketReceivedDate(it,receivedDate)
                }
            }
        } else {
            Utils.showMsg(edtDescription!!, R.string.fillall_toast)
            return
        }
    }

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only successful results that carry data. The camera scan's text arrives as the
        // SCAN_RESULT extra.
        if (resultCode == Activity.RESULT_OK && data != null) {
            when (requestCode) {
                REQUEST_SCAN_FOR_VEHICLE -> {
                    val vehicleId = data.getStringExtra("SCAN_RESULT")
                    attachVehicleScanId(vehicleId)
                }
            }
        }
    }

    /**
     * Public so a scan can be applied from outside this fragment. closeScanner also asks the host
     * to close the device scanner when a match is found.
     */
    fun attachVehicleScanId(contents: String?,closeScanner: Boolean =false) {
        try {
            // Text of three characters or fewer is rejected as an invalid label.
            if (contents != null && contents.length > 3) {
                val allocation = mSurveyApp!!.mVehicleAllocationDataSource
                    .getVehicleAllocationByScanID(contents)
                // The allocation must belong to the host's job. Otherwise execution falls through
                // to the invalid label message.
                if (allocation != null && allocation.jobId == mActivity!!.jobId) {
                    if (edtVehicleDetails?.mAdapter != null && !edtVehicleDetails?.mAdapter!!.isEmpty()) {
                        val count = edtVehicleDetails!!.mAdapter!!.count
                        if (count >= 0) {
                            // Selects the first adapter item with the same scanId as the looked-up
                            // allocation.
                            for (i in 0 until count) {
                                val obj = edtVehicleDetails!!.mAdapter!!.getItem(i)
                                if (obj is VehicleAllocation &&
                                    obj.scanId == allocation.scanId
                                ) {
                                    edtVehicleDetails!!.selectItem(i)
                                    if(closeScanner) {
                                        mActivity?.closeDeviceScanner()
                                    }
                                    Utils.showMsg(edtDescription!!, R.string.vehicle_selected)
                                    return
                                }
                            }
                        }
                        // When the vehicle list has items but none matches, the method returns
                        // without any message. An empty or missing list falls through to the
                        // invalid label message.
                        return
                    }
                }
                Utils.showMsg(edtDescription!!, R.string.invalid_label)
            }
            else{
                Utils.showMsg(edtDescription!!, R.string.invalid_label)
            }
        } catch (e: Exception) {
            Utils.showMsg(edtDescription!!, R.string.invalid_label)
        }
    }

    /**
     * Rebuilds packetIds and a new sectioned adapter on every call. The map from bay id to packet
     * ids uses -1 as the key for packets without a bay.
     */
    fun refreshAdapter() {
        packetIds.clear()
        val mSectionedAdapter = SectionedRecyclerViewAdapter(true)
        val bayWisePacketArr = mSurveyApp!!.mGoodsReceiveReturnPacketMappingDataSource.getMappingPacketIdsWithBay(goodsId)
        if (bayWisePacketArr.isNotEmpty()) {
            // Packets without a bay form the first section, with a null header. The loop below
            // adds one section per real bay, in the map's iteration order.
            val packetWithOutBay= bayWisePacketArr[-1L]
            if (packetWithOutBay != null) {
                packetIds.addAll(packetWithOutBay)
                val packetsWithOutBay = mSurveyApp!!.mPacketDataSource.getAllPacketsByIds(
                    packetWithOutBay.toLongArray())
                mSectionedAdapter.addSection(
                    GoodsPacketSectionAdapter(requireActivity(), null, packetsWithOutBay)
                )
            }
            // The lambda's packetIds shadows the field, so the field is reached as this.packetIds.
            bayWisePacketArr.forEach { (bayId, packetIds) ->
                if(bayId==-1L){
                    return@forEach
                }
                this.packetIds.addAll(packetIds)
                val bay = mSurveyApp!!.mBayDataSource.getBayName(bayId)

                val packets = mSurveyApp!!.mPacketDataSource.getAllPacketsByIds(
                    packetIds.toLongArray()
                )
                mSectionedAdapter.addSection(
                    GoodsPacketSectionAdapter(
                        requireActivity(),
                        bay, packets
                    )
                )
            }
        }

        mListViewGoodsReceived!!.adapter = mSectionedAdapter

    }

    companion object {
        const val ID = "ID"
        /**
         * Serves both as the camera request code checked in onActivityResult and as the request
         * code handed to the host for the device scanner.
         */
        const val REQUEST_SCAN_FOR_VEHICLE = 7
        const val READ_ONLY = "READ_ONLY"
        const val SUMMARY_TYPE = "SUMMARY_TYPE"
    }
}
