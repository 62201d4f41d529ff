/*
 * Shows master warehouses in a RecyclerView for MasterWarehouseFragment and runs a selection mode
 * for deleting them. A long click on a row whose isWarehouseAssociated pair has first false sets
 * fragment.isDelete and adds the id to deleteIdSet. While isDelete is true, single clicks toggle
 * ids; otherwise a click opens MasterAddWarehouseActivity to update that warehouse. delete() then
 * removes or hides each selected warehouse, clears the set and asks the fragment to refresh, so
 * the fragment's flag and this adapter's set together hold the selection state.
 */
package com.beldator.sa.execution.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.color.MaterialColors
import com.beldator.sa.execution.MasterAddWarehouseActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.MasterWarehouse
import com.beldator.sa.execution.fragments.settings.MasterWarehouseFragment
import com.beldator.sa.execution.utils.Utils

import java.util.Locale

class MasterWarehouseAdapter(private val mContext: Context, private val list: List<MasterWarehouse>,private val fragment: MasterWarehouseFragment) :
    RecyclerView.Adapter<MasterWarehouseAdapter.MyViewHolder>() {
    private val inflater: LayoutInflater = LayoutInflater.from(mContext)
    private val mSurveyApp: SurveyApp = mContext.applicationContext as SurveyApp
    /**
     * Resolved once from the theme attribute, falling back to white; every bind resets the row to
     * it first because a recycled row may still carry a highlight.
     */
    private val backColor= MaterialColors.getColor(mContext, R.attr.baseColor, Color.WHITE)
    /**
     * Ids chosen for deletion, kept across binds so a row scrolled back into view is drawn as
     * selected again.
     */
    private val deleteIdSet = HashSet<Long>()
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtName: TextView = itemView.findViewById(R.id.txtWarehouseName)
        var txtAddress: TextView = itemView.findViewById(R.id.txtWarehouseAddress)
        var txtStatus: TextView = itemView.findViewById(R.id.txtWarehouseStatus)
        var txtVolume: TextView = itemView.findViewById(R.id.txtWarehouseVolume)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View = inflater.inflate(R.layout.lyt_warehouse_list, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.txtName.text = list[position].name
        holder.txtAddress.text = list[position].address
        holder.txtStatus.text= Utils.getWarehouseStatusStr(mContext, list[position].status)
        // The volume goes with the area unit: 1 sq ft -> 3 CFT, 2 sq mtr -> 4 CBM.
        holder.txtVolume.text=String.format(Locale.ENGLISH, "%3.2f %s",  list[position].volume,Utils.getVolUnitStr(mContext, list[position].totalAreaUnit + 2))

        // Background precedence is base color, then the associated highlight, then the selected
        // color, each later call overriding the earlier one.
        holder.itemView.setBackgroundColor(backColor)

        // Rows whose pair has first true get a fixed highlight, and both click handlers and
        // delete() refuse them with a toast.
        if(mSurveyApp.mMasterWarehouseDataSource.isWarehouseAssociated(list[position].id).first){
            holder.itemView.setBackgroundColor(Color.parseColor("#afe7fd"))
        }
        if(deleteIdSet.contains(list[position].id)){
            holder.itemView.setBackgroundResource(R.color.primarySelectedColor)
        }
        /**
         * Single clicked
         */
        holder.itemView.setOnClickListener {
            // Outside selection mode, the editor gets ADDUPDATE=UPDATE and the warehouse id as
            // extras.
            if (!fragment.isDelete) {
                val intent=Intent(mContext, MasterAddWarehouseActivity::class.java)
                intent.putExtra("ADDUPDATE","UPDATE")
                intent.putExtra("ID",list[position].id)
                mContext.startActivity(intent)
            }else{
                val isAssociated = mSurveyApp.mMasterWarehouseDataSource.isWarehouseAssociated(list[position].id)
                if(isAssociated.first){
                    Toast.makeText(mContext,mContext.getString(R.string.toast_warehouse_delete_warning),Toast.LENGTH_SHORT).show()
                    return@setOnClickListener
                }
                // add returns false for an id already present, so the same click both selects and
                // deselects; with set {4}, a click on 4 empties it and turns isDelete off.
                if(deleteIdSet.add(list[position].id)){
                    it.setBackgroundResource(R.color.primarySelectedColor)
                }else{
                    deleteIdSet.remove(list[position].id)
                    if(deleteIdSet.size==0){
                        fragment.isDelete=false
                    }
                    it.setBackgroundColor(backColor)

                }
            }
        }
        /**
         * Long clicked
         */
        holder.itemView.setOnLongClickListener{
            val isAssociated = mSurveyApp.mMasterWarehouseDataSource.isWarehouseAssociated(list[position].id)
            if(isAssociated.first){
                Toast.makeText(mContext,mContext.getString(R.string.toast_warehouse_delete_warning),Toast.LENGTH_SHORT).show()
            }else {
                // A long click only adds, never removes; returning true consumes the event so no
                // single click follows.
                fragment.isDelete = true
                if (deleteIdSet.add(list[position].id)) {
                    it.setBackgroundResource(R.color.primarySelectedColor)
                }
            }
            true
        }
    }

    override fun getItemCount(): Int {
        return list.size
    }

    /**
     * delete selected items
     */
    fun delete(){
        // Per id: pair first true shows a toast and stops the loop, leaving later ids unprocessed
        // though the set is still cleared; second true saves the warehouse with isShowing=false;
        // otherwise the warehouse is deleted.
        for (id in deleteIdSet){
            val isAssociated = mSurveyApp.mMasterWarehouseDataSource.isWarehouseAssociated(id)
            if(isAssociated.first){
                Toast.makeText(mContext,mContext.getString(R.string.toast_warehouse_delete_warning),Toast.LENGTH_SHORT).show()
                break
            }else if(isAssociated.second){
                val warehouse=mSurveyApp.mMasterWarehouseDataSource.getWarehouse(id)
                warehouse.isShowing = false
                mSurveyApp.mMasterWarehouseDataSource.updateWarehouse(warehouse)
            }else{
                mSurveyApp.mMasterWarehouseDataSource.deleteWarehouse(id)
            }
        }
        // Clearing the set and isDelete before refreshAdapter lets the rebuilt list draw with no
        // selection.
        deleteIdSet.clear()
        fragment.isDelete=false
        fragment.refreshAdapter()
    }

}
