/*
 * A RecyclerView adapter that lists a job's packets as selectable rows with a type icon, a name
 * and two detail columns whose content depends on packet type and the commercial flag. Three lists
 * are kept: allList is the full set, filteredList is what the bay/rack/bin filter last produced,
 * and mList is what is shown after any text search or sort. filter() narrows allList into
 * filteredList, the text Filter searches filteredList, and a date sort reorders whatever mList
 * currently holds. Tapping a row adds or removes its packet id in the caller-owned ids set, which
 * is how the selection is read back.
 */
package com.beldator.sa.execution.adapter

import android.content.Context
import android.content.Intent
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
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.PacketCreationActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.GoodsReceiveReturnPacketMapping
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.convertVolume
import com.beldator.sa.execution.utils.convertWeight
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * ids is shared with the caller and changed in place by row taps; readOnly is a var, so the caller
 * can turn selection on or off after construction.
 */
class GoodsReturnedPacketAdapter(
    var mList: ArrayList<Packet>,
    val jobId: Long,
    val context: Context,
    val ids: HashSet<Long>,
    var readOnly: Boolean,
    val isCommercial: Boolean
) :
    RecyclerView.Adapter<GoodsReturnedPacketAdapter.ViewHolder>(), Filterable {

    companion object {
        const val SORT_FOR_NONE = 0
        const val SORT_FOR_EXPIRY = 1
        const val SORT_FOR_EXPIRY_REVERSE = 2
        const val SORT_FOR_RECEIVED = 3
        const val SORT_FOR_RECEIVED_REVERSE = 4
    }

    private var mFilter: PacketFilter? = null
    /**
     * Units fall back to 3 and 14 when the preference is absent; every volume and weight is
     * converted to these units before display.
     */
    private val pref = context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
    private val defVolUnit = pref.getInt("com.beldator.sa.survey.DefaultVolUnit", 3)
    private val defWtUnit = pref.getInt("com.beldator.sa.survey.DefaultWtUnit", 14)
    private val defVolUnitStr = Utils.getVolUnitStr(context, defVolUnit)
    private val defWtUnitStr = Utils.getWtUnitStr(context, defWtUnit)

    /**
     * allList is the same list object that was passed in, not a copy, so it and the initial mList
     * and filteredList all refer to one list.
     */
    private val allList = mList
    private var filteredList = allList
    var sortFor = SORT_FOR_NONE

    /**
     * The mappings are keyed by packet id and loaded once, on the first filter() call. A packet
     * without an entry never passes a bay, rack or bin filter.
     */
    private val mappings: HashMap<Long, GoodsReceiveReturnPacketMapping> by lazy {
        (context.applicationContext as SurveyApp).mGoodsReceiveReturnPacketMappingDataSource.getMappingsForJobWithPacketId(jobId, 1)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.packet_list, parent, false)

        return ViewHolder(v)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mList[position]
        // Rows are recycled, so the background is reset on every bind rather than left from a
        // previous item.
        holder.itemView.setBackgroundColor(Color.parseColor("#ffffff"))


        // The tick reflects the ids set at bind time, so a rebind after a sort or filter keeps
        // each selection with its packet.
        if (ids.contains(item.id)) {
            holder.btnChecked.visibility = View.VISIBLE
        } else {
            holder.btnChecked.visibility = View.INVISIBLE
        }
        // The listener captures this binding's item, and the row and the tick button share it so
        // both toggle the same id. It updates the icon directly instead of calling
        // notifyItemChanged, and it does nothing while readOnly is true.
        val onClickListener = View.OnClickListener {
            if (readOnly) {
                return@OnClickListener
            }

            if (ids.contains(item.id)) {
                holder.btnChecked.visibility = View.INVISIBLE
                ids.remove(item.id)
            } else {
                holder.btnChecked.visibility = View.VISIBLE
                ids.add(item.id)
            }
        }
        holder.btnChecked.setOnClickListener(onClickListener)
        holder.itemView.setOnClickListener(onClickListener)

        // Types 1, 2, 3 and 6 each have their own icon; every other type, including 4 and 5, uses
        // the last pair. isValuable equal to 1 picks the valuable variant, and any other value
        // picks the plain one.
        when (item.packetType) {
            3 -> holder.packetImg.setImageResource(
                when (item.isValuable) {
                    1 -> {
                        R.drawable.ic_liftvan_valuable
                    }
                    else -> {
                        R.drawable.liftvan
                    }
                }
            )
            1 -> holder.packetImg.setImageResource(
                when (item.isValuable) {
                    1 -> {
                        R.drawable.ic_packet_valuable
                    }
                    else -> {
                        R.drawable.packet
                    }
                }
            )
            2 -> holder.packetImg.setImageResource(
                when (item.isValuable) {
                    1 -> {
                        R.drawable.ic_crate_valuable
                    }
                    else -> {
                        R.drawable.crate
                    }
                }
            )

            6 -> holder.packetImg.setImageResource(
                when (item.isValuable) {
                    1 -> {
                        R.drawable.ic_d_valuable
                    }
                    else -> {
                        R.drawable.d
                    }
                }
            )

            else -> holder.packetImg.setImageResource(
                when (item.isValuable) {
                    1 -> {
                        R.drawable.ic_i_valuable
                    }
                    else -> {
                        R.drawable.i
                    }
                }
            )
        }
        holder.txtName.text = item.label

        // The two detail columns are reused: type 4 shows vehicle make and model, commercial jobs
        // show the received and expiry date strings, and the rest show volume and weight.
        if (item.packetType == 4) {
            holder.txtName.text = item.label
            holder.txtVolume.text = item.vehicleMake
            holder.txtWeight.text = item.vehicleModel
        } else if (item.packetType == 5) {
            // Type 5 shows the per-unit values without multiplying by quantity. A value of zero or
            // less leaves the column empty instead of showing 0.00.
            holder.txtVolume.text = if (item.netVol <= 0) "" else
                String.format(
                    Locale.ENGLISH,
                    "%3.2f %s",
                    convertVolume(item.netVol, item.netVolUnit, defVolUnit),
                    defVolUnitStr
                )
            holder.txtWeight.text = if (item.wt <= 0) "" else
                String.format(
                    Locale.ENGLISH,
                    "%3.2f %s",
                    convertWeight(item.wt, item.wtUnit, defWtUnit),
                    defWtUnitStr
                )
        } else if (isCommercial) {
            holder.txtVolume.text =  item.receivedDate
            holder.txtWeight.text = item.expiryDate
        } else {
            // The totals are per-unit value times quantity. For example, netVol 2 and quantity 3
            // converts 6 from netVolUnit into the default unit and shows it with two decimals
            // followed by the unit label.
            holder.txtVolume.text =  if (item.netVol <= 0) "" else
                String.format(
                    Locale.ENGLISH,
                    "%3.2f %s",
                    convertVolume(item.netVol * item.quantity, item.netVolUnit, defVolUnit),
                    defVolUnitStr
                )
            holder.txtWeight.text = if (item.wt <= 0) "" else
                String.format(
                    Locale.ENGLISH,
                    "%3.2f %s",
                    convertWeight(item.wt * item.quantity, item.wtUnit, defWtUnit),
                    defWtUnitStr
                )
        }

        // The detail screen always opens read-only, whatever this adapter's readOnly is.
        holder.btnInfo.setOnClickListener {
            val b = Bundle()
            b.apply {
                putLong("id", item.id)
                putInt("packetType", item.packetType)
                putLong("jobId", item.jobId)
                putBoolean("readOnly", true)
            }
            val intent = Intent(context, PacketCreationActivity::class.java).apply {
                putExtras(b)
            }
            context.startActivity(intent)
        }
    }

    /**
     * sortFor is stored so callers can read back the current mode. The date sorts copy mList, so
     * any active text search is kept. SORT_FOR_NONE instead goes back to filteredList, which drops
     * a text search but keeps the location filter.
     */
    fun sort(sortFor: Int) {
        this.sortFor = sortFor
        val simpleDateFormat = SimpleDateFormat("dd/MM/yyyy")
        var list: ArrayList<Packet>
        when (sortFor) {
            SORT_FOR_EXPIRY, SORT_FOR_EXPIRY_REVERSE -> {
                list = ArrayList(mList)
                // The plain mode negates compareTo, so later expiry dates come first; the REVERSE
                // mode keeps the natural order, with earlier dates first.
                list.sortWith { o1, o2 ->
                    var c = 0

                    val d1 = try { simpleDateFormat.parse(o1.expiryDate) } catch (e: Exception) { null }
                    val d2 = try { simpleDateFormat.parse(o2.expiryDate) } catch (e: Exception) { null }
                    if (d1 != null && d2 != null) {
                        c = d1.compareTo(d2)
                        c = if (sortFor == SORT_FOR_EXPIRY_REVERSE) {
                            c
                        } else {
                            c * -1
                        }
                    } else {
                        // missing or unparseable dates go after parseable ones and compare as equal
                        c = (if (d1 == null) 1 else 0) - (if (d2 == null) 1 else 0)
                    }

                    c
                }
            }
            SORT_FOR_RECEIVED, SORT_FOR_RECEIVED_REVERSE -> {
                list = ArrayList(mList)
                // Same ordering as the expiry sort, applied to receivedDate: later dates first
                // unless the REVERSE mode is chosen.
                list.sortWith { o1, o2 ->
                    var c = 0

                    val d1 = try { simpleDateFormat.parse(o1.receivedDate) } catch (e: Exception) { null }
                    val d2 = try { simpleDateFormat.parse(o2.receivedDate) } catch (e: Exception) { null }
                    if (d1 != null && d2 != null) {
                        c = d1.compareTo(d2)
                        c = if (sortFor == SORT_FOR_RECEIVED_REVERSE) {
                            c
                        } else {
                            c * -1
                        }
                    } else {
                        // missing or unparseable dates go after parseable ones and compare as equal
                        c = (if (d1 == null) 1 else 0) - (if (d2 == null) 1 else 0)
                    }

                    c
                }
            }
            else -> {
                list = filteredList
            }
        }

        mList = list
        notifyDataSetChanged()
    }


    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val packetImg: ImageView = itemView.findViewById(R.id.imageViewPacketImg)
        val txtName: TextView = itemView.findViewById(R.id.txtPacketName)
        val txtVolume: TextView = itemView.findViewById(R.id.txtPacketVol)
        val txtWeight: TextView = itemView.findViewById(R.id.txtPacketWt)
        val layoutPacket: LinearLayout = itemView.findViewById(R.id.layoutPacket)

        val btnInfo: ImageButton = itemView.findViewById(R.id.btnInfo)
        val btnChecked: ImageButton = itemView.findViewById(R.id.btnChecked)

    }

    /**
     * Only the most specific non-empty criterion is used: bins win over racks, and racks win over
     * the bay. A bayId of zero or less together with empty sets clears the filter back to allList.
     * The filter always starts from allList, and it replaces both the shown list and the base list
     * that text search and SORT_FOR_NONE use.
     */
    fun filter(bayId: Long, rackIds: HashSet<Long>, binIds: HashSet<Long>) {
        // With no packets at all, nothing is changed and no refresh is sent.
        if (allList.isEmpty()) {
            return
        }

        var tempList = ArrayList<Packet>()

        if (binIds.isNotEmpty()) {
            allList.forEach {
                val m = mappings[it.id]
                if (m != null && binIds.contains(m.binId)) {
                    tempList.add(it)
                }
            }
        } else if (rackIds.isNotEmpty()) {
            allList.forEach {
                val m = mappings[it.id]
                // Rack ids are matched against the mapping's wareHouseId field.
                if (m != null && rackIds.contains(m.wareHouseId)) {
                    tempList.add(it)
                }
            }
        } else if (bayId > 0) {
            allList.forEach {
                val m = mappings[it.id]
                if (m != null && bayId == m.partitionId) {
                    tempList.add(it)
                }
            }
        } else {
            tempList = allList
        }
        mList = tempList
        filteredList = tempList
        notifyDataSetChanged()
    }

    /**
     * A single PacketFilter is created on first use and reused, so later searches go through the
     * same instance.
     */
    override fun getFilter(): Filter {
        if (mFilter == null) {
            mFilter = PacketFilter()
        }

        return mFilter as PacketFilter
    }

    private inner class PacketFilter : Filter() {
        /**
         * Filter runs this on a worker thread. It reads filteredList without making a copy first.
         */
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val filterResults = FilterResults()
            if (constraint != null && constraint.isNotBlank()) {
                val temp = ArrayList<Packet>()
                filteredList.forEach {
                    // A packet matches if either its label or its name contains the text, ignoring
                    // case; a null label or name does not match.
                    if (it.label?.contains(constraint, ignoreCase = true) == true || it.name?.contains(constraint, ignoreCase = true) == true) {
                        temp.add(it)
                    }
                }
                filterResults.values = temp
                filterResults.count = temp.size
            } else {
                // A null or blank query returns filteredList itself, which restores the
                // location-filtered list.
                filterResults.values = filteredList
                filterResults.count = filteredList.size
            }
            return filterResults
        }

        override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
            // Filter calls this on the main thread. The shown list is replaced, but filteredList
            // is left alone, so the next search still starts from the location-filtered set.
            mList = results!!.values as ArrayList<Packet>
            notifyDataSetChanged()
        }
    }
}
