/*
 * Caches the four text views of a list row, looked up once when the holder is built; the inflated
 * layout must contain all four ids.
 */
package com.beldator.sa.execution.adapter.ViewHolders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.beldator.sa.execution.R

class FourFieldViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView)
{
    var txtField1 : TextView = itemView.findViewById(R.id.txtField1)
    var txtField2 : TextView = itemView.findViewById(R.id.txtField2)
    var txtField3 : TextView = itemView.findViewById(R.id.txtField3)
    var txtField4 : TextView = itemView.findViewById(R.id.txtField4)
}
