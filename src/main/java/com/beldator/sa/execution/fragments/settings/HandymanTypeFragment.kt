/*
 * Lists the stored Handyman entries and lets the user add, rename and delete them through
 * mHandymanDataSource. onCreateView loads every entry into list, wraps it in a CustomArrayAdapter
 * that receives this fragment, and wires the add button. petOnClick puts the fragment into edit
 * mode by setting oldHandyman and isUpdate, so the next button press updates instead of creating.
 * deleteID holds the ids marked for deletion, and the delete menu action removes those ids, or the
 * whole table when the set is empty. After each write the list is queried again and a new adapter
 * is attached.
 */
package com.beldator.sa.execution.fragments.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView

import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment

import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.beldator.sa.execution.HomeActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.CustomArrayAdapter
import com.beldator.sa.execution.db.Handyman
import com.beldator.sa.execution.utils.Utils

import java.util.ArrayList
import java.util.HashSet

class HandymanTypeFragment : Fragment() {
    private var list: ArrayList<Handyman>? = null
    private var customAdapter: CustomArrayAdapter<Handyman>? = null
    /**
     * Ids marked for deletion. The set is cleared after a delete, on cancel and on navigation
     * resets, and an empty set switches the delete action to deleting everything.
     */
    var deleteID = HashSet<Long>()
    private var handyman: Handyman? = null
    /**
     * Entry being edited. The update branch changes its name in place and stores it, so this entry
     * itself is what gets persisted.
     */
    private var oldHandyman: Handyman? = null
    private var isUpdate = false
    private lateinit var surveyApp: SurveyApp
    /**
     * Stays null until onCreateOptionsMenu runs, so hideOrShowDeleteButton has no effect before
     * the menu exists.
     */
    private var deleteAll: MenuItem? = null

