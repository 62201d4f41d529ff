package com.beldator.sa.execution.model.viewmodel

import androidx.recyclerview.widget.DiffUtil

import com.beldator.sa.execution.db.Job

/**
 * Item callbacks for the paged lists.
 */
object MyDiffUtils {

    /**
     * A job is the same item when its id matches; its row is redrawn unless it is the same object.
     */
    class JobDiffUtils : DiffUtil.ItemCallback<Job>() {
        override fun areItemsTheSame(oldItem: Job, newItem: Job): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Job, newItem: Job): Boolean {
            return oldItem === newItem
        }
    }
}
