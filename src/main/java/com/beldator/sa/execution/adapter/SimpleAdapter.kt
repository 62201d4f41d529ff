/*
 * Lists SimpleItem entries in a single-text row and colors the background of each row while it is
 * drawn. A row whose getItemId is in deleteIdSet gets the selected color; every other row gets the
 * theme's baseColor, or white when the attribute is missing. The set is only read in getView, so
 * changes to it show when rows are next drawn.
 */
package com.beldator.sa.execution.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import androidx.core.content.ContextCompat
import com.google.android.material.color.MaterialColors
import com.beldator.sa.execution.R
import com.beldator.sa.execution.customInterface.SimpleItem

class SimpleAdapter<T : SimpleItem?>(context: Context, objects: List<T>) : ArrayAdapter<T>(context, R.layout.simple_list_item_1, objects) {
    var deleteIdSet: HashSet<Long>? = null
    val backColor = MaterialColors.getColor(context, R.attr.baseColor, Color.WHITE)
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = super.getView(position, convertView, parent)
        // A null set highlights no rows. A null item at this position throws because of the !!.
        val isSelected = deleteIdSet != null && deleteIdSet!!.contains((getItem(position) as SimpleItem?)!!.getItemId())
        view.setBackgroundColor(if (isSelected) ContextCompat.getColor(context, R.color.primarySelectedColor) else backColor)
        return view
    }
}
