/*
 * Lists packet conditions for the settings fragment and runs a multi-select delete mode shared
 * with it through fragment.isDelete. A long press adds the row's id to deleteIdSet and turns the
 * mode on. While the mode is on, taps toggle ids in and out, and removing the last one turns it
 * off. Outside the mode, a tap opens the condition for editing. delete removes each selected id
 * through the data source, then clears the selection and asks the fragment to refresh.
 */
package com.beldator.sa.execution.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.google.android.material.color.MaterialColors
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.PacketCondition
import com.beldator.sa.execution.fragments.settings.PacketConditionTypeFragment
import com.beldator.sa.execution.utils.Utils

import java.util.ArrayList
import java.util.HashSet

class PacketConditionTypeAdapter(private val mPacketConditionList: ArrayList<PacketCondition>?, private val mContext: Context, private val fragment: PacketConditionTypeFragment) : BaseAdapter() {

    private val mSurveyApp: SurveyApp = mContext.applicationContext as SurveyApp
    /**
     * Ids of the rows chosen for deletion. Because this is a set, pressing an already selected row
     * does not add it twice.
     */
    private val deleteIdSet = HashSet<Long>()

    private val backColor = MaterialColors.getColor(mContext, R.attr.baseColor, Color.WHITE)
    private val textColor = MaterialColors.getColor(mContext, R.attr.primaryTextColor, Color.BLACK)
    private val requiredTextColor =
        MaterialColors.getColor(mContext, R.attr.required_field_color, Color.BLACK)

    override fun getCount(): Int {
        return this.mPacketConditionList?.size ?: 0
    }

    /**
     * Returns the position itself rather than the condition, and getItemId is likewise just the
     * position.
     */
    override fun getItem(i: Int): Any {
        return i
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getView(i: Int, view: View?, viewGroup: ViewGroup): View {
        val holder: MyHolder
        val row: View

        if (view == null) {
            holder = MyHolder()
            row = View.inflate(mContext, R.layout.packet_condition_list, null)

            holder.txtName = row.findViewById(R.id.txtConditionName)
            holder.txtCode = row.findViewById(R.id.txtConditionCode)
            holder.txtSymbol = row.findViewById(R.id.txtConditionsymbolType)
            holder.ivDamage = row.findViewById(R.id.ivDamage)

            row.tag = holder

        } else {
            holder = view.tag as MyHolder
            row = view
        }


        // Every bound field is reset here because a recycled row still holds the previous
        // condition's state.
        holder.ivDamage.visibility = if (mPacketConditionList!![i].isDamage == 1) View.VISIBLE else View.INVISIBLE
        holder.txtName.text = mPacketConditionList[i].value
        holder.txtCode.text = mPacketConditionList[i].code
        // Removes each occurrence of the literal, case-sensitive text Symbol from the type label.
        holder.txtSymbol.text = Utils.getSymbolTypeStr(mContext, mPacketConditionList[i].symbolType).replace("Symbol", "")
        // Inactive conditions use the required-field colour on all three texts, and active ones
        // use the normal text colour.
        val color = if (!mPacketConditionList[i].isActive) requiredTextColor else textColor
        holder.txtName.setTextColor(color)
        holder.txtSymbol.setTextColor(color)
        holder.txtCode.setTextColor(color)

        // The background is recomputed from deleteIdSet on each bind, so a recycled row does not
        // keep another row's selection highlight.
        if (deleteIdSet.contains(mPacketConditionList[i].id))
            row.setBackgroundResource(R.color.primarySelectedColor)
        else
            row.setBackgroundColor(backColor)

        row.setOnLongClickListener {

            // A long press turns delete mode on even when the id was already selected. Returning
            // true consumes the press, so no click follows it.
            if (deleteIdSet.add(mPacketConditionList[i].id))
                it.setBackgroundResource(R.color.primarySelectedColor)
            fragment.isDelete = true
            true
        }

        row.setOnClickListener {
            if (!fragment.isDelete)
                fragment.forUpdate(mPacketConditionList[i])
            else {
                if (deleteIdSet.add(mPacketConditionList[i].id)) {
                    it.setBackgroundResource(R.color.primarySelectedColor)
                } else {
                    deleteIdSet.remove(mPacketConditionList[i].id)
                    // Delete mode ends only when the set is empty, so the next plain tap opens the
                    // editor again.
                    if (deleteIdSet.size == 0) fragment.isDelete = false
                    it.setBackgroundColor(backColor)
                }
            }
        }

        return row
    }

    fun delete(){
        for (t in deleteIdSet) {
            mSurveyApp.mPacketConditionDataSource.deletePacketCondition(t)
        }
        // The selection is cleared before refreshAdapter, so the rebuilt rows show no leftover
        // highlight.
        deleteIdSet.clear()

        fragment.isDelete = false
        fragment.refreshAdapter()
    }

    inner class MyHolder {
        lateinit var txtName: TextView
        lateinit var txtCode: TextView
        lateinit var txtSymbol: TextView
        lateinit var ivDamage: AppCompatImageView
    }
}
