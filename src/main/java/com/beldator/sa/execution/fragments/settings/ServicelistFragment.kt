/*
 * Shows the stored checklist questions in a list and lets the user add, edit and delete them, each
 * tied to a job type taken from the spinner's position. onCreateView loads the rows from the
 * SurveyApp checklist data source. After each add, edit, filter change or delete, the fragment
 * fetches the rows again for the selected job type and hands them to the adapter. checklistOnClick
 * puts the Add button into edit mode by setting isUpdate and remembering the tapped row in
 * oldChecklistMaster. The adapter's deleteIdSet decides whether the delete menu item removes the
 * selected rows or the whole table, and list decides whether that item is shown.
 */
package com.beldator.sa.execution.fragments.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.MasterServiceListAdapter
import com.beldator.sa.execution.db.ChecklistMaster

class ServicelistFragment : Fragment() {

    /**
     * Created in onCreateView; the spinner listener and the menu handlers use it, so they rely on
     * onCreateView having run first.
     */
    private lateinit var checklistAdapter: MasterServiceListAdapter

    /**
     * True between checklistOnClick and the next Add click or delete; while set, the Add button
     * updates oldChecklistMaster instead of inserting a new row.
     */
    private var isUpdate = false

    /**
     * One instance is made per view creation; every Add click overwrites its question and job type
     * and passes the same object to the data source.
     */
    private var checklistMaster: ChecklistMaster? = null

    /**
     * Rows currently shown; hideOrShowDeleteButton reads it and deleteAll clears it in place.
     */
    private var list: ArrayList<ChecklistMaster>? = null

    private var oldChecklistMaster: ChecklistMaster? = null

    /**
     * Null until onCreateOptionsMenu runs, so hideOrShowDeleteButton does nothing before then.
     */
    private var deleteAll: MenuItem? = null

    private var surveyApp: SurveyApp? = null

    private var rvCheckQuestion: RecyclerView? = null

    private var txtQuestion: EditText? = null

    private var spinnerJobType: Spinner? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val parent = inflater.inflate(R.layout.fragment_servicelist, container, false)
        setHasOptionsMenu(true)
        this.surveyApp = requireActivity().application as SurveyApp
        checklistMaster = ChecklistMaster()
        txtQuestion = parent.findViewById<View>(R.id.txtSettingsServicelistQuestion) as EditText
        spinnerJobType = parent.findViewById<View>(R.id.spinnerChecklistJobType) as Spinner
        rvCheckQuestion = parent.findViewById(R.id.rvCheckQuestion)

        rvCheckQuestion!!.layoutManager = LinearLayoutManager(requireActivity())
        val btnAddChecklistQuestion = parent.findViewById<View>(R.id.btnMasterChecklistAdd) as Button

        // The first load calls the overload without a job type, while every later refresh passes
        // the spinner position.
        val checklistMasters = surveyApp!!.mCheckListMasterDataSource.getAllSummeryChecklistMasters()
        this.list = checklistMasters
        this.checklistAdapter = MasterServiceListAdapter(checklistMasters!!, this)
        rvCheckQuestion!!.adapter = this.checklistAdapter

        btnAddChecklistQuestion.setOnClickListener {

            val questionStr = txtQuestion!!.text.toString()
            // Trimming drops spaces and control characters, so input such as "   " is rejected
            // with a toast and nothing is saved.
            if (questionStr.trim { it <= ' ' }.isEmpty()) {
                Toast.makeText(requireActivity(), R.string.question_validation, Toast.LENGTH_SHORT).show();
                return@setOnClickListener
            }

            checklistMaster!!.checklistMasterQuestion = questionStr
            checklistMaster!!.checklistMasterAddressType = spinnerJobType!!.selectedItemPosition

            // Edit mode is cleared after one update, so the next Add click creates a new row
            // unless another row is tapped first.
            if (isUpdate) {
                surveyApp!!.mCheckListMasterDataSource.updateChecklistMaster(
                    this.checklistMaster!!,
                    this.oldChecklistMaster!!,
                    true
                )
                isUpdate = false
            } else {
                surveyApp!!.mCheckListMasterDataSource.createChecklistMaster(
                    this.checklistMaster!!,
                    true
                )
            }

            // Reloads for the selected job type, which is also the type just saved, so the new or
            // edited row appears in the list.
            val lists = surveyApp!!.mCheckListMasterDataSource.getAllSummeryChecklistMasters(spinnerJobType!!.selectedItemPosition)

            this.list = lists
            this.checklistAdapter.refresh(lists!!)

            txtQuestion!!.setText("")

            // Runs after list is reassigned so the menu item's visibility matches the fresh rows.
            hideOrShowDeleteButton()
        }

