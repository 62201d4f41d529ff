/*
 * Shows the delivery notes of a job in a RecyclerView and sends each row tap to either a note form
 * or a summary screen. Notes are loaded from the app's delivery note data source using the job_id
 * of the hosting DeliveryNoteActivity, so the context must be that activity or the casts throw.
 * Selection for deletion lives in the fragment: a long press sets its isDelete flag and adds the
 * note id to its deleteIdSet, and later taps toggle ids until the set is empty. The filter reloads
 * the full list each time and swaps in the matching notes.
 */
package com.beldator.sa.execution.adapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView

import com.beldator.sa.execution.DeliveryNoteActivity
import com.beldator.sa.execution.JobSummaryActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.DeliveryNote
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.PacketStatus
import com.beldator.sa.execution.fragments.survey.DeliveryListFragment
import com.beldator.sa.execution.log.QMLog

import java.util.Locale

class DeliveryNoteAdapter(
    private val context: Context,
    private var jobId: Long,
    private val deliveryListFragment: DeliveryListFragment
                          ) : RecyclerView.Adapter<DeliveryNoteAdapter.MyViewHolder>(), Filterable {
    /**
     * Replaced wholesale by the setter, refresh and publishResults, so any list handed to the
     * setter is the one onBindViewHolder and getItemCount read afterwards.
     */
    private var deliveryNotes: ArrayList<DeliveryNote> = ArrayList()
    private val inflater: LayoutInflater

    fun getJobId(): Long {
        return jobId
    }

    fun setJobId(jobId: Long) {
        this.jobId = jobId
    }

    fun getDeliveryNotes(): ArrayList<DeliveryNote> {
        return deliveryNotes
    }

    fun setDeliveryNotes(deliveryNotes: ArrayList<DeliveryNote>) {
        this.deliveryNotes = deliveryNotes
    }

    /**
     * The reloaded list keeps the data source's order; only init and the filter sort it. The
     * fragment's delete menu is updated before the rows are redrawn.
     */
    fun refresh() {
        val surveyApp =
            (context as Activity).application as SurveyApp
        deliveryNotes.clear()
        deliveryNotes =
            surveyApp.mDeliveryNoteDataSource
                .getDeliveryNotes(
                    (context as DeliveryNoteActivity).job_id)
        deliveryListFragment.showOrHideDeleteMenu()
        notifyDataSetChanged()
    }

    init {
        val surveyApp =
            (context as Activity).application as SurveyApp
        inflater = LayoutInflater.from(context)
        deliveryNotes =
            surveyApp.mDeliveryNoteDataSource.getDeliveryNotes(
                (context as DeliveryNoteActivity).job_id)
        // Case-sensitive ordering, so "Beta" comes before "alpha" here while the filter puts
        // "alpha" first; a note with a null name throws.
        deliveryNotes.sortWith { o1: DeliveryNote, o2: DeliveryNote -> o1.name!!.compareTo(o2.name!!) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater.inflate(R.layout.delivery_note_list_item, parent, false)
        return MyViewHolder(view)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.tvNoteName.text = deliveryNotes[position].name
        // Shown as a 1-based row number, so position 0 reads "1".
        holder.tvNotePos.text = (position + 1).toString()


        // Listeners capture the position they were bound with and index deliveryNotes with it when
        // the user taps.
        holder.ibSummary.setOnClickListener { view: View? ->
            val intent = Intent(context, JobSummaryActivity::class.java)
            intent.putExtra("id", deliveryListFragment.job_id)
            intent.putExtra("summary_type", "Delivery_Note_Summary")
            intent.putExtra(
                "delivery_note_id",
                deliveryNotes[position].id
                           )
            QMLog.d("iiiiiidddd", deliveryNotes[position].id.toString())
            context.startActivity(intent)
        }


        // Set on every bind because recycled rows would otherwise keep the highlight of a note
        // shown earlier.
        if (deliveryListFragment.deleteIdSet.contains(deliveryNotes[position].id)) {
            holder.itemView.setBackgroundResource(R.color.primarySelectedColor)
        } else {
            holder.itemView.setBackgroundResource(R.color.listColor)
        }
        holder.itemView.setOnClickListener { view ->
            if (!deliveryListFragment.isDelete) {
                (context as DeliveryNoteActivity).deliveryNoteId = deliveryNotes[position].id
                val surveyApp =
                    (context as Activity).application as SurveyApp
                // Packets are looked up with this adapter's jobId field, while the list itself and
                // the summary intents use the activity's and fragment's job_id.
                val currentPackets: List<Packet> =
                    surveyApp.mPacketDataSource.getAllPacketsForSummary(
                        jobId,
                        deliveryNotes[position].id
                                                                       )!!
                // ends up true only when the last packet of the note is delivered
                var first = false
                for (packet in currentPackets) {
                    first = packet.remoteStatus == PacketStatus.Delivered.value
                }
                // With packets [Delivered, Pending] or no packets at all, first stays false. That
                // row opens the note form if neither the customer nor the supervisor signature is
                // present, and otherwise the summary.
                if (!first) {
                    if (deliveryNotes[position].custSign == null && deliveryNotes[position].supSign == null) {
                        (context as DeliveryNoteActivity).setDeliveryNoteFragment()
                    } else {
                        val intent = Intent(context, JobSummaryActivity::class.java)
                        intent.putExtra("id", deliveryListFragment.job_id)
                        intent.putExtra("summary_type", "Delivery_Note_Summary")
                        intent.putExtra(
                            "delivery_note_id",
                            deliveryNotes[position].id
                                       )
                        context.startActivity(intent)
                    }
                } else {
                    val intent = Intent(context, JobSummaryActivity::class.java)
                    intent.putExtra("id", deliveryListFragment.job_id)
                    intent.putExtra("summary_type", "Delivery_Note_Summary")
                    intent.putExtra(
                        "delivery_note_id",
                        deliveryNotes[position].id
                                   )
                    context.startActivity(intent)
                }
            } else {
                // add returns false when the id is already selected, which turns a second tap into
                // a deselect. Emptying the set leaves delete mode, so the next tap navigates
                // again.
                if (!deliveryListFragment.deleteIdSet.add(deliveryNotes[position].id)) {
                    deliveryListFragment.deleteIdSet.remove(deliveryNotes[position].id)
                    holder.itemView.setBackgroundResource(R.color.listColor)
                    if (deliveryListFragment.deleteIdSet.size == 0) {
                        deliveryListFragment.isDelete = false
                    }
                } else {
                    holder.itemView.setBackgroundResource(R.color.primarySelectedColor)
                }
            }
        }


        // Returning true consumes the long press, so the click listener does not also run on the
        // same gesture.
        holder.itemView.setOnLongClickListener { view: View? ->
            deliveryListFragment.isDelete = true
            deliveryListFragment.deleteIdSet.add(deliveryNotes[position].id)
            holder.itemView.setBackgroundResource(R.color.primarySelectedColor)
            true
        }
    }

    override fun getItemCount(): Int {
        return deliveryNotes.size
    }

    private var masterItemFilter: MasterItemFilter? = null
    /**
     * Created lazily once and reused for every query.
     */
    override fun getFilter(): Filter {
        if (masterItemFilter == null) {
            masterItemFilter =
                MasterItemFilter()
        }
        return masterItemFilter!!
    }

    inner class MasterItemFilter() : Filter() {
        internal var surveyApp: SurveyApp = (context as Activity).application as SurveyApp

        /**
         * Android runs this on a worker thread, so the data source is read off the UI thread. A
         * null, empty or whitespace-only query returns every note of the job. Otherwise it keeps
         * names containing the query in any case, so "ab" matches "Slab 3".
         */
        override fun performFiltering(cs: CharSequence?): FilterResults {
            val oReturn = FilterResults()
            val allNotes =
                surveyApp.mDeliveryNoteDataSource.getDeliveryNotes(
                    (context as DeliveryNoteActivity).job_id)
            allNotes
                .sortWith({ note, note1 ->
                    note.name!!.lowercase(Locale.getDefault()).compareTo(note1.name!!.lowercase(Locale.getDefault()))
                })
            if (cs != null && cs.trim().isNotEmpty()) {
                val filteredList: ArrayList<DeliveryNote> = java.util.ArrayList()
                for (p in allNotes) if (p.name!!.lowercase(Locale.getDefault()).contains(cs,
                                                                           ignoreCase = true)) {
                    filteredList.add(p)
                }
                oReturn.values = filteredList
                oReturn.count = filteredList.size
            } else {
                oReturn.values = allNotes
                oReturn.count = allNotes.size
            }
            return oReturn
        }

        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            // Runs on the UI thread and replaces the list reference, so the next refresh clears
            // this filtered list rather than the earlier one.
            deliveryNotes = filterResults.values as ArrayList<DeliveryNote>
            notifyDataSetChanged()
        }
    }

    /**
     * Looks up the row's three views once per inflated layout so rebinding only sets text,
     * background and listeners.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var tvNotePos: TextView
        internal var tvNoteName: TextView

        internal var ibSummary: AppCompatImageView

        init {
            tvNotePos = itemView.findViewById(R.id.tvNotePos)
            tvNoteName = itemView.findViewById(R.id.tvNoteName)

            ibSummary = itemView.findViewById(R.id.ibSummary)

        }


    }
}
