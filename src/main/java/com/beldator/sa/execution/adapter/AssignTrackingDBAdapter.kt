/*
 * Binds a list of job assignment tracking messages to RecyclerView rows drawn as chat bubbles.
 * onCreateViewHolder inflates the row layout, and the holder looks up its four text views and its
 * card once. onBindViewHolder then fills them from the entry at that position and picks the side
 * and bubble shape from the entry's type. The adapter keeps the caller's list rather than a copy,
 * so getItemCount reflects that list's current size.
 */
package com.beldator.sa.execution.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.google.android.material.shape.ShapeAppearanceModel
import com.beldator.sa.execution.R
import com.beldator.sa.execution.db.JobAssignTracking

class AssignTrackingDBAdapter(private val jobAssignTrackings: ArrayList<JobAssignTracking>) :
    RecyclerView.Adapter<AssignTrackingDBAdapter.AssignViewHolder>() {

    // holds the view for each data item in the view
    class AssignViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var textViewMobile: TextView = view.findViewById(R.id.textViewMobile)
        internal var textViewMessage: TextView = view.findViewById(R.id.textViewMessage)
        internal var textViewJob: TextView = view.findViewById(R.id.textViewJob)
        internal var textViewTime: TextView = view.findViewById(R.id.textViewTime)
        internal var cardView: MaterialCardView = view.findViewById(R.id.lytRoot)
    }

    // creates a view holder for a row
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AssignViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.list_assign_tracking, parent, false)
        return AssignViewHolder(view)
    }

    // called for each data item in the view
    override fun onBindViewHolder(holder: AssignViewHolder, position: Int) {
        holder.textViewMobile.text = jobAssignTrackings[position].mobile
        holder.textViewMessage.text = jobAssignTrackings[position].message
        holder.textViewJob.text = jobAssignTrackings[position].jobDetail
        holder.textViewTime.text = jobAssignTrackings[position].time

        // The job line is hidden when jobDetail is empty or blank, so messages without a job take
        // no space. It is set back to visible otherwise, because the holder may be recycled from a
        // row that hid it.
        holder.textViewJob.visibility = if (holder.textViewJob.text.toString().isBlank()) View.GONE else View.VISIBLE

        // type 1 chats appear on the right, all others on the left
        if (jobAssignTrackings[position].type == 1) {
            (holder.cardView.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = 200
            (holder.cardView.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = 20
            holder.cardView.shapeAppearanceModel = ShapeAppearanceModel.builder(
                holder.cardView.context,
                R.style.ChatTextShapeRight,
                0
            ).build()
        } else {
            (holder.cardView.layoutParams as ViewGroup.MarginLayoutParams).leftMargin = 20
            (holder.cardView.layoutParams as ViewGroup.MarginLayoutParams).rightMargin = 200
            holder.cardView.shapeAppearanceModel = ShapeAppearanceModel.builder(
                holder.cardView.context,
                R.style.ChatTextShapeLeft,
                0
            ).build()
        }
    }

    override fun getItemCount(): Int {
        return jobAssignTrackings.size
    }
}
