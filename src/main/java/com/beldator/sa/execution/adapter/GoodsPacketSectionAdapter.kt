/*
 * Shows a list of Packet records as one section of a sectioned RecyclerView, with an optional
 * header row that carries the bay name. At construction it reads the default volume and weight
 * units and their labels from shared preferences. Each item bind does three things: it picks an
 * icon from the packet type and the valuable flag, fills the name, volume and weight text with
 * amounts converted into those default units, and sets the info button to open
 * PacketCreationActivity in read-only mode. The StatelessSection base calls the count, the holder
 * factories and the bind methods.
 */
package com.beldator.sa.execution.adapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.beldator.sa.execution.PacketCreationActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.adapter.ViewHolders.HeaderViewHolder
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.utils.convertVolume
import com.beldator.sa.execution.utils.convertWeight
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.recycler_view_sections.StatelessSection

import java.util.ArrayList
import java.util.Locale

/**
 * The two layout ids feed the base class for header and item rows; mList is indexed directly on
 * every bind, so each position passed in must lie within its size.
 */
class GoodsPacketSectionAdapter(private val context: Context, private val bayName: String?, private val mList: ArrayList<Packet>) : StatelessSection(R.layout.lyt_list_header, R.layout.packet_list) {

    /**
     * Preferences are read only once, when the adapter is built, so a changed default unit shows
     * up only in a newly created adapter.
     */
    private val pref = context.getSharedPreferences("com.beldator.sa.execution.SharedPref" , Context.MODE_PRIVATE)

    /**
     * The fallbacks 3 and 14 apply when a key is absent; these ints are passed unchanged to Utils
     * and to the converters as unit codes.
     */
    private val defVolUnit = pref.getInt("com.beldator.sa.survey.DefaultVolUnit", 3)
    private val defWtUnit = pref.getInt("com.beldator.sa.survey.DefaultWtUnit", 14)

    /**
     * Labels are resolved once, so every formatted amount carries the suffix of the same target
     * unit it was converted into.
     */
    private val defVolUnitStr = Utils.getVolUnitStr(context, defVolUnit)
    private val defWtUnitStr = Utils.getWtUnitStr(context, defWtUnit)

    init {
        // A null, empty or whitespace-only bay name turns off the header row entirely.
        hasHeader = !bayName.isNullOrBlank()
    }

    override fun getContentItemsTotal(): Int {
        return mList.size
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return HeaderViewHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        val headerHolder = holder as HeaderViewHolder
        // Repeats the blank check from init, so a header bound with a blank name collapses with
        // GONE instead of showing stale text.
        headerHolder.itemView.visibility = if (!bayName.isNullOrBlank()) {
            headerHolder.txtHeader.text = bayName
            View.VISIBLE
        } else {
            View.GONE
        }
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return ViewHolder(view)
    }

    override fun onBindItemViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemHolder = holder as ViewHolder

        // Types 1 to 6 each have their own icon and any other value falls to the last branch; only
        // isValuable == 1 selects the valuable variant, so 0 or any other value shows the plain
        // one.
        when {
            mList[position].packetType == 3 -> {
                itemHolder.packetImg.setImageResource(
                    if (mList[position].isValuable != 1) {
                        R.drawable.liftvan
                    } else {
                        R.drawable.ic_liftvan_valuable
                    }
                )
            }
            mList[position].packetType == 1 -> {
                itemHolder.packetImg.setImageResource(
                    if (mList[position].isValuable != 1) {
                        R.drawable.packet
                    } else {
                        R.drawable.ic_packet_valuable
                    })
            }
            mList[position].packetType == 2 -> {
                itemHolder.packetImg.setImageResource(
                    if (mList[position].isValuable != 1) {
                        R.drawable.crate
                    } else {
                        R.drawable.ic_crate_valuable
                    })
            }
            mList[position].packetType == 4 -> {
                itemHolder.packetImg.setImageResource(
                    if (mList[position].isValuable != 1) {
                        R.drawable.v
                    } else {
                        R.drawable.ic_v_valuable
                    })
            }
            mList[position].packetType == 5 -> {
                itemHolder.packetImg.setImageResource(
                    if (mList[position].isValuable != 1) {
                        R.drawable.p
                    } else {
                        R.drawable.ic_p_valuable
                    })
            }
            mList[position].packetType == 6 -> {
                itemHolder.packetImg.setImageResource(
                    if (mList[position].isValuable != 1) {
                        R.drawable.d
                    } else {
                        R.drawable.ic_d_valuable
                    })
            }
            else -> {
                itemHolder.packetImg.setImageResource(
                    if (mList[position].isValuable != 1) {
                        R.drawable.i
                    } else {
                        R.drawable.ic_i_valuable
                    })
            }
        }
        itemHolder.txtName.text = mList[position].label

