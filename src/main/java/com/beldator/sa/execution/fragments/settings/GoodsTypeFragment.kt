/*
 * Shows a settings screen where the user adds, renames and deletes goods types held by the app's
 * goods-type data source. onCreateView binds the views, loads the list through refreshAdapter, and
 * wires the add/update button and the long-press delete. onClick(position) loads a row into the
 * text field and switches the button into update mode. It carries the row between calls through
 * isUpdate, oldGoodsType and the field's tag. The options-menu delete item either clears every
 * locally created type or deletes the positions gathered in deleteIdSet, depending on isDelete.
 * Every change reloads the list under a new adapter, and showOrHideDeleteMenu shows the delete
 * item only while rows exist.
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
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.CustomArrayAdapter
import com.beldator.sa.execution.db.GoodsType
import com.beldator.sa.execution.utils.Utils

class GoodsTypeFragment : Fragment() {

    private lateinit var surveyApp: SurveyApp

    /**
     * Rebuilt from the text field on each button press.
     */
    private var goodsType: GoodsType? = null

    /**
     * Row chosen through onClick, passed to updateGoodsType as the original and used to tell
     * whether the name changed.
     */
    private var oldGoodsType: GoodsType? = null

    /**
     * Assigned only in onCreateOptionsMenu, so using it before the menu exists throws.
     */
    private lateinit var deleteMenu: MenuItem

    private lateinit var btnAdd: MaterialButton

    private lateinit var listGoodsType: ListView

    private lateinit var txtGoodstype: TextInputEditText

    private lateinit var arrayAdapter: CustomArrayAdapter<GoodsType>

    /**
     * Replaced by a new list on every reload, so stored positions are valid only for the contents
     * they were taken from.
     */
    private var list: ArrayList<GoodsType> = ArrayList()

    /**
     * True from onClick until a successful update or a long-press delete.
     */
    private var isUpdate = false

    /**
     * Chooses both the confirmation text and the deletion path of the delete menu item.
     */
    var isDelete = false

    /**
     * Holds positions into list, not keys, since delete() indexes list with each entry.
     */
    lateinit var deleteIdSet: MutableSet<Int>

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_goodstype_settings, container, false)
        surveyApp = requireActivity().application as SurveyApp
        txtGoodstype = view.findViewById(R.id.txtSettingsGoodsType)
        btnAdd = view.findViewById(R.id.btnGoodsTypeAdd)
        listGoodsType = view.findViewById(R.id.listGoodsTypes)
        deleteIdSet = HashSet()
        refreshAdapter()
        // Required for onCreateOptionsMenu to run, which is where deleteMenu gets assigned.
        setHasOptionsMenu(true)
        requireActivity().setTitle(R.string.goods_type)
        goodsType = null
        oldGoodsType = null
        btnAdd.setOnClickListener {
            // Stays -1 when the tag is not an Int, such as null before any row was picked, because
            // the failed cast is swallowed.
            var id = -1
            val goodstype: String? = txtGoodstype.text?.toString()
            try {
                id = txtGoodstype.tag as Int
            } catch (ignored: Exception) {
            }


            // Rejects empty or whitespace-only input before any data-source call.
            if (goodstype.isNullOrBlank()) {
                Utils.showMsg(txtGoodstype, R.string.toast_enter_the_good_type)
                return@setOnClickListener
            }

            // A remote key of 0 marks a local entry, which the delete-all path treats as deletable
            // (remote key <= 0).
            goodsType = GoodsType(goodsTypeKey = id, goodsTypeRemoteKey = 0, goodsType = goodstype.trim())
            if (isUpdate) {
                // Existence is checked only when the name changed, so saving "Steel" unchanged
                // passes, while renaming "Steel" to an existing "Wood" is rejected.
                if (oldGoodsType?.goodsType != goodsType?.goodsType) {
                    //when user changes goods type, we need to check whether the new goods exists
                    if (surveyApp.mGoodsTypeDataSource!!.isGoodsTypeExists(goodstype.trim())) {
                        Utils.showMsg(txtGoodstype, R.string.goods_already_exists)
                        return@setOnClickListener
                    }
                }
                // oldGoodsType was set by the same onClick call that set isUpdate.
                surveyApp.mGoodsTypeDataSource!!.updateGoodsType(oldGoodsType!!, goodsType!!)
                Utils.showMsg(txtGoodstype, R.string.updated)
                isUpdate = false
                showOrHideDeleteMenu()
                btnAdd.setText(R.string.add)
            } else {
                if (surveyApp.mGoodsTypeDataSource!!.isGoodsTypeExists(goodstype.trim())) {
                    Utils.showMsg(txtGoodstype, R.string.goods_already_exists)
                    return@setOnClickListener
                }
                surveyApp.mGoodsTypeDataSource!!.createGoodsType(goodsType!!)
                Utils.showMsg(txtGoodstype, R.string.save_success)
            }

            //refresh list
            list.clear()
            // A fresh adapter over the reloaded list keeps list positions in step with what the
            // ListView shows.
            list = surveyApp.mGoodsTypeDataSource!!.getAllGoodsTypes() as ArrayList<GoodsType>
            arrayAdapter =
                CustomArrayAdapter(
                    requireActivity(),
                    R.layout.one_item_list,
                    list,
                    this@GoodsTypeFragment
                )
            listGoodsType.adapter = arrayAdapter
            arrayAdapter.notifyDataSetChanged()
            txtGoodstype.setText("")
            // Brings the delete item back after update mode had hidden it, provided rows remain.
            showOrHideDeleteMenu()
        }

        //delete single goods type
        listGoodsType.setOnItemLongClickListener { _, _, position, _ ->
            if (listGoodsType.count > 1) {
                val emailBuilder = MaterialAlertDialogBuilder(requireActivity())
                emailBuilder.setTitle(getString(R.string.delete))
                emailBuilder.setMessage(getString(R.string.confirm_delete)).setCancelable(false)
                    .setPositiveButton(getString(R.string.yes)) { dialog, _ ->
                        surveyApp.mGoodsTypeDataSource!!.deleteGoodsType(
                            list[position]
                        )
                        isUpdate = false
                        showOrHideDeleteMenu()
                        btnAdd.setText(R.string.add)
                        //delete data and update list table
                        list.clear()
                        list = surveyApp.mGoodsTypeDataSource!!.getAllGoodsTypes()
                                as ArrayList<GoodsType>
                        arrayAdapter =
                            CustomArrayAdapter(
                                requireActivity(),
                                R.layout.one_item_list,
                                list,
                                this@GoodsTypeFragment
                            )
                        listGoodsType.adapter = arrayAdapter
                        arrayAdapter.notifyDataSetChanged()
                    }
                    .setNegativeButton(getString(R.string.no)) { dialog, _ ->
                        dialog.cancel()
                    }
                val alertDialog: AlertDialog = emailBuilder.create()
                alertDialog.show()
            } else {
                Utils.showMsg(txtGoodstype, R.string.goods_error)
            }
            // Returning true consumes the long press.
            true
        }
        return view
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.setting_menu, menu)
        deleteMenu = menu.findItem(R.id.menuSettingsDeleteAll)
        // setting_menu is inflated here with its filter item hidden.
        menu.findItem(R.id.menuSettingsFilterJob).isVisible = false
        // Runs here because deleteMenu exists only from this point.
        showOrHideDeleteMenu()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        //Delete multiple goods Type
        if (item.itemId == R.id.menuSettingsDeleteAll) {
            val emailBuilder = MaterialAlertDialogBuilder(requireActivity())
            emailBuilder.setTitle(getString(R.string.delete))
            emailBuilder.setMessage(
                if (!isDelete) R.string.confirm_delete_all
                else R.string.confirm_delete
            )
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes)) { _, _ ->
                    if (!isDelete) {
                        // Rows with a remote key above 0 are kept, with one toast each; every
                        // deleted type also has its room types removed by goods-type key.
                        for (goodsType in list) {
                            //can't delete data which goods type has a remote key
                            if (goodsType.goodsTypeRemoteKey <= 0) {
                                surveyApp.mGoodsTypeDataSource!!.deleteGoodsType(goodsType)
                                surveyApp.mRoomTypeDataSource!!.deleteRoomTypeByGoodsTypeKey(goodsType.goodsTypeKey)
                            } else {
                                Toast.makeText(
                                    activity,
                                    getString(R.string.goods_delete_error),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                        // Whole-table deletions run only when no listed row has a remote key; with
                        // remote keys 0, 0 and 3, two rows go, one toast shows and the tables
                        // stay.
                        if (list.none { it.goodsTypeRemoteKey > 0 }) {
                            surveyApp.mGoodsTypeDataSource!!.deleteGoodsTypeTable()
                            surveyApp.mRoomTypeDataSource!!.deleteRoomTypeTable()
                        }
                        refreshAdapter()
                        showOrHideDeleteMenu()
                    } else {
                        // Deletes the rows at the positions gathered in deleteIdSet.
                        delete()
                        showOrHideDeleteMenu()
                    }
                }
                .setNegativeButton(R.string.no) { dialog, _ ->
                    dialog.cancel()
                }
            emailBuilder.create()
            emailBuilder.show()
        }
        // Returns the superclass result even when the delete item was handled here.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Called from onCreateView before the menu exists, so it leaves deleteMenu untouched;
     * attaching a new adapter is what redraws the ListView.
     */
    private fun refreshAdapter() {
        list = surveyApp.mGoodsTypeDataSource!!.getAllGoodsTypes() as ArrayList<GoodsType>
        arrayAdapter =
            CustomArrayAdapter(
                requireActivity(),
                R.layout.one_item_list,
                list,
                this@GoodsTypeFragment
            )
        listGoodsType.adapter = arrayAdapter
    }

    /**
     * All positions index the pre-deletion list, because the list is reloaded only after the loop;
     * a set of {0, 2} removes the first and third rows, whatever order the set yields them in.
     */
    private fun delete() {
        for (position in deleteIdSet) {
            surveyApp.mGoodsTypeDataSource!!.deleteGoodsType(list[position].goodsTypeKey)
            surveyApp.mRoomTypeDataSource!!.deleteRoomTypeByGoodsTypeKey(list[position].goodsTypeKey)
        }
        deleteIdSet.clear()
        refreshAdapter()
        isDelete = false
    }

    /**
     * v is a position in list.
     */
    fun onClick(v: Int) {
        oldGoodsType = list[v]
        txtGoodstype.setText(oldGoodsType!!.goodsType)
        txtGoodstype.tag = oldGoodsType!!.goodsTypeKey
        isUpdate = true
        // Hides deletion while a row is being edited; the button handler and long-press delete
        // show it again through showOrHideDeleteMenu.
        deleteMenu.isVisible = false
        btnAdd.setText(R.string.update)
    }

    /**
     * The catch covers calls made before deleteMenu is assigned, such as a button press before the
     * options menu is created.
     */
    private fun showOrHideDeleteMenu() {
        try {
            deleteMenu.isVisible = arrayAdapter.count > 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
