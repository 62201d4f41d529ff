package com.beldator.sa.execution.adapter

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView

import com.beldator.sa.execution.R
import com.beldator.sa.execution.customInterface.PhotoAdapterCallBack
import com.beldator.sa.execution.db.Photo

/**
 * Grid adapter over a fixed photo list. Ticking a checkbox sets the photo's isSelected and adds or
 * removes that Photo in the callback's deleteIdSet.
 */
class ImageAdapter(
    private val mContext: Context, private val photos: List<Photo>,
    private val photoAdapterCallBack: PhotoAdapterCallBack
) : BaseAdapter() {
    private val mInflater: LayoutInflater

    init {
        mInflater = mContext
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getCount(): Int {
        return photos.size
    }

    /**
     * Always returns null, so callers identify a row only by its position, which getItemId also
     * returns.
     */
    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    class ViewHolder {
        var imgPhoto: ImageView? = null
        var chkPhoto: CheckBox? = null
    }

    inner class MyCheckedChangeListener(private val pos: Int) : View.OnClickListener {
        private var chkBox: CheckBox? = null
        override fun onClick(view: View) {
            this.chkBox = view as CheckBox
            // Read after the click has already toggled the box, so this is the new state.
            val isChecked = chkBox!!.isChecked
            photos[pos].isSelected = isChecked
            if (isChecked) {
                photoAdapterCallBack.deleteIdSet().add(photos[pos])
            } else {
                photoAdapterCallBack.deleteIdSet().remove(photos[pos])
            }

        }

    }

    inner class MyOnItemClickListener(private val pos: Int) : View.OnClickListener {
        override fun onClick(arg0: View) {
            photoAdapterCallBack.onClick(pos)
        }

    }


    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        var convertView = convertView

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.mobile, null)
            holder = ViewHolder()
            holder.imgPhoto = convertView!!
                .findViewById<View>(R.id.grid_item_image) as ImageView?
            holder.chkPhoto = convertView
                .findViewById<View>(R.id.chkBox) as CheckBox?
            convertView.tag = holder
        } else {
            holder = convertView.tag as ViewHolder
        }

        holder.imgPhoto!!.setOnClickListener(MyOnItemClickListener(position))
        // Every bind starts unchecked, so a recycled view never carries over another row's tick.
        // isSelected is not read back here.
        holder.chkPhoto!!.isChecked = false
        // Fresh listeners on each bind capture this row's position and replace those left from the
        // view's previous row.
        holder.chkPhoto!!.setOnClickListener(MyCheckedChangeListener(position))
        try {
            try {
                val mBitmap = BitmapFactory.decodeFile(photos[position].photo_thumbnail)
                // decodeFile returns null for a missing or undecodable file; that row gets a
                // 120x120 placeholder instead.
                if (mBitmap == null) {
                    holder.imgPhoto!!.setImageBitmap(this.getFileNotLoadedBitmap(120, 120))
                } else {
                    holder.imgPhoto!!.setImageBitmap(mBitmap)
                }
            } catch (e: Exception) {
                holder.imgPhoto!!.setImageDrawable(null)
                holder.imgPhoto!!.setBackgroundColor(Color.RED)
            }

        } catch (e: java.lang.OutOfMemoryError) {
            holder.imgPhoto!!.setImageDrawable(null)
            holder.imgPhoto!!.setBackgroundColor(Color.RED)
        }

        return convertView
    }


    // create a bitmap with file not loaded image on it
    private fun getFileNotLoadedBitmap(w: Int, h: Int): Bitmap {
        val conf = Bitmap.Config.ARGB_8888
        // ARGB_8888 uses 4 bytes per pixel, so the 120x120 placeholder takes 57,600 bytes.
        val bmp = Bitmap.createBitmap(w, h, conf) // this creates a MUTABLE bitmap
        val canvas = Canvas(bmp)

        // draw a rectangle
        var paint = Paint()
        paint.color = Color.BLACK
        paint.style = Paint.Style.FILL
        canvas.drawRect(0f, 0f, w.toFloat(), h.toFloat(), paint)

        // write a text
        paint = Paint()
        paint.color = Color.RED
        paint.strokeWidth = 18f
        canvas.drawBitmap(bmp, 0f, 0f, paint)
        val text = mContext.resources.getString(R.string.filenotfound)
        // The text baseline sits 30px down, so a 120px-high bitmap shows it near the top.
        canvas.drawText(text, 10f, 30f, paint)

        return bmp
    }


}
