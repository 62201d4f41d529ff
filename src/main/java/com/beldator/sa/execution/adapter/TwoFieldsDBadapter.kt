/*
 * Fills a BaseAdapter list with two-text rows built from the field1 and field2 pairs that
 * convertToTwoFields yields. Delete selection lives on the RoomTypeFragment: deleteID holds the
 * chosen ids, and deleteonebyoneflag decides whether a tap selects a row or opens it. A long press
 * sets the flag and adds the row's id. Taps then toggle ids until the set empties and the flag is
 * cleared, and a tap outside that mode hands the id to updateroom. refresh reloads the pairs after
 * the data changes.
 */
package com.beldator.sa.execution.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.google.android.material.color.MaterialColors
import com.beldator.sa.execution.R
import com.beldator.sa.execution.db.TwoFieldsInterface
import com.beldator.sa.execution.fragments.settings.RoomTypeFragment

class TwoFieldsDBadapter(
    private val context: Context,
    interfaceInstance: TwoFieldsInterface,
    private val mRoomTypeFragment: RoomTypeFragment
) :
    BaseAdapter() {

    private var mInflater: LayoutInflater? = null
    private val interfaceInstance: TwoFieldsInterface = interfaceInstance
    private var mListValues: ArrayList<TwoFields>?
    private val backColor: Int = MaterialColors.getColor(context, R.attr.baseColor, Color.WHITE)


    init {
        this.mListValues = this.interfaceInstance.convertToTwoFields()
        mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    class ViewHolder {
        var txtView1: TextView? = null
        var txtView2: TextView? = null
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val vh: ViewHolder
        var vi = convertView
        // Holder pattern: a new row is inflated once and its holder stored in the tag, and a
        // recycled row reuses the holder from its tag, which is a ViewHolder only because this
        // method put it there.
        if (vi == null) {
            vh = ViewHolder()
            vi = mInflater!!.inflate(R.layout.two_textviews, null)!!

            vh.txtView1 = vi.findViewById(R.id.txtView1)

            vh.txtView2 = vi.findViewById(R.id.txtView2)

            vi.tag = vh
        } else {
            vh = vi.tag as ViewHolder
        }
        val view: View = vi
        // Every row's background is reset on each call, so a recycled view never keeps another
        // id's highlight; with an empty deleteID all rows get the theme's base colour, or white
        // when the attribute is missing.
        if (mRoomTypeFragment.deleteID.isNotEmpty()) {
            if (mRoomTypeFragment.deleteID .contains(mListValues!![position].id)) {
                view.setBackgroundResource(R.color.primarySelectedColor)
            } else {
                view.setBackgroundColor(backColor)
            }

        } else {
            view.setBackgroundColor(backColor)
        }
        vh.txtView1!!.text = mListValues!![position].field1

        vh.txtView2!!.text = mListValues!![position].field2

        // A long press always adds the id and turns selection mode on, even when it is already on.
        view.setOnLongClickListener {
            mRoomTypeFragment.deleteonebyoneflag = true
            mRoomTypeFragment.deleteID .add(mListValues!![position].id)
            view.setBackgroundResource(R.color.primarySelectedColor)
            true
        }

        view.setOnClickListener {
            if (mRoomTypeFragment.deleteonebyoneflag) {
                if (mRoomTypeFragment.deleteID .add(mListValues!![position].id)) {
                    view.setBackgroundResource(R.color.primarySelectedColor)
                } else {
                    mRoomTypeFragment.deleteID .remove(mListValues!![position].id)
                    // Removing the last selected id turns selection mode off, so the next tap
                    // opens the room again.
                    if (mRoomTypeFragment.deleteID.size == 0){
                        mRoomTypeFragment.deleteonebyoneflag = false
                    }
                    view.setBackgroundColor(backColor)
                }
            } else {
                mRoomTypeFragment.updateroom(mListValues!![position].id)
            }
        }
        return view
    }

    override fun getCount(): Int {
        return if (mListValues == null) 0 else mListValues!!.size
    }

    /**
     * Returns the position itself rather than the pair, as getItemId does.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    fun refresh() {
        // When the first conversion returned null, the adapter stays empty and refresh does
        // nothing; otherwise the old list is cleared and replaced by a fresh conversion before the
        // view is told to redraw.
        if (mListValues != null) {
            mListValues!!.clear()
            mListValues = interfaceInstance.convertToTwoFields()
            this.notifyDataSetChanged()
        }
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

}
