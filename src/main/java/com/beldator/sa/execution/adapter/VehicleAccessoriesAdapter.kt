/*
 * Lists vehicle accessories as checkboxes, one per VehicleAccessories in data, and writes each
 * check change straight back into that item's isSelected as 1 or 0. The caller therefore reads the
 * choices from the same list it passed in.
 */
package com.beldator.sa.execution.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.R
import com.beldator.sa.execution.db.VehicleAccessories

class VehicleAccessoriesAdapter(
    val data:ArrayList<VehicleAccessories>
): RecyclerView.Adapter<VehicleAccessoriesAdapter.Holder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        return Holder(LayoutInflater.from(parent.context).inflate(R.layout.list_vehicle_accessories, parent, false))
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val vehicleModel = data[position]
        holder.chkAccessories.text = vehicleModel.name
        // Any value other than 1 shows as unchecked.
        holder.chkAccessories.isChecked = data[position].isSelected == 1
    }

    /**
     * Inner, so the listener set once here can reach data; it indexes by adapterPosition at the
     * moment of the change, so it writes to whichever item the holder is bound to at that moment.
     */
    inner class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val chkAccessories: CheckBox = itemView.findViewById<CheckBox>(R.id.chkVehicleAccessories)!!
        init {

            chkAccessories.setOnCheckedChangeListener { buttonView, isChecked ->
                data[adapterPosition].isSelected = if (isChecked) 1 else 0
            }
        }
    }
}
