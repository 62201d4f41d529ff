/*
 * Manages the settings screen for master items: a form for entering or editing one item (name,
 * volume with unit, optional length/breadth/height from a dialog activity, description) sits above
 * a list backed by MasterItemDBadapter. init binds the views and listeners and runs again after a
 * configuration change re-inflates the layout. updateItem loads an existing item into the form,
 * and the add button then writes it through SurveyApp.mMasterItemDataSource as either an update or
 * a create, depending on isUpdate. The options menu offers delete-all and Excel import or export.
 * Results from the file picker, the dimension dialog and the import assistant all come back
 * through onActivityResult.
 */
package com.beldator.sa.execution.fragments.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView

import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import androidx.lifecycle.viewModelScope

import com.google.android.material.button.MaterialButton
import com.google.android.material.card.MaterialCardView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.beldator.sa.execution.ExcelImportAccessible
import com.beldator.sa.execution.HomeActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.MasterItemDBadapter
import com.beldator.sa.execution.customWidgets.LengthBreadthHeightDialog
import com.beldator.sa.execution.db.MasterItem
import com.beldator.sa.execution.executor.DefaultExecutorSupplier
import com.beldator.sa.execution.executor.MyAsyncTask
import com.beldator.sa.execution.utils.ExcelUtilForXlsx
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.volInput
import com.walnutlabs.android.ProgressHUD

