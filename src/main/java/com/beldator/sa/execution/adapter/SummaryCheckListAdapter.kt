/*
 * Shows each SummaryCheckList row as a numbered question with answer and comment fields and a
 * yes/no radio group, and writes user edits straight back into the shared serviceList. On each
 * bind, onBindViewHolder first detaches the holder's previous watchers and check listener, loads
 * the row's stored values, and then attaches new listeners for this position. This order stops a
 * recycled holder from writing another row's text into this row, and stops the values it loads
 * from being written back. save() then passes every row to the app's
 * mSummaryCheckListDataSource.update.
 */
package com.beldator.sa.execution.adapter

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.SummaryCheckList

/**
 * Shipment Summary Tab -> CheckList
 */
class SummaryCheckListAdapter(private val mContext: Context,val app: SurveyApp, private val serviceList: ArrayList<SummaryCheckList>, val addressType: Int) : RecyclerView.Adapter<SummaryCheckListAdapter.MyViewHolder>() {

    /**
     * Caches the item's views once per inflated row; the hint is set here because it depends only
     * on addressType, not on the bound row.
     */
    inner class MyViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var index: TextView
        var question:TextView
        var ans: EditText
        var comment: EditText
        var is_allow:RadioGroup
        var radioButtonNo:RadioButton
        var radioButtonYes:RadioButton
        /**
         * Hold the watchers attached by the last bind so the next bind can remove them; null until
         * the holder is first bound.
         */
        var ansWatcher: TextWatcher? = null
        var commentWatcher: TextWatcher? = null
        init {
            index=view.findViewById(R.id.index)
            question=view.findViewById(R.id.question)
            ans=view.findViewById(R.id.ans)
            // address type 0 is a pickup note, anything else a delivery
            ans.hint= mContext.getString(
                    if(addressType==0)R.string.pickup_responsibele
                else R.string.delivery_responsibele)
            comment=view.findViewById(R.id.comment)
            is_allow=view.findViewById(R.id.radioGroup)
            radioButtonNo=view.findViewById(R.id.radiono)
            radioButtonYes=view.findViewById(R.id.radioyes)

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.service_list, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        val list = serviceList[position]
        // Numbering is 1-based: position 0 shows "1) ".
        holder.index.text = (position + 1).toString() + ") "
        holder.question.text=list.question
        // Removing the old watchers before setText matters because setText fires afterTextChanged,
        // which would otherwise copy this row's text into the row the holder was bound to before.
        holder.ansWatcher?.let { holder.ans.removeTextChangedListener(it) }
        holder.commentWatcher?.let { holder.comment.removeTextChangedListener(it) }
        holder.ans.setText(list.answer)
        holder.comment.setText(list.comment)
        // Detached for the same reason: setting the checked state below would otherwise fire the
        // old listener and write isAllow into the wrong row.
        holder.is_allow.setOnCheckedChangeListener(null)
        // isAllow: 1 = no, 2 = yes
        when {
            // Any isAllow other than 1 or 2 clears both buttons.
            list.isAllow== 1-> holder.radioButtonNo.isChecked=true
            list.isAllow== 2-> holder.radioButtonYes.isChecked=true
            else -> holder.is_allow.clearCheck()
        }
        val ansWatcher = object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Writes into the row at the position captured when this watcher was made, so
                // edits take effect in memory at once, before save() is called.
                serviceList[position].answer = s.toString()
            }
        }
        holder.ansWatcher = ansWatcher
        holder.ans.addTextChangedListener(ansWatcher)
        val commentWatcher = object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun afterTextChanged(s: Editable?) {
                serviceList[position].comment = s.toString()
            }
        }
        holder.commentWatcher = commentWatcher
        holder.comment.addTextChangedListener(commentWatcher)

        // Maps the checked button back to isAllow: yes gives 2, no gives 1, and any other id, such
        // as the -1 RadioGroup reports when the check is cleared, gives -1.
        holder.is_allow.setOnCheckedChangeListener { _, checkID ->
            when (checkID) {
                R.id.radioyes ->
                {
                    serviceList[position].isAllow= 2 }
                R.id.radiono ->
                    {serviceList[position].isAllow= 1 }
                else -> { serviceList[position].isAllow= -1}
            }
            serviceList[position].isAllow

        }

    }

    override fun getItemCount(): Int {
        return serviceList.size
    }

    /**
     * Updates each row one at a time, whether or not it was edited.
     */
    fun save() {
        if (serviceList.isNotEmpty()) {
            for (list in serviceList) {
                app.mSummaryCheckListDataSource.update(list)
            }
        }
    }



}