        // Type 4 rows reuse the volume and weight fields to show vehicle make and model instead of
        // measurements.
        if (mList[position].packetType == 4) {
            itemHolder.txtName.text = mList[position].label

            itemHolder.txtVolume.text = mList[position].vehicleMake

            itemHolder.txtWeight.text = mList[position].vehicleModel
        } else {
            // Type 5 shows netVol and wt as stored, converted to the default units, without
            // multiplying by quantity.
            if (mList[position].packetType == 5) {
                // A zero or negative amount leaves the field blank rather than printing 0.00.
                itemHolder.txtVolume.text =
                    if (mList[position].netVol <= 0) {
                        ""
                    } else {
                        // Locale.ENGLISH fixes a dot as the decimal separator; with two decimals,
                        // a converted 1.5 prints as "1.50" followed by the unit label.
                        String.format(
                            Locale.ENGLISH,
                            "%3.2f %s",
                            convertVolume(mList[position].netVol, mList[position].netVolUnit, defVolUnit),
                            defVolUnitStr
                        )
                    }
                itemHolder.txtWeight.text =
                    if (mList[position].wt <= 0) {
                        ""
                    } else {
                        String.format(
                            Locale.ENGLISH,
                            "%3.2f %s",
                            convertWeight(mList[position].wt, mList[position].wtUnit, defWtUnit),
                            defWtUnitStr
                        )
                    }
            } else {
                // Other types show totals: the per-item amount times quantity, then converted. For
                // example, netVol 2.0 with quantity 3 is converted as 6.0 in netVolUnit. The blank
                // check looks only at netVol, so a quantity of 0 still prints a converted zero.
                itemHolder.txtVolume.text =
                    if (mList[position].netVol <= 0) {
                        ""
                    } else {
                        String.format(
                            Locale.ENGLISH,
                            "%3.2f %s",
                            convertVolume(mList[position].netVol * mList[position].quantity, mList[position].netVolUnit, defVolUnit),
                            defVolUnitStr
                        )
                    }
                itemHolder.txtWeight.text =
                    if (mList[position].wt <= 0) {
                        ""
                    } else {
                        String.format(
                            Locale.ENGLISH,
                            "%3.2f %s",
                            convertWeight(mList[position].wt * mList[position].quantity, mList[position].wtUnit, defWtUnit),
                            defWtUnitStr
                        )
                    }
            }
        }

        // The listener captures the position from this bind. The bundle passes id, packet type and
        // job id, with readOnly set to true, so the activity opens the packet for viewing.
        itemHolder.btnInfo.setOnClickListener {
            val bundle = Bundle()
            bundle.putLong("id", mList[position].id)
            bundle.putInt("packetType", mList[position].packetType)
            bundle.putLong("jobId", mList[position].jobId)
            bundle.putBoolean("readOnly", true)

            // The activity is started from the adapter's own context, the same one that was used
            // to read the preferences.
            val intent = Intent(context, PacketCreationActivity::class.java)
            intent.putExtras(bundle)
            context.startActivity(intent)
        }

    }

    /**
     * Looks up the row's child views once per holder, so repeated binds reuse them instead of
     * searching the layout again.
     */
    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val packetImg: ImageView = v.findViewById(R.id.imageViewPacketImg)
        val txtName: TextView= v.findViewById(R.id.txtPacketName)
        val txtVolume: TextView= v.findViewById(R.id.txtPacketVol)
        val txtWeight: TextView= v.findViewById(R.id.txtPacketWt)
        val layoutPacket: LinearLayout = v.findViewById(R.id.layoutPacket)
        val btnInfo: ImageButton = v.findViewById(R.id.btnInfo)
        val btnChecked: ImageButton = v.findViewById(R.id.btnChecked)
    }
}