import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class ViewItemsFragment : Fragment() {

    /**
     * Rebuilt by init, refresh and the delete-all path, so other code must read the current field
     * rather than keep its own reference.
     */
    private lateinit var  mAdapter: MasterItemDBadapter
    private lateinit var surveyApp: SurveyApp
    private lateinit var txtItemName:TextInputEditText
    private lateinit var txtVol:TextInputEditText
    private lateinit var txtDesc:TextInputEditText
    private lateinit var btnLBH:ImageView

    /**
     * Length, breadth and height come only from the LBH dialog result and are copied into the item
     * on save; all three are reset to 0 after each save.
     */
    private var length: Float = 0.toFloat()
    private var breadth: Float = 0.toFloat()
    private var height: Float = 0.toFloat()
    /**
     * Holds the length unit as display text; it is converted to an int with Utils.getLengthUnitInt
     * on save and back with getLengthUnitStr on edit.
     */
    private var lbhUnit=""
    /**
     * Decides whether the add button updates the loaded masterItem or creates a new one; it is set
     * by updateItem and cleared after a save or reset.
     */
    private var isUpdate: Boolean = false
    private var masterItem: MasterItem? = null
    /**
     * Stays null until onCreateOptionsMenu runs, which is why showOrHideDeleteMenu guards its
     * access.
     */
    private var deleteMenu: MenuItem? = null
    private lateinit var listViewItems:ListView
    /**
     * Chooses the delete-all behaviour: false drops the whole master table, true deletes through
     * the adapter's deleteItems.
     */
    var isDelete:Boolean = false
    private lateinit var llNameAndVolume:Group
    private lateinit var llRemarkAndAddBtn:Group
    private lateinit var btnAddItem:MaterialButton
    private lateinit var spinnerVolUnit:MaterialAutoCompleteTextView

    private val PICK_FILE_REQUEST = 100
    private val LBH_REQUEST = 5
    /**
     * Same value as Activity.RESULT_OK, redeclared so results can be compared inside the fragment.
     */
    private val RESULT_OK = -1

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_view_items,container,false)
        init(view)
        return view
    }

    /**
     * Also called from populateViewForOrientation with a freshly inflated view, so every lateinit
     * view, listener and the adapter are rebound each time.
     */
    private fun init(view: View) {
        llNameAndVolume = view.findViewById(R.id.llNameAndVolume)
        llRemarkAndAddBtn = view.findViewById(R.id.llRemarkAndAddBtn)
        txtItemName = view.findViewById(R.id.txtSettingsItemToAdd)
        txtVol = view.findViewById(R.id.txtSettingsItemVolume)
        btnLBH = view.findViewById(R.id.btnLBH)
        // Restricts what can be typed into the volume field using the shared volInput filters.
        txtVol.filters = volInput
        spinnerVolUnit = view.findViewById(R.id.spinnerSettingsVolUnit)
        spinnerVolUnit.setAdapter(
            ArrayAdapter(requireContext(),
                R.layout.support_simple_spinner_dropdown_item,
                resources.getStringArray(R.array.vol_units)
        ))
        txtDesc = view.findViewById(R.id.txtMasterItemDesc)

        surveyApp = requireActivity().application as SurveyApp

        // While an edit is in progress (for example across a rotation), the loaded item is kept;
        // otherwise a blank MasterItem is prepared for the next add.
        if (!isUpdate) {
            masterItem = MasterItem()
        }
        listViewItems = view.findViewById(R.id.listViewItems)

        val sharedPreferences = requireActivity().getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        // Falls back to 3 when no default volume unit is stored, converts it to its display string
        // and preselects it in the dropdown.
        val volunit = Utils.getVolUnitStr(requireActivity(),sharedPreferences.getInt("com.beldator.sa.survey.DefaultVolUnit",3))
        Utils.setAutocompleteSelection(spinnerVolUnit,volunit)

        // Only modes 0 and 1 are handled; any other value, including the default of 2, keeps the
        // inflated visibility and never calls setHasOptionsMenu.
        val appMode = sharedPreferences.getInt("com.beldator.sa.survey.ApplicationMode",2)
        when(appMode) {
            0->{
                setHasOptionsMenu(true)
                llNameAndVolume.visibility = View.VISIBLE
                llRemarkAndAddBtn.visibility = View.VISIBLE
            }
            1-> {
                setHasOptionsMenu(false)
                llNameAndVolume.visibility = View.GONE
                llRemarkAndAddBtn.visibility = View.GONE
                // In mode 1 the entry card is hidden as well, leaving only the list visible.
                view.findViewById<MaterialCardView>(R.id.cardView1).visibility = View.GONE
            }
        }

        requireActivity().setTitle(R.string.master_items)

        btnAddItem = view.findViewById(R.id.btnViewItemBack)

        // Opens the dimension dialog with all ids set to 0 and the current values as text, for
        // example a length of 1.5 is sent as "1.5", so reopening it shows what was last entered.
        btnLBH.setOnClickListener {
            val intent = Intent()
            intent.setClass(requireActivity(), LengthBreadthHeightDialog::class.java)
            intent.putExtra("id", 0)
            intent.putExtra("idL", 0)
            intent.putExtra("idB", 0)
            intent.putExtra("idH", 0)
            intent.putExtra("idLBHUnit", 0)
            intent.putExtra("spnId",0)
            intent.putExtra("txtL", length.toString()+"")
            intent.putExtra("txtB",breadth.toString()+"" )
            intent.putExtra("txtH", height.toString()+"")
            intent.putExtra("txtLBHUnit", lbhUnit+"")
            startActivityForResult(intent, LBH_REQUEST)
        }

        btnAddItem.setOnClickListener{

            // validate the fields
            if (!validate()) {
                Utils.showMsg(txtItemName, R.string.create_failed_toast)
                return@setOnClickListener
            }

            // The form is copied into masterItem before the duplicate check, so a rejected
            // duplicate still leaves the edited values on the object.
            masterItem!!.name = txtItemName.text.toString()
            masterItem!!.quantity = 1
            // A blank volume is stored as 0; validate has already rejected negative numbers.
            masterItem!!.volume = txtVol.text.toString().toFloatOrNull() ?: 0f
            masterItem!!.length = length
            masterItem!!.breadth = breadth
            masterItem!!.height = height
            masterItem!!.lbhUnit = Utils.getLengthUnitInt(activity,lbhUnit)
            masterItem!!.description=txtDesc.text.toString()


            // When editing, the item's own id is passed; when adding, null is passed.
            if (surveyApp.mMasterItemDataSource.isDuplicate(masterItem!!.name!!, if(isUpdate) masterItem!!.id else null)) {
                Utils.showMsg(txtItemName, R.string.duplicate_item)
                return@setOnClickListener
            }

            masterItem!!.volume_unit = Utils.getVolUnitInt(activity,spinnerVolUnit.text.toString())

            // In update mode the row is written, the button goes back to "add" and the mode is
            // cleared; resetValues below clears the mode again along with the fields.
            if (isUpdate) {
                showOrHideDeleteMenu()
                surveyApp.mMasterItemDataSource.updateMasterItem(masterItem!!)
                isUpdate = false
                btnAddItem.setText(R.string.add)
                Utils.showMsg(txtItemName, R.string.updated)
            } else {
                surveyApp.mMasterItemDataSource.createMasterItem(masterItem!!)
                Utils.showMsg(txtItemName, R.string.item_added)
            }
            resetValues()
            // The list is refreshed only after the write, so it shows the new or changed row.
            mAdapter.refresh()
            Utils.hideSoftKeyboard(activity, view)
        }

        mAdapter = MasterItemDBadapter(requireActivity(),this@ViewItemsFragment)
        listViewItems.adapter = mAdapter
    }

    /**
     * Rebuilds the layout inside the existing root view instead of recreating the fragment, then
     * reruns init; this returns early if the fragment is detached.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if(activity==null)
            return
        val inflater = LayoutInflater.from(activity)
        populateViewForOrientation(inflater, view as ViewGroup)

    }

    private fun populateViewForOrientation(inflater: LayoutInflater, viewGroup: ViewGroup) {
        // Old children are removed without a layout pass, so the newly inflated layout is the only
        // content when init binds its views.
        viewGroup.removeAllViewsInLayout()

        val subview = inflater.inflate(R.layout.fragment_view_items, viewGroup)
        init(subview)

    }

    /**Option Menu - -------------------------------------------------------------------------------*/

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.settings_view_item, menu)
        // The menu item is cached here so its visibility can follow the adapter's count later.
        deleteMenu = menu.findItem(R.id.menuSettingsDeleteAll)
        showOrHideDeleteMenu()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            R.id.menuSettingsDeleteAll-> {
                deleteAll()
                showOrHideDeleteMenu()
            }
            R.id.menuSettingsImportExcel->{

                // The chosen list position picks the action: 0 shows the import format preview and
                // then the file picker; any other position starts an export.
                MaterialAlertDialogBuilder(requireActivity())
                    .setTitle(R.string.info)
                    .setItems(R.array.import_export_excel,){d,position : Int->
                        if(position == 0){
                            d.dismiss()
                            MaterialAlertDialogBuilder(requireActivity())
                                .setTitle(getString(R.string.format_excel_item))
                                .setCancelable(true)
                                .setView(requireActivity().layoutInflater.inflate(R.layout.img_item_test,null,false))
                                .setPositiveButton(getString(R.string.import_)) { dialog, _ ->

                                    val mimetypes = arrayOf("application/vnd.ms-excel","application/vnd.openxmlformats-officedocument.spreadsheetml.sheet","text/csv","text/x-csv","application/csv","application/x-csv","text/comma-separated-values","text/x-comma-separated-values")
                                    // The type is set to all files and then narrowed by
                                    // EXTRA_MIME_TYPES to spreadsheet and CSV types, so one picker
                                    // accepts xls, xlsx and csv.
                                    val intent = Intent(Intent.ACTION_GET_CONTENT)
                                    intent.addCategory(Intent.CATEGORY_OPENABLE)
                                    intent.type = "*/*"
                                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimetypes)
                                    startActivityForResult(intent, PICK_FILE_REQUEST)
                                }
                                .setNegativeButton(getString(R.string.cancel)) { dialog, _ ->
                                    dialog.dismiss()
                                }
                                .show()
                        }else{
                            d.dismiss()
                            // Export runs off the main thread in ExportMasterItems, which is given
                            // the activity to show progress and the result.
                            ExportMasterItems(requireActivity()).execute()
                        }
                    }
                    .show()

            }
        }

        // Returns the superclass result even for handled items, so other handlers may also see the
        // selection.
        return super.onOptionsItemSelected(item)
    }

    /**
     * Asks before deleting, with a message that matches the isDelete mode; the dialog cannot be
     * cancelled by tapping outside it.
     */
    private fun deleteAll() {
        val app = requireActivity().application as SurveyApp
        MaterialAlertDialogBuilder(requireActivity())
            .setTitle(getString(R.string.delete))
            .setMessage(getString(if (isDelete) R.string.confirm_delete else R.string.confirm_delete_all))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes))
                { dialog, which ->
                    if (!isDelete) {
                        app.mMasterItemDataSource.deleteMasterTable()
                        // After the table is dropped, a new adapter is built and set so the list
                        // shows the empty table.
                        mAdapter = MasterItemDBadapter(requireActivity(),this@ViewItemsFragment)
                        listViewItems.adapter = mAdapter
                    } else {
                        mAdapter.deleteItems()
                    }
                    showOrHideDeleteMenu()
                    dialog.dismiss()
                }
                .setNegativeButton(R.string.no)
                { dialog, which ->
                    dialog.dismiss()
                }
                .show()
    }

    /**
     * Rebuilds the adapter from the data source and updates the delete menu; both import paths
     * call it once they finish.
     */
    fun refresh() {
        mAdapter = MasterItemDBadapter(requireActivity(),this@ViewItemsFragment)
        listViewItems.adapter = mAdapter;
        showOrHideDeleteMenu()
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            if(requestCode == PICK_FILE_REQUEST){
                if (resultCode == RESULT_OK) {
                    // The URI of the document selected by the user is in the returned intent's data.
                    val uri: Uri? = data?.data
                    // A successful pick that carries no URI is reported as a missing file instead
                    // of being imported.
                    if(uri==null)
                        Utils.showMsg(requireActivity(),R.string.file_do_not_exist)
                    else{
                        MaterialAlertDialogBuilder(requireActivity())
                            .setTitle(R.string.info)
                            .setMessage(R.string.do_you_want_to_use_excel_assistant)
                            .setPositiveButton(R.string.yes){dialog, which ->
                                dialog.dismiss()
                                // The assistant activity gets the URI and the article import type,
                                // and returns its messages under "imported_msgs", which the last
                                // branch handles.
                                val intent = Intent(requireActivity(),ExcelImportAccessible::class.java)
                                intent.data = uri
                                intent.putExtra("import_type",ExcelImportAccessible.ExcelImportHelper.IMPORT_ARTICLE)
                                startActivityForResult(intent,ExcelImportAccessible.ExcelImportHelper.EXCEL_ASSISTANT_ACTIVITY_RESULT)
                            }
                            .setNegativeButton(R.string.no){dialog, which ->
                                dialog.dismiss()
                                // The direct import shows a modal progress HUD and runs on the IO
                                // dispatcher in the activity view model's scope, so the work is
                                // not tied to this fragment's view.
                                val hud = ProgressHUD.show(requireActivity(), getString(R.string.please_wait), false, false, null)
                                hud.show()
                                (requireActivity() as HomeActivity).viewModel.viewModelScope.launch (Dispatchers.IO){
                                    val map =  HashMap<String,Int>()
                                    // Maps each header name to its column position, for example
                                    // the first header maps to 0 and the second to 1, so
                                    // importFile can find columns by name.
                                    ExcelUtilForXlsx.MASTER_ITEM_HEADER.forEachIndexed { index, s ->  map[s] = index}
                                    ExcelImportAccessible.ExcelImportHelper(requireActivity().applicationContext,ExcelImportAccessible.ExcelImportHelper.IMPORT_ARTICLE,uri).importFile(map, ArrayList(ExcelUtilForXlsx.MASTER_ITEM_HEADER.toList()),0){
                                        // The import callback returns one comma-joined string;
                                        // each part is shown as a separate message on the main
                                        // thread before the list is refreshed.
                                        DefaultExecutorSupplier.getInstance().mainThreadExecutor.execute {
                                            it.split(",").forEach { msg->
                                                hud.dismiss()
                                                Utils.showMsg(requireActivity(),msg)
                                            }
                                            refresh()
                                        }
                                    }
                                }.invokeOnCompletion {
                                    // Runs whether the coroutine finishes normally or with an
                                    // exception, so the HUD is dismissed even when the callback
                                    // never fires.
                                    DefaultExecutorSupplier.getInstance().mainThreadExecutor.execute {
                                        if(hud!=null && hud.isShowing){
                                            hud.dismiss()
                                        }
                                    }

                                }
                            }.show()
                    }
                }
            }else if (requestCode == LBH_REQUEST && resultCode == RESULT_OK) {
                getFromLBH(data)
            }else if (requestCode == ExcelImportAccessible.ExcelImportHelper.EXCEL_ASSISTANT_ACTIVITY_RESULT && resultCode == RESULT_OK) {
                // Messages are split on commas and each is shown, for example "3 added,1 skipped"
                // produces two messages.
                data?.getStringExtra("imported_msgs")?.split(",")?.forEach {
                    Utils.showMsg(
                        requireActivity(),
                        it
                    )
                }
                refresh()
            }

    }

    /**Validation */
    private fun validate(): Boolean {
        // A blank volume counts as 0 and passes, a number such as "2.5" passes, and a negative
        // value such as "-1" fails.
        var vol: Float? = try {txtVol.text.toString().trim { it <= ' ' }.toFloatOrNull() ?: 0.0f}catch(e:Exception){null}
        val name = txtItemName.text.toString().trim { it <= ' ' }
        // The name must contain at least one character above a space.
        return checkNotNull(name) && vol!=null && vol >= 0
    }

    private fun checkNotNull(str: String?):Boolean {
        return str!=null && str.trim { it <= ' ' }.length>0;
    }

    /*ListView Methods ---------------------------------------------------------------------*/

    fun updateItem(mItem:MasterItem) {
        // Switches the form to edit mode and hides the delete menu while an item is being edited.
        btnAddItem.setText(getString(R.string.update))
        isUpdate = true
        deleteMenu!!.isVisible = false
        masterItem = mItem
        txtItemName.setText(masterItem!!.name)
        // The volume is always shown with two decimals in English format, for example 2.5 becomes
        // "2.50" regardless of device locale.
        txtVol.setText( String.format(Locale.ENGLISH, "%3.2f", masterItem!!.volume))
        txtDesc.setText(masterItem!!.description)
        length = masterItem!!.length
        breadth= masterItem!!.breadth
        height = masterItem!!.height

        lbhUnit = Utils.getLengthUnitStr(activity,masterItem!!.lbhUnit)
        // The stored volume_unit selects its own entry by name.
        Utils.setAutocompleteSelection(spinnerVolUnit,Utils.getVolUnitStr(activity,masterItem!!.volume_unit))


    }

    /**
     * Clears the form and edit mode after a save; masterItem itself is not replaced here.
     */
    private fun resetValues(){
        txtItemName.setText("");
        txtVol.setText("")
        txtDesc.setText("")
        length = 0.toFloat()
        breadth = 0.toFloat()
        height = 0.toFloat()
        lbhUnit = ""
        isUpdate = false
        showOrHideDeleteMenu()
        btnAddItem.setText(R.string.add)
    }

    /*Menu Methods-----------------------------------------------------------------------------*/

    private fun showOrHideDeleteMenu() {
        try {
            // Shows delete-all only when the list has rows; if the menu or adapter is not ready
            // yet, the exception is caught and the call does nothing.
            deleteMenu!!.isVisible = mAdapter.count > 0
        } catch (e:Exception) {
            e.printStackTrace()
        }

    }


    /**
     * Fills the form from the dimension dialog's result; it expects non-null data and is only
     * called when the result is OK.
     */
    fun getFromLBH(data: Intent?) {
        var vol = data!!.getFloatExtra("volume", 0f)
        // When the selected volume unit maps to 4 or 16, the returned volume is divided by 35.3,
        // for example 70.6 becomes 2.00; any other unit keeps it as returned.
        vol = if(Utils.getVolUnitInt(activity,spinnerVolUnit.text.toString()) == 4) (vol/35.3f) else if (Utils.getVolUnitInt(activity,spinnerVolUnit.text.toString())==16) (vol/35.3f) else (vol)
        txtVol.setText(String.format(Locale.ENGLISH, "%3.2f", vol))
        length = data.getFloatExtra("length", 0f)
        breadth = data.getFloatExtra("breadth", 0f)
        height = data.getFloatExtra("height", 0f)
        // The unit text is read from the "txtlbhUnit" extra and later converted with
        // getLengthUnitInt on save.
        lbhUnit  = data.getStringExtra("txtlbhUnit").toString()
    }

    /**
     * Exports all master items to a spreadsheet file in the background, holding the context only
     * weakly so the task does not keep it alive.
     */
    private class ExportMasterItems(context: Context) : MyAsyncTask<Void?, Array<String?>>() {
        private var progressHUD: ProgressHUD? = null
        private val weakContext: WeakReference<Context?> = WeakReference<Context?>(context)

        override fun onPreExecute() {
            super.onPreExecute()
            val context: Context = weakContext.get()!!
            // The progress HUD is shown on the starting context before background work begins and
            // is dismissed in onPostExecute.
            progressHUD = ProgressHUD.show(context, context.getString(R.string.exporting), true, false, null)
        }

        override fun doInBackground(vararg params: Void?): Array<String?> {
            // On success slot 0 holds the success message with the file path and slot 1 holds the
            // path; on failure only slot 0 is set, to the error text.
            var msg: Array<String?> = arrayOfNulls(2)
            try {
                val file: File? = ExcelUtilForXlsx(weakContext.get()!!.applicationContext as SurveyApp).exportMasterItems()
                msg[0] = String.format(weakContext.get()!!.getString(R.string.save_success_message), file!!.getPath())
                msg[1] = file.getPath()
            } catch (e: Exception) {
                msg[0] = weakContext.get()!!.getString(R.string.excel_save_error)
            }
            return msg
        }

        override fun onPostExecute(result: Array<String?>) {
            super.onPostExecute(result)
            try {
                progressHUD?.dismiss()
                val context: Context? = weakContext.get()
                // Results are shown only if the context is still a HomeActivity that is not
                // finishing, anchored to its floating action button.
                if (context is HomeActivity && !context.isFinishing()) {
                    if (result.size > 1) {
                        (context as Activity?)?.let {
                            // The message is shown with an action for 5000 ms, built from the
                            // message and path in the result array.
                            Utils.showMsgWithAction(context.findViewById<FloatingActionButton>(R.id.fab), result, 5000)
                        }
                    } else {
                        (context as Activity?)?.let { Utils.showMsg(it, context.findViewById<FloatingActionButton>(R.id.fab), R.string.excel_save_error) }
                    }
                }
            } catch (ignored: Exception) {
            }
        }
    }
}