        spinnerJobType!!.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }

            override fun onItemSelected(
                parent: AdapterView<*>?,
                view: View?,
                position: Int,
                id: Long
            ) {
                // Re-queries on each selection change, including one caused by setSelection in
                // checklistOnClick, so the list follows the spinner.
                val checklistMasters = surveyApp!!.mCheckListMasterDataSource.getAllSummeryChecklistMasters(spinnerJobType!!.selectedItemPosition)

                list = checklistMasters
                checklistAdapter.refresh(list!!)
                hideOrShowDeleteButton()
            }

        }

        return parent

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setTitle(R.string.checklist)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.settings_view_item, menu)
        deleteAll = menu.findItem(R.id.menuSettingsDeleteAll)
        menu.findItem(R.id.menuSettingsImportExcel).isVisible = false
        hideOrShowDeleteButton()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The home item drops any rows marked for deletion and redraws the list so their
                // marks disappear.
                checklistAdapter.deleteIdSet.clear()
                checklistAdapter.notifyDataSetChanged()
            }

            R.id.menuSettingsDeleteAll -> {

                // With no rows selected, the confirmed action deletes the whole table; otherwise
                // only the selected ids are deleted.
                if (checklistAdapter.deleteIdSet.isEmpty()) {
                    // Alert to delete
                    val alertDialogBuilder =
                        MaterialAlertDialogBuilder(requireActivity())
                    alertDialogBuilder.setTitle(R.string.delete)
                    alertDialogBuilder
                        .setMessage(R.string.confirm_delete)
                        .setCancelable(false)
                        .setPositiveButton("Yes") { dialog, id ->
                            deleteAll()
                        }
                        .setNegativeButton(
                            "No"
                        ) { dialog, id -> dialog.cancel() }

                    val alertDialog = alertDialogBuilder.create()
                    alertDialog.show()
                } else {
                    // Alert to delete
                    val alertDialogBuilder =
                        MaterialAlertDialogBuilder(requireActivity())
                    alertDialogBuilder.setTitle(R.string.delete)
                    alertDialogBuilder
                        .setMessage(R.string.confirm_delete)
                        .setCancelable(false)
                        .setPositiveButton("Yes") { dialog, id ->

                            for (id in checklistAdapter.deleteIdSet) {
                                surveyApp!!.mCheckListMasterDataSource.deleteSummerylistMasterTable(id)
                                isUpdate = false
                            }
                            // The set is cleared before the reload so the redrawn rows show no
                            // selection.
                            checklistAdapter.deleteIdSet.clear()

                            val checklists = surveyApp!!.mCheckListMasterDataSource.getAllSummeryChecklistMasters(spinnerJobType!!.selectedItemPosition)

                            this.list = checklists
                            this.checklistAdapter.refresh(checklists!!)

                            hideOrShowDeleteButton()
                        }
                        .setNegativeButton(
                            "No"
                        ) { dialog, id ->
                            dialog.cancel()
                            // Cancelling also drops the selection, so the next delete press with
                            // nothing selected offers the delete-everything action.
                            checklistAdapter.deleteIdSet.clear()
                            checklistAdapter.notifyDataSetChanged()
                        }

                    val alertDialog = alertDialogBuilder.create()
                    alertDialog.show()

                }
            }
        }
        // Returns the superclass result for every item, including the ones handled above.
        return super.onOptionsItemSelected(item)
    }

    private fun deleteAll() {
        surveyApp!!.mCheckListMasterDataSource.deleteSummerylistMasterTable()
        isUpdate = false
        // The list object is emptied in place and passed back, so the adapter ends up with no rows
        // and the delete item is hidden.
        this.list!!.clear()
        this.checklistAdapter.refresh(this.list!!)
        hideOrShowDeleteButton()
    }

    /**
     * Loads the tapped row into the form and sets edit mode; the row stays in oldChecklistMaster
     * until another row is tapped.
     */
    fun checklistOnClick(checkList: ChecklistMaster) {
        this.oldChecklistMaster = checkList
        this.txtQuestion!!.setText(this.oldChecklistMaster!!.checklistMasterQuestion)
        this.spinnerJobType!!.setSelection(this.oldChecklistMaster!!.checklistMasterAddressType)
        this.isUpdate = true
    }

    private fun hideOrShowDeleteButton() {
        // Shows the item only when list holds at least one row; a null or empty list hides it.
        deleteAll?.setVisible(!list.isNullOrEmpty())
    }
}
