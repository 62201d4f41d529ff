/*
 * Shows a list of packets in a RecyclerView, one row per packet with an icon, a label and either
 * vehicle make and model or volume and weight converted to default units. The default units and
 * their labels are read from shared preferences once, when the adapter is built. The caller owns
 * the selection state through Callbacks: isSelected sets the check icon on each bind, and
 * onItemClick decides the new state when a row is tapped. The info button opens
 * PacketCreationActivity in read-only mode. refresh swaps in a new list and redraws every row.
 */
package com.beldator.sa.execution.adapter

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.PacketCreationActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.PacketStatus
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.convertVolume
import com.beldator.sa.execution.utils.convertWeight
import java.util.Locale

class ReceivePacketsAdapter(private val context: Context, var mList: ArrayList<Packet>,
                            private val callbacks: Callbacks) : RecyclerView.Adapter<ReceivePacketsAdapter.ViewHolder>() {
    /**
     * These preference-derived fields are filled once in init, so a later change to the preference
     * has no effect until a new adapter is built.
     */
    private val pref: SharedPreferences
    private val defVolUnit: Int
    private val defWtUnit: Int
    private val defVolUnitStr: String
    private val defWtUnitStr: String

    interface Callbacks {
        /**
         * Returns the row's new checked state. Null leaves the check icon as it is.
         */
        fun onItemClick(packet: Packet): Boolean?
        fun isSelected(packet: Packet): Boolean
    }

    init {
        pref = context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        // The defaults 3 and 14 apply when the key has never been stored.
        defVolUnit = pref.getInt("com.beldator.sa.survey.DefaultVolUnit", 3)
        defWtUnit = pref.getInt("com.beldator.sa.survey.DefaultWtUnit", 14)
        // The unit labels are resolved once here, so binding a row does not look them up again.
        defVolUnitStr = Utils.getVolUnitStr(context, defVolUnit)
        defWtUnitStr = Utils.getWtUnitStr(context, defWtUnit)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.packet_list, parent, false)
        return ViewHolder(itemView)
    }

    override fun getItemCount(): Int {
        return mList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val packet = mList[position]
        // Visibility is set on every bind because holders are reused and could still show another
        // packet's state. INVISIBLE keeps the button's space in the layout.
        val isSelected = callbacks.isSelected(packet)
        holder.btnChecked.setVisibility(if (isSelected) View.VISIBLE else View.INVISIBLE)
        // Packet type codes: 3 liftvan, 1 packet, 2 crate, 4 vehicle, 5 pallet, 6 document, others item
        if (packet.packetType == 3) {
            // Only an isValuable value of exactly 1 picks the valuable icon; any other value gets
            // the plain one.
            holder.packetImg.setImageResource(if (packet.isValuable != 1) R.drawable.liftvan else R.drawable.ic_liftvan_valuable)
        } else if (packet.packetType == 1) {
            holder.packetImg.setImageResource(if (packet.isValuable != 1) R.drawable.packet else R.drawable.ic_packet_valuable)
        } else if (packet.packetType == 2) {
            holder.packetImg.setImageResource(if (packet.isValuable != 1) R.drawable.crate else R.drawable.ic_crate_valuable)
        } else if (packet.packetType == 4) {
            holder.packetImg.setImageResource(if (packet.isValuable != 1) R.drawable.v else R.drawable.ic_v_valuable)
        } else if (packet.packetType == 5) {
            holder.packetImg.setImageResource(if (packet.isValuable != 1) R.drawable.p else R.drawable.ic_p_valuable)
        } else if (packet.packetType == 6) {
            holder.packetImg.setImageResource(if (packet.isValuable != 1) R.drawable.d else R.drawable.ic_d_valuable)
        } else {
            holder.packetImg.setImageResource(if (packet.isValuable != 1) R.drawable.i else R.drawable.ic_i_valuable)
        }
        // An isLocked value of 0 tints green and any other value tints red.
        ImageViewCompat.setImageTintList(holder.packetImg, ContextCompat.getColorStateList(context,
                if (packet.isLocked == 0) R.color.green else R.color.red_light))
        holder.txtName.setText(packet.label)
        // A vehicle shows its make and model in the volume and weight columns instead of
        // measurements.
        if (packet.packetType == 4) {
            holder.txtName.setText(packet.label)
            holder.txtVolume.setText(packet.vehicleMake)
            holder.txtWeight.setText(packet.vehicleModel)
        } else if (packet.packetType == 5) {
            // A value of zero or less shows empty text. Otherwise it is converted from its own
            // unit to the default one and printed with two decimals, so a converted 2.5 becomes
            // "2.50" followed by the unit label. Locale.ENGLISH keeps a dot as the decimal
            // separator on every device locale.
            holder.txtVolume.setText(if (packet.netVol <= 0f) "" else java.lang.String.format(Locale.ENGLISH,
                    "%3.2f %s", convertVolume(packet.netVol, packet.netVolUnit, defVolUnit), defVolUnitStr))
            holder.txtWeight.setText(if (packet.wt <= 0f) "" else java.lang.String.format(Locale.ENGLISH,
                    "%3.2f %s", convertWeight(packet.wt, packet.wtUnit, defWtUnit), defWtUnitStr))
        } else {
            holder.txtVolume.setText(if (packet.netVol <= 0f) "" else java.lang.String.format(Locale.ENGLISH,
                    "%3.2f %s", convertVolume(packet.netVol, packet.netVolUnit, defVolUnit), defVolUnitStr))
            holder.txtWeight.setText(if (packet.wt <= 0f) "" else java.lang.String.format(Locale.ENGLISH,
                    "%3.2f %s", convertWeight(packet.wt, packet.wtUnit, defWtUnit), defWtUnitStr))
        }
        // The listener is replaced on every bind so that it captures the packet now shown in this
        // reused holder.
        holder.btnInfo.setOnClickListener { v: View? ->
            val bundle = Bundle()
            bundle.putLong("id", packet.id)
            bundle.putInt("packetType", packet.packetType)
            bundle.putLong("jobId", packet.jobId)
            // readOnly and showInfo are extras read by PacketCreationActivity, which receives them
            // together with the packet's id, type and job id.
            bundle.putBoolean("readOnly", true)
            bundle.putBoolean("showInfo", true)
            val intent = Intent(context, PacketCreationActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }
        // The row and the check button share one listener, so tapping either one changes the
        // selection.
        val clickListener = View.OnClickListener { v: View? ->
            if (packet.remoteStatus != PacketStatus.Blocked.value) {
                val checked = callbacks.onItemClick(packet)
                if (checked != null) {
                    holder.btnChecked.setVisibility(if (checked) View.VISIBLE else View.INVISIBLE)
                }
            }
        }
        // Clickable and enabled are reset on every bind so that a reused holder does not keep the
        // blocked state of an earlier packet.
        holder.itemView.isClickable = packet.remoteStatus != PacketStatus.Blocked.value
        holder.itemView.isEnabled = packet.remoteStatus != PacketStatus.Blocked.value
        holder.itemView.setOnClickListener(clickListener)
        holder.btnChecked.setOnClickListener(clickListener)
    }

    /**
     * The adapter keeps the given list reference rather than a copy, and notifyDataSetChanged
     * rebinds every visible row without item animations.
     */
    fun refresh(packets: ArrayList<Packet>) {
        mList = packets
        notifyDataSetChanged()
    }

    /**
     * The child views are looked up once per inflated row, so binding does no findViewById calls.
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val packetImg: ImageView
        val txtName: TextView
        val txtVolume: TextView
        val txtWeight: TextView
        val layoutPacket: LinearLayout
        val btnInfo: ImageButton
        val btnChecked: ImageButton

        init {
            packetImg = v.findViewById(R.id.imageViewPacketImg)
            txtName = v.findViewById(R.id.txtPacketName)
            txtVolume = v.findViewById(R.id.txtPacketVol)
            txtWeight = v.findViewById(R.id.txtPacketWt)
            layoutPacket = v.findViewById(R.id.layoutPacket)
            btnInfo = v.findViewById(R.id.btnInfo)
            btnChecked = v.findViewById(R.id.btnChecked)
        }
    }
}
