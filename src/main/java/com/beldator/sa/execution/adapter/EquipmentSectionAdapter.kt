/*
 * Fills one section of a sectioned RecyclerView with equipment rows under a four-column header for
 * name, model, cost and date. The constructor hands both callbacks to the inherited properties.
 * Each bound row reads and changes the selection set that MultiSelectCallBack keeps for section
 * key 3. A long press starts multi-select mode, later taps toggle rows, and outside that mode a
 * tap goes to AdapterOnClickCallBack; tapping the date cell opens a MultipleDateCalendar dialog.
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
import com.beldator.sa.execution.db.Equipment
import com.beldator.sa.execution.utils.recycler_view_sections.StatelessSection
import java.util.Locale

class EquipmentSectionAdapter
    (private val mContext: Context, private val listEquipment: List<Equipment>,
     callBack: MultiSelectCallBack, clickCallBack: AdapterOnClickCallBack) :
    StatelessSection(R.layout.lyt_list_four_fields_header, R.layout.list_four_fields) {

    // Key passed to getDeleteIdSet and onClick so this section's selections and clicks stay apart
    // from other sections, such as expenses, which uses 4.
    private val section = 3

    // The listeners set in onBindItemViewHolder read these inherited properties, so they must be
    // assigned here.
    init {
        this.multiSelectCallBack = callBack
        this.onClickCallBack = clickCallBack
    }

    override fun getContentItemsTotal(): Int {
        return listEquipment.size
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return FourFieldViewHolder(view)
    }

    override fun onBindItemViewHolder(holder1: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder1 as FourFieldViewHolder

        val equipment = listEquipment[position]

        viewHolder.txtField1.text = equipment.equipmentName
        viewHolder.txtField2.text = equipment.equipmentModel

        // Locale.ENGLISH keeps a dot as the decimal separator, and 3 is only a minimum width: 12.5
        // shows as "12.50" and 1234.567 as "1234.57".
        viewHolder.txtField3.text = String.format(Locale.ENGLISH,"%3.2f",equipment.cost)
        val mDateSet = equipment.date
        if (mDateSet != null) {
            // Only the first comma-separated date is shown, followed by dots: "a,b," splits to [a,
            // b] and shows "a....". If the first entry is empty or none remain, only the dots
            // show.
            val tmpDateArr = mDateSet.split(",".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            val tstMulDate = tmpDateArr.firstOrNull() ?: ""
            viewHolder.txtField4.text = String.format("%s....", tstMulDate)
        }

        //set selection
        if (multiSelectCallBack.getDeleteIdSet(section)!!.contains(equipment.id))
            // The background is set in both branches because reused holders could still carry
            // another row's highlight.
            viewHolder.itemView.setBackgroundResource(R.color.primarySelectedColor)
        else
            viewHolder.itemView.setBackgroundResource(R.drawable.item_list_bg_selector)

        viewHolder.itemView.setOnClickListener {
            if (multiSelectCallBack.getMultiSelectFlag()) {
                // In multi-select mode a tap toggles the row. add returns false when the id is
                // already present, so the id is removed, the highlight is cleared and
                // setMultiSelectFlag() is called with no argument.
                if (multiSelectCallBack.getDeleteIdSet(section)!!.add(equipment.id))
                    viewHolder.itemView.setBackgroundResource(R.color.primarySelectedColor)
                else {
                    multiSelectCallBack.getDeleteIdSet(section)!!.remove(equipment.id)
                    viewHolder.itemView.setBackgroundResource(R.drawable.item_list_bg_selector)
                    multiSelectCallBack.setMultiSelectFlag()
                }
            } else {
                onClickCallBack.onClick(section, position)
            }
        }
        viewHolder.txtField4.setOnClickListener {
            val jobId = equipment.jobId
            // A jobId of -1 opens no dialog. Otherwise the fragment gets jobId, txtId 0 and the
            // raw date string, and mContext must be an AppCompatActivity or the cast throws.
            if (jobId != -1L) {
                val multipleDateFragment = MultipleDateCalendar()
                val args = Bundle()
                args.putLong("jobId", jobId)
                args.putInt("txtId", 0)
                args.putString("dateStrings", equipment.date)
                multipleDateFragment.arguments = args
                multipleDateFragment.show((mContext as AppCompatActivity).supportFragmentManager, "MULTI_DATE_PICKER")
            }
        }
        //Long Click
        viewHolder.itemView.setOnLongClickListener{
            // Returning false while multi-select is on leaves the long press unconsumed. Returning
            // true after selecting the row consumes it, so no tap follows.
            if (multiSelectCallBack.getMultiSelectFlag()) {
                false
            } else {
                multiSelectCallBack.setMultiSelectFlag(true)
                multiSelectCallBack.getDeleteIdSet(section)!!.add(equipment.id)
                viewHolder.itemView.setBackgroundResource(R.color.primarySelectedColor)
                true
            }
        }
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return FourFieldHeaderHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        val headerHolder = holder as FourFieldHeaderHolder
        headerHolder.txtHeader.setText(R.string.equipment_allocation)
        headerHolder.txtField1.setText(R.string.name)
        headerHolder.txtField2.setText(R.string.model)
        headerHolder.txtField3.setText(R.string.cost)
        headerHolder.txtField4.setText(R.string.date)
    }
}
