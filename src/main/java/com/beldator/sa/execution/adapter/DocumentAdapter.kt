/*
 * Fills one section of a sectioned RecyclerView with Document rows under a four-column header and
 * supports long-press multi-select for deletion. Selection state lives in the MultiSelectCallBack,
 * keyed by this section's number 5. Binding colors each row by whether its id is in that set, a
 * long press turns selection mode on and adds the id, and taps in that mode toggle ids. Outside
 * selection mode, a tap is passed to AdapterOnClickCallBack with the section and position, and the
 * view icon opens DocumentViewActivity. delete removes the chosen records through the app's data
 * source and also deletes their files.
 */
package com.beldator.sa.execution.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.beldator.sa.execution.DocumentViewActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.ViewHolders.FourFieldHeaderHolder
import com.beldator.sa.execution.customInterface.AdapterOnClickCallBack
import com.beldator.sa.execution.customInterface.MultiSelectCallBack
import com.beldator.sa.execution.db.Document
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.recycler_view_sections.StatelessSection

import java.io.File
import java.util.HashSet

/**
 * mListValues may be null, which gives zero rows, but binding and delete use !! and so expect a
 * non-null list when they run.
 */
class DocumentAdapter(
    private val mContext: Context,
    private val mListValues: List<Document>?,
    callBack: MultiSelectCallBack,
    clickCallBack: AdapterOnClickCallBack
) : StatelessSection(
    R.layout.lyt_list_four_fields_header,
    R.layout.doclist
) {
    /**
     * Requires the application object to be a SurveyApp, otherwise the cast throws when the
     * adapter is built.
     */
    private val surveyApp: SurveyApp = mContext.applicationContext as SurveyApp
    /**
     * Set to 5 in init and used both as the key for getDeleteIdSet and as the section passed to
     * onClick.
     */
    private val section: Int

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtIndex1: TextView = itemView.findViewById(R.id.txtIndex1)
        var docName: TextView = itemView.findViewById(R.id.listDocName)
        var fileName: TextView = itemView.findViewById(R.id.listDocFileName)
        var uploadDate: TextView = itemView.findViewById(R.id.listDocDate)
        var remarks: TextView = itemView.findViewById(R.id.listDocRemarks)
        var imgDocView: ImageView = itemView.findViewById(R.id.imgDocView)
    }

    override fun getContentItemsTotal(): Int {
        return mListValues?.size ?: 0
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        // The cast holds because getHeaderViewHolder always creates a FourFieldHeaderHolder.
        val headerHolder = holder as FourFieldHeaderHolder
        headerHolder.txtHeader.setText(R.string.documents)

        headerHolder.txtIndex.visibility = View.VISIBLE
        headerHolder.txtIndex.setText(R.string.no)
        headerHolder.txtField1.setText(R.string.name)
        headerHolder.txtField2.setText(R.string.date)
        headerHolder.txtField3.setText(R.string.document)
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return FourFieldHeaderHolder(view)
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return ViewHolder(view)
    }

    override fun onBindItemViewHolder(holder1: RecyclerView.ViewHolder, position: Int) {
        val holder = holder1 as ViewHolder
        val document = mListValues!![position]

        // Rebinding restores the highlight from the shared id set, so selected rows stay marked
        // after views are recycled.
        if (multiSelectCallBack.getDeleteIdSet(section)!!.contains(document.id)) {
            holder.itemView.setBackgroundResource(R.color.primarySelectedColor)
        } else {
            holder.itemView.setBackgroundResource(R.drawable.item_list_bg_selector)
        }
        // The shown number is one-based, so position 0 displays as 1.
        holder.txtIndex1.text = (position + 1).toString()
        holder.docName.text = document.docName
        holder.fileName.text = Utils.getAllFileNames(document.photos)
        holder.remarks.text = document.remarks
        holder.uploadDate.text = document.upload_date

        // The view icon appears only when the document has at least one photo.
        holder.imgDocView.visibility = if (document.photos.size >= 1) View.VISIBLE else View.GONE

        holder.imgDocView.setOnClickListener {
            val intent = Intent(mContext, DocumentViewActivity::class.java)
            intent.putExtra("document_id", document.id)
            // DocumentViewActivity receives the document id plus the type string "document".
            intent.putExtra("document_type", "document")
            mContext.startActivity(intent)
        }

        holder.itemView.setOnLongClickListener {
            // Returning false when selection mode is already on leaves the long press unconsumed,
            // so the press is not handled as a new selection start.
            if (multiSelectCallBack.getMultiSelectFlag()) return@setOnLongClickListener false

            multiSelectCallBack.setMultiSelectFlag(true)
            multiSelectCallBack.getDeleteIdSet(section)!!.add(document.id)
            holder.itemView.setBackgroundResource(R.color.primarySelectedColor)
            true
        }

        holder.itemView.setOnClickListener {
            if (multiSelectCallBack.getMultiSelectFlag()) {
                // HashSet.add returns false when the id is already present, so one call both tests
                // and selects; for example, a first tap on id 7 adds and highlights it, and a
                // second tap removes it and clears the background.
                if (multiSelectCallBack.getDeleteIdSet(section)!!
                        .add(document.id)
                ) {
                    holder.itemView.setBackgroundResource(R.color.primarySelectedColor)
                } else {
                    multiSelectCallBack.getDeleteIdSet(section)!!.remove(document.id)
                    holder.itemView.setBackgroundResource(R.drawable.item_list_bg_selector)
                    multiSelectCallBack.setMultiSelectFlag()
                }
            } else onClickCallBack.onClick(section, position)
        }
    }

    /**
     * Runs after the property initializers and stores the two callbacks that the click and bind
     * code read.
     */
    init {
        section = 5
        multiSelectCallBack = callBack
        onClickCallBack = clickCallBack
    }

    /**
     * With all true, every listed document is deleted; otherwise only those whose ids are in
     * deleteIdSet are deleted, and a null set does nothing. mListValues itself is left unchanged
     * here, so the rows stay until the list is supplied again.
     */
    fun delete(all: Boolean, deleteIdSet: HashSet<Long>?) {
        if (all) {
            for (document in mListValues!!) {
                surveyApp.mDocumentDataSource.deleteDocument(document)
                deleteFile(document)
            }
        } else if (deleteIdSet != null) {
            for (document in mListValues!!) {
                if (deleteIdSet.contains(document.id)) {
                    surveyApp.mDocumentDataSource.deleteDocument(document)
                    deleteFile(document)
                }
            }
        }
    }

    /**
     * file_abs_path must be non-null or !! throws, and java.io.File.delete returns false when no
     * file exists at that path.
     */
    private fun deleteFile(document: Document): Boolean {
        return File(document.file_abs_path!!).delete()
    }
}
