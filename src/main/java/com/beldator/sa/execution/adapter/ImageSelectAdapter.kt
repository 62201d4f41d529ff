/*
 * Shows a grid of photos, each with a checkbox, and tracks which photos are selected on the Photo
 * objects themselves. Rows are recycled through a ViewHolder kept in each view's tag. On every
 * bind the checkbox is reset from Photo.isSelected and gets a fresh click listener. A tap on the
 * checkbox or the image writes the new state back to the photo, then reports the photo, its file
 * size, the state and this adapter to the ImageChooseListener.
 */
package com.beldator.sa.execution.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView

import com.beldator.sa.execution.R
import com.beldator.sa.execution.db.Photo
import com.beldator.sa.execution.image_upload.ImageCreator
import com.beldator.sa.execution.utils.Utils

class ImageSelectAdapter(
    private val mContext: Context, private var mPhotos: List<Photo>?,
    private val imageChooseListener: ImageChooseListener) : BaseAdapter() {
    private val mInflater: LayoutInflater


    init {
        mInflater = mContext.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    fun setItems(photos: List<Photo>) {
        this.mPhotos = photos
        notifyDataSetChanged()
    }

    override fun getCount(): Int {
        // The list is asserted non-null, so a list must be supplied (constructor or setItems)
        // before the host view asks for the count.
        return mPhotos!!.size
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        // The position doubles as the item id, so ids are not stable across setItems calls.
        return position.toLong()
    }

    class ViewHolder {
        var imgPhoto: ImageView? = null
        var chkPhoto: CheckBox? = null
    }

    /**
     * Holds the position bound when the row was drawn; onClick reads the checkbox after the click
     * has toggled it. The Boolean returned by onImageChosen is not used here.
     */
    inner class MyCheckedChangeListener(private val pos: Int) : View.OnClickListener {
        private var chkBox: CheckBox? = null

        override fun onClick(view: View) {
            chkBox = view as CheckBox
            val isChecked = chkBox!!.isChecked
            mPhotos!![pos].isSelected = isChecked
            imageChooseListener.onImageChosen(mPhotos!![pos], Utils.getFileSize(mPhotos!![pos].photo_abs_name), isChecked, this@ImageSelectAdapter)
        }

    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        var convertView = convertView

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.mobile, null)
            holder = ViewHolder()
            holder.imgPhoto = convertView!!.findViewById<View>(R.id.grid_item_image) as ImageView?
            holder.chkPhoto = convertView.findViewById<View>(R.id.chkBox) as CheckBox?
            convertView.tag = holder
        } else {
            // A recycled row reuses the holder stored in its tag instead of looking up its views
            // again.
            holder = convertView.tag as ViewHolder
        }

        // Must be set from the model on every bind, because a recycled checkbox still shows the
        // previous row's state.
        holder.chkPhoto!!.isChecked = mPhotos!![position].isSelected


        // A new listener is attached on each bind so the captured position matches the row now
        // shown.
        holder.chkPhoto!!.setOnClickListener(MyCheckedChangeListener(position))
        // tapping the image toggles the checkbox
        holder.imgPhoto!!.setOnClickListener { holder.chkPhoto!!.performClick() }
        ImageCreator.setImageInImageView(mContext, holder.imgPhoto!!, mPhotos!![position])


        return convertView
    }

    /**
     * The adapter is passed so the listener can refresh it, for example through setItems.
     */
    interface ImageChooseListener {
        fun onImageChosen(photo: Photo, size: Int, selected: Boolean, adapter: ImageSelectAdapter): Boolean
    }


}
