/*
 * Shows a settings screen that lists, adds, renames and deletes pet types stored through the
 * application's mPetTypeDataSource. onCreateView binds the views, loads the list into a
 * CustomArrayAdapter and wires the add button. That button creates a new entry or updates the one
 * picked by onClick, depending on isUpdate. The options menu's delete item is visible only while
 * the adapter has rows. It clears the whole table unless isDelete is set, in which case only the
 * positions in deleteIdSet are removed. After each change the list is fetched again from the data
 * source and a new adapter is attached.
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
import com.beldator.sa.execution.db.PetType
import com.beldator.sa.execution.utils.Utils

class PetTypeFragment : Fragment() {

    private var arrayAdapter: CustomArrayAdapter<PetType>? = null
    private var surveyApp: SurveyApp? = null

    /**
     * Replaced rather than updated on every reload. The adapter holds the same instance, so
     * positions passed to onClick index into it.
     */
    private var list: ArrayList<PetType>? = null
    private var petType: PetType? = null
    /**
     * Entry chosen by onClick and passed to updatePetsType as the row to change. It must be
     * non-null whenever isUpdate is true.
     */
    private var oldPetType: PetType? = null

    private var btnAdd: MaterialButton? = null
    private var txtPettype: TextInputEditText? = null
    private var listPetType: ListView? = null
    private var deleteMenu: MenuItem? = null

    private var isUpdate = false
    /**
     * When true, the delete dialog removes only the positions in deleteIdSet instead of the whole
     * table. delete() resets it to false.
     */
    var isDelete = false
    /**
     * Holds positions in list, not petTypeKey values, because delete() reads list[id]. The ids
     * must therefore be collected against the list currently shown.
     */
    var deleteIdSet: MutableSet<Int> = HashSet()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_pettype_settings, container, false)
        surveyApp = requireActivity().application as SurveyApp

        txtPettype = view.findViewById(R.id.txtSettingsPetsType)
        btnAdd = view.findViewById(R.id.btnPetsTypeAdd)
        listPetType = view.findViewById(R.id.listPetsTypes)
        setHasOptionsMenu(true)

        requireActivity().setTitle(R.string.pet_type)

        // Must run after listPetType is bound, since refreshAdapter dereferences it with !!.
        refreshAdapter()

        petType = null
        oldPetType = null

        btnAdd!!.setOnClickListener {
            val petTypeString = txtPettype?.text?.toString()
            var petTypeKey: Int
            // The tag holds the key of the entry being edited; -1 when adding a new one
            petTypeKey  = try {
                // A field that was never tagged has a null tag, so the cast throws and the catch
                // yields -1.
                txtPettype!!.tag as Int
            } catch (e: Exception) {
                -1
            }

            // Input that is empty or only whitespace, such as "  ", is rejected before the data
            // source is touched.
            if(petTypeString == null || petTypeString.isBlank()){
                Utils.showMsg(txtPettype!!, R.string.toast_enter_the_pet_type)
                return@setOnClickListener
            }

            val newPetType = petTypeString.trim()
            petType = PetType(petTypeKey, newPetType, 0)

            if (isUpdate) {
                val oldPetTypeString = oldPetType?.petType

                // The duplicate check is skipped when the trimmed text equals the old name. Saving
                // "Dog" unchanged as "Dog" therefore updates instead of reporting that it already
                // exists.
                if (oldPetTypeString != petType?.petType) {
                    val isExists = surveyApp!!.mPetTypeDataSource.isPetTypeAlreadyExists(newPetType)
                    if (isExists) {
                        Utils.showMsg(txtPettype!!, R.string.pet_type_already_exists)
                        return@setOnClickListener
                    }
                }
                surveyApp!!.mPetTypeDataSource.updatePetsType(oldPetType!!, petType!!)
                Utils.showMsg(txtPettype!!, R.string.updated)
                isUpdate = false
                showOrHideDeleteMenu()
                btnAdd!!.setText(R.string.add)

            } else {
                val isExists = surveyApp!!.mPetTypeDataSource.isPetTypeAlreadyExists(newPetType)
                if (isExists) {
                    Utils.showMsg(txtPettype!!, R.string.pet_type_already_exists)
                    return@setOnClickListener
                }
                surveyApp!!.mPetTypeDataSource.createPetsType(petType!!)
                Utils.showMsg(txtPettype!!, R.string.save_success)
            }


            // Both branches end here. The list is fetched again and a fresh adapter is attached,
            // so the new or renamed entry appears.
            list!!.clear()
            list = surveyApp!!.mPetTypeDataSource.allPetsTypes as ArrayList<PetType>
            arrayAdapter = CustomArrayAdapter(requireActivity(), R.layout.one_item_list, list!!, this)
            listPetType!!.adapter = arrayAdapter
            arrayAdapter!!.notifyDataSetChanged()
            txtPettype!!.setText("")
            // Shows the delete item once the first entry exists. In the update branch this is the
            // second call.
            showOrHideDeleteMenu()
        }
        return view
    }

    private fun refreshAdapter(){
        list = surveyApp!!.mPetTypeDataSource.allPetsTypes as ArrayList<PetType>
        arrayAdapter = CustomArrayAdapter(requireActivity(), R.layout.one_item_list, list!!, this)
        listPetType!!.adapter = arrayAdapter
        arrayAdapter!!.notifyDataSetChanged()
    }

    /**
     * Called with a position in list. It fills the text field, stores the key in the tag for the
     * next click, and switches the button to update mode. The delete item stays hidden until the
     * update finishes.
     */
    fun onClick(position: Int) {
        oldPetType = list!![position]
        txtPettype!!.setText(oldPetType!!.petType)
        txtPettype!!.tag = oldPetType!!.petTypeKey
        btnAdd!!.setText(R.string.update)
        isUpdate = true
        deleteMenu?.isVisible = false
    }

    private fun delete() {
        for (id in deleteIdSet) {
            // All deletions use positions in the list as it was before the refresh below, so none
            // of them shift while looping.
            surveyApp!!.mPetTypeDataSource.deletePetsType(list!![id])
        }
        deleteIdSet.clear()
        isDelete = false
        refreshAdapter()
        showOrHideDeleteMenu()
    }



    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.setting_menu, menu)
        deleteMenu = menu.findItem(R.id.menuSettingsDeleteAll)
        // The shared settings menu also has a job filter item, which this screen hides.
        menu.findItem(R.id.menuSettingsFilterJob).isVisible = false
        showOrHideDeleteMenu()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuSettingsDeleteAll) {
            // With no entries, only a message is shown and no dialog opens.
            if(list == null || list!!.isEmpty()){
                Utils.showMsg(txtPettype!!, R.string.list_empty)
                return true
            }
            val builder = MaterialAlertDialogBuilder(requireActivity())
            val messageId = if (!isDelete) R.string.confirm_delete_all else R.string.confirm_delete
            builder.setTitle(getString(R.string.delete))
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes)) { _, _ ->
                    if (!isDelete) {
                        // Removes every pet type at once, then reloads so the empty list hides the
                        // delete item.
                        surveyApp!!.mPetTypeDataSource.deletePetsTypeTable()
                        refreshAdapter()
                        showOrHideDeleteMenu()
                    } else {
                        delete()
                    }
                }
                .setNegativeButton(R.string.no) { dialog, _ -> dialog.cancel() }
            val alertDialog = builder.create()
            alertDialog.show()
        }
        // Still returns the superclass result after showing the dialog.
        return super.onOptionsItemSelected(item)
    }

    private fun showOrHideDeleteMenu(){
        // If the adapter or the menu item is not set yet, the !! throws. The exception is only
        // printed and visibility stays as it was.
        try {
            val size = arrayAdapter!!.count
            deleteMenu!!.isVisible = size > 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
