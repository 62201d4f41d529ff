/*
 * Shows checklist master questions in a RecyclerView and lets rows be marked for deletion by
 * checklistMasterId. A long press adds the row's id to deleteIdSet and marks the row selected,
 * which puts the adapter into selection mode. While the set is non-empty, a tap toggles a row;
 * once it is empty, a tap goes to the fragment's checklistOnClick. onBindViewHolder restores the
 * selected state from the set, and refresh swaps in a new list without clearing the set.
 */
package com.beldator.sa.execution.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.R
import com.beldator.sa.execution.db.ChecklistMaster
import com.beldator.sa.execution.fragments.settings.ServicelistFragment

class MasterServiceListAdapter(
    var data: ArrayList<ChecklistMaster>,
    private val serviceListFragment: ServicelistFragment
) : RecyclerView.Adapter<MasterServiceListAdapter.CheckListHolder>() {

    /**
     * Keyed by checklist id rather than by position, so a selection survives a refresh or
     * reordering of data.
     */
    val deleteIdSet = HashSet<Long>()

    private val context: Context = serviceListFragment.requireActivity()
    private val appMode = context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        .getInt("com.beldator.sa.survey.ApplicationMode", 0)

    inner class CheckListHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val txtView1: TextView = itemView.findViewById(R.id.txtView1)

        init {
            itemView.setOnClickListener {
                // adapterPosition is read at click time, so the listener set once in init follows
                // whichever item the holder is bound to.
                val servicechecklistmasterlist = data[adapterPosition]
                if (deleteIdSet.isEmpty()) {
                    serviceListFragment.checklistOnClick(servicechecklistmasterlist)
                } else {
                    // add returns false for an id already present, so a second tap removes the id
                    // and clears the highlight.
                    itemView.isSelected =
                        if (deleteIdSet.add(servicechecklistmasterlist.checklistMasterId)) {
                            true
                        } else {
                            deleteIdSet.remove(servicechecklistmasterlist.checklistMasterId)
                            false
                        }
                }
            }
            itemView.setOnLongClickListener {
                // Adding an id that is already present changes nothing; the row just stays
                // selected.
                deleteIdSet.add(data[adapterPosition].checklistMasterId)
                itemView.isSelected = true
                true
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckListHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.one_textview, parent, false)
        return CheckListHolder(view)
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: CheckListHolder, position: Int) {
        val servicechecklistmasterlist = data[position]

        // A recycled holder takes the selection state of its new item instead of keeping the old
        // one.
        holder.itemView.isSelected = deleteIdSet.contains(servicechecklistmasterlist.checklistMasterId)
        holder.txtView1.text = servicechecklistmasterlist.checklistMasterQuestion
    }

    fun refresh(data: ArrayList<ChecklistMaster>) {
        this.data = data
        notifyDataSetChanged()
    }
}
