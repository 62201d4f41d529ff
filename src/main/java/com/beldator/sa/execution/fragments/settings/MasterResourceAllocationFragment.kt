/*
 * Shows a settings screen that lists saved manpower, vehicle or equipment resources, one kind at a
 * time, chosen by a chip group. The fragment tracks the chosen kind in resourceType (0 manpower, 1
 * vehicle, 2 equipment), which drives the column headings, the list query, what the add button
 * creates and what the delete menu action removes. Each reload builds a fresh adapter over a new
 * query result and then updates whether the delete menu item is visible. The add screen runs
 * through an activity-result launcher whose result code picks the chip to select afterwards, and
 * onResume reloads the list for the checked chip.
 */
package com.beldator.sa.execution.fragments.settings

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityOptionsCompat
import androidx.fragment.app.Fragment

import com.google.android.material.chip.ChipGroup
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.beldator.sa.execution.MasterAddResourceAllocationActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.MasterResourceAllocationAdapter
import com.beldator.sa.execution.db.Equipment
import com.beldator.sa.execution.db.Manpower
import com.beldator.sa.execution.db.VehicleAllocation
import com.beldator.sa.execution.utils.Utils

/**
 * The adapters receive this fragment, so they can reach its public members such as isDelete and
 * refreshAdapter.
 */
class MasterResourceAllocationFragment : Fragment() {

    private lateinit var chipGroup: ChipGroup
    private lateinit var btnAdd: FloatingActionButton
    private lateinit var listResource: ListView
    private lateinit var manpowerList: List<Manpower>
    private lateinit var vehicleAllocationList: List<VehicleAllocation>
    private lateinit var equipmentList: List<Equipment>
    private lateinit var manpowerAdapter: MasterResourceAllocationAdapter
    private lateinit var vehicleAdapter: MasterResourceAllocationAdapter
    private lateinit var equipmentAdapter: MasterResourceAllocationAdapter
    private lateinit var app: SurveyApp
    private lateinit var txtName: TextView
    private lateinit var txtMobile: TextView
    private lateinit var txtCost: TextView
    /**
     * Starts at 0 (manpower), may be replaced by the "FLAG" argument, and after that is only
     * changed by chip selection.
     */
    private var resourceType: Int = 0
    /**
     * Set to true in onCreateView and never cleared here, so the add screen always receives true
     * for "ADD".
     */
    private var add: Boolean = false
    /**
     * When false, the delete menu action clears the whole table for the current type. When true,
     * it deletes through the current adapter's deleteResource. A chip change resets it to false.
     */
    var isDelete: Boolean = false
    /**
     * Stays null until the options menu is created. showOrHideDeleteMenu does nothing while it is
     * null.
     */
    private var deleteMenu: MenuItem? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val view = inflater.inflate(R.layout.fragment_resource_allocation_settings, container, false)
        init(view)
        // Only the "FLAG" argument changes the starting type. The chip group's checked state is
        // not set from it here.
        add = true
        if (arguments != null) {
            resourceType = requireArguments().getInt("FLAG", 0)
        }
        setHasOptionsMenu(true)
        requireActivity().setTitle(R.string.resources)
        chipGroup = view.findViewById(R.id.resourceChipGroup)
        // Each chip sets the column headings and resourceType, then reloads its list. resourceType
        // later decides what the add button creates and which table or adapter the delete action
        // affects.
        chipGroup.setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.manpowerAlloc -> {
                    txtName.text = getString(R.string.name)
                    txtMobile.text = getString(R.string.mobile)
                    txtCost.text = getString(R.string.cost)
                    resourceType = 0
                    // The same -2L query argument is used in refreshAdapter. Both places must
                    // change together, or switching chips and resuming would show different rows.
                    manpowerList = app.mManPowerDataSource.getAllManpower(-2L)
                    manpowerAdapter = MasterResourceAllocationAdapter(
                        requireActivity(), manpowerList,
                        0, this
                    )
                    listResource.adapter = manpowerAdapter
                }

