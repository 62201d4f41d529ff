/*
 * Shows tiles through a ListAdapter: the caller supplies Values items with submitList, and DIFF
 * decides which tiles to move, rebind or replace. Binding sets the icon and title from resource
 * ids. A tap passes 0 and the tile's current position to the callback, which can read the tile
 * back through getItem.
 */
package com.beldator.sa.execution.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.R
import com.beldator.sa.execution.customInterface.AdapterOnClickCallBack

/**
 * Grid of tiles (icon and title); a tap reports its position to the callback.
 */
class GridAdapter(private val context: Context, private val callBack: AdapterOnClickCallBack) :
    ListAdapter<GridAdapter.Values, GridAdapter.TileHolder>(DIFF) {

    /**
     * A tile carries either a constant or a summaryType; the secondary constructors fill the other
     * one with -1 or null.
     */
    class Values(val icon: Int, val title: Int, val constant: Int, val summaryType: String?) {
        constructor(icon: Int, title: Int, constant: Int) : this(icon, title, constant, null)
        constructor(icon: Int, title: Int, summaryType: String) : this(icon, title, -1, summaryType)
    }

    class TileHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.ivGridIcon)
        val title: TextView = view.findViewById(R.id.tvGridTitle)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TileHolder =
        TileHolder(LayoutInflater.from(context).inflate(R.layout.item_grid_tile, parent, false))

    override fun onBindViewHolder(holder: TileHolder, position: Int) {
        val item = getItem(position)
        holder.icon.setImageResource(item.icon)
        holder.title.setText(item.title)
        // The position is read when the tap happens rather than captured at bind time, so a tile
        // moved by a later diff reports its new index.
        holder.itemView.setOnClickListener {
            val pos = holder.bindingAdapterPosition
            if (pos != RecyclerView.NO_POSITION) callBack.onClick(0, pos)
        }
    }

    /**
     * The override widens ListAdapter's protected getItem to public so that callers can map a
     * reported position back to its tile.
     */
    public override fun getItem(position: Int): Values = super.getItem(position)

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<Values>() {
            // Identity leaves out the icon, so a tile whose icon changes is rebound in place
            // rather than removed and inserted again.
            override fun areItemsTheSame(oldItem: Values, newItem: Values) =
                oldItem.title == newItem.title && oldItem.constant == newItem.constant && oldItem.summaryType == newItem.summaryType

            override fun areContentsTheSame(oldItem: Values, newItem: Values) =
                oldItem.icon == newItem.icon && areItemsTheSame(oldItem, newItem)
        }
    }
}
