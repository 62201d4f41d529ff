/*
 * Spinner adapter over a fixed array whose first element can still show as the closed spinner's
 * value but is collapsed out of the open drop-down list.
 */
package com.beldator.sa.execution.adapter

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

class NoEntrySelectedAdapter<T>(
    context: Context,
    resource: Int,
    objects: Array<T>
) : ArrayAdapter<T>(context, resource, objects) {

    init {
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
    }

    // The first entry acts as the "nothing selected" placeholder and is hidden in the drop-down
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        if (position == 0) {
            val tv = TextView(context)
            tv.height = 0
            tv.visibility = View.GONE
            view = tv
        } else {
            // Passing null instead of convertView keeps a recycled, hidden position-0 TextView
            // from being reused as a visible entry.
            view = super.getDropDownView(position, null, parent)
        }

        parent.isVerticalScrollBarEnabled = false
        return view
    }
}
