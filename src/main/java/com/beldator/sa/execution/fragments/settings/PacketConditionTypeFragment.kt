/*
 * Lets the user list, add, edit and delete packet conditions, filtered by the symbol type chosen
 * in a dropdown. init wires the views and loads the list through refreshAdapter, which reads rows
 * from the application's packet-condition data source into a new adapter. The add button runs
 * onClick, which copies the form into one shared PacketCondition, checks it with validate and then
 * creates or updates it. forUpdate switches the form into edit mode, and the options menu deletes
 * either the whole table or, when isDelete is set, through the adapter. isUpdate and isDelete
 * together decide which buttons, menu items and dialog texts are shown.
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
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView

import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment

import com.google.android.material.button.MaterialButton
import com.google.android.material.checkbox.MaterialCheckBox
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.PacketConditionTypeAdapter
import com.beldator.sa.execution.db.PacketCondition
import com.beldator.sa.execution.utils.Utils

/**
 * Registers itself as the click listener for the add/update button, so onClick always refers to
 * that button.
 */
class PacketConditionTypeFragment : Fragment(), View.OnClickListener {

    /**
     * Rows loaded for the current symbol type. validate checks for duplicates only against this
     * list.
     */
    private var packetConditions  = arrayListOf<PacketCondition>()
    private lateinit var edtConditionName: TextInputEditText
    private lateinit var edtConditionCode: TextInputEditText
    private lateinit var btnAdd: MaterialButton
    private lateinit var listConditionType: ListView
    private lateinit var  adapter: PacketConditionTypeAdapter
    private lateinit var chkIsDamage:MaterialCheckBox
    private lateinit var spinnerStatus: MaterialAutoCompleteTextView
    private lateinit var spinnerSymbolType: MaterialAutoCompleteTextView
    /**
     * A single object reused for every save. forUpdate writes only its id, and onClick fills in
     * every other field before saving.
     */
    private lateinit var packetCondition: PacketCondition
    private var isUpdate = false
    private lateinit var mSurveyApp: SurveyApp
    /**
     * Public flag, read by the delete dialog to choose between single delete and delete-all. It is
     * cleared after every add/update click.
     */
    var isDelete = false
    /**
     * Null until onCreateOptionsMenu runs.
     */
    private var deleteMenu: MenuItem? = null

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView: View =
                inflater.inflate(R.layout.packet_condition_fragment_layout, container, false)
        // Needed before init, because init and refreshAdapter use the data source on the
        // application object.
        mSurveyApp = requireActivity().application as SurveyApp
        init(rootView)
        return rootView
    }

    private fun init(rootView: View?){
        edtConditionName = rootView!!.findViewById(R.id.edtConditionName)
        edtConditionCode = rootView.findViewById(R.id.edtConditionCode)
        btnAdd = rootView.findViewById(R.id.btnAddCondition)
        listConditionType = rootView.findViewById(R.id.listConditionType)
        chkIsDamage = rootView.findViewById(R.id.chkDamage)
        spinnerStatus = rootView.findViewById(R.id.spinnerStatus)
        // Status text is later mapped back to an int by Utils.getWarehouseStatusInt, so these
        // entries must match what that helper expects.
        spinnerStatus.setAdapter(ArrayAdapter(requireActivity(),R.layout.support_simple_spinner_dropdown_item,resources.getStringArray(R.array.warehouse_status_array)))
        spinnerSymbolType = rootView.findViewById(R.id.spinner_symbolType)
        spinnerSymbolType.setAdapter(ArrayAdapter(requireActivity(),R.layout.support_simple_spinner_dropdown_item,resources.getStringArray(R.array.pkg_cond_symbol_array)))
        val lytConditionAdd: Group = rootView.findViewById(R.id.lytConditionAdd)

        requireActivity().title = getString(R.string.packets_condition)
        packetCondition = PacketCondition()
        btnAdd.setOnClickListener(this)

        // Reads the application mode from private shared preferences, defaulting to -1 when it is
        // unset. Both outcomes show the add form and enable the options menu.
        if (mSurveyApp.getSharedPreferences(
                       "com.beldator.sa.execution.SharedPref",
                       Context.MODE_PRIVATE
               )
                       .getInt(
                               "com.beldator.sa.survey.ApplicationMode", -1
                       ) ==
                0
        ) {
            lytConditionAdd.visibility = View.VISIBLE
            setHasOptionsMenu(true)
        }
        else {
            lytConditionAdd.visibility = View.VISIBLE
            setHasOptionsMenu(true)
        }

        // Choosing a symbol type reloads the list, so the list and duplicate checks follow the
        // dropdown.
        spinnerSymbolType.onItemClickListener = AdapterView.OnItemClickListener { _, _, _, _ ->
            refreshAdapter()
        }


        refreshAdapter()

    }

    fun refreshAdapter() {
        // The selected dropdown text is converted to a symbol-type int, and only conditions of
        // that type are loaded. The list and the adapter are both replaced each time.
        this.packetConditions = mSurveyApp.mPacketConditionDataSource.allPacketConditions(Utils.getSymbolTypeInt(activity, spinnerSymbolType.text.toString()))
        // The fragment is passed to the adapter along with the rows.
        this.adapter = PacketConditionTypeAdapter(packetConditions, requireActivity(),this)
        this.listConditionType.adapter = adapter
    }

    override fun onClick(v: View) {
        // An empty or whitespace-only name or code stops the save before any field of
        // packetCondition is changed.
        if (this.edtConditionName.text.isNullOrBlank()) {
            Utils.showMsg(edtConditionName, R.string.enter_condition_name)
            return
        }

        if (this.edtConditionCode.text.isNullOrBlank()) {
            Utils.showMsg(edtConditionName, R.string.enter_condition_code)
            return
        }
        this.packetCondition.value = edtConditionName.text.toString()
        this.packetCondition.code = edtConditionCode.text.toString()
        // Damage is stored as an int flag: checked gives 1, unchecked gives 0.
        val isDamage = if (chkIsDamage.isChecked) 1 else 0
        this.packetCondition.isDamage = isDamage
        // Active only when the status text maps to 1. Any other mapped value saves the condition
        // as inactive.
        val isActive = Utils.getWarehouseStatusInt(activity, this.spinnerStatus.text.toString()) == 1
        this.packetCondition.isActive = isActive
        this.packetCondition.symbolType = Utils.getSymbolTypeInt(activity, this.spinnerSymbolType.text.toString())
        if (validate()) {
            // Update keeps the id set by forUpdate, and the button label goes back to "add"
            // afterwards.
            if (isUpdate) {
                mSurveyApp.mPacketConditionDataSource.updatePacketCondition(packetCondition)
                Utils.showMsg(edtConditionName, R.string.updated)
                btnAdd.setText(R.string.add)
            } else {
                mSurveyApp.mPacketConditionDataSource.createPacketCondition(packetCondition)
                Utils.showMsg(edtConditionName, R.string.save_success)
            }
            // After a successful save the form is emptied and the list reloaded, so the next
            // validate sees the new row.
            clear()
            refreshAdapter()
            isUpdate = false
        }

        // Delete mode ends after every click, including one that failed validation; update mode
        // ends only after a successful save.
        isDelete = false
        // Skipped while still in edit mode (after failed validation), because forUpdate hid the
        // delete item on purpose.
        if (!isUpdate) showOrHideDeleteMenu()
    }

    /**
     * Case-insensitive duplicate check on code first, then on name. For example, an existing code
     * "AB" rejects a new "ab". In edit mode the row with the same id is skipped, so an unchanged
     * record can be saved again.
     */
    private fun validate(): Boolean {
        for (dt in packetConditions) {
            //update case
            if (isUpdate) {
                if (dt.id == packetCondition.id) continue
            }
            if (dt.code.equals(packetCondition.code, ignoreCase = true)) {
                Utils.showMsg(edtConditionName, R.string.code_exists)
                return false
            }

            if (dt.value.equals(packetCondition.value, ignoreCase = true)) {
                Utils.showMsg(edtConditionName, R.string.condition_name_exists)
                return false
            }
        }
        return true
    }

    /**
     * Resets only the text fields and checkbox. The status and symbol-type dropdowns keep their
     * current selection.
     */
    private fun clear() {
        edtConditionName.setText("")
        edtConditionCode.setText("")
        chkIsDamage.isChecked = false

    }

    /**
     * Loads an existing row into the form and enters edit mode, hiding the delete item until the
     * next save.
     */
    fun forUpdate(packetCondition: PacketCondition) {
        isUpdate = true
        deleteMenu?.isVisible = false
        btnAdd.setText(R.string.update)
        this.packetCondition.id = packetCondition.id
        edtConditionName.setText(packetCondition.value)
        edtConditionCode.setText(packetCondition.code)
        chkIsDamage.isChecked = (packetCondition.isDamage == 1)

        // Inactive selects status entry 1 and active selects entry 0, the reverse of what onClick
        // reads as active.
        if(!packetCondition.isActive)
            Utils.setAutocompleteSelection(spinnerStatus, 1)

        else
            Utils.setAutocompleteSelection(spinnerStatus, 0)

        // Uses symbolType directly as the dropdown index, so the stored int must match its
        // position in the symbol-type array.
        Utils.setAutocompleteSelection(spinnerSymbolType, packetCondition.symbolType)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.setting_menu, menu)
        // The shared settings menu also has a filter item, which this screen hides.
        menu.findItem(R.id.menuSettingsFilterJob).isVisible = false
        // Kept so showOrHideDeleteMenu and forUpdate can toggle it later.
        deleteMenu = menu.findItem(R.id.menuSettingsDeleteAll)
        showOrHideDeleteMenu()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        if (item.itemId == R.id.menuSettingsDeleteAll) {
            // An empty list shows a message and consumes the click without opening a dialog.
            if (packetConditions.size == 0) {
                Utils.showMsg(edtConditionName, R.string.list_empty)
                return true
            }
            val builder = MaterialAlertDialogBuilder(requireActivity())
                    .setTitle(getString(R.string.delete))
                    .setMessage(if (isDelete) R.string.confirm_delete else R.string.confirm_delete_all)
                    .setCancelable(false)
                    .setPositiveButton(
                            getString(R.string.yes)
                    ) { dialog, _ ->
                        if (!isDelete) {
                            // Delete-all drops the whole table regardless of the selected symbol
                            // type, then reloads the list and updates the menu.
                            mSurveyApp.mPacketConditionDataSource.deletePacketConditionTable()
                            refreshAdapter()
                            showOrHideDeleteMenu()
                            dialog.dismiss()
                        } else {
                            // Single delete is handed to the adapter, and the menu visibility
                            // follows its new row count.
                            adapter.delete()
                            showOrHideDeleteMenu()
                        }
                    }
                    .setNegativeButton(
                            R.string.no
                    ) { dialog, _ ->
                        dialog.dismiss()
                    }
                    .show()
        }
        // Calls the superclass even when the delete item was handled above.
        return super.onOptionsItemSelected(item)
    }

    private fun showOrHideDeleteMenu() {
        try {
            // The delete item is visible only while the adapter has rows. If the menu or adapter
            // does not exist yet, the exception is caught and only printed.
            deleteMenu!!.isVisible = adapter.count > 0
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
}
