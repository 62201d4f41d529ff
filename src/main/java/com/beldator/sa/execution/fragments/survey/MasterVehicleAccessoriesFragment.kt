/*
 * Lets the user add, rename and delete vehicle accessory names kept in the app's data source and
 * shown in a list. onViewCreated loads the list through refreshList and wires the add/update
 * button and the list taps. The field accessory holds the item being edited, and deleteIdSet holds
 * ids picked for deletion; the adapter shares that set so it can mark those rows. The menu's
 * delete item removes the picked ids, or the whole table when none are picked, and then reloads
 * the list.
 */
package com.beldator.sa.execution.fragments.survey

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputEditText
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.SimpleAdapter
import com.beldator.sa.execution.db.MasterVehicleAccessories
import com.beldator.sa.execution.utils.Utils

class MasterVehicleAccessoriesFragment : Fragment() {
    private var btnAdd: MaterialButton? = null
    private lateinit var app: SurveyApp
    private lateinit var accessories: ArrayList<MasterVehicleAccessories>
    private lateinit var adapter: SimpleAdapter<MasterVehicleAccessories>
    /**
     * Item loaded for editing; while null the button adds a new entry instead.
     */
    private var accessory: MasterVehicleAccessories? = null
    private var deleteMenu: MenuItem? = null
    /**
     * Filled by long presses; this same set instance is handed to every new adapter, so clearing
     * it also clears the row marks.
     */
    private val deleteIdSet = HashSet<Long>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Needed so onCreateOptionsMenu runs and deleteMenu gets assigned.
        setHasOptionsMenu(true)
        app = requireActivity().applicationContext as SurveyApp
        requireActivity().setTitle(getString(R.string.vehicle_accessories))
        val v = inflater.inflate(R.layout.fragment_master_vehicle_accessories, container, false)
        btnAdd = v.findViewById(R.id.btnAdd)
        return v
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        refreshList()

        btnAdd!!.setOnClickListener{
            if (Utils.isEmpty(view?.findViewById<TextView>(R.id.edtName))){
                Utils.showMsg(view?.findViewById<View>(R.id.cardview1)!!, R.string.invalid_input)
                return@setOnClickListener
            }
            val name = view?.findViewById<TextInputEditText>(R.id.edtName)!!.text.toString().trim()
            // Passing the edited item's id lets an item keep its own name when updated; when
            // adding, the id is null.
            if (app.mMasterVehicleAccessoriesDataSource.isDuplicate(name, accessory?.id ?: null)){
                Utils.showMsg(view?.findViewById(R.id.cardview1)!!, R.string.item_already_exists)
                return@setOnClickListener
            }
            // Only an item with a positive id is updated. Otherwise a new object with id 0 is
            // created and appended to the in-memory list, so the list shows it without reloading
            // from the data source.
            if (accessory != null && accessory!!.id > 0){
                accessory!!.name = name
                app.mMasterVehicleAccessoriesDataSource.updateMasterAccessories(accessory!!)
                Utils.showMsg(view?.findViewById(R.id.cardview1)!!, R.string.updated)
                btnAdd!!.setText(R.string.add)
                showOrHideDeleteMenu()
            } else {
                val newAccessory = MasterVehicleAccessories(0, name, 1, null)
                app.mMasterVehicleAccessoriesDataSource.createAccessories(newAccessory)
                accessories.add(newAccessory)
                Utils.showMsg(view?.findViewById(R.id.cardview1)!!, R.string.added)
            }
            // Clearing the edit target makes the next press add a new item.
            accessory = null
            view?.findViewById<TextInputEditText>(R.id.edtName)!!.setText("")
            adapter.notifyDataSetChanged()
            showOrHideDeleteMenu()
        }

        // Without a selection a tap loads the item for editing; otherwise it toggles the item's selection
        view?.findViewById<ListView>(R.id.listView)!!.setOnItemClickListener { _, view, position, _ ->
            val tapped = adapter.getItem(position)
            if (deleteIdSet.isEmpty()){
                accessory = tapped
                this.view?.findViewById<TextInputEditText>(R.id.edtName)!!.setText(accessory!!.name)
                btnAdd!!.setText(R.string.update)
                // The delete item is hidden while editing and shown again by showOrHideDeleteMenu
                // after saving.
                deleteMenu?.isVisible = false
            } else if (tapped != null) {
                // add returns false when the id is already present, which unselects the row and
                // removes the id. So tapping id 5 once selects it, and tapping it again deselects
                // it.
                view.isSelected = deleteIdSet.add(tapped.id)
                if (!view.isSelected) deleteIdSet.remove(tapped.id)
                adapter.notifyDataSetChanged()
            }
        }
        // A long press starts or extends the delete selection. Returning true consumes it, so the
        // tap listener does not also fire.
        view?.findViewById<ListView>(R.id.listView)!!.setOnItemLongClickListener { _, view, position, _ ->
            view.isSelected = false
            if (adapter.getItem(position) != null) {
                val pressed = adapter.getItem(position)
                deleteIdSet.add(pressed!!.id)
                adapter.notifyDataSetChanged()
            }
            true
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
        if (item.itemId == R.id.menuSettingsDeleteAll) {
            // On an empty list only a message is shown and the event is consumed.
            if (accessories.size == 0) {
                Utils.showMsg(view?.findViewById(R.id.cardview1)!!, R.string.list_empty)
                return true
            }
            val builder = MaterialAlertDialogBuilder(requireActivity() as Context)
            builder.setTitle(R.string.delete)
            // With no picked ids the dialog asks to delete everything, otherwise only the picked
            // rows.
            builder.setMessage(if (deleteIdSet.isEmpty()) R.string.confirm_delete_all else R.string.confirm_delete)
            builder.setPositiveButton(R.string.yes) { _, _ ->
                if (deleteIdSet.isEmpty()) {
                    app.mMasterVehicleAccessoriesDataSource.deleteTable()
                } else {
                    for (id in deleteIdSet) {
                        app.mMasterVehicleAccessoriesDataSource.delete(id)
                    }
                    // The set is cleared after deleting so no marks point at removed rows.
                    deleteIdSet.clear()
                }
                // Rebuilds accessories and the adapter from the data source.
                refreshList()
            }
            builder.setNegativeButton(R.string.no, null)
            builder.show()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Each call replaces both the list and the adapter, so later button adds go to the current
     * list.
     */
    private fun refreshList(){
        accessories = app.mMasterVehicleAccessoriesDataSource.getAllMasterAccessories()
        adapter = SimpleAdapter(requireActivity(), accessories)
        adapter.deleteIdSet = deleteIdSet
        view?.findViewById<ListView>(R.id.listView)!!.adapter = adapter
        showOrHideDeleteMenu()
    }

    fun showOrHideDeleteMenu(){
        // Shown only when the list has items; before the menu is created deleteMenu is null and
        // nothing happens.
        deleteMenu?.isVisible = !adapter.isEmpty
    }
}
