/*
 * Shows the master warehouse list and, only when the stored application mode is 0, offers adding
 * warehouses, generating labels and deleting all warehouses. onCreateView sets up the list and
 * reads the mode, and onResume rebuilds the adapter from the data source, so rows added in the add
 * screen appear on return. The delete and label menu items are hidden whenever the adapter has no
 * rows; showOrHideDeleteMenu re-checks this after each change. The public isDelete flag, reachable
 * by the adapter through the fragment reference it is given, decides what the delete menu item
 * does.
 */
package com.beldator.sa.execution.fragments.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.beldator.sa.execution.MasterAddWarehouseActivity
import com.beldator.sa.execution.PacketLabelGenerateActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.MasterWarehouseAdapter
import com.beldator.sa.execution.utils.Utils

class MasterWarehouseFragment : Fragment() {

    /**
     * When false, the delete menu item asks for confirmation and then deletes all warehouses; when
     * true, it calls the adapter's own delete instead. Tapping the add button sets it back to
     * false.
     */
    var isDelete: Boolean = false
    private lateinit var mSurveyApp: SurveyApp
    private var recyclerView: RecyclerView? = null
    private var adapter: MasterWarehouseAdapter? = null
    private var deleteMenu: MenuItem? = null
    private var labelMenu: MenuItem? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val root = inflater.inflate(R.layout.fragment_master_warehouse, container, false)

        mSurveyApp = requireActivity().applicationContext as SurveyApp
        val btnAddWarehouse: FloatingActionButton = root.findViewById(R.id.btnAddWarehouse)
        recyclerView = root.findViewById(R.id.recyclerWarehouse)
        requireActivity().title = getString(R.string.warehouse)
        recyclerView!!.layoutManager = LinearLayoutManager(requireActivity())
        recyclerView!!.addItemDecoration(
            DividerItemDecoration(
                requireContext(),
                DividerItemDecoration.VERTICAL
            )
        )
        // A missing key reads as -1, so only a stored value of 0 shows the add button and the
        // options menu.
        if (mSurveyApp.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
                .getInt("com.beldator.sa.survey.ApplicationMode", -1) == 0
        ) {
            btnAddWarehouse.visibility = View.VISIBLE
            // Without an options menu, onCreateOptionsMenu is never called, deleteMenu and
            // labelMenu stay null, and showOrHideDeleteMenu changes nothing.
            setHasOptionsMenu(true)
        } else {
            btnAddWarehouse.visibility = View.GONE
            setHasOptionsMenu(false)
        }

        btnAddWarehouse.setOnClickListener {
            isDelete = false
            val intent = Intent(requireActivity(), MasterAddWarehouseActivity::class.java)
            intent.putExtra("ADDUPDATE", "ADD")
            startActivity(intent)
            showOrHideDeleteMenu()
        }
        return root
    }

    override fun onResume() {
        super.onResume()
        refreshAdapter()
        showOrHideDeleteMenu()
    }

    fun refreshAdapter() {

        // A new adapter is built on each call from a fresh read of allWarehouse. This runs from
        // onResume and after delete-all, so the list follows database changes.
        adapter = MasterWarehouseAdapter(
            requireActivity(),
            mSurveyApp.mMasterWarehouseDataSource.allWarehouse,
            this
        )
        recyclerView!!.adapter = adapter

    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.setting_menu, menu)
        menu.findItem(R.id.menuSettingsFilterJob).isVisible = false
        menu.findItem(R.id.search).isVisible=false
        deleteMenu = menu.findItem(R.id.menuSettingsDeleteAll)
        labelMenu = menu.findItem(R.id.menuGenerateLabels)
        // Both items are shown here and then corrected just below. If the menu is created before
        // onResume has built an adapter, the row count counts as 0 and both items are hidden.
        if (deleteMenu != null) deleteMenu!!.isVisible = true
        if (labelMenu != null) labelMenu!!.isVisible = true
        showOrHideDeleteMenu()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuGenerateLabels -> {
                val i = Intent(requireActivity(), PacketLabelGenerateActivity::class.java)
                i.putExtra("label_generate_option", PacketLabelGenerateActivity.LABEL_GENERATE_WAREHOUSE_PARTITION)
                startActivity(i)
            }
            R.id.menuSettingsDeleteAll -> {
                if (!isDelete) {
                    val builder = MaterialAlertDialogBuilder(requireActivity())
                    builder.setTitle(getString(R.string.delete))
                    builder.setMessage(getString(R.string.confirm_delete_all))
                        .setCancelable(false)
                        .setPositiveButton(getString(R.string.yes)) { dialog, id ->
                            deleteWarehouseTable()
                            refreshAdapter()
                            showOrHideDeleteMenu()
                        }
                        .setNegativeButton(R.string.no) { dialog, id -> dialog.cancel() }
                    val alert = builder.create()
                    alert.show()
                } else {
                    // Relies on onResume having already set the adapter; a null adapter here would
                    // throw.
                    adapter!!.delete()
                    showOrHideDeleteMenu()
                }
            }
        }
        // The superclass result is returned even for items handled above.
        return super.onOptionsItemSelected(item)
    }

    // Associated warehouses are kept, warehouses still referenced are only hidden,
    // all others are deleted together with their bays.
    private fun deleteWarehouseTable() {

        val warehouseCodes = mSurveyApp.mMasterWarehouseDataSource.allWarehouseId
        var isWarehousePresent = false
        for (code in warehouseCodes!!) {
            // Being associated is checked before being referenced. For example, (true, true) keeps
            // the warehouse and triggers the warning, (false, true) only sets isShowing to false,
            // and (false, false) deletes the warehouse.
            val (isAssociated, isReferenced) = mSurveyApp.mMasterWarehouseDataSource.isWarehouseAssociated(code)
            if (isAssociated) {
                isWarehousePresent = true
            } else if (isReferenced) {
                val warehouse = mSurveyApp.mMasterWarehouseDataSource.getWarehouse(code)
                warehouse.isShowing = false
                mSurveyApp.mMasterWarehouseDataSource.updateWarehouse(warehouse)
            } else {
                mSurveyApp.mMasterWarehouseDataSource.deleteWarehouse(code)
                // Bays stored under the same code are removed after their warehouse, so no bays
                // are left for a deleted code.
                mSurveyApp.mBayDataSource.deleteBays(code)
            }
        }

        // A single warning is shown after the loop, however many warehouses were kept.
        if (isWarehousePresent) {
            Utils.showMsg(
                requireActivity(),
                R.string.toast_warehouse_delete_warning
            )
        }
    }

    private fun showOrHideDeleteMenu() {
        try {
            if (deleteMenu != null) {
                // Elvis binds tighter than >, so this reads (itemCount or 0) > 0. A null adapter
                // gives 0, which hides the item; 3 rows gives true, which shows it.
                deleteMenu!!.isVisible = adapter?.itemCount ?: 0 > 0
            }
            if (labelMenu != null) {
                labelMenu!!.isVisible = adapter?.itemCount ?: 0 > 0
            }

        } catch (ex: Exception) {
            // On an exception the stack trace is printed and the items keep their previous
            // visibility.
            ex.printStackTrace()
        }
    }
}
