/*
 * Manages packing types grouped by packet type. A dropdown is filled with crate, packet and pallet
 * type values, and the lowercased selection (strPacketType) decides which rows refreshAdapter
 * loads from mPackingTypeDataSource into the list. The add button either creates a row or, after
 * onClick has loaded a row into the fields and set isUpdate, updates that row. The options-menu
 * delete action either deletes through deletePackingTypeTable or deletes the list positions held
 * in deleteIdSet, depending on isDelete, and every reload clears that selection state.
 */
package com.beldator.sa.execution.fragments.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.CustomArrayAdapter
import com.beldator.sa.execution.db.PackingType
import com.beldator.sa.execution.utils.Utils
import java.util.Locale

class PackingTypeFragment : Fragment(){

    private lateinit var surveyApp: SurveyApp
    private lateinit var packingType: PackingType
    /**
     * Holds the row as it was when onClick loaded it; it is passed to updatePackingType as the
     * original and compared against to decide whether a duplicate check is needed.
     */
    private var oldPackingType: PackingType? = null
    private lateinit var spinnerPacketType: MaterialAutoCompleteTextView
    private var txtPackingtype: TextInputEditText? = null
    private var edtShortName: TextInputEditText? = null
    private var strPacketType: String? = null
    private lateinit var btnAdd: MaterialButton
    private lateinit var listPackingType: ListView
    private var deleteMenu: MenuItem? = null
    private var list: ArrayList<PackingType>? = null
    private var arrayAdapter: CustomArrayAdapter<PackingType>? = null
    private var isUpdate: Boolean = false
    /**
     * Holds positions in list, not keys; delete() resolves each position through list, so the set
     * is cleared on every reload because positions from an older list would point at the wrong
     * rows.
     */
    val deleteIdSet: MutableSet<Int> = HashSet()
    /**
     * Chooses the delete dialog's message and action: false means deletePackingTypeTable, true
     * means only the positions in deleteIdSet.
     */
    var isDelete = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_packingtype_settings, container, false)
        val app = requireActivity().application
        surveyApp = app as SurveyApp
        spinnerPacketType = view.findViewById(R.id.spinnerSettingsPacketType)
        txtPackingtype = view.findViewById(R.id.txtSettingsPackingType)
        edtShortName = view.findViewById(R.id.shortName)
        btnAdd = view.findViewById(R.id.btnPackingTypeAdd)
        listPackingType = view.findViewById(R.id.listPackingTypes)
        // Cast to a mutable list so packet and pallet values can be appended; the dropdown shows
        // crate, then packet, then pallet values in that order.
        val packets = surveyApp.mCrateTypeDataSource.allCrateTypesValues as MutableList<String>
        val packetType = surveyApp.mPacketTypeDataSource.allPacketTypesValue
        packets.addAll(packetType)
        val palletTypes: List<String> = surveyApp.mPalletTypeDataSource.allPalletTypesValues
        packets.addAll(palletTypes)
        val adapter: ArrayAdapter<*> = ArrayAdapter<String?>(requireActivity(), R.layout.support_simple_spinner_dropdown_item, packets)
        // Preselects the first entry so strPacketType has a value, and the list can load, before
        // the user picks anything.
        spinnerPacketType.setText(adapter.getItem(0)?.toString() ?: "")
        spinnerPacketType.setAdapter(adapter)
        setHasOptionsMenu(true)
        requireActivity().setTitle(R.string.packing_type)
        packingType = PackingType(-1, null, null)
        oldPackingType = PackingType(-1, null, null)
        // Locale.ROOT keeps the filter key the same on every device locale, so for example a
        // Turkish locale does not change how "I" is lowercased.
        strPacketType = spinnerPacketType.text.toString().lowercase(Locale.ROOT)
        spinnerPacketType.setOnItemClickListener { _, _, _, _ ->
            strPacketType = spinnerPacketType.text.toString().lowercase(Locale.ROOT)
            refreshAdapter()
        }
        refreshAdapter()
        btnAdd.setOnClickListener {
            val type = txtPackingtype?.getText()?.toString()
            if (type.isNullOrBlank() || type.isBlank()) {
                Utils.showMsg(txtPackingtype!!, R.string.toast_enter_packing_type)
                return@setOnClickListener
            }
            val shortVal = edtShortName?.getText()?.toString()
            if (shortVal.isNullOrBlank() || shortVal.isBlank()) {
                Utils.showMsg(txtPackingtype!!, R.string.enter_short_name)
                return@setOnClickListener
            }
            try {
                // The tag is only set by onClick; when none is set the cast of null to Int throws,
                // and the catch leaves packingTypeKey as it already was.
                val key: Int = txtPackingtype!!.getTag() as Int
                packingType.packingTypeKey = key
            } catch (e: java.lang.Exception) {
                // if there was not any key set yet
            }
            packingType.packingType = type.trim()
            packingType.packetType = strPacketType?.trim()
            packingType.packingTypeSortVal = shortVal.trim()
            if (isUpdate) {
                // The duplicate check runs only when the packet type or name changed, so editing
                // just the short name does not collide with the row being edited.
                if (oldPackingType?.packetType != packingType.packetType || oldPackingType?.packingType != packingType.packingType) {
                    if (surveyApp.mPackingTypeDataSource.isPackingTypeAlreadyExists(packingType)) {
                        Utils.showMsg(txtPackingtype!!, R.string.packing_type_already_exists)
                        return@setOnClickListener
                    }
                }
                surveyApp.mPackingTypeDataSource.updatePackingType(oldPackingType!!, packingType)
                Utils.showMsg(txtPackingtype!!, R.string.updated)
                // Returns the form to add mode so the next click creates a new row.
                isUpdate = false
                btnAdd.setText(R.string.add)
            } else {
                if (surveyApp.mPackingTypeDataSource.isPackingTypeAlreadyExists(packingType)) {
                    Utils.showMsg(txtPackingtype!!, R.string.packing_type_already_exists)
                    return@setOnClickListener
                }
                surveyApp.mPackingTypeDataSource.createPackingType(packingType)
                Utils.showMsg(txtPackingtype!!, R.string.save_success)
            }
            refreshAdapter()
            // Clears the inputs after a successful save.
            txtPackingtype!!.setText("")
            edtShortName!!.setText("")
            showOrHideDeleteMenu()
        }
        refreshAdapter()
        return view
    }

    /**
     * Reloads rows for the current packet type into a fresh adapter and resets deletion selection;
     * it does nothing while strPacketType is null.
     */
    fun refreshAdapter() {
        if (strPacketType != null) {
            deleteIdSet.clear()
            isDelete = false
            list = surveyApp.mPackingTypeDataSource.getAllPackingTypesAccToType(strPacketType!!) as ArrayList<PackingType>?
            arrayAdapter = CustomArrayAdapter(requireActivity(), R.layout.one_item_list, list!!, this)
            listPackingType.adapter = arrayAdapter
            showOrHideDeleteMenu()
        }
    }

    @Override
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.setting_menu, menu)
        // Kept so onClick and showOrHideDeleteMenu can toggle the item later.
        deleteMenu = menu.findItem(R.id.menuSettingsDeleteAll)
        menu.findItem(R.id.menuSettingsFilterJob).isVisible = false
    }

    @Override
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() == R.id.menuSettingsDeleteAll) {
            // An empty list gives only a message and no dialog.
            if (arrayAdapter == null || arrayAdapter!!.isEmpty()) {
                Utils.showMsg(requireActivity(), R.string.list_empty)
                return true
            }
            val builder = MaterialAlertDialogBuilder(requireActivity())
            builder.setTitle(getString(R.string.delete))
            // With no rows selected for deletion (isDelete false), the dialog asks to delete all.
            builder.setMessage(if (!isDelete) R.string.confirm_delete_all else R.string.confirm_delete)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes)) { _, _ ->
                    if (!isDelete) {
                        // The list is reloaded afterwards so it reflects the deletion.
                        surveyApp.mPackingTypeDataSource.deletePackingTypeTable()
                        refreshAdapter()
                    } else {
                        delete()
                    }
                }
                .setNegativeButton(R.string.no) { di, _ -> di.cancel() }
            val alertDialog = builder.create()
            alertDialog.show()
        }
        return super.onOptionsItemSelected(item)
    }

    //Listener for click event on Adapter's View
    fun onClick(position: Int) {
        // position indexes the list currently shown, which is the one refreshAdapter last loaded.
        oldPackingType = list!![position]
        txtPackingtype!!.setText(oldPackingType!!.packingType)
        edtShortName!!.setText(oldPackingType!!.packingTypeSortVal)
        txtPackingtype!!.setTag(oldPackingType!!.packingTypeKey)
        isUpdate = true
        // The delete item stays hidden while editing; showOrHideDeleteMenu shows it again after
        // the save.
        deleteMenu?.setVisible(false)
        btnAdd.setText(R.string.update)
    }

    /**
     * Every position must be resolved through list before refreshAdapter runs, because the reload
     * replaces list and clears deleteIdSet.
     */
    private fun delete() {
        for (i in deleteIdSet) {
            surveyApp.mPackingTypeDataSource.deletePackingType(list!![i])
        }
        deleteIdSet.clear()
        isDelete = false
        refreshAdapter()
    }

    private fun showOrHideDeleteMenu() {
        try {
            // The item is visible only when the adapter has rows, and the catch covers a null
            // arrayAdapter when no list has been loaded yet.
            if (deleteMenu != null) deleteMenu!!.setVisible(arrayAdapter!!.getCount() > 0)
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
    }
}
