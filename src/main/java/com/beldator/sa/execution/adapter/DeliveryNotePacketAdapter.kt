/*
 * Shows a list of Packet records as selectable rows for AddDeliveryNoteFragment. The fragment's
 * isPacket flag picks which rows are filled in: packet rows of types 1 to 3 when it is true, or
 * rows of types 0 and 4 to 6 when it is false. Selection state is kept in the fragment's
 * selectedIds collection, not in the adapter. Each bind reads that collection to show the check
 * mark, and each tap flips both the mark and the id. Locked packets are tinted red and refuse
 * taps, and isReadOnly stops taps from toggling unlocked rows.
 */
package com.beldator.sa.execution.adapter

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.beldator.sa.execution.R
import com.beldator.sa.execution.db.DeliveryNote
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.fragments.survey.AddDeliveryNoteFragment
import com.beldator.sa.execution.utils.Utils

import java.util.ArrayList

/**
 * A null packets argument leaves the adapter with an empty list, so getItemCount returns 0 rather
 * than failing.
 */
class DeliveryNotePacketAdapter(
    private val context: Context, packets: ArrayList<Packet>?,
    private val addDeliveryNoteFragment: AddDeliveryNoteFragment,
    deliveryNote: DeliveryNote?
) : RecyclerView.Adapter<DeliveryNotePacketAdapter.MyViewHolder>() {
    private var deliveryNote: DeliveryNote? = deliveryNote
    /**
     * Public so callers can swap the list, and a new list appears only after the adapter is
     * notified of the change.
     */
    var packets: ArrayList<Packet> = ArrayList()
    private val inflater: LayoutInflater = LayoutInflater.from(context)
    /**
     * Checked after the lock test in the click handler, so a locked row still shows its denial
     * message while read-only.
     */
    var isReadOnly = false

    /**
     * The caller's list object itself is kept, not a copy, so later changes the caller makes to it
     * are what this adapter shows.
     */
    init {
        if (packets != null) {
            this.packets = packets
        }
    }

    fun setDeliveryNote(deliveryNote: DeliveryNote?) {
        this.deliveryNote = deliveryNote
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view = inflater.inflate(R.layout.delivery_note_packet, parent, false)
        return MyViewHolder(view)

    }

    override fun getItemCount(): Int {
        return packets.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // Packet mode shows the label and takes only types 1, 2 and 3.
        if (addDeliveryNoteFragment.isPacket && (packets[position].packetType == 3 ||
                    packets[position].packetType == 1 || packets[position].packetType == 2)
        ) {
            holder.tvPacketName.text = packets[position].label
            // A row is shown as checked exactly when its id is in the fragment's selectedIds.
            holder.imvPacketChecked.visibility =
                if (addDeliveryNoteFragment.selectedIds.contains(packets[position].id)
                ) View.VISIBLE else View.INVISIBLE

            // The icon follows the type, with a valuable variant when isValuable is 1; for
            // example, type 2 with isValuable 1 gets ic_crate_valuable and with 0 gets crate.
            when (packets[position].packetType) {
                1 -> {
                    holder.imvPacketType.setImageResource(
                        if (packets[position].isValuable == 1)
                            R.drawable.ic_packet_valuable else R.drawable.packet
                    )
                }
                2 -> {
                    holder.imvPacketType.setImageResource(
                        if (packets[position].isValuable == 1)
                            R.drawable.ic_crate_valuable else R.drawable.crate
                    )
                }
                3 -> {
                    holder.imvPacketType.setImageResource(
                        if (packets[position].isValuable == 1)
                            R.drawable.ic_liftvan_valuable else R.drawable.liftvan
                    )
                }
            }
        }
        // Non-packet mode takes types 4, 5, 6 and 0, and type 0 falls through to the final else
        // branch below.
        if (!addDeliveryNoteFragment.isPacket && (packets[position].packetType == 4 ||
                    packets[position].packetType == 5 || packets[position].packetType == 6 ||
                    packets[position].packetType == 0)
        ) {
            // The name is only the default text: type 4 replaces it with vehicleMake and type 5
            // with petBreed, while types 6 and 0 keep it.
            holder.tvPacketName.text = packets[position].name

            holder.imvPacketChecked.visibility =
                if (addDeliveryNoteFragment.selectedIds.contains(packets[position].id)
                ) View.VISIBLE else View.INVISIBLE
            if (packets[position].packetType == 4) {
                holder.imvPacketType.setImageResource(
                    if (packets[position].isValuable == 1)
                        R.drawable.ic_v_valuable else R.drawable.v
                )
                holder.tvPacketName.text = packets[position].vehicleMake
            } else if (packets[position].packetType == 5) {
                holder.imvPacketType.setImageResource(
                    if (packets[position].isValuable == 1)
                        R.drawable.ic_p_valuable else R.drawable.p
                )
                holder.tvPacketName.text = packets[position].petBreed
            } else if (packets[position].packetType == 6) {
                holder.imvPacketType.setImageResource(
                    if (packets[position].isValuable == 1)
                        R.drawable.ic_d_valuable else R.drawable.d
                )
            } else {
                holder.imvPacketType.setImageResource(
                    if (packets[position].isValuable == 1)
                        R.drawable.ic_i_valuable else R.drawable.i
                )
            }
        }
        // Runs for every row whatever the mode: locked rows (isLocked == 1) get red_light and all
        // others get green.
        ImageViewCompat.setImageTintList(
            holder.imvPacketType,
            ColorStateList.valueOf(
                ContextCompat.getColor(
                    context,
                    if (packets[position].isLocked == 1)
                        R.color.red_light else R.color.green
                )
            )
        )
        holder.lytPacketItem.setOnClickListener {
            // The lock check comes first, so locked rows never change selection, even when the
            // adapter is not read-only.
            if (packets[position].isLocked == 1) {
                Utils.showMsg(context as Activity, R.string.packet_locked_operation_denied)
                return@setOnClickListener
            }
            if (isReadOnly) return@setOnClickListener
            // The mark is flipped before selectedIds is updated, because both steps test
            // membership as it was at tap time: a selected id hides its mark and is then removed,
            // and an unselected id shows it and is then added.
            holder.imvPacketChecked.visibility =
                if (addDeliveryNoteFragment.selectedIds.contains(packets[position].id)
                ) View.INVISIBLE else View.VISIBLE
            if (addDeliveryNoteFragment.selectedIds.contains(packets[position].id))
                addDeliveryNoteFragment.selectedIds.remove(packets[position].id)
            else addDeliveryNoteFragment.selectedIds.add(packets[position].id)
        }
    }

    /**
     * Looks up the four row views once per inflated row so binding does not search the layout
     * again.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var imvPacketChecked: AppCompatImageView = itemView.findViewById(R.id.imvPacketChecked)
        var imvPacketType: ImageView = itemView.findViewById(R.id.imvPacketType)
        var tvPacketName: TextView = itemView.findViewById(R.id.tvPacketName)
        var lytPacketItem: ConstraintLayout = itemView.findViewById(R.id.lytPacketItem)
    }
}
