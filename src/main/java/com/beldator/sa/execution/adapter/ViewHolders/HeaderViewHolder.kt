/*
 * Caches three header text views of a list row, found once at construction so a rebound row reuses
 * them instead of searching the view tree.
 */
package com.beldator.sa.execution.adapter.ViewHolders

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.beldator.sa.execution.R

class HeaderViewHolder (itemView: View) : RecyclerView.ViewHolder(itemView)
{
    var txtHeader : TextView = itemView.findViewById(R.id.txtListHeader)
    var txtHeader2 : TextView = itemView.findViewById(R.id.txtListHeader2)
    var txtHeader3 : TextView = itemView.findViewById(R.id.txtListHeader3)
}
