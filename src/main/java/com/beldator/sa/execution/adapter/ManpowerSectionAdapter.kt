/*
 * Shows a list of Manpower records as one section of a sectioned RecyclerView, with a header row
 * naming four columns and one row per record showing name, mobile number, cost and the first date.
 * Row taps either toggle the row's selection for deletion or go to the click callback, depending
 * on the multi-select flag held by the MultiSelectCallBack. A long press turns multi-select on and
 * selects that row. The deletion set is fetched from the callback under section key 1, so
 * selection state lives with the callback, not the adapter. Tapping the date column opens a
 * multi-date calendar dialog for the record's job.
 */
package com.beldator.sa.execution.adapter

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.R
import com.beldator.sa.execution.adapter.ViewHolders.FourFieldHeaderHolder
import com.beldator.sa.execution.adapter.ViewHolders.FourFieldViewHolder
import com.beldator.sa.execution.customInterface.AdapterOnClickCallBack
import com.beldator.sa.execution.customInterface.MultiSelectCallBack
import com.beldator.sa.execution.customWidgets.MultipleDateCalendar
import com.beldator.sa.execution.db.Manpower
import com.beldator.sa.execution.utils.recycler_view_sections.StatelessSection
import java.util.Locale

class ManpowerSectionAdapter(
    private val context:Context, private val listManpower: List<Manpower>, callBack: MultiSelectCallBack,
    clickCallBack: AdapterOnClickCallBack)
    : StatelessSection(R.layout.lyt_list_four_fields_header,
    R.layout.list_four_fields){

    /**
     * Stores the callbacks in members declared by the superclass, because the constructor
     * parameters are not kept as properties.
     */
    init {
        multiSelectCallBack = callBack
        onClickCallBack = clickCallBack
    }

    /**
     * Key passed to getDeleteIdSet and onClick, which ties this adapter's selections and clicks to
     * one section.
     */
    private val section:Int = 1

    override fun getContentItemsTotal(): Int {
        return listManpower.size
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return FourFieldViewHolder(view)
    }

    override fun onBindItemViewHolder(holder1: RecyclerView.ViewHolder, position: Int) {
        val itemViewHolder = holder1 as FourFieldViewHolder
        val manpower = listManpower[position]
        itemViewHolder.txtField1.text = manpower.name
        itemViewHolder.txtField2.text = manpower.mobileNo
        // The English locale gives a dot decimal, so a cost of 5.0 prints as "5.00". The width 3
        // is only a minimum, so larger values are never cut.
        itemViewHolder.txtField3.text  = String.format(Locale.ENGLISH, "%3.2f", manpower.cost)
        // Cleared first because recycled holders keep their old text. The field stays empty when
        // the date is null or an empty string, since split then leaves no part.
        itemViewHolder.txtField4.text = ""
        manpower.date?.let {
            // Only the first of the comma-separated dates is shown
            val date = it.split(",".toRegex()).dropLastWhile { part -> part.isEmpty() }.toTypedArray().firstOrNull() ?: return@let
            itemViewHolder.txtField4.text  = String.format("%s....", date)
        }

        // The background is set from the shared deletion set on every bind so a reused row does
        // not keep another record's highlight. The !! throws if the callback has no set for this
        // section.
        val deleteIdSet = multiSelectCallBack.getDeleteIdSet(section)!!
        if(deleteIdSet.contains(manpower.id)){
            itemViewHolder.itemView.setBackgroundResource(R.color.primarySelectedColor)
        } else {
            itemViewHolder.itemView.setBackgroundResource(R.drawable.item_list_bg_selector)
        }

        itemViewHolder.itemView.setOnClickListener {
            if(multiSelectCallBack.getMultiSelectFlag()) {
                // add returns false when the id is already in the set, so the else branch is the
                // deselect half of the toggle.
                if (multiSelectCallBack.getDeleteIdSet(section)!!.add(manpower.id)) {
                    itemViewHolder.itemView.setBackgroundResource(R.color.primarySelectedColor)
                } else {
                    multiSelectCallBack.getDeleteIdSet(section)!!.remove(manpower.id)
                    itemViewHolder.itemView
                        .setBackgroundResource(R.drawable.item_list_bg_selector)
                    multiSelectCallBack.setMultiSelectFlag()
                }
            } else {
                // position is the index within this section, the same index used to read
                // listManpower.
                onClickCallBack.onClick(section, position)
            }
        }
        // Opens the calendar even while multi-select is on. The dialog gets the job id, a txtId of
        // 0 and the raw comma-separated date string.
        itemViewHolder.txtField4.setOnClickListener {
            val calendar = MultipleDateCalendar()
            val bundle = Bundle()
            bundle.putLong("jobId", manpower.jobId)
            bundle.putInt("txtId", 0)
            bundle.putString("dateStrings", manpower.date)
            calendar.arguments = bundle
            // The cast throws unless the context given to the constructor is an AppCompatActivity.
            calendar.show((context as AppCompatActivity)
                .supportFragmentManager, "MULTI_DATE_PICKER")
        }
        itemViewHolder.itemView.setOnLongClickListener {
            if(multiSelectCallBack.getMultiSelectFlag()){
                // Returning false leaves the long press unconsumed when multi-select is already
                // on, so this row is not selected here.
                false
            } else {
                multiSelectCallBack.setMultiSelectFlag(true)
                multiSelectCallBack.getDeleteIdSet(section)!!.add(manpower.id)
                itemViewHolder.itemView.setBackgroundResource(R.color.primarySelectedColor)
                true
            }
        }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return FourFieldHeaderHolder(view)
    }

    /**
     * Header labels follow the same column order that onBindItemViewHolder fills.
     */
    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        val headerViewHolder = holder as FourFieldHeaderHolder
        headerViewHolder.txtHeader.setText(R.string.manpower_allocation)
        headerViewHolder.txtField1.setText(R.string.name)
        headerViewHolder.txtField2.setText(R.string.mobile)
        headerViewHolder.txtField3.setText(R.string.cost)
        headerViewHolder.txtField4.setText(R.string.date)
    }
}
