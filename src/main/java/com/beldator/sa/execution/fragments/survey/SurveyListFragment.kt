/*
 * Keeps the list's query state in public fields and hands it to one SurveyDBadapter, which is
 * built in onCreateView with this fragment as its callback. The filter panel's Apply and Clear
 * buttons and the search box go through refreshFilter, and the sort menu goes through sortList;
 * each one sends a new query to the adapter. The adapter reports taps, long presses and selection
 * changes back through SurveyDbAdapterCallback. Those open SurveyActivity, JobSummaryActivity, the
 * dialer or a map, or show and hide the delete menu item. Loading is started from a coroutine tied
 * to the view's lifecycle, and onResume refreshes again.
 */
package com.beldator.sa.execution.fragments.survey

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.PopupMenu
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.beldator.sa.execution.JobSummaryActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyActivity
import com.beldator.sa.execution.adapter.SurveyDBadapter
import com.beldator.sa.execution.customInterface.SurveyDbAdapterCallback
import kotlinx.coroutines.launch

/**
 * The job list of HomeActivity: pages the jobs through the activity's InventoryViewModel, with
 * search, filter, sort and deletion of the selected jobs. HomeActivity's export reads the filter
 * fields, so the exported jobs are the listed ones.
 */
class SurveyListFragment : Fragment(), SurveyDbAdapterCallback {

    /**
     * Set only in onCreateView. onResume and refreshFilter check isInitialized because they can
     * run before any view exists.
     */
    lateinit var mSurveyDbAdapter: SurveyDBadapter

    /**
     * The filter state lives on the fragment rather than on the view, so it outlasts a re-created
     * view of the same fragment instance. Empty strings and empty sets are what Clear passes in.
     */
    var fromDate = ""
    var toDate = ""
    /**
     * This file only ever puts status codes 3 and 4 in statusSet. It passes the other three sets
     * to the adapter without adding to them.
     */
    var statusSet = HashSet<Int>()
    var jobTypeSet = HashSet<Int>()
    var transportSet = HashSet<Int>()
    var customerTypeSet = HashSet<Int>()
    var isGoodsReceive = false
    var isGoodsReturn = false
    var searchText: String? = null
    /**
     * Holds NONE, one of NAME, DATE or STATUS, or one of those keys plus 3 for the reversed order
     * (see sortList).
     */
    var sortBy = SurveyDBadapter.NONE
    var isFilterHidden = true

