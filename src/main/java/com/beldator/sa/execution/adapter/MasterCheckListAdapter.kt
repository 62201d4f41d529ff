/*
 * Lists checklist master entries in a RecyclerView for a ChecklistFragment, each row showing the
 * question, address type text and service type text. Selection for deletion is held in the
 * adapter's own deleteIdSet. A long press adds a row to it, and while the set is not empty, taps
 * toggle rows instead of opening them through the fragment. refresh swaps in a new list and
 * rebinds every row.
 */
package com.beldator.sa.execution.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.R
import com.beldator.sa.execution.db.ChecklistMaster
import com.beldator.sa.execution.fragments.settings.ChecklistFragment
import com.beldator.sa.execution.utils.Utils

class MasterCheckListAdapter(
    var data: ArrayList<ChecklistMaster>,
    private val checkListFragment: ChecklistFragment) :
    RecyclerView.Adapter<MasterCheckListAdapter.CheckListHolder>(){

    private val context: Context = checkListFragment.requireActivity()
    /**
     * Read once when the adapter is built, with 0 when the key is absent.
     */
    private val appMode: Int = context.getSharedPreferences("com.beldator.sa.execution.SharedPref",
        Context.MODE_PRIVATE).getInt("com.beldator.sa.survey.ApplicationMode", 0)

    /**
     * Ids of rows marked for deletion. Whether this set is empty decides if a tap selects a row or
     * opens it.
     */
    val deleteIdSet = HashSet<Long>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CheckListHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.three_textviews, parent, false)
        return CheckListHolder(view)
    }

    inner class CheckListHolder(itemView: View) : RecyclerView.ViewHolder(itemView){

        val txtView1: TextView = itemView.findViewById(R.id.txtView1)
        val txtView2: TextView = itemView.findViewById(R.id.txtView2)
        val txtView3: TextView = itemView.findViewById(R.id.txtView3)

        init{
            itemView.setOnClickListener {
                // adapterPosition is read at click time so the record matches the row's current
                // place in data.
                val master = data[adapterPosition]
                if(deleteIdSet.isEmpty()){
                    checkListFragment.checklistOnClick(master)
                } else {
                    // add returns false for an id that is already selected, so the row becomes
                    // unselected and the id is removed below. Once the last id is gone, the next
                    // tap opens an item again.
                    itemView.isSelected = deleteIdSet.add(master.checklistMasterId)

                    if (!itemView.isSelected)
                        deleteIdSet.remove(master.checklistMasterId)
                }
            }

            // Always consumes the long press, and a repeat on a selected row keeps it selected.
            itemView.setOnLongClickListener {
                deleteIdSet.add(data[adapterPosition].checklistMasterId)
                itemView.isSelected = true
                true
            }
        }
    }

    override fun getItemCount(): Int {
        return data.size
    }

    override fun onBindViewHolder(holder: CheckListHolder, position: Int) {
        val item = data[position]
        // Selection is restored from the set on each bind because holders are reused.
        holder.itemView.isSelected = deleteIdSet.contains(item.checklistMasterId)
        holder.txtView1.text = item.checklistMasterQuestion
        holder.txtView2.text = Utils.getAddressStr(context, item.checklistMasterAddressType)
        holder.txtView3.text = Utils.getServiceStr(context, item.checklistMasterServiceType)
    }

    /**
     * deleteIdSet is not cleared here, so ids survive a refresh even if their rows are gone.
     */
    fun refresh(data: ArrayList<ChecklistMaster>){
        this.data = data
        notifyDataSetChanged()
    }
}
