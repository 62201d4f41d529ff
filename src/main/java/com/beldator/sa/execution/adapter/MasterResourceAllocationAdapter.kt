/*
 * Shows the manpower, vehicle or equipment records of a job as rows of a list and handles editing
 * and deletion from row touches. Rows are bound through a typed view of objectList that init picks
 * once. The fragment's isDelete flag decides whether a tap opens
 * MasterAddResourceAllocationActivity to edit the record or toggles the row in deleteIdSet.
 * Outside delete mode, a long press asks for confirmation, deletes one record through the matching
 * data source, then asks the fragment to reload. deleteResource removes every selected row from
 * its data source and from the list, then clears the selection and ends delete mode.
 */
package com.beldator.sa.execution.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.TextView
import androidx.core.app.ActivityOptionsCompat
import com.google.android.material.color.MaterialColors
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.beldator.sa.execution.MasterAddResourceAllocationActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.Equipment
import com.beldator.sa.execution.db.Manpower
import com.beldator.sa.execution.db.VehicleAllocation
import com.beldator.sa.execution.fragments.settings.MasterResourceAllocationFragment

/**
 * Lists one kind of resource, chosen by resourceType: 0 manpower, 1 vehicles, 2 equipment. A
 * null objectList shows as an empty list.
 */
class MasterResourceAllocationAdapter(
    private val mContext: Context, private val objectList: List<Any>?,
    private val resourceType: Int,
    private val fragment: MasterResourceAllocationFragment
) : BaseAdapter() {

    /**
     * Gives access to the three data sources used for deletes; if the application context is not a
     * SurveyApp, construction throws ClassCastException.
     */
    private val mSurveyApp = mContext.applicationContext as SurveyApp

    /**
     * Normal row background, read from the theme attribute baseColor with white as the fallback;
     * selected rows use primarySelectedColor instead.
     */
    private val backColor = MaterialColors.getColor(mContext, R.attr.baseColor, Color.WHITE)
    /**
     * Id of the last tapped record, set just before it is sent as the ID extra.
     */
    private var id: Int = 0
    /**
     * init replaces only the list that matches resourceType; the other two stay empty and are
     * never read, because every access is guarded by the same resourceType check.
     */
    private var manpowerList: MutableList<Manpower>? = ArrayList()
    private var vehicleList: MutableList<VehicleAllocation>? = ArrayList()
    private var equipmentList: MutableList<Equipment>? = ArrayList()

    /**
     * Holds list positions of rows marked for deletion, not record ids.
     */
    private val deleteIdSet = HashSet<Int>()

    /**
     * The cast yields the same list object as objectList, so removeAt in deleteResource also
     * lowers getCount; a null objectList leaves the typed list null.
     */
    init {
        if (resourceType == 0)
            manpowerList = objectList as? MutableList<Manpower>
        else if (resourceType == 1)
            vehicleList = objectList as? MutableList<VehicleAllocation>
        else if (resourceType == 2)
            equipmentList = objectList as? MutableList<Equipment>
    }

    override fun getCount(): Int {
        return objectList?.size ?: 0
    }

    override fun getItem(i: Int): Any {
        // ListView asks only for positions below getCount, which is 0 for a null list, so the
        // non-null assertion is reached only when a list exists.
        return objectList!![i]
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getView(i: Int, convertView: View?, viewGroup: ViewGroup): View {

        val v: View
        val holder: ViewHolder

        // Inflates the row and caches its child views once per new row; recycled rows reuse the
        // holder stored in the tag.
        if (convertView == null) {

            v = View.inflate(mContext, R.layout.lyt_settings_master_allocation_list, null)

            holder = ViewHolder()
            holder.chkAllocate = v.findViewById(R.id.chkAllocate)
            holder.txtName = v.findViewById(R.id.txtName)
            holder.txtMobile = v.findViewById(R.id.txtMobile)
            holder.txtCost = v.findViewById(R.id.txtCost)
            holder.txtDate = v.findViewById(R.id.txtDate)
            // These lists don't use the checkbox and date fields of the shared layout.
            holder.chkAllocate!!.visibility = View.GONE
            holder.txtDate!!.visibility = View.GONE

            v.tag = holder

        } else {
            v = convertView
            holder = v.tag as ViewHolder
        }

        when (resourceType) {
            0 -> {
                holder.txtName!!.text = (manpowerList!![i].name ?: "")
                holder.txtMobile!!.text =(manpowerList!![i].mobileNo ?: "")
                // Formats with two decimals and a minimum width of three in the default locale;
                // for example, 5.5 becomes "5.50" and 1234 becomes "1234.00".
                val cost = java.lang.String.format("%3.2f", manpowerList!![i].cost)
                holder.txtCost!!.text = cost
            }
            1 -> {
                holder.txtName!!.text = (vehicleList!![i].vehicleName ?: "")
                holder.txtMobile!!.text = (vehicleList!![i].vehicleNumber ?: "")
                // For vehicles, the cost field shows the driver name instead.
                holder.txtCost!!.text = (vehicleList!![i].driverName ?: "")
            }
            2 -> {
                holder.txtName!!.text = (equipmentList!![i].equipmentName ?: "")
                holder.txtMobile!!.text = (equipmentList!![i].equipmentModel ?: "")
                val cost = java.lang.String.format("%3.2f", equipmentList!![i].cost)
                holder.txtCost!!.text = cost
            }
        }


        // Set on every bind, because a recycled row may carry the highlight of a different
        // position.
        if (deleteIdSet.contains(i)) {
            v.setBackgroundResource(R.color.primarySelectedColor)
        } else {
            v.setBackgroundColor(backColor)
        }

        // i is captured at each bind, so a recycled row's listener always refers to its current
        // position.
        v.setOnClickListener { v1: View ->

            if (fragment.isDelete) {
                // add returns false when the position is already selected, so a second tap
                // deselects it.
                if (deleteIdSet.add(i)) {
                    v1.setBackgroundResource(R.color.primarySelectedColor)
                } else {
                    deleteIdSet.remove(i)
                    // Clearing the last selection ends delete mode, so the next tap opens the
                    // editor again.
                    if (deleteIdSet.size == 0)
                        fragment.isDelete = false

                    v1.setBackgroundColor(backColor)
                }
            } else {
                when (resourceType) {
                    // The record id is converted to Int because the ID extra is sent as an Int.
                    0 -> id = manpowerList!![i].id.toInt()
                    1 -> id = vehicleList!![i].id.toInt()
                    2 -> id = equipmentList!![i].id.toInt()
                }
                val intent = Intent(mContext, MasterAddResourceAllocationActivity::class.java)
                // FLAG tells the activity which resource kind to edit, and ADD set to false marks
                // an edit of the existing record named by ID.
                intent.putExtra("FLAG", resourceType)
                intent.putExtra("ADD", false)
                intent.putExtra("ID", id)
                fragment.activityResultLauncher.launch(intent, ActivityOptionsCompat.makeBasic())

            }
        }
        v.setOnLongClickListener {
            // Returning false leaves the long press unconsumed, so no confirmation dialog opens
            // while rows are being selected.
            if (fragment.isDelete) {
                return@setOnLongClickListener false
            }

            val builder = MaterialAlertDialogBuilder(mContext)
            builder.setTitle(mContext.getString(R.string.delete))
            builder.setMessage(mContext.resources.getString(R.string.confirm_delete))
            builder.setCancelable(false)
            builder.setPositiveButton(mContext.getString(R.string.yes)) { dialog, _ ->
                when (resourceType) {
                    0 -> mSurveyApp.mManPowerDataSource.deleteManPower(
                        manpowerList!![i].jobId,
                        manpowerList!![i].id
                    )
                    1 -> mSurveyApp.mVehicleAllocationDataSource.deleteVehicleAllocation(
                        vehicleList!![i].jobId,
                        vehicleList!![i].id
                    )
                    2 -> mSurveyApp.mEquipmentDataSource.deleteEquipment(
                        equipmentList!![i].jobId,
                        equipmentList!![i].id
                    )
                }
                // The local list is left as it is; the fragment reloads it for this resourceType.
                fragment.refreshAdapter(resourceType)
            }
            builder.setNegativeButton(mContext.getString(R.string.no)) { dialog, _ ->
                dialog.cancel()
            }
            builder.show()
            // Consuming the long press keeps the row from also being handled as a tap.
            true
        }

        return v
    }

    /**
     * Deletes each selected position from its data source and then from the list. For example,
     * with positions {1, 3} selected in a five-row list, row 3 is removed first, then row 1,
     * leaving three rows.
     */
    fun deleteResource() {
        // Highest positions first, so removals don't shift the remaining selected positions
        for (i in deleteIdSet.sortedDescending()) {
            when (resourceType) {
                0 -> {
                    mSurveyApp.mManPowerDataSource.deleteManPower(
                        manpowerList!![i].jobId,
                        manpowerList!![i].id
                    )
                    manpowerList!!.removeAt(i)
                }
                1 -> {
                    mSurveyApp.mVehicleAllocationDataSource.deleteVehicleAllocation(
                        vehicleList!![i].jobId,
                        vehicleList!![i].id
                    )
                    vehicleList!!.removeAt(i)
                }
                2 -> {
                    mSurveyApp.mEquipmentDataSource.deleteEquipment(
                        equipmentList!![i].jobId,
                        equipmentList!![i].id
                    )
                    equipmentList!!.removeAt(i)
                }
            }
        }

        notifyDataSetChanged()
        // The stored positions refer to the list before removal, so the set is emptied here, and
        // delete mode ends with it.
        deleteIdSet.clear()
        fragment.isDelete = false
    }

    /**
     * True when no row is marked for deletion.
     */
    fun isDeleteSelectionEmpty(): Boolean {
        if (deleteIdSet.size == 0) {
            return true
        }
        return false
    }


    private inner class ViewHolder {
        var chkAllocate: CheckBox? = null
        var txtName: TextView? = null
        var txtMobile: TextView? = null
        var txtCost: TextView? = null
        var txtDate: TextView? = null
    }
}