                R.id.vehicleAlloc -> {
                    txtName.text = getString(R.string.name)
                    txtMobile.text = getString(R.string.number)
                    txtCost.text = getString(R.string.driver_name)
                    resourceType = 1
                    vehicleAllocationList =
                        app.mVehicleAllocationDataSource.getAllVehicleAllocationAccToJobID(
                            -2L
                        )
                    vehicleAdapter = MasterResourceAllocationAdapter(
                        requireActivity(), vehicleAllocationList,
                        1, this
                    )
                    listResource.adapter = vehicleAdapter
                }

                R.id.equipAlloc -> {
                    txtName.text = getString(R.string.equipment)
                    txtMobile.text = getString(R.string.model)
                    txtCost.text = getString(R.string.cost)
                    resourceType = 2
                    equipmentList = app.mEquipmentDataSource.getAllEquipment(-2L)
                    equipmentAdapter = MasterResourceAllocationAdapter(
                        requireActivity(), equipmentList,
                        2, this
                    )
                    listResource.adapter = equipmentAdapter
                }
            }
            // Any chip change leaves the delete action in clear-whole-table mode until something
            // sets isDelete again.
            isDelete = false
        }

        btnAdd.setOnClickListener {
            val intent = Intent(activity, MasterAddResourceAllocationActivity::class.java)
            intent.putExtra("FLAG", resourceType)
            intent.putExtra("ADD", add)
            // The current resourceType is passed so that the add screen creates a resource of the
            // type whose chip is selected.
            activityResultLauncher.launch(intent, ActivityOptionsCompat.makeBasic())
        }
        return view
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.setting_menu, menu)
        // Kept so that list reloads can show or hide this item later without holding the Menu.
        deleteMenu = menu.findItem(R.id.menuSettingsDeleteAll)
        // The job filter item from the shared settings menu does not apply to this screen.
        menu.findItem(R.id.menuSettingsFilterJob).isVisible = false
        showOrHideDeleteMenu()
    }

    override fun onResume() {
        super.onResume()
        // getCheckedChipId returns View.NO_ID when no chip is checked, so the else branch of
        // refreshAdapter then only updates the delete item.
        refreshAdapter(chipGroup.checkedChipId)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuSettingsDeleteAll) {
            val builder = MaterialAlertDialogBuilder(requireActivity())
            builder.setTitle(getString(R.string.delete))
            // The message differs because isDelete switches between clearing the whole table and
            // deleting through the adapter.
            builder.setMessage(if (!isDelete) R.string.confirm_delete_all else R.string.confirm_delete)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes)) { _, _ ->
                    if (!isDelete) {
                        when (resourceType) {
                            0 -> {
                                app.mManPowerDataSource.deleteManpowerTable()
                                refreshAdapter(0)
                            }

                            1 -> {
                                app.mVehicleAllocationDataSource.deleteVehicleTable()
                                refreshAdapter(1)
                            }

                            2 -> {
                                app.mEquipmentDataSource.deleteEquipmentTable()
                                refreshAdapter(2)
                            }
                        }
                    } else {
                        when (resourceType) {
                            0 -> {
                                manpowerAdapter.deleteResource()
                                refreshAdapter(0)
                            }

                            1 -> {
                                vehicleAdapter.deleteResource()
                                refreshAdapter(1)
                            }

                            2 -> {
                                equipmentAdapter.deleteResource()
                                refreshAdapter(2)
                            }
                        }
                    }
                }
                .setNegativeButton(R.string.no) { dialog, _ ->
                    dialog.cancel()
                }
            val alert: AlertDialog = builder.create()
            alert.show()
            // This runs as soon as the dialog is shown, before the user answers. The Yes handlers
            // reach showOrHideDeleteMenu again through refreshAdapter once the data has changed.
            showOrHideDeleteMenu()
        }
        // The superclass result is returned even when the delete item was handled here.
        return super.onOptionsItemSelected(item)
    }

    private fun init(view: View) {
        btnAdd = view.findViewById(R.id.btnAddResource)
        listResource = view.findViewById(R.id.listResourceAllocation)
        txtName = view.findViewById(R.id.txtMasterName)
        txtMobile = view.findViewById(R.id.txtMasterMobile)
        txtCost = view.findViewById(R.id.txtMasterCost)
        // Data sources are reached through the application object, so the host activity's
        // application must be a SurveyApp or this cast throws.
        app = requireActivity().application as SurveyApp
        // Empty lists give the lateinit list fields a value before any chip loads real data.
        manpowerList = ArrayList()
        vehicleAllocationList = ArrayList()
        equipmentList = ArrayList()

    }

    // Accepts either a resource type (0, 1, 2) or the id of the checked chip
    fun refreshAdapter(typeOrChipId: Int) {
        // The types and chip ids share one when. For example, refreshAdapter(1) and
        // refreshAdapter(R.id.vehicleAlloc) both reload the vehicle list. Both are run the same
        // way by the delete handler and by onResume.
        when (typeOrChipId) {
            0, R.id.manpowerAlloc -> {
                manpowerList = app.mManPowerDataSource.getAllManpower(-2L)
                manpowerAdapter = MasterResourceAllocationAdapter(
                    requireActivity(), manpowerList,
                    0, this
                )
                listResource.adapter = manpowerAdapter
                // Called after the new adapter is set, because visibility depends on the count of
                // the list now shown.
                showOrHideDeleteMenu()
            }

            1, R.id.vehicleAlloc -> {
                vehicleAllocationList =
                    app.mVehicleAllocationDataSource.getAllVehicleAllocationAccToJobID(
                        -2L
                    )
                vehicleAdapter = MasterResourceAllocationAdapter(
                    requireActivity(), vehicleAllocationList,
                    1, this
                )
                listResource.adapter = vehicleAdapter
                showOrHideDeleteMenu()
            }

            2, R.id.equipAlloc -> {
                equipmentList = app.mEquipmentDataSource.getAllEquipment(-2L)
                equipmentAdapter = MasterResourceAllocationAdapter(
                    requireActivity(), equipmentList,
                    2, this
                )
                listResource.adapter = equipmentAdapter
                showOrHideDeleteMenu()
            }

            else -> showOrHideDeleteMenu()
        }
    }

    /**
     * Registered as a property initializer, so it is registered while the fragment is being
     * constructed, as the Activity Result API requires.
     */
    val activityResultLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            val checkId =
                if (result.resultCode == 0)
                    R.id.manpowerAlloc
                else if (result.resultCode == 1)
                    R.id.vehicleAlloc
                else
                    R.id.equipAlloc
            // Checking a chip moves the selection. The chip listener then reloads that type's list
            // and resets isDelete.
            chipGroup.check(checkId)
            if (result.data != null) {
                // A value of -1 means the "result" extra is missing or carries nothing to show.
                // Any other int is passed unchanged to Utils.showMsg, anchored on the add button.
                if (result.data?.getIntExtra("result", -1)!! != -1) {
                    Utils.showMsg(requireActivity(), btnAdd, result.data!!.getIntExtra("result", -1))
                }
            }
        }

    private fun showOrHideDeleteMenu() {
        try {
            // A local copy lets the nullable property be smart-cast for the visibility update.
            val deleteMenu = this.deleteMenu
            if (deleteMenu != null) {
                // Elvis binds tighter than the comparison, so this reads (count ?: 0) > 0. The
                // item is visible only when the shown list has at least one row.
                deleteMenu.isVisible = listResource?.count ?: 0 > 0
            }
        } catch (exp: Exception) {
            // Any exception is printed and swallowed, leaving the item's visibility as it was.
            exp.printStackTrace()
        }
    }

}
