package com.beldator.sa.execution

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.Spinner
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView
import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuItemCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.beldator.sa.execution.adapter.PacketDBadapter
import com.beldator.sa.execution.adapter.PhotosAdapter
import com.beldator.sa.execution.barcodeReader.ScannableCallback
import com.beldator.sa.execution.customWidgets.EditSpinner
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.PacketStatus
import com.beldator.sa.execution.utils.Utils

class PacketCreationActivity : AppCompatActivity(), PhotosAdapter.PhotoAdapterCallBack,
    ScannableCallback {
    private var edtNetVol: EditText? = null
    private var surveyApp: SurveyApp? = null
    private var mPacketDBadapter: PacketDBadapter? = null
    private var spinnerPacketlbAdapter: ArrayAdapter<String>? = null
    private var mListPacket: ArrayList<Packet>? = null
    private var alreadySelectedIds: ArrayList<Int>? = null
    private var radioPackets: RadioButton? = null
    private var deleteMenu: MenuItem? = null
    private var editMenu: MenuItem? = null
    private var listPackets: RecyclerView? = null
    private var packetId: Long = 0
    private var packet: Packet? = null
    private var jobId: Long = -1
    private var readOnly: Boolean = false
    private var btnScanLabel: AppCompatImageButton? = null
    private var spinnerAddOptions: Spinner? = null
    private var packetType: Int = 0
    private var job: Job? = null
    private var edtOriginCondtn: MaterialAutoCompleteTextView? = null
    private var edtDestCondtn: MaterialAutoCompleteTextView? = null
    private var edtAutoPacketLabel: EditSpinner? = null
    private var missingPacketIndex: ArrayList<Int>? = null
    private var isPopulateflag: Boolean = false
    private var preferences: SharedPreferences? = null
    private var saveMenu: MenuItem? = null
    private var overFlowMenu: MenuItem? = null
    private var searchMenu: MenuItem? = null
    private var idArray: HashSet<Long>? = null

    private fun setDeletedPacketLabel() {
        // Packets are reloaded before missingPacket is read.
        job!!.packets = surveyApp!!.mPacketDataSource.getAllPacket(job!!.id) as? ArrayList<Packet>
        missingPacketIndex = job!!.missingPacket
        spinnerPacketlbAdapter =
            ArrayAdapter(this, R.layout.support_simple_spinner_dropdown_item, getmissingPacketSpinner(missingPacketIndex!!))
        edtAutoPacketLabel!!.adapter = spinnerPacketlbAdapter!!
    }

    private fun switchPacketList() {
        // If mListPacket is null or radioPackets is unchecked, the list stays empty and the
        // adapter is still replaced, so the list shows nothing.
        val listPacket = ArrayList<Packet>()
        mListPacket?.let { list ->
            if (radioPackets!!.isChecked) {
                list.forEach { packet ->
                    if (packet.packetType != 0 && packet.packetType != 5 && packet.packetType != 4) {
                        // Only packets with no delivery note, not deleted and with Available
                        // remote status are listed.
                        if (packet.deliveryNoteId<=0 && packet.isDeleted<=0 && packet.remoteStatus == PacketStatus.Available.value && packet.remoteStatus != PacketStatus.PacketsInSidePacket.value) {
                            listPacket.add(packet)
                        }
                    }
                }
            }
        }
        mPacketDBadapter = PacketDBadapter(this, listPacket, job)
        listPackets!!.adapter = mPacketDBadapter

    }

    // Opens the article screen to add new packets to the job
    fun addNewPackets() {
        val bundle = Bundle()
        bundle.putLong("jobId", jobId)
        // The packet type is forwarded only for type 6.
        if (packetType == 6) {
            bundle.putInt("packetType", packetType)
        }
        var isDamagedPacket = false
        // The packet counts as damaged if either condition code is a damage code; destination is
        // checked only when origin is not.
        if (surveyApp!!.mPacketConditionDataSource.isCodeForDamage(edtOriginCondtn?.text.toString())) {
            isDamagedPacket = true
        } else if (surveyApp!!.mPacketConditionDataSource.isCodeForDamage(
                edtDestCondtn?.text.toString()
            )
        ) {
            isDamagedPacket = true
        }
        if (isDamagedPacket) bundle.putBoolean("isDamagedPacket", isDamagedPacket)
        val intent = Intent(this@PacketCreationActivity, AddArticleBottomTabActivity::class.java)
        intent.putExtras(bundle)
        // Request code 4 identifies this screen's result in onActivityResult.
        startActivityForResult(intent, 4)
    }

    private fun checkIsFreightForwarder() {
        // Only service type 12 hides these fields; nothing here shows them again.
        if (job!!.getJobEnquiry()!!.service_type == 12) {
            findViewById<AppCompatMultiAutoCompleteTextView>(R.id.edtManpwr).visibility = View.GONE
            findViewById<LinearLayout>(R.id.lyt_pack_room_type).visibility = View.GONE
        }


    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.create_packet_menu, menu)
        saveMenu = menu.findItem(R.id.menuSave)
        editMenu = menu.findItem(R.id.menuEditPacket)
        deleteMenu = menu.findItem(R.id.menuDeleteItem)
        searchMenu = menu.findItem(R.id.search)
        overFlowMenu = menu.findItem(R.id.menuOverflow)
        saveMenu!!.isVisible = true
        searchMenu!!.isVisible = true
        overFlowMenu!!.isVisible = false

        val searchView = searchMenu!!.actionView as SearchView
        Utils.setSearchViewPadding(searchView)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                if (mPacketDBadapter != null)
                    mPacketDBadapter?.getFilter()?.filter(newText);
                return false
            }
        })
        searchView.setOnCloseListener {
            mPacketDBadapter?.clearFilter()
            // Returning true overrides SearchView's default close handling after the filter is
            // cleared.
            return@setOnCloseListener true
        }
        MenuItemCompat.setOnActionExpandListener(searchMenu,
            object : MenuItemCompat.OnActionExpandListener {
                override fun onMenuItemActionExpand(item: MenuItem?): Boolean {
                    // The packet body is hidden while search is expanded; returning true lets the
                    // expand or collapse proceed.
                    setVisibilityPacketBody(false)
                    return true
                }

                override fun onMenuItemActionCollapse(item: MenuItem?): Boolean {
                    setVisibilityPacketBody(true)
                    return true
                }

            })
        if (packetId > 0) {
            if (!readOnly) {
                if (packet!!.isLocked == 1) {
                    saveMenu!!.isVisible = false
                }
            } else {
                saveMenu!!.isVisible = false
            }
        }
        if (!readOnly) {
            // When not read-only, packet must be non-null here, even for a new packet.
            if (packet!!.isLocked == 1) {
                btnScanLabel!!.visibility = View.GONE
            }
        } else {
            btnScanLabel!!.visibility = View.GONE
        }
        if (packetId > 0) {
            saveMenu!!.title = getString(R.string.update)
        }
        setDeleteMenuVisibility()
        return super.onCreateOptionsMenu(menu)
    }

    override fun onResume() {
        super.onResume()
        // refresh() must run before switchPacketList(), because switchPacketList() builds its list
        // from the mListPacket that refresh() loads.
        refresh()
        switchPacketList()
        removeDestConditionCodeArticle()
        removeOriginConditionCodeArticle()
        checkIsFreightForwarder()
    }

    private fun refresh(isPopulated: Boolean = false) {
        // saveMenu is null until the options menu has been created, so the type-6 hide only
        // applies after that.
        saveMenu?.let { saveMenu ->
            if (packetType == 6)
                saveMenu.isVisible = false
        }

        // packetId 0 means a new packet: offer the packets free for packing (reference 0) and show
        // the add options.
        if (packetId == 0L) {
            setVisibilityAndInvisibilityOfViews(packetType)
            mListPacket =
                surveyApp!!.mPacketDataSource.getAllPacketForPacking(jobId, packetType, 0)
            spinnerAddOptions!!.visibility = View.VISIBLE
            findViewById<FrameLayout>(R.id.frameLayout3).visibility = View.VISIBLE

        } else {
            mListPacket =
                surveyApp!!.mPacketDataSource.getAllPacketAccToRefId(packetId) as ArrayList<Packet>?
            mListPacket?.forEach {
                // idArray is a HashSet and is never cleared here, so ids from repeated refreshes
                // collect without duplicates; it must be non-null before this runs.
                idArray!!.add(it.id)
            }
            // Candidate packets are appended only for editable, unlocked packets whose type is not
            // 0, 4, 5 or 6.
            if (packetType != 0 && packetType != 4 && packetType != 5 && packetType != 6 && !readOnly && packet!!.isLocked == 0) {
                val listForPacking: ArrayList<Packet>? = surveyApp!!.mPacketDataSource.getAllPacketForPacking(
                    jobId,
                    packetType, packetId
                )
                // Either list may be null; with candidates but no contents, a new list is created
                // to hold them.
                if (listForPacking != null && mListPacket != null) {
                    mListPacket!!.addAll(listForPacking)
                } else if (mListPacket == null && listForPacking != null) {
                    mListPacket = ArrayList<Packet>()
                    mListPacket!!.addAll(listForPacking)
                }

                // Remove the packets whose ids are already selected
                mListPacket?.let { listPackets ->
                    alreadySelectedIds?.let { ids ->
                        for (id in ids) {
                            // Break right after the removal: going on with the for-each over a
                            // list just changed would throw ConcurrentModificationException. Only
                            // the first packet matching each id is removed, and ids are narrowed
                            // to Int for the comparison.
                            for (packet in listPackets) {
                                if (id == packet.id.toInt()) {
                                    listPackets.remove(packet)
                                    break
                                }
                            }
                        }
                    }
                }
            }

            spinnerAddOptions!!.visibility = View.GONE
            findViewById<FrameLayout>(R.id.frameLayout3).visibility = View.GONE
        }
        refreshAdapter()
    }
    /**
     * True only when the packet-in-packet preference is off and the type is 1, taken from the
     * spinner while not populating, or from the loaded packet while populating.
     */
    fun isAddTypePacketOrCarton() : Boolean{
        if(!preferences!!.getBoolean("com.beldator.sa.survey.packetinpacket",false)){
            if(!isPopulateflag){
               if( Utils.getPacketTypeInt(
                    this@PacketCreationActivity,
                    spinnerAddOptions!!.selectedItem.toString()
                ) == 1
                ) return true
            }

            if (isPopulateflag && packet != null && packet!!.packetType == 1) return true
        }
        return false
    }

    // Handle option menu item click event
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuSave -> {
                job = surveyApp!!.mJobDataSource.getJob(jobId)
                // Status 4 is treated as a completed job, so saving is refused.
                if (job == null || job!!.status != 4) {
                    // Empty or non-numeric text counts as 0 and so passes the flat-volume check
                    // below.
                    var netVol = edtNetVol!!.text.toString().toFloatOrNull() ?: 0f
                    // On flat-volume jobs that already have goods receive/return records, a
                    // positive net volume is refused.
                    if (job!!.isFlatVolFlag == 1 && surveyApp!!.mGoodsReceiveReturnDataSource.getAllGoodsReceiveReturn(
                            jobId
                        ).isNotEmpty()
                        && netVol > 0
                    ) {
                        Utils.showMsg(this, R.string.unable_to_enter_vol)
                        return false
                    }
                    if (idArray!!.isNotEmpty()) {
                        surveyApp!!.mPacketDataSource.getAllPacketsByIds(idArray!!.toLongArray())
                            .forEach {
                                // A no-volume packet may not contain any packet that has net
                                // volume or weight.
                                if (packet?.isNoVolume == 1) {
                                    if (it.netVol > 0 || it.wt > 0) {
                                        Utils.showMsg(this, R.string.with_vol_packet_alert)
                                        return false
                                    }
                                }
                            }
                    }
                    savePacket()
                    // Chargeable weight is stored only for transport mode 2 with ApplicationMode
                    // 1; a missing preference reads as -1 and skips this.
                    if(job!!.transport_mode == 2 && preferences!!.getInt("com.beldator.sa.survey.ApplicationMode",-1) == 1){
                        if(job!!.totalChargeableWtOfPackets > 0){
                            surveyApp!!.mJobDataSource.saveTotalChargableWeight(job!!.id,job!!.totalChargeableWtOfPackets)
                        }
                    }
                } else {
                    Utils.showMsg(this, R.string.job_is_already_completed)
                }
            }

            R.id.menuDeleteItem -> deleteItems()
            android.R.id.home -> finish()
        }
        return super.onOptionsItemSelected(item)
    }




}
