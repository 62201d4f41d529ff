/*
 * Shows the delivery or pickup notes of the job held by the hosting DeliveryNoteActivity in a
 * list, with a floating add button, search filtering through the adapter's filter, and an options
 * menu for deleting notes, opening a summary screen and auto-generating notes. onCreateView reads
 * the job id from the activity and builds the adapter. The menu callbacks then use that id, the
 * adapter and SurveyApp's data sources. Deletion works through the shared deleteIdSet and isDelete
 * fields. A private SharedPreferences file holds a per-job boolean keyed by the job id string. It
 * is set true after auto-generation and false whenever the list is empty.
 */
package com.beldator.sa.execution.fragments.survey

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
import androidx.appcompat.widget.SearchView
import androidx.core.view.MenuItemCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.beldator.sa.execution.DeliveryNoteActivity
import com.beldator.sa.execution.JobSummaryActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.DeliveryNoteAdapter
import com.beldator.sa.execution.adapter.ViewHolders.MyRecyclerviewScrollListener
import com.beldator.sa.execution.db.DeliveryNote
import com.beldator.sa.execution.db.MultiAddress
import com.beldator.sa.execution.utils.Utils

class DeliveryListFragment : Fragment() {
    /**
     * Chooses which confirmation the delete item shows: false deletes every listed note, true
     * deletes only the ids already in deleteIdSet; this class only ever resets it to false.
     */
    var isDelete = false
    var deleteIdSet: HashSet<Long> = HashSet()
    private var surveyApp: SurveyApp? = null
    private var deleteMenuItem: MenuItem? = null
    private var autoGenerateMenuItem: MenuItem? = null
    private var searchMenuItem: MenuItem? = null
    private var deliveryNoteAdapter: DeliveryNoteAdapter? = null
    /**
     * Stays -1 until onCreateView copies the id from DeliveryNoteActivity.
     */
    var job_id: Long = -1
    var deliveryType = -1
    private var allDeliveryMenu: MenuItem? = null
    /**
     * Set true once in onCreateOptionsMenu when the job's multiAddressType is 2 and never reset,
     * so it decides what auto-generate returns to when search collapses.
     */
    private var showAutoGenerate = false
    private var preferences: SharedPreferences? = null
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = inflater.inflate(R.layout.delivery_note_list_layout, container, false)
        setHasOptionsMenu(true)
        surveyApp = requireActivity().application as SurveyApp
        job_id = (requireActivity() as DeliveryNoteActivity).job_id
        // A type of 1 gives the pickup title; any other value, including -1, gives the delivery
        // title.
        deliveryType = surveyApp!!.mJobDataSource.getMultiAddressType(job_id)
        if (deliveryType == 1) {
            requireActivity().setTitle(getString(R.string.pickup_note))
        } else {
            requireActivity().setTitle(getString(R.string.delivery_note))
        }
        preferences = requireActivity().getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)

        val _CreateDeliveryNote: FloatingActionButton = view.findViewById(R.id.btnAddDeliveryNote)
        val arrPacket = surveyApp!!.mPacketDataSource.getAllPacket(job_id)
        // The add button is shown only while at least one packet is not deleted
        val visibilityOfFAB = if (arrPacket != null && arrPacket.isNotEmpty() && arrPacket.size > 0) {
            // Despite its name, isDeleted becomes true at the first packet whose flag is not 1.
            // For flags [1, 1, 0] it ends true; for [1, 1] it ends false.
            var isDeleted = false
            for (packet in arrPacket) {
                if (packet.isDeleted == 1) {
                    isDeleted = false
                } else {
                    isDeleted = true
                    break
                }
            }
            isDeleted
        } else {
            false
        }

        _CreateDeliveryNote.visibility = if (visibilityOfFAB) View.VISIBLE else View.GONE
        // Blocked for completed jobs; otherwise the activity's deliveryNoteId is reset to -1
        // before the fragment switch, so the next screen starts without an existing note id.
        _CreateDeliveryNote.setOnClickListener { view ->
            if (!(requireActivity() as DeliveryNoteActivity).jobStatusCompleted) {
                (getActivity() as DeliveryNoteActivity?)!!.deliveryNoteId = -1
                (getActivity() as DeliveryNoteActivity?)!!.setDeliveryNoteFragment()
            } else {
                Utils.showMsg(requireActivity(), R.string.job_is_already_completed)
            }
        }

        val surveyApp = requireActivity().applicationContext as SurveyApp

        val recyclerView = view.findViewById<RecyclerView>(R.id.rvDeliveryNoteList)
        recyclerView.layoutManager = LinearLayoutManager(getActivity())
        recyclerView.addItemDecoration(DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL))
        // The scroll listener that works on the button is only attached when the button is
        // visible.
        if (_CreateDeliveryNote.visibility == View.VISIBLE) {
            recyclerView.addOnScrollListener(MyRecyclerviewScrollListener(_CreateDeliveryNote, null))
        }

        // The adapter is given this fragment as well as the job id.
        deliveryNoteAdapter = DeliveryNoteAdapter(requireActivity(), job_id, this)
        recyclerView.adapter = deliveryNoteAdapter

        return view
    }

    /**
     * Opens JobSummaryActivity in its delivery-note summary mode for the whole job.
     */
    fun allDeliveryNote() {
        val intent = Intent(getActivity(), JobSummaryActivity::class.java)
        intent.putExtra("id", job_id)
        intent.putExtra("summary_type", "Delivery_Note_Summary")
        intent.putExtra("all_delivery_note", true)
        startActivity(intent)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.delete_menu, menu)
        deleteMenuItem = menu.findItem(R.id.menuDelete)
        allDeliveryMenu = menu.findItem(R.id.menuallDelivery)
        searchMenuItem = menu.findItem(R.id.search)
        autoGenerateMenuItem = menu.findItem(R.id.menuAutoGenerate)
        searchMenuItem!!.isVisible = true
        // On the first menu creation showAutoGenerate is still false here, so this call hides
        // auto-generate; the type check below then turns it on for type 2 jobs.
        showOrHideDeleteMenu()
        val jobById = surveyApp?.mJobDataSource?.getJob(job_id)

        if (jobById != null && jobById.multiAddressType == 2) {
            showAutoGenerate = true
            setAutoGenerateVisible(true)
        }

        val searchView = searchMenuItem!!.actionView as SearchView
        Utils.setSearchViewPadding(searchView)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submitting does nothing extra, because the list is already filtered on every text
            // change.
            override fun onQueryTextSubmit(query: String): Boolean {
                return false
            }

            override fun onQueryTextChange(newText: String): Boolean {
                deliveryNoteAdapter!!.filter.filter(newText)
                return false
            }
        })
        // Closing the search reloads the full list; returning true consumes the close event.
        searchView.setOnCloseListener {
            deliveryNoteAdapter!!.refresh()
            true
        }
        MenuItemCompat.setOnActionExpandListener(searchMenuItem!!, object : MenuItemCompat.OnActionExpandListener {
            // While search is expanded only the search field stays in the menu; collapsing
            // restores auto-generate from showAutoGenerate and delete from the item count.
            override fun onMenuItemActionExpand(menuItem: MenuItem): Boolean {
                autoGenerateMenuItem!!.isVisible = false
                if (deleteMenuItem != null) deleteMenuItem!!.isVisible = false
                return true
            }

            override fun onMenuItemActionCollapse(collapseAutoGenerateData: MenuItem): Boolean {
                autoGenerateMenuItem!!.isVisible = showAutoGenerate
                showOrHideDeleteMenu()
                return true
            }
        })
    }

    private fun setAutoGenerateVisible(isVisible: Boolean) {
        autoGenerateMenuItem?.isVisible = isVisible
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> requireActivity().finish()
            R.id.menuAutoGenerate -> {
                // For each multi-address this creates a note whose survey_id and execution_id are
                // both job_id, copies the contact fields, and then links the multi-address to the
                // new note id.
                val arryMultiAddress: ArrayList<MultiAddress> = surveyApp!!.mmultiAddressDataSource.filteredMultiAddress(job_id)
                if (arryMultiAddress.size > 0) {
                    for (multiAddress in arryMultiAddress) {
                        val deliveryNote = DeliveryNote().apply {
                            survey_id = job_id
                            execution_id = job_id
                            delivery_address = multiAddress.address
                            name = multiAddress.name
                            email = multiAddress.email
                            phoneNumber = multiAddress.phone
                        }
                        val _DeliveryNoteId = surveyApp!!.mDeliveryNoteDataSource.createDeliveryNote(deliveryNote)
                        surveyApp!!.mmultiAddressDataSource.updateDeliveryNoteId(multiAddress.id, _DeliveryNoteId)


                        if (multiAddress.packets != null) {
                            val arrPacketList = surveyApp!!.mPacketDataSource.getPacketByMultiAddressId(multiAddress.id)
                            val selectedId = HashSet<Long>()
                            if (arrPacketList != null && arrPacketList.size > 0) {
                                for (i in arrPacketList.indices) {
                                    // A packet qualifies only if it has no note yet (id 0 or -1)
                                    // and is not marked received. From (note 0, received 0), (note
                                    // 5, received 0) and (note -1, received 1), only the first is
                                    // linked.
                                    if (arrPacketList[i].deliveryNoteId == 0 || arrPacketList[i].deliveryNoteId == -1) {
                                        if (arrPacketList[i].isGoodReceived == 0) {
                                            selectedId.add(arrPacketList[i].id)
                                        }
                                    }
                                }
                                // Runs whenever the packet list is non-empty, even if no packet
                                // qualified.
                                surveyApp!!.mPacketDataSource.updateDeliveryNoteId(selectedId, _DeliveryNoteId, false)
                            }
                        }

                    }

                    preferences!!.edit().putBoolean(job_id.toString(), true).apply()
                    deliveryNoteAdapter!!.refresh()
                    Utils.showMsg(requireActivity(), R.string.save_success)
                } else {
                    // Hides the item only for now; showAutoGenerate stays true, so collapsing
                    // search can show it again.
                    autoGenerateMenuItem?.isVisible = false
                    Utils.showMsg(requireActivity(), R.string.no_multiaddress_to_generate)
                }
            }

            // In delete-all mode every id from the adapter's notes is added to deleteIdSet inside
            // the confirm handler, so nothing is collected if the user declines.
            R.id.menuDelete -> {
                if (!isDelete) {
                    val deleteDialog = MaterialAlertDialogBuilder(requireActivity())
                    deleteDialog.setTitle(requireActivity().resources.getString(R.string.delete))
                    deleteDialog.setMessage(requireActivity().resources.getString(R.string.confirm_delete_all))
                            .setCancelable(false)
                            .setPositiveButton(getString(R.string.yes)) { _, _ ->
                                deleteIdSet.addAll(deliveryNoteAdapter?.getDeliveryNotes()!!.map { it.id })
                                // Runs after the ids are added, so delete removes the whole
                                // current list.
                                delete()
                            }
                            .setNegativeButton(R.string.no) { dialogNo, _ -> dialogNo.cancel() }
                    val jobAlert = deleteDialog.create()
                    jobAlert.show()
                } else {

                    val deleteDialog = MaterialAlertDialogBuilder(requireActivity())
                    deleteDialog.setTitle(requireActivity().resources.getString(R.string.delete))
                    deleteDialog.setMessage(requireActivity().resources.getString(R.string.confirm_delete))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.yes)) { _, _ ->
                            delete()
                        }
                        .setNegativeButton(R.string.no) { dialogNo, _ -> dialogNo.cancel() }
                    val jobAlert = deleteDialog.create()
                    jobAlert.show()
                }
            }

            R.id.menuallDelivery -> allDeliveryNote()
        }
        // Every selection, handled here or not, still falls through to the superclass result.
        return super.onOptionsItemSelected(item)
    }

    /**
     * For each id, the multi-address link is cleared (with the id narrowed to Int) and the packet
     * links are cleared, then the note row is deleted, followed by its summary checklist rows.
     */
    private fun delete() {
        for (deliveryNoteId in deleteIdSet) {
            surveyApp!!.mmultiAddressDataSource.onDeliveryNoteDelete(deliveryNoteId.toInt())
            surveyApp!!.mPacketDataSource.deleteDeliveryNoteId(deliveryNoteId)
            surveyApp!!.mDeliveryNoteDataSource.deleteDeliveryNoteById(deliveryNoteId)
            surveyApp!!.mSummaryCheckListDataSource.deleteByDeliveryId(deliveryNoteId)
        }
        // Clearing the set and resetting isDelete returns the menu to delete-all mode before the
        // list is reloaded.
        deleteIdSet.clear()
        isDelete = false
        deliveryNoteAdapter!!.refresh()

    }

    /**
     * Shows delete and the all-delivery summary only when the adapter has rows, and resets the
     * job's preference flag to false when it has none.
     */
    fun showOrHideDeleteMenu() {
        try {
            deleteMenuItem!!.isVisible = deliveryNoteAdapter!!.itemCount > 0
            allDeliveryMenu!!.isVisible = deliveryNoteAdapter!!.itemCount > 0
            if (deliveryNoteAdapter!!.itemCount < 1) {
                preferences!!.edit().putBoolean(job_id.toString(), false).apply()
            }
            // This shows auto-generate only when the job's multi-address type allows it and any
            // multi-address exists.
            autoGenerateMenuItem!!.isVisible = showAutoGenerate && surveyApp!!.mmultiAddressDataSource.allMultiAddresss(job_id).size > 0
        } catch (e: Exception) {
            // Any exception, such as a null from a !! when the menu or adapter is not set yet, is
            // printed and ignored, so the menu items not yet updated keep their previous
            // visibility.
            e.printStackTrace()
        }
    }
}
