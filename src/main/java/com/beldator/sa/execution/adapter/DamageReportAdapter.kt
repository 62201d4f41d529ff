/*
 * Binds each DamageReport of the shared list to a row with an autocomplete name field, a
 * description field, a camera button and a horizontal photo strip. Text edits flow back into the
 * list element through TextWatchers, and camera taps go to fragment.callForCamera with the row's
 * position. Changing editable rebinds every row to enable or lock its inputs. A per-holder binding
 * flag keeps the text that onBindViewHolder sets from being written back as if the user had typed
 * it.
 */
package com.beldator.sa.execution.adapter

import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.EditText
import androidx.appcompat.widget.AppCompatImageButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.DamageReportFragment
import com.beldator.sa.execution.R
import com.beldator.sa.execution.db.DamageReport

/**
 * Rows of a damage report (type 2) or pre-packing checklist (type 1): the damaged item, picked from
 * the job's packet labels or typed, a description and its photos. Edits are written into the
 * shared list that DamageReportFragment saves.
 */
class DamageReportAdapter(
    private val list: ArrayList<DamageReport>,
    private val fragment: DamageReportFragment,
    private val type: Int,
    private val surveyId: Long,
    private val packetLabels: List<String>
) : RecyclerView.Adapter<DamageReportAdapter.ViewHolder>() {

    /** False while the list is signed: rows are shown but cannot be changed. */
    var editable = true
        set(value) {
            field = value
            // A full rebind is needed because isEnabled and the camera button's visibility are
            // only set in onBindViewHolder.
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.damage_report_item, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val report = list[position]
        // Without this flag the watchers would write the bound text back; a report with a null
        // name, for example, would become an empty string just by being shown.
        holder.binding = true
        holder.edtName.setText(report.name ?: "")
        holder.edtDescription.setText(report.description ?: "")
        holder.binding = false
        holder.edtName.isEnabled = editable
        holder.edtDescription.isEnabled = editable
        holder.btnCamera.visibility = if (editable) View.VISIBLE else View.GONE
        // A new PhotosAdapter is made on every bind, so the strip always shows the current
        // report.photos of this row.
        holder.rvPhotos.adapter = PhotosAdapter(fragment.requireActivity(), report.photos, null, false, false)
    }

    override fun getItemCount(): Int = list.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val edtName: AutoCompleteTextView = itemView.findViewById(R.id.edtDamageName)
        val edtDescription: EditText = itemView.findViewById(R.id.txtDamageDetails)
        val btnCamera: AppCompatImageButton = itemView.findViewById(R.id.btnCamera)
        val rvPhotos: RecyclerView = itemView.findViewById(R.id.rvPhotos)
        var binding = false

        init {
            // Suggestions come from the job's packet labels; with threshold 1, the dropdown opens
            // after the first typed character, but free text is still accepted.
            edtName.setAdapter(ArrayAdapter(itemView.context, R.layout.support_simple_spinner_dropdown_item, packetLabels))
            edtName.threshold = 1
            rvPhotos.layoutManager = LinearLayoutManager(itemView.context, LinearLayoutManager.HORIZONTAL, false)
            // The watchers are attached once per holder and look up the row through
            // adapterPosition at each edit, so a recycled holder writes to the report it shows
            // now.
            edtName.addTextChangedListener(watcher { list[adapterPosition].name = it })
            edtDescription.addTextChangedListener(watcher { list[adapterPosition].description = it })
            btnCamera.setOnClickListener { fragment.callForCamera(adapterPosition) }
        }

        private fun watcher(write: (String) -> Unit) = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // NO_POSITION means the holder is no longer tied to a row, for example after
                // removal, so the edit is dropped.
                if (!binding && adapterPosition != RecyclerView.NO_POSITION) write(s.toString())
            }
        }
    }
}
