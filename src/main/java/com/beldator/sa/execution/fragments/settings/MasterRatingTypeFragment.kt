/*
 * Maintains rating types: a name and description form inserts or updates rows through the app's
 * rating-type data source, and a ListView shows every row through MasterRatingTypeAdapter, rebuilt
 * after each change. forUpdate switches the form into update mode by copying a record's id into
 * one shared MasterRatingType instance, which onClick then fills and writes. The flags isUpdate
 * and isDelete choose between insert and update, and between clearing the whole table and deleting
 * through the adapter. showOrHideDeleteMenu keeps the delete item visible only while the list has
 * rows. The stored application mode decides whether the form and menu appear at all.
 */
package com.beldator.sa.execution.fragments.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.MasterRatingTypeAdapter
import com.beldator.sa.execution.db.MasterRatingType
import com.beldator.sa.execution.utils.Utils

class MasterRatingTypeFragment : Fragment(), View.OnClickListener {

    private var listRatingType: ListView? = null
    private var adapter: MasterRatingTypeAdapter? = null
    /**
     * One instance is reused for every save. forUpdate writes only its id, and onClick sets name
     * and description before each insert or update.
     */
    private var masterRatingType: MasterRatingType? = null
    private var mSurveyApp: SurveyApp? = null
    /**
     * Nullable in type but never assigned null, which is why onClick unwraps it with !!.
     */
    private var isUpdate: Boolean? = false
    private var edtName: TextInputEditText? = null
    private var edtDescription: TextInputEditText? = null
    private var btnAdd: MaterialButton? = null
    /**
     * Public flag. When true, the delete menu item removes through adapter.delete instead of
     * clearing the table. onClick resets it after a successful save.
     */
    var isDelete: Boolean = false
    private var deleteMenu: MenuItem? = null


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val v: View = inflater.inflate(R.layout.fragment_rating_type_settings, container, false)
        mSurveyApp = requireActivity().application as SurveyApp
        init(v)
        return v
    }

    private fun init(v: View?) {
        edtName = v!!.findViewById(R.id.edtRatingName)
        edtDescription = v.findViewById(R.id.edtRatingDesc)
        btnAdd = v.findViewById(R.id.btnAddRating)
        listRatingType = v.findViewById(R.id.listRatingType)
        val group = v.findViewById<Group>(R.id.lytRatngAdd)
        setHasOptionsMenu(true)
        requireActivity().setTitle(getString(R.string.rating_type))
        masterRatingType = MasterRatingType()
        btnAdd!!.setOnClickListener(this)
        // A missing key yields -1, which hides the form and menu just like any mode other than 0.
        val mode: Int = mSurveyApp!!.getSharedPreferences(
            "com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE
        ).getInt("com.beldator.sa.survey.ApplicationMode", -1)
        if (mode == 0) {
            group.visibility = View.VISIBLE
            setHasOptionsMenu(true)
        } else {
            group.visibility = View.GONE
            setHasOptionsMenu(false)
        }
        refreshAdapter()

    }

    /**
     * Creates a new adapter from a fresh copy of all rows on every call, so the list always
     * mirrors the data source after a change.
     */
    fun refreshAdapter() {
        adapter = MasterRatingTypeAdapter(
            mSurveyApp!!.mMasterRatingTypeDataSource.allRatingType?.toMutableList(),
            requireActivity(),
            this
        )
        listRatingType!!.adapter = adapter
    }

    override fun onClick(view: View?) {
        // This check rejects a null or empty name. The next check catches whitespace-only input,
        // for example "   " passes here but fails there.
        if (edtName != null && edtName!!.text != null && edtName!!.text.toString() != "") {
            if (edtName!!.text.toString().isNotBlank()) {
                // The name is stored trimmed, while the description is stored exactly as typed.
                masterRatingType!!.name = edtName!!.text.toString().trim()
                masterRatingType!!.description = edtDescription!!.text.toString()
                if (isUpdate!!) {
                    mSurveyApp!!.mMasterRatingTypeDataSource.updateRatingType(masterRatingType!!)
                    Utils.showMsg(requireActivity(), R.string.updated)
                    (btnAdd!!).setText(R.string.add)
                } else {
                    // The duplicate check runs only on insert and compares the trimmed name.
                    if (mSurveyApp!!.mMasterRatingTypeDataSource.isDuplicate(masterRatingType!!.name ?: "")) {
                        Utils.showMsg(requireActivity(), R.string.rating_type_exists)
                        return
                    }
                    mSurveyApp!!.mMasterRatingTypeDataSource.insertRatingType(masterRatingType!!)
                    Utils.showMsg(requireActivity(), R.string.save_success)
                }
                // Clearing and rebuilding happen after either write, so the form empties and the
                // list shows the saved row.
                clear()
                refreshAdapter()
            } else {
                Utils.showMsg(requireActivity(), R.string.enter_rating_type)
                return
            }
        } else {
            Utils.showMsg(requireActivity(), R.string.enter_rating_type)
            return
        }
        // Back to add mode after any outcome except a duplicate or a missing name.
        isUpdate = false
        isDelete = false
        showOrHideDeleteMenu()
    }

    private fun clear() {
        edtName!!.setText("")
        edtDescription!!.setText("")
    }

    /**
     * Only the id is copied into the shared instance. Name and description travel through the text
     * fields and are read back in onClick.
     */
    fun forUpdate(masterRatingType: MasterRatingType) {
        isUpdate = true
        // The delete item is hidden while editing. onClick re-evaluates it after the save.
        if (deleteMenu != null) {
            deleteMenu!!.isVisible = false
        }
        (btnAdd!!).setText(R.string.update)
        this.masterRatingType!!.id = masterRatingType.id
        edtName!!.setText(masterRatingType.name)
        if (masterRatingType.description != null) {
            edtDescription!!.setText(masterRatingType.description)
        } else {
            edtDescription!!.setText(masterRatingType.description)
        }

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.setting_menu, menu)
        deleteMenu = menu.findItem(R.id.menuSettingsDeleteAll)
        menu.findItem(R.id.menuSettingsFilterJob).isVisible = false
        showOrHideDeleteMenu()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val b: Boolean
        if (item.itemId == R.id.menuSettingsDeleteAll) {
            // With no adapter or no rows, no dialog opens and a message anchored to the name field
            // is shown instead.
            if (adapter == null || adapter!!.isEmpty) {
                Utils.showMsg(edtName!!, R.string.list_empty)
                return true
            }
            val builder = MaterialAlertDialogBuilder(requireActivity())
            builder.setTitle(getString(R.string.delete))
            builder
                .setMessage(if (!isDelete) R.string.confirm_delete_all else R.string.confirm_delete)
                .setCancelable(false)
                .setPositiveButton(
                    getString(R.string.yes)
                ) { dialog, _ ->
                    if (!isDelete) {
                        // With isDelete false, the whole table is emptied and the adapter is
                        // rebuilt so the list and menu item reflect zero rows.
                        mSurveyApp!!.mMasterRatingTypeDataSource.deleteMasterRatingTypeTable()
                        refreshAdapter()
                        showOrHideDeleteMenu()
                    } else {
                        // The list is not rebuilt on this path; the menu visibility is re-read
                        // from the adapter's count afterwards.
                        adapter!!.delete()
                        showOrHideDeleteMenu()
                    }
                }
                .setNegativeButton(R.string.no) { dialog, _ -> dialog.cancel() }
            val alert: AlertDialog = builder.create()
            alert.show()
        }
        // The superclass result is returned even after the delete item was handled here.
        b = super.onOptionsItemSelected(item)
        return b
    }

    private fun showOrHideDeleteMenu() {
        try {
            // Visible only when the adapter holds at least one row. The catch absorbs the
            // NullPointerException raised when the menu or adapter is not yet set, for example
            // when onClick runs before the menu is created.
            deleteMenu!!.isVisible = adapter!!.count > 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