    private var edtHandymanName: EditText? = null
    private var btnAdd: MaterialButton? = null
    private var listHandymanType: ListView? = null


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View {
        val view: View = inflater.inflate(R.layout.fragment_handyman_settings, container, false)
        setHasOptionsMenu(true)
        surveyApp = requireActivity().application as SurveyApp

        edtHandymanName = view.findViewById(R.id.txtSettingsPetsType)
        btnAdd = view.findViewById(R.id.btnPetsTypeAdd)
        listHandymanType = view.findViewById(R.id.listPetsTypes)

        // The adapter receives this fragment as well as the list, and petOnClick reads the same
        // list by position.
        list = surveyApp.mHandymanDataSource.getAllHandyman()
        customAdapter = CustomArrayAdapter(requireActivity(), list!!, this)
        handyman = null
        oldHandyman = null
        isUpdate = false
        listHandymanType!!.adapter = customAdapter

        // If the menu is not inflated yet, this call does nothing; onCreateOptionsMenu repeats it
        // once deleteAll is set.
        hideOrShowDeleteButton()
        setunSelectIconVisibility(false)

        (activity as HomeActivity).toggle!!.setToolbarNavigationClickListener { view1: View? ->
            deleteID.clear()
            // Toolbar navigation drops the selection, rebuilds the adapter from a fresh query and
            // puts the drawer indicator back.
            list!!.clear()
            list = surveyApp.mHandymanDataSource.getAllHandyman()
            customAdapter = CustomArrayAdapter(requireActivity(), list!!, this)
            customAdapter!!.notifyDataSetChanged()
            listHandymanType!!.adapter = customAdapter
            setunSelectIconVisibility(false)
        }

        btnAdd!!.setOnClickListener { view12: View? ->
            val petsType =
                edtHandymanName!!.text?.toString()?.trim()

            // Trimming means a name made only of spaces is rejected as empty.
            if (petsType.isNullOrEmpty()) {
                Utils.showMsg(edtHandymanName!!, R.string.toast_enter_the_handyman_type)
            } else if (surveyApp.mHandymanDataSource.isHandyManExists(petsType, null) &&
                    (!isUpdate || isUpdate && !petsType.equals(oldHandyman?.name ?: "", true))
            ) {
                // Reached when the name already exists and either a new entry is being added, or
                // an edit changes the name to one that differs, ignoring case, from the edited
                // entry's name. For example, when editing "Plumber", saving "plumber" goes on to
                // the update, but saving "Painter" when that name exists is rejected.
                Utils.showMsg(edtHandymanName!!, R.string.duplicate_item)
            } else {
                // Only the create branch uses this new object.
                handyman = Handyman()
                handyman!!.name = petsType
                if (isUpdate) {
                    oldHandyman!!.name = petsType
                    surveyApp.mHandymanDataSource.updateCostingItem(oldHandyman!!)
                    Utils.showMsg(edtHandymanName!!, R.string.updated)
                    // Clearing isUpdate and setting the button text back to add ends edit mode, so
                    // the next press creates a new entry.
                    isUpdate = false
                    hideOrShowDeleteButton()
                    btnAdd!!.setText(R.string.add)
                } else {
                    surveyApp.mHandymanDataSource.createCostingItem(handyman!!)
                    Utils.showMsg(edtHandymanName!!, R.string.save_success)
                }
                // The list is replaced by a fresh query and a new adapter is attached, so the view
                // shows what is stored after the write.
                list!!.clear()
                list = surveyApp.mHandymanDataSource.getAllHandyman()
                customAdapter = CustomArrayAdapter(requireActivity(), list!!, this)
                customAdapter!!.notifyDataSetChanged()
                listHandymanType!!.adapter = customAdapter
                hideOrShowDeleteButton()
                edtHandymanName!!.setText("")
            }
        }
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setTitle(R.string.handyman)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.settings_view_item, menu)
        deleteAll = menu.findItem(R.id.menuSettingsDeleteAll)
        // The shared settings menu also has an Excel import item, which this screen hides.
        val itemToHide = menu.findItem(R.id.menuSettingsImportExcel)
        itemToHide.isVisible = false
        // deleteAll exists only from this point, so the visibility set earlier in onCreateView
        // takes effect here.
        hideOrShowDeleteButton()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The home item resets the selection the same way as the toolbar listener, but it does
            // not touch the drawer state.
            android.R.id.home -> {
                deleteID.clear()
                list!!.clear()
                list = surveyApp.mHandymanDataSource.getAllHandyman()
                customAdapter = CustomArrayAdapter(requireActivity(), list!!, this)
                customAdapter!!.notifyDataSetChanged()
                listHandymanType!!.adapter = customAdapter
            }
            R.id.menuSettingsDeleteAll -> {
                // With nothing selected, confirming deletes the whole table.
                if (deleteID.isEmpty()) {

                    val builder = MaterialAlertDialogBuilder(requireActivity())
                    builder.setTitle(R.string.delete)
                    builder.setMessage(R.string.confirm_delete_all).setCancelable(false)
                        .setPositiveButton(
                            "Yes"
                        ) { dialog, id ->
                            // delete all..
                            surveyApp.mHandymanDataSource.deleteCostingTable()
                            // Reloading after the table delete lets hideOrShowDeleteButton hide
                            // the action when the query returns no rows.
                            list!!.clear()
                            list = surveyApp.mHandymanDataSource.getAllHandyman()
                            customAdapter = CustomArrayAdapter(requireActivity(), list!!, this)
                            listHandymanType!!.adapter = customAdapter
                            hideOrShowDeleteButton()
                        }.setNegativeButton("No") { dialog, id ->
                            dialog.cancel()
                        }
                    val alert = builder.create()
                    alert.show()
                } else {
                    val builder = MaterialAlertDialogBuilder(requireActivity())
                    builder.setTitle(requireActivity().resources.getString(R.string.delete))
                    builder.setMessage(requireActivity().resources.getString(R.string.confirm_delete))
                        .setCancelable(false)
                        .setPositiveButton(
                            "Yes"
                        ) { dialog, id ->
                            for (i in deleteID) {
                                // Each selected id is deleted on its own. Edit mode is reset
                                // inside the loop, so a pending rename is dropped.
                                surveyApp.mHandymanDataSource.deleteCostingItemById(i)
                                btnAdd!!.setText(R.string.add)
                                isUpdate = false
                                hideOrShowDeleteButton()
                            }
                            deleteID.clear()
                            list!!.clear()
                            list = surveyApp.mHandymanDataSource.getAllHandyman()
                            customAdapter = CustomArrayAdapter(requireActivity(), list!!, this)
                            customAdapter!!.notifyDataSetChanged()
                            listHandymanType!!.adapter = customAdapter
                            hideOrShowDeleteButton()
                        }.setNegativeButton("No") { dialog, id ->
                            dialog.cancel()
                            // Cancelling forgets the selection and redraws the list, so the marks
                            // disappear.
                            deleteID.clear()
                            customAdapter!!.notifyDataSetChanged()
                        }
                    val alert = builder.create()
                    alert.show()
                }
                // This runs as soon as the dialog is shown, before the user answers, so the drawer
                // is unlocked whatever the choice.
                setunSelectIconVisibility(false)
            }
        }
        return super.onOptionsItemSelected(item)
    }


    fun petOnClick(position: Int) {
        // The position must index the current list, which is the same list the attached adapter
        // was built from.
        oldHandyman = list!![position]
        edtHandymanName!!.setText(oldHandyman!!.name)
        btnAdd!!.setText(R.string.update)
        isUpdate = true
        // Delete-all is hidden while an entry is being edited. A save or delete shows it again
        // through hideOrShowDeleteButton.
        deleteAll?.isVisible = false
    }

    private fun hideOrShowDeleteButton() {
        // The action is visible only when list is non-null and has at least one entry. A safe call
        // skips this while deleteAll is null.
        deleteAll?.isVisible =
                list != null && list!!.isNotEmpty()
    }

    /**
     * When show is true, the drawer is locked closed and the up arrow replaces the drawer
     * indicator; when false, both are restored. The host activity must be a HomeActivity, or the
     * casts fail.
     */
    fun setunSelectIconVisibility(show: Boolean) {
        if (show) {
            (activity as HomeActivity).drawer!!.setDrawerLockMode(
                    DrawerLayout.LOCK_MODE_LOCKED_CLOSED
            )
            (activity as HomeActivity).toggle!!.isDrawerIndicatorEnabled = false
            (activity as HomeActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        } else {
            (activity as HomeActivity).supportActionBar!!.setDisplayHomeAsUpEnabled(false)
            (activity as HomeActivity).toggle!!.isDrawerIndicatorEnabled = true
            (activity as HomeActivity).drawer!!.setDrawerLockMode(
                    DrawerLayout.LOCK_MODE_UNLOCKED
            )
        }
    }
}