    private var lytFilter: View? = null
    private var menuDelete: MenuItem? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.fragment_survey_list, container, false)
        requireActivity().setTitle(R.string.jobs)

        val recyclerView: RecyclerView = view.findViewById(R.id.recyclerViewJob)
        recyclerView.addItemDecoration(DividerItemDecoration(requireActivity(), DividerItemDecoration.VERTICAL))
        mSurveyDbAdapter = SurveyDBadapter(requireActivity(), "", this)
        recyclerView.adapter = mSurveyDbAdapter

        lytFilter = view.findViewById(R.id.lytJobFilter)
        lytFilter!!.visibility = if (isFilterHidden) View.GONE else View.VISIBLE
        val edtFrom = view.findViewById<EditText>(R.id.edtFilterFromDate)
        val edtTo = view.findViewById<EditText>(R.id.edtFilterToDate)
        val chkActive = view.findViewById<CheckBox>(R.id.chkFilterActive)
        val chkCompleted = view.findViewById<CheckBox>(R.id.chkFilterCompleted)
        val chkReceived = view.findViewById<CheckBox>(R.id.chkFilterGoodsReceived)
        val chkReturned = view.findViewById<CheckBox>(R.id.chkFilterGoodsReturned)
        // Apply copies the panel's widgets into the fields and reruns the query with the current
        // search text. It then toggles the panel, which closes it, because the panel is open while
        // Apply can be tapped.
        view.findViewById<View>(R.id.btnFilterApply).setOnClickListener {
            fromDate = edtFrom.text.toString().trim()
            toDate = edtTo.text.toString().trim()
            statusSet = HashSet()
            // Each checked box adds its status code: Active alone gives {3}, both boxes give {3,
            // 4}, and neither gives an empty set.
            if (chkActive.isChecked) statusSet.add(3)
            if (chkCompleted.isChecked) statusSet.add(4)
            isGoodsReceive = chkReceived.isChecked
            isGoodsReturn = chkReturned.isChecked
            refreshFilter(searchText ?: "")
            clickFilter()
        }
        // Clear resets the widgets and the fields and reruns the query, but unlike Apply it leaves
        // the panel open.
        view.findViewById<View>(R.id.btnFilterClear).setOnClickListener {
            edtFrom.setText("")
            edtTo.setText("")
            chkActive.isChecked = false
            chkCompleted.isChecked = false
            chkReceived.isChecked = false
            chkReturned.isChecked = false
            fromDate = ""
            toDate = ""
            statusSet = HashSet()
            isGoodsReceive = false
            isGoodsReturn = false
            refreshFilter(searchText ?: "")
        }

        view.findViewById<EditText>(R.id.edtSearchJob).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Runs the query again on every edit of the search box, which also resets the sort
                // to NONE through refreshFilter.
                refreshFilter(s.toString())
            }
        })

        // A new job opens SurveyActivity without a job id.
        view.findViewById<FloatingActionButton>(R.id.fabAddJob).setOnClickListener {
            startActivity(Intent(requireActivity(), SurveyActivity::class.java))
        }

        // The inner block starts each time the view's lifecycle reaches STARTED and is cancelled
        // when it falls below. It is scoped to viewLifecycleOwner, so it stops for good when the
        // view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                loadJobs()
            }
        }
        return view
    }

    /**
     * Runs after onCreateView, so on first display the list is loaded by both this refresh and the
     * STARTED block.
     */
    override fun onResume() {
        super.onResume()
        // Jobs saved in SurveyActivity show up when the list comes back.
        if (this::mSurveyDbAdapter.isInitialized) mSurveyDbAdapter.refresh()
    }

    /**
     * Shows or hides the filter panel.
     */
    fun clickFilter() {
        isFilterHidden = !isFilterHidden
        lytFilter?.visibility = if (isFilterHidden) View.GONE else View.VISIBLE
    }

    /**
     * Reloads the list with the current filter and the given search text; like the adapter's
     * refresh, this drops the sort order.
     */
    fun refreshFilter(text: String) {
        // The search text and sort are stored before the guard. A call made before the adapter
        // exists, or after the fragment is detached, still updates the state but does not query.
        searchText = text
        sortBy = SurveyDBadapter.NONE
        if (!this::mSurveyDbAdapter.isInitialized || activity == null) return
        mSurveyDbAdapter.refresh(fromDate, toDate, statusSet, jobTypeSet, transportSet, customerTypeSet,
                isGoodsReceive, isGoodsReturn, searchText)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_survey_list, menu)
        // Kept so the adapter callbacks can show and hide the delete item. It is null until the
        // menu is created, which is why every use goes through ?.
        menuDelete = menu.findItem(R.id.menuDeleteJobs)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuJobFilter -> clickFilter()
            R.id.menuSortName -> sortList(SurveyDBadapter.NAME)
            R.id.menuSortDate -> sortList(SurveyDBadapter.DATE)
            R.id.menuSortStatus -> sortList(SurveyDBadapter.STATUS)
            R.id.menuDeleteJobs -> {
                MaterialAlertDialogBuilder(requireActivity())
                        .setMessage(R.string.confirm_delete)
                        .setPositiveButton(R.string.delete) { dialog, _ ->
                            dialog.dismiss()
                            // The deletion runs only after the user confirms. The delete item is
                            // then hidden, since nothing is left selected to delete.
                            mSurveyDbAdapter.deleteJobs()
                            menuDelete?.isVisible = false
                        }
                        .setNegativeButton(R.string.cancel, null)
                        .show()
            }
            else -> return super.onOptionsItemSelected(item)
        }
        // Handled items return true; anything else goes to super.
        return true
    }

    /**
     * The same key twice sorts the other way round. Like the adapter's sort, this keeps the
     * filter and drops the search text.
     */
    private fun sortList(key: Int) {
        // Example: tapping NAME gives NAME, tapping NAME again gives NAME+3, and a third tap gives
        // NAME again because NAME+3 is not NAME. Tapping DATE after NAME gives DATE.
        sortBy = if (sortBy == key) key + 3 else key
        // The search is dropped, and the next Apply or Clear passes "" in its place.
        searchText = null
        mSurveyDbAdapter.sort(sortBy)
    }

    override fun onClick(position: Int, jobId: Long, surveyId: Long, transportMode: Int) {
        val intent = Intent(requireActivity(), SurveyActivity::class.java)
        // The extras under which SurveyActivity gets the tapped row's job, survey and transport
        // mode.
        intent.putExtra("job_id", jobId)
        intent.putExtra("survey_id", surveyId)
        intent.putExtra("transport_mode", transportMode)
        startActivity(intent)
    }

    override fun onCallClick(mobileNumber: String) {
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call, so
        // it needs no call permission.
        startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$mobileNumber")))
    }

    override fun onLocationClick(location: String) {
        // A geo query at 0,0 asks the map app to search for the text. Uri.encode escapes spaces
        // and other reserved characters in the location.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(location))))
    }

    override fun onWareHouseClick(id: Long) {
    }

    override fun onSummaryClick(id: Long) {
        val intent = Intent(requireActivity(), JobSummaryActivity::class.java)
        intent.putExtra("id", id)
        // Tells JobSummaryActivity which kind of summary to show for this id.
        intent.putExtra("summary_type", "Job_Summary_Summary")
        startActivity(intent)
    }

    override fun onOptionClick(view: View, jobId: Long, surveyId: Long) {
        val popup = PopupMenu(requireActivity(), view)
        popup.menu.add(R.string.job_summary)
        // The popup has a single item, so any click on it opens the job summary.
        popup.setOnMenuItemClickListener {
            onSummaryClick(jobId)
            true
        }
        popup.show()
    }

    override fun onLongClick() {
        // A long press starts selection, so the delete action is offered.
        menuDelete?.isVisible = true
    }

    override fun setMenuVisibility() {
        menuDelete?.isVisible = false
    }

    override fun updateDeleteSelection(isDelete: Boolean, deleteIdSet: java.util.HashSet<Long>, position: Int) {
        // Shown only while in delete mode with at least one id selected. For example, isDelete
        // true with an empty set hides it.
        menuDelete?.isVisible = isDelete && deleteIdSet.isNotEmpty()
    }
}
