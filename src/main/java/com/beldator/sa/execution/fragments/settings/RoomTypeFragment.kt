/*
 * Lets the user add, edit and delete room types, each pairing a name with a goods type picked from
 * a dropdown. Views are built in onCreateView, which wires the add button to the room type data
 * source; onResume fills the goods type dropdown, and each save or delete reloads the list and
 * refreshes TwoFieldsDBadapter. The fragment keeps one RoomType object plus the isUpdate flag and
 * the selected dropdown index, which updateroom and the add button share. The stored application
 * mode decides whether the options menu and the entry form are shown.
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
import android.widget.ArrayAdapter
import android.widget.ListView

import androidx.fragment.app.Fragment

import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.TwoFieldsDBadapter
import com.beldator.sa.execution.db.GoodsType
import com.beldator.sa.execution.db.RoomType
import com.beldator.sa.execution.db.TwoFieldsInterface
import com.beldator.sa.execution.utils.Utils

class RoomTypeFragment : Fragment() {

    private lateinit var surveyApp: SurveyApp

    /**
     * When true, the add button updates the loaded room type instead of creating one; updateroom
     * sets it and a successful update clears it.
     */
    private var isUpdate = false
    /**
     * A single instance that is filled by the form and replaced with the stored row by updateroom,
     * so an update writes back the object that was loaded.
     */
    private lateinit var roomType: RoomType
    private lateinit var spinnerGoodsType: MaterialAutoCompleteTextView
    private lateinit var txtName: TextInputEditText
    private lateinit var btnAdd: MaterialButton
    private lateinit var twoFieldsDBadapter: TwoFieldsDBadapter
    /**
     * Reloaded from the data source after every save or delete; the delete action reads it only to
     * reject an empty list.
     */
    private var list: ArrayList<RoomType>? = null
    private lateinit var listRoomType: ListView
    private var deleteMenu: MenuItem? = null
    /**
     * Position in goodsTypeAdapter used on save. It stays 0 until the user picks an item, and
     * updateroom can set it to the list size when no goods type matches.
     */
    private var spinnerGoodsTypeSelectionIndex = 0
    /**
     * When true, the delete action removes only the ids in deleteID instead of the whole table;
     * the home action and a completed delete both reset this flag and clear the set.
     */
    public var deleteonebyoneflag = false
    public var deleteID: MutableSet<Long> = HashSet()

    private lateinit var goodsTypeList : MutableList<GoodsType>
    private lateinit var goodsTypeAdapter : ArrayAdapter<GoodsType>

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val rootView: View = inflater.inflate(R.layout.fragment_roomtype_settings, container, false)

        val prefs = requireActivity().getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        // Mode 0 turns the options menu on, mode 1 turns it off, and mode 2 (also the default when
        // unset) leaves the fragment's menu setting unchanged.
        val modelocal = prefs.getInt("com.beldator.sa.survey.ApplicationMode", 2)

        when(modelocal) {
            0 -> setHasOptionsMenu(true)
            1 -> {
                setHasOptionsMenu(false)
            }
            2 -> {}
        }



        val mShared = requireActivity().getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)

        surveyApp = requireActivity().application as SurveyApp
        roomType = RoomType()

        txtName = rootView.findViewById<View>(R.id.txtSettingsRoomType) as TextInputEditText
        spinnerGoodsType = rootView.findViewById<View>(R.id.spinnerRoomTypeGoodsType) as MaterialAutoCompleteTextView
        // The adapter also receives this fragment, and it is refreshed after each change so the
        // list shows the latest rows.
        twoFieldsDBadapter = TwoFieldsDBadapter(requireActivity(), surveyApp.mRoomTypeDataSource as TwoFieldsInterface, this)
        list = surveyApp.mRoomTypeDataSource.allRoomTypes as java.util.ArrayList<RoomType>?

        spinnerGoodsType.setOnItemClickListener { parent, _, position, _ ->
            spinnerGoodsTypeSelectionIndex = position
            // Picking a goods type also copies the current name text into roomType, so both fields
            // reflect the form at that moment.
            roomType.roomType = txtName.text.toString()
            roomType.goodsType = parent.getItemAtPosition(position) as GoodsType
        }

        // Starts empty and is filled in onResume. The adapter wraps this same list object, so
        // clearing and refilling it and then calling notifyDataSetChanged updates the dropdown.
        goodsTypeList = mutableListOf()
        goodsTypeAdapter = ArrayAdapter<GoodsType>(
            requireActivity(),
            R.layout.support_simple_spinner_dropdown_item,
            goodsTypeList
        )
        spinnerGoodsType.setAdapter(goodsTypeAdapter)

        btnAdd = rootView.findViewById<View>(R.id.btnRoomTypeAdd) as MaterialButton

        // This read defaults to -1 instead of 2, but only mode 1 matters here: it hides the add
        // button, the dropdown and the entry card, leaving the list read-only.
        if(mShared.getInt("com.beldator.sa.survey.ApplicationMode", -1) == 1) {
            btnAdd.visibility = View.GONE
            spinnerGoodsType.visibility = View.GONE
            rootView.findViewById<View>(R.id.txtRoomType).visibility = View.GONE
            txtName.visibility = View.GONE
            rootView.findViewById<View>(R.id.cardView1).visibility = View.GONE
        }
        btnAdd.setOnClickListener {

            val roomTypeText = txtName.text?.toString()
            if (roomTypeText.isNullOrBlank()) {
                Utils.showMsg(txtName, R.string.toast_enter_the_room_type)
                return@setOnClickListener
            }

            // ðŸ”¹ Check Goods Type availability
            if (goodsTypeAdapter.count < 1 || spinnerGoodsTypeSelectionIndex >= goodsTypeAdapter.count) {
                Utils.showMsg(txtName, R.string.toast_no_goods)
                return@setOnClickListener
            }

            roomType.roomType = roomTypeText

            // ðŸ”¹ Get selected GoodsType
            roomType.goodsType = spinnerGoodsType.adapter.getItem(spinnerGoodsTypeSelectionIndex) as GoodsType

            // ðŸ”¹ Duplicate check
            if (surveyApp.mRoomTypeDataSource.isDuplicate(roomType)) {
                Utils.showMsg(txtName, R.string.duplicate_item)
                return@setOnClickListener
            }

            // ðŸ”¹ Insert / Update
            if (isUpdate) {
                surveyApp.mRoomTypeDataSource.updateRoomType(roomType)
                isUpdate = false
                // Called after isUpdate is cleared, so the delete item that updateroom hid becomes
                // visible again if the list has rows.
                showOrHideDeleteMenu()
                btnAdd.setText(R.string.add)
                Utils.showMsg(txtName, R.string.updated)
            } else {
                surveyApp.mRoomTypeDataSource.createRoomType(roomType)
                Utils.showMsg(txtName, R.string.save_success)
            }

            // ðŸ”¹ Refresh
            list!!.clear()
            // The list is reloaded after every save so that a later delete checks the current
            // rows.
            list = surveyApp.mRoomTypeDataSource.allRoomTypes as java.util.ArrayList<RoomType>?
            twoFieldsDBadapter.refresh()

            // ðŸ”¹ Reset UI
            txtName.setText("")
            showOrHideDeleteMenu()
        }

        listRoomType = rootView.findViewById<View>(R.id.listRoomTypes) as ListView
        listRoomType.adapter = twoFieldsDBadapter

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setTitle(R.string.room_type)
    }

 /**
  * Inflates the shared delete menu but hides its auto-generate and delivery items. It keeps the
  * delete item so showOrHideDeleteMenu can toggle it.
  */
 override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.delete_menu, menu)
        deleteMenu = menu.findItem(R.id.menuDelete)
        menu.findItem(R.id.menuAutoGenerate).isVisible = false
        menu.findItem(R.id.menuallDelivery).isVisible = false
        showOrHideDeleteMenu()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                deleteID.clear()
                deleteonebyoneflag = false
                twoFieldsDBadapter.refresh()
            }

            R.id.menuDelete -> {
                // Checks the cached list, not the adapter, so the message depends on the last
                // reload.
                if (list == null || list!!.isEmpty()) {
                    Utils.showMsg(txtName, R.string.list_empty)
                    return true
                }

                val builder = MaterialAlertDialogBuilder(requireActivity())
                builder.setTitle(getString(R.string.delete))
                // The confirmation text depends on the mode: in one-by-one mode it confirms
                // removing the selected ids, otherwise it confirms wiping the whole room type
                // table.
                val msg = if (deleteonebyoneflag) R.string.confirm_delete else R.string.confirm_delete_all
                builder.setMessage(msg).setCancelable(false)
                    .setPositiveButton(R.string.yes) { _, _ ->
                        if (deleteonebyoneflag) {
                            for (item2 in deleteID) {
                                surveyApp.mRoomTypeDataSource.deleteRoomType(item2)
                            }
                            deleteonebyoneflag = false
                            deleteID.clear()
                            list = surveyApp.mRoomTypeDataSource.allRoomTypes as java.util.ArrayList<RoomType>?
                            twoFieldsDBadapter.refresh()
                            // The adapter is set on the ListView again after the refresh; the same
                            // step follows the full-table delete below.
                            listRoomType.adapter = twoFieldsDBadapter
                            showOrHideDeleteMenu()
                        } else {
                            surveyApp.mRoomTypeDataSource.deleteRoomTypeTable()
                            list = surveyApp.mRoomTypeDataSource.allRoomTypes as java.util.ArrayList<RoomType>?
                            twoFieldsDBadapter.refresh()
                            listRoomType.adapter = twoFieldsDBadapter
                            showOrHideDeleteMenu()
                        }
                    }
                    .setNegativeButton(R.string.no) { dialog, _ -> dialog.cancel() }

                val alert = builder.create()
                alert.show()
            }
        }
        // Delete and home are handled above, but the result always comes from the superclass, so
        // these items are not reported as consumed here.
        return super.onOptionsItemSelected(item)
    }
    /**
     * Reloads goods types each time the fragment resumes, so types added on another screen appear
     * in the dropdown.
     */
    override fun onResume() {
        super.onResume()

        // ðŸ”¹ Populate GoodsType spinner
        val goodsTypeListSrc = surveyApp.mGoodsTypeDataSource.getAllGoodsTypes()
        goodsTypeList.clear()
        goodsTypeList.addAll(goodsTypeListSrc)
        goodsTypeAdapter.notifyDataSetChanged()
    }

    /**
     * Puts the fragment into edit mode for the given id: it loads the row into roomType, fills the
     * name and dropdown, hides the delete item and relabels the button.
     */
    fun updateroom(id: Long) {
        roomType = surveyApp.mRoomTypeDataSource.getRoomType(id)
        txtName.setText(roomType.roomType)

        // Set spinner selection; an unmatched goods type yields the list size
        var spinnerIndex = goodsTypeList.indexOfFirst { (it) == roomType.goodsType }
        // No matching goods type gives the list size. For example, with 4 types the index becomes
        // 4, which the add button then treats as no valid goods type.
        if (spinnerIndex < 0) spinnerIndex = goodsTypeList.size
        Utils.setAutocompleteSelection(spinnerGoodsType, spinnerIndex)
        spinnerGoodsTypeSelectionIndex = spinnerIndex

        isUpdate = true
        deleteMenu?.isVisible = false
        btnAdd.setText(R.string.update)
    }

    /**
     * Shows the delete item only when the adapter has rows.
     */
    private fun showOrHideDeleteMenu() {
        try {
            // Before onCreateOptionsMenu runs, deleteMenu is null; the resulting exception is
            // caught and printed, and visibility stays unchanged.
            deleteMenu!!.isVisible = twoFieldsDBadapter.count > 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
