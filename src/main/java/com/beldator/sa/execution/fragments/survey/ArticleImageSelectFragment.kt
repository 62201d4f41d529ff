/*
 * Lists the items with photos that the hosting ImageSelectActivity returns for the "type"
 * argument, one row per item. Each row shows the item name above a grid of that item's photos,
 * backed by an ImageSelectAdapter. The hosting activity is passed as that adapter's
 * ImageChooseListener, so photo choices go to the activity and not to this fragment. onCreateView
 * casts the host, so the fragment works only inside ImageSelectActivity.
 */
package com.beldator.sa.execution.fragments.survey

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.beldator.sa.execution.ImageSelectActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.adapter.ImageSelectAdapter
import com.beldator.sa.execution.customInterface.AlbumPhoto
import com.beldator.sa.execution.customWidgets.NonScrollableGridView

class ArticleImageSelectFragment : Fragment() {
    private lateinit var imageActivity:ImageSelectActivity
    private var itemWithImages:List<AlbumPhoto>? = null
    private var type=1
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        setHasOptionsMenu(false)
        val rootView=inflater.inflate(R.layout.fragment_article_image_select, container, false)
        imageActivity = activity as ImageSelectActivity
        // Uses 1 when the "type" argument is absent; requireArguments throws if the fragment has
        // no arguments at all.
        type=requireArguments().getInt("type",1)
        init(rootView)
        return rootView
    }
    private fun init(rootView:View){
        val lv: ListView = rootView.findViewById(R.id.itemList)
        itemWithImages=imageActivity.getItemsWithImages(type)
        // The adapter gets this same list, and getView also reads it directly, so positions match.
        lv.adapter = ListAdapter(requireActivity(), itemWithImages!!)
    }

    /**
     * Stored in each row's tag so that recycled rows skip the findViewById lookups.
     */
    inner class ViewHolder {
        var itemName: TextView? = null
        var transportMode: ImageView? = null
        var photos: NonScrollableGridView? = null
    }
    private inner class ListAdapter(context: Context, objects: List<AlbumPhoto>)
        : ArrayAdapter<AlbumPhoto>(context, 0, objects) {

        override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
            var convertView: View? = convertView
            val viewHolder: ViewHolder
            val item: AlbumPhoto = itemWithImages!![position]
            // A null convertView means there is no row to reuse, so one is inflated and its holder
            // is saved in the tag. Otherwise the tag already holds the holder from that inflation.
            if (convertView == null) {
                convertView = requireActivity().layoutInflater.inflate(R.layout.lyt_item, null)

                viewHolder = ViewHolder()
                viewHolder.itemName = convertView.findViewById(R.id.itemName) as TextView?
                viewHolder.transportMode = convertView.findViewById(R.id.transportMode) as ImageView?
                viewHolder.photos = convertView.findViewById(R.id.gridView) as NonScrollableGridView?

                convertView.tag = viewHolder
            } else {
                viewHolder = convertView.tag as ViewHolder
            }

            viewHolder.itemName!!.text = item.getItemName()
            // This runs on every bind, recycled rows included, so no icon from an earlier item
            // stays visible.
            viewHolder.transportMode!!.setImageResource(0)
            viewHolder.transportMode!!.visibility = View.GONE

            //Load Images
            val adapter = ImageSelectAdapter(requireActivity(), item.getAllPhotos(),imageActivity as ImageSelectAdapter.ImageChooseListener)
            viewHolder.photos!!.adapter = adapter

            return convertView!!
        }
    }

}
