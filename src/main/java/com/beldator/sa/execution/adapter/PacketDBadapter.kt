/*
 * Shows a job's packets in a RecyclerView hosted by PacketCreationActivity, and lets the user
 * search, select or open them. Each row gets an icon chosen from the lock, type and valuable
 * flags, and a tint from the lock flag or remote status. It also gets a border when any packet of
 * the job refers to it, and shows volume and weight converted to default units read from shared
 * preferences. Taps are routed back to the activity, which keeps the selection in idArray and
 * decides through its flags whether a tap selects, opens or is ignored. The filter swaps the
 * displayed list for a subset of the unfiltered list kept at construction.
 */
package com.beldator.sa.execution.adapter

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.color.MaterialColors
import com.beldator.sa.execution.AddArticleBottomTabActivity
import com.beldator.sa.execution.PacketCreationActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.PacketStatus
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.convertVolume
import com.beldator.sa.execution.utils.convertWeight
import java.util.Locale

/**
 * mList is the list currently displayed; it starts as the same list object as searchList and is
 * later replaced by reference, either by filter results or by clearFilter.
 */
class PacketDBadapter(
    private val mContext: Context,
    private var mList: java.util.ArrayList<Packet>,
    private val job: Job?,
) : RecyclerView.Adapter<PacketDBadapter.ViewHolder>(), Filterable {
    private var app: SurveyApp? = null
    private val pref: SharedPreferences
    private val packetCreationActivity: PacketCreationActivity
    /**
     * Unfiltered packet list, the source for every filter pass and for clearFilter.
     */
    private val searchList: java.util.ArrayList<Packet>
    private var filter: PacketFilter? = null
    /**
     * Unit codes read once in init; every non-vehicle row's volume and weight are converted to
     * these before display.
     */
    private val defVolUnit: Int
    private val defWtUnit: Int
    private val defVolUnitStr: String
    private val defWtUnitStr: String
    /**
     * Default name colour, used unless the packet is flagged damaged.
     */
    private val textColor: Int
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v =
            LayoutInflater.from(mContext).inflate(R.layout.packet_list, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mList[position]
        // The index shown is 1-based, so position 0 displays "1".
        holder.txtIndex.text = (position + 1).toString()
        // The check mark reflects whether the activity's idArray already holds this packet's id;
        // idArray must be non-null here or the !! throws.
        if (packetCreationActivity.idArray!!.contains(mList[position].id)) {
            holder.btnChecked.visibility = View.VISIBLE
        } else {
            holder.btnChecked.visibility = View.INVISIBLE
        }
        if (packetCreationActivity.isInsidePacket) {
        }
        // Packets with isFromApp == 1 cannot open the info screen, and row taps on them only show
        // a toast (see the click listener).
        if (mList[position].isFromApp == 1) {
            holder.btnInfo.isEnabled = false
        } else {
            holder.btnInfo.isEnabled = true
        }
        // packet types 1-3 are packet, crate and liftvan; 4 is a vehicle
        holder.packetImg.setImageResource(
            if (mList[position].isLocked == 1) R.drawable.ic_lock_black_24dp else when (mList[position].packetType) {
                // A locked packet always gets the lock icon whatever its type; otherwise each type
                // maps to a plain icon, or its valuable variant when isValuable is 1, and any type
                // not listed falls to the last pair.
                1 -> if (mList[position].isValuable != 1) R.drawable.packet else R.drawable.ic_packet_valuable
                2 -> if (mList[position].isValuable != 1) R.drawable.crate else R.drawable.ic_crate_valuable
                3 -> if (mList[position].isValuable != 1) R.drawable.liftvan else R.drawable.ic_liftvan_valuable
                4 -> if (mList[position].isValuable != 1) R.drawable.v else R.drawable.ic_v_valuable
                5 -> if (mList[position].isValuable != 1) R.drawable.p else R.drawable.ic_p_valuable
                6 -> if (mList[position].isValuable != 1) R.drawable.d else R.drawable.ic_d_valuable
                else -> if (mList[position].isValuable != 1) R.drawable.i else R.drawable.ic_i_valuable
            }
        )
        // Locked rows get a red background tint and keep the icon's own colours; other rows clear
        // the background tint and tint the icon by remoteStatus, with unknown statuses shown green
        // like Available.
        if (mList[position].isLocked == 1) {
            ViewCompat.setBackgroundTintList(
                holder.packetImg,
                ColorStateList.valueOf(ContextCompat.getColor(mContext, R.color.red_light))
            )
            ImageViewCompat.setImageTintList(holder.packetImg, null)
        } else {
            ViewCompat.setBackgroundTintList(holder.packetImg, null)
            ImageViewCompat.setImageTintList(
                holder.packetImg, ColorStateList.valueOf(
                    if (item.isLocked == 1) mContext.resources.getColor(R.color.red_light) else when (item.remoteStatus) {
                        PacketStatus.Available.value -> mContext.resources.getColor(R.color.green_light)
                        PacketStatus.Blocked.value -> mContext.resources.getColor(R.color.dark_gray)
                        PacketStatus.Storage.value -> mContext.resources.getColor(R.color.orange)
                        PacketStatus.TransitStorage.value -> mContext.resources.getColor(R.color.yellow_light)
                        PacketStatus.Delivered.value -> mContext.resources.getColor(R.color.primaryLightColor)
                        else -> mContext.resources.getColor(R.color.green_light)
                    }
                )
            )
        }
        // The index gets a black border when any packet of the job has a refId equal to this
        // packet's id; a null job or null packet list means no border, and
        // setBackgroundResource(0) clears a border left on a recycled view.
        if (job?.packets?.any {

                it.refId  == item.id

            } == true) {
            holder.txtIndex.setBackgroundResource(R.drawable.border_black)
        } else {
            holder.txtIndex.setBackgroundResource(0)
        }
        // Type 0 rows show the name; all other types show the label.
        holder.txtName.text =
            if (mList[position].packetType == 0) mList[position].name else mList[position].label
        // Vehicle rows reuse the volume and weight fields for make and model.
        if (mList[position].packetType == 4) {
            holder.txtVolume.text = mList[position].vehicleMake
            holder.txtWeight.text = mList[position].vehicleModel
        } else {
            // Non-positive values show blank; otherwise a converted volume of 12.345 prints as
            // "12.35" plus a space and defVolUnitStr, and Locale.ENGLISH keeps the dot as decimal
            // separator.
            holder.txtVolume.text = if (item.netVol <= 0) "" else String.format(
                Locale.ENGLISH,
                "%3.2f %s",
                convertVolume(item.netVol, item.netVolUnit, defVolUnit),
                defVolUnitStr
            )
            holder.txtWeight.text = if (item.wt <= 0) "" else String.format(
                Locale.ENGLISH,
                "%3.2f %s",
                convertWeight(item.wt, item.wtUnit, defWtUnit),
                defWtUnitStr
            )
        }
        // Types 1 to 3 reopen PacketCreationActivity for that packet, read-only when it has a
        // refId, passing the selected ids plus the activity's own id as selectedIds; any other
        // type opens its articles.
        holder.btnInfo.setOnClickListener { view ->
            val bundle = Bundle()
            when (mList[position].packetType) {
                2, 1, 3 -> {
                    bundle.putLong("id", mList[position].id)
                    bundle.putInt("packetType", mList[position].packetType)
                    bundle.putLong("jobId", mList[position].jobId)
                    bundle.putBoolean("readOnly", mList[position].refId != 0L)
                    val idList = java.util.ArrayList<Int>()
                    // Bundle offers putIntegerArrayList but no list of Long, so each id is
                    // converted with toInt.
                    for (l in packetCreationActivity.idArray!!) idList.add(l.toInt())
                    idList.add(packetCreationActivity.id.toInt())
                    bundle.putBoolean("isInsidePacket", true)
                    bundle.putIntegerArrayList("selectedIds", idList)
                    val intent = Intent(mContext, PacketCreationActivity::class.java)
                    intent.putExtras(bundle)
                    mContext.startActivity(intent)
                }
                else -> {
                    val articleBundle = Bundle()
                    articleBundle.putLong("packetId", mList[position].id)
                    articleBundle.putLong("jobId", mList[position].jobId)
                    val intent = Intent(mContext, AddArticleBottomTabActivity::class.java)
                    intent.putExtras(articleBundle)
                    mContext.startActivity(intent)
                }
            }
        }
        // Shared by the row and the check button. Guards run in order: add-type mode and a
        // non-clickable activity ignore the tap, and app-sourced packets only show a toast. In
        // read-only mode the tap goes straight to onPacketItemClick. When the activity's
        // packetType is 6, articles open and onPacketItemClick is skipped. Otherwise the packet is
        // toggled in the selection.
        val clickListener = View.OnClickListener {
            if (packetCreationActivity.isAddTypePacketOrCarton()) return@OnClickListener
            if (!packetCreationActivity.clickable) {
                return@OnClickListener
            }
            if (mList[position].isFromApp == 1) {
                Toast.makeText(mContext, R.string.packet_from_surver, Toast.LENGTH_SHORT).show()
                return@OnClickListener
            }
            if (packetCreationActivity.readOnly) {
            }
            else if (packetCreationActivity.packetType == 6) {
                val bundle = Bundle()
                bundle.putLong("packetId", mList[position].id)
                bundle.putInt("packetType", 6)
                bundle.putLong("jobId", mList[position].jobId)
                val intent = Intent(mContext, AddArticleBottomTabActivity::class.java)
                intent.putExtras(bundle)
                mContext.startActivity(intent)
                return@OnClickListener
            } else {
                // The check icon follows addOrRemoveItemInPacket's result, true meaning the packet
                // is now selected; checkIsMultipleAvailability then runs on the updated selection.
                this.notifyDataSetChanged()
                holder.btnChecked.visibility =
                    if (!packetCreationActivity.addOrRemoveItemInPacket(mList[position])) View.INVISIBLE else View.VISIBLE
                packetCreationActivity.checkIsMultipleAvailability()
            }
            packetCreationActivity.onPacketItemClick(position)
        }
        // isDamage is nullable and only exactly 1 turns the name red; the else branch restores the
        // default colour on a recycled view.
        if (item.isDamage != null && item.isDamage == 1)
            holder.txtName.setTextColor(Color.RED)
        else
            holder.txtName.setTextColor(textColor)
        holder.itemView.setOnClickListener(clickListener)
        holder.btnChecked.setOnClickListener(clickListener)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    /**
     * The filter is created on first request and reused afterwards.
     */
    override fun getFilter(): Filter {
        if (filter == null) filter = PacketFilter()
        return filter!!
    }

    /**
     * Restores the unfiltered list directly, without running the filter.
     */
    fun clearFilter() {
        mList = searchList
        notifyDataSetChanged()
    }

    /**
     * Looks up the row's views once per inflated row so binding does no findViewById calls.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val txtIndex: TextView
        val packetImg: ImageView
        val txtName: TextView
        val txtVolume: TextView
        val txtWeight: TextView
        val layoutPacket: LinearLayout
        val btnChecked: ImageButton
        val btnInfo: ImageButton

        init {
            txtIndex = v.findViewById(R.id.txtIndex1)
            packetImg = v.findViewById(R.id.imageViewPacketImg)
            txtName = v.findViewById(R.id.txtPacketName)
            txtVolume = v.findViewById(R.id.txtPacketVol)
            txtWeight = v.findViewById(R.id.txtPacketWt)
            layoutPacket = v.findViewById(R.id.layoutPacket)
            btnChecked = v.findViewById(R.id.btnChecked)
            btnInfo = v.findViewById(R.id.btnInfo)
        }
    }

    private inner class PacketFilter : Filter() {
        /**
         * Blank or null text returns searchList itself. Otherwise a packet matches when its name,
         * label, packingType or roomType contains the text ignoring case; for example "box"
         * matches the label "Big Box".
         */
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val filterStr = constraint
            val results = FilterResults()
            if (filterStr == null || filterStr.isBlank()) {
                results.count = searchList.size
                results.values = searchList
                return results
            } else {
                val filterResults = java.util.ArrayList<Packet>()
                for (data in searchList) {
                    if (search(
                            data.name,
                            filterStr
                        ) || search(data.label, filterStr) || search(
                            data.packingType,
                            filterStr
                        ) || search(data.roomType, filterStr)
                    ) filterResults.add(data)
                }
                results.count = filterResults.size
                results.values = filterResults
            }
            return results
        }

        /**
         * A null field never matches.
         */
        fun search(value: String?, search: CharSequence): Boolean {
            return if (value != null) value.contains(search, true) else false
        }

        /**
         * mList becomes the result list, either searchList itself or a new subset, and the whole
         * list is redrawn.
         */
        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            if (results != null) mList = results.values as java.util.ArrayList<Packet>
            this@PacketDBadapter.notifyDataSetChanged()
        }
    }

    /**
     * The cast requires the adapter to be built with a PacketCreationActivity context, otherwise
     * construction throws ClassCastException; searchList shares the constructor's list object.
     */
    init {
        pref = mContext.getSharedPreferences(
            "com.beldator.sa.execution.SharedPref",
            Context.MODE_PRIVATE
        )
        packetCreationActivity = mContext as PacketCreationActivity
        searchList = mList
        // Defaults 3 and 14 apply when no preference is stored; the unit strings are resolved once
        // here, so a changed preference only shows in a new adapter.
        defVolUnit = pref.getInt("com.beldator.sa.survey.DefaultVolUnit", 3)
        defWtUnit = pref.getInt("com.beldator.sa.survey.DefaultWtUnit", 14)
        defVolUnitStr = Utils.getVolUnitStr(mContext, defVolUnit)
        defWtUnitStr = Utils.getWtUnitStr(mContext, defWtUnit)
        textColor = MaterialColors.getColor(mContext, R.attr.primaryTextColor, Color.BLACK)
    }
}
