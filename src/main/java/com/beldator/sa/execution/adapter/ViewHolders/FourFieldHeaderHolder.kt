/*
 * Caches a list row's header, index and four text field views, looked up once from the inflated
 * row so binding code can set them without searching again.
 */
package com.beldator.sa.execution.adapter.ViewHolders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.beldator.sa.execution.R

/**
 * Declared open, so other holders may subclass it and reuse these lookups.
 */
open class FourFieldHeaderHolder (itemView: View) : RecyclerView.ViewHolder(itemView)
{
    var txtHeader : TextView = itemView.findViewById(R.id.txtListHeader)
    var txtIndex : TextView = itemView.findViewById(R.id.txtIndex)

    var txtField1 : TextView = itemView.findViewById(R.id.txtField1)
    var txtField2 : TextView = itemView.findViewById(R.id.txtField2)
    var txtField3 : TextView = itemView.findViewById(R.id.txtField3)
    var txtField4 : TextView = itemView.findViewById(R.id.txtField4)
}
