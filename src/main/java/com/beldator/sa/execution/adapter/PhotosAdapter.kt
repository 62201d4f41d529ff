/*
 * Shows a horizontal-style list of Photo thumbnails, loading each image through ImageCreator into
 * a row inflated from thumbnails_list_item. Every row also has a cancel button that is shown only
 * when the adapter is deleteable. Taps on a thumbnail report the tapped position and photo to the
 * optional PhotoAdapterCallBack, and taps on cancel hand that photo to its deletePhoto. The row at
 * selectPosition, when bound in dialog mode, pushes the same selection to the callback, so the
 * host gets a selected photo without any tap.
 */
package com.beldator.sa.execution.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.R
import com.beldator.sa.execution.db.Photo
import com.beldator.sa.execution.image_upload.ImageCreator

class PhotosAdapter(
    private val mContext: Context,
    private var mListValues: List<Photo>,
    private val photoAdapterCallBack: PhotoAdapterCallBack?, private var isDeleteable: Boolean,
    private var isDialog: Boolean
) :
    RecyclerView.Adapter<PhotosAdapter.ViewHolder>() {
    /**
     * Starts at 0, so in dialog mode the first row reports itself as selected the first time it is
     * bound.
     */
    private var selectPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotosAdapter.ViewHolder {
        val v = LayoutInflater.from(mContext).inflate(R.layout.thumbnails_list_item, parent, false)
        return ViewHolder(v)
    }


    override fun onBindViewHolder(holder: PhotosAdapter.ViewHolder, position: Int) {

        holder.imvThumbnails.visibility = View.VISIBLE
        ImageCreator.setImageInImageView(
            mContext,
            holder.imvThumbnails,
            mListValues[position],
            false
        )

        // Runs on every bind of that row, so scrolling it back into view reports the selection
        // again.
        if (position == selectPosition) {
            photoAdapterCallBack?.let {
                if (isDialog) {
                    it.setSelectedPosition(position)
                    it.setSelectedImageView(mListValues[position], isDialog)
                }
            }
        }

    }

    override fun getItemCount(): Int {
        return mListValues.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imvThumbnails: AppCompatImageView
        var ibCancel: AppCompatImageButton

        init {
            imvThumbnails = itemView.findViewById(R.id.imvThumbnails)
            ibCancel = itemView.findViewById(R.id.ibCancel)
            // Read only when a holder is created, so a later setDeleteable call affects only
            // holders made after it.
            ibCancel.visibility = if (isDeleteable) View.VISIBLE else View.GONE

            imvThumbnails.setOnClickListener {
                if (photoAdapterCallBack != null) {
                    // adapterPosition is read at click time rather than captured at bind time, so
                    // the reported index follows later changes to the list.
                    photoAdapterCallBack.setSelectedPosition(adapterPosition)
                    photoAdapterCallBack.setSelectedImageView(
                        mListValues[adapterPosition],
                        isDialog
                    )
                }
            }

            ibCancel.setOnClickListener {
                photoAdapterCallBack?.deletePhoto(mListValues[adapterPosition])
            }
        }
    }

    interface PhotoAdapterCallBack {
        fun setSelectedImageView(selectedPhoto: Photo, isDialog: Boolean)
        fun setSelectedPosition(selectedPosition: Int)
        fun deletePhoto(photo: Photo)
    }

    fun setDeleteable(isDeleteable: Boolean) {
        this.isDeleteable = isDeleteable
    }

    fun setDialog(isDialog: Boolean) {
        this.isDialog = isDialog
    }

    /**
     * Only stores the index; the auto-selection in onBindViewHolder uses it the next time that row
     * is bound.
     */
    fun setSeletPosition(selectedPosition: Int) {
        this.selectPosition = selectedPosition
    }
}
