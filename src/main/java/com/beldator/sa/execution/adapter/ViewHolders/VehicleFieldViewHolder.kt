/*
 * Caches a vehicle row's four text fields, its scan id text and a barcode image, looked up once
 * when the holder is built.
 */
package com.beldator.sa.execution.adapter.ViewHolders

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.beldator.sa.execution.R

class VehicleFieldViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView)
{
    var txtField1 : TextView = itemView.findViewById(R.id.txtField1)
    var txtField2 : TextView = itemView.findViewById(R.id.txtField2)
    var txtField3 : TextView = itemView.findViewById(R.id.txtField3)
    var txtField4 : TextView = itemView.findViewById(R.id.txtField4)
    var txtScanId : TextView = itemView.findViewById(R.id.txtScanId)
    /**
     * The view with this id must be an ImageView or a subclass of it.
     */
    var ibVehicleBarCode : ImageView = itemView.findViewById(R.id.ibVehicleBarCode)
}
