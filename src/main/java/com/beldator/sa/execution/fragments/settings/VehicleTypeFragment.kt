/*
 * Lets the user add, rename and delete vehicle types stored through the data source held by the
 * SurveyApp application object, shown as a list under a text field. The add button creates a new
 * entry, or updates a row that onClick has first loaded into the field. Both paths reload the list
 * and rebuild the adapter. The menu's delete item empties the whole table, or, when isDelete is
 * set, removes only the positions in deleteIdSet. showOrHideDeleteMenu keeps that item visible
 * only while the adapter has rows.
 */
package com.beldator.sa.execution.fragments.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView

import androidx.fragment.app.Fragment

import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.CustomArrayAdapter
import com.beldator.sa.execution.db.VehicleType
import com.beldator.sa.execution.utils.Utils

class VehicleTypeFragment : Fragment() {
    private lateinit var txtVehicletype: TextInputEditText
    private lateinit var btnAdd: MaterialButton
    private var deleteMenu: MenuItem? = null
    private lateinit var listVehicleType: ListView
    private lateinit var surveyApp: SurveyApp
    /**
     * Rows currently shown. It is replaced by a fresh query after every save or delete, so
     * positions from onClick index this instance.
     */
    private var list: ArrayList<VehicleType>? = null
    private var vehicleType: VehicleType? = null
    /**
     * Row picked by onClick. The update path hands it to updateVehicleType as the record to
     * replace, and relies on it being non-null whenever isUpdate is true.
     */
    private var oldVehicleType: VehicleType? = null
    private var arrayAdapter: CustomArrayAdapter<VehicleType>? = null
    /**
     * Selects the update or create path on the add button. It is set by onClick and reset only
     * after a successful update.
     */
    private var isUpdate = false
    /**
     * When false, the delete menu item empties the whole table. When true, it removes only the
     * entries in deleteIdSet. It is public, like deleteIdSet, so it can be changed outside this
     * class.
     */
    var isDelete = false
    /**
     * delete() reads these values as positions into list. The set is cleared on every reload.
     */
    val deleteIdSet: MutableSet<Int> = HashSet()
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_vehicletype_settings, container, false)
        surveyApp = requireActivity().application as SurveyApp
        txtVehicletype = view.findViewById(R.id.txtSettingsVehicleType)
        btnAdd = view.findViewById(R.id.btnVehicleTypeAdd)
        listVehicleType = view.findViewById(R.id.listVehicleTypes)
        // Without this, onCreateOptionsMenu is not called and deleteMenu stays null.
        setHasOptionsMenu(true)
        requireActivity().setTitle(R.string.vehicle_type)
        // deleteMenu can still be null here, so the showOrHideDeleteMenu call inside
        // refreshAdapter falls into its catch. onCreateOptionsMenu calls it again once the item
        // exists.
        refreshAdapter()
        vehicleType = null
        oldVehicleType = null
        btnAdd.setOnClickListener {
            val vehicleTypeStr = txtVehicletype.text?.toString()?.trim()
            var tag: Int
            // The tag holds the key of the row being edited, set in onClick. A null or non-Int tag
            // makes the cast throw, giving -1 for a new record.
            tag = try {
                txtVehicletype.tag as Int
            } catch (e: Exception) {
                -1
            }

            if (vehicleTypeStr.isNullOrBlank()) {
                Utils.showMsg(txtVehicletype, R.string.toast_enter_the_vehicle_type)
                return@setOnClickListener
            }
            vehicleType = VehicleType(tag, vehicleTypeStr, 0)
            // Update the old record
            if (isUpdate) {
                // If the vehicle type is already exists, then display the message
                if (oldVehicleType?.vehicleType != vehicleType?.vehicleType && surveyApp.mVehicleTypeDataSource.isVehicleAlreadyExists(vehicleTypeStr)) {
                    Utils.showMsg(txtVehicletype, R.string.vehicle_type_already_exists)
                    return@setOnClickListener
                }
                surveyApp.mVehicleTypeDataSource.updateVehicleType(oldVehicleType!!, vehicleType!!)
                Utils.showMsg(txtVehicletype, R.string.updated)
                isUpdate = false
                btnAdd.setText(R.string.add)
            } else {
                // If the vehicle type is already exists, then display the message
                if (surveyApp.mVehicleTypeDataSource.isVehicleAlreadyExists(vehicleTypeStr)) {
                    Utils.showMsg(txtVehicletype, R.string.vehicle_type_already_exists)
                    return@setOnClickListener
                }
                surveyApp.mVehicleTypeDataSource.createVehicleType(vehicleType!!)
                Utils.showMsg(txtVehicletype, R.string.save_success)
            }
            // After a successful save, the list is re-queried. The field's text and tag are
            // emptied so the next click creates a new entry.
            list!!.clear()
            isDelete = false
            deleteIdSet.clear()

            // Refresh the list
            list = surveyApp.mVehicleTypeDataSource.getAllVehicleTypes() as ArrayList<VehicleType>
            arrayAdapter = CustomArrayAdapter(requireActivity(), R.layout.one_item_list, list!!, this)
            listVehicleType.adapter = arrayAdapter
            arrayAdapter!!.notifyDataSetChanged()
            txtVehicletype.setText("")
            txtVehicletype.tag = null
            showOrHideDeleteMenu()
        }
        return view
    }

    // Refresh the list
    private fun refreshAdapter() {
        isDelete = false
        showOrHideDeleteMenu()
        deleteIdSet.clear()
        list = surveyApp.mVehicleTypeDataSource.getAllVehicleTypes() as ArrayList<VehicleType>
        arrayAdapter = CustomArrayAdapter(requireActivity(), R.layout.one_item_list, list as ArrayList<VehicleType>, this)
        listVehicleType.adapter = arrayAdapter
    }

    /**
     * To get the record on click
     * @param position
     */
    fun onClick(position: Int) {
        // Puts the row into edit mode. The delete item stays hidden until a later save or reload
        // calls showOrHideDeleteMenu.
        oldVehicleType = list!![position]
        txtVehicletype.setText(oldVehicleType!!.vehicleType)
        txtVehicletype.tag = oldVehicleType!!.vehicleTypeKey
        isUpdate = true
        btnAdd.setText(R.string.update)
        deleteMenu?.isVisible = false
    }

    // Inflate the settings menu, hiding the filter option
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.setting_menu, menu)
        // Kept so showOrHideDeleteMenu can toggle it later.
        deleteMenu = menu.findItem(R.id.menuSettingsDeleteAll)
        val filterMenuItem = menu.findItem(R.id.menuSettingsFilterJob)
        filterMenuItem.isVisible = false
        // Show or hide the delete menu
        showOrHideDeleteMenu()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (item.itemId == R.id.menuSettingsDeleteAll) {
            // An empty or unloaded list only shows a message and returns true without opening the
            // dialog.
            if (list == null || list!!.size == 0) {
                Utils.showMsg(txtVehicletype, R.string.list_empty)
                return true
            }
            val builder = MaterialAlertDialogBuilder(requireActivity())
            builder.setTitle(getString(R.string.delete))
            builder.setMessage(if (!isDelete) R.string.confirm_delete_all else R.string.confirm_delete)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes)) { _, _ ->
                    if (!isDelete) {
                        surveyApp.mVehicleTypeDataSource.deleteVehicleTypeTable()
                        refreshAdapter()
                        showOrHideDeleteMenu()
                    } else {
                        delete()
                    }
                }
                .setNegativeButton(R.string.no) { dialog, _ -> dialog.cancel() }
            val alert = builder.create()
            alert.show()
        }
        return super.onOptionsItemSelected(item)
    }

    // Delete multi item
    private fun delete() {
        // The list is reloaded only after this loop, so each position still refers to the rows the
        // user saw when choosing them.
        for (k in deleteIdSet) {
            surveyApp.mVehicleTypeDataSource.deleteVehicleType(list!![k])
        }
        deleteIdSet.clear()
        isDelete = false
        refreshAdapter()
        showOrHideDeleteMenu()
    }

    // Hide or show the delete menu based on the list
    private fun showOrHideDeleteMenu() {
        try {
            // While deleteMenu or arrayAdapter is null, the !! throws. The exception is printed
            // and the item's visibility stays unchanged.
            deleteMenu!!.isVisible = arrayAdapter!!.count > 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
