/*
 * Supplies the list rows for five settings screens, each backed by its own record list and
 * fragment. The constructor that runs sets fragmentFlag, and every method then switches on that
 * flag to pick the list, the row layout and the selection rules. getView inflates or reuses a row,
 * fills its text, paints it as selected or not from the fragment's deletion set, and attaches
 * click and long-click handlers. A long click starts multi-select; later clicks toggle rows in and
 * out of the set, and otherwise go to the fragment's own click method. Goods, pet, vehicle and
 * packing rows track selection by list position, while handyman rows track it by record id.
 */
package com.beldator.sa.execution.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.android.material.color.MaterialColors
import com.beldator.sa.execution.R
import com.beldator.sa.execution.db.GoodsType
import com.beldator.sa.execution.db.Handyman
import com.beldator.sa.execution.db.PackingType
import com.beldator.sa.execution.db.PetType
import com.beldator.sa.execution.db.VehicleType
import com.beldator.sa.execution.fragments.settings.GoodsTypeFragment
import com.beldator.sa.execution.fragments.settings.HandymanTypeFragment
import com.beldator.sa.execution.fragments.settings.PackingTypeFragment
import com.beldator.sa.execution.fragments.settings.PetTypeFragment
import com.beldator.sa.execution.fragments.settings.VehicleTypeFragment

/**
 * The type parameter only types the incoming list in the first four constructors. Each of those
 * casts the list to an ArrayList of its concrete record type, so the caller must pass an
 * ArrayList, or the cast throws ClassCastException at construction.
 */
class CustomArrayAdapter<T> : BaseAdapter {
    /**
     * Background for unselected rows, resolved once from the theme attribute baseColor, with white
     * used when the attribute is missing.
     */
    private var backColor = 0
    private var listgoods: ArrayList<GoodsType>? = null
    private var listpacking: ArrayList<PackingType>? = null
    private var listpet: ArrayList<PetType>? = null
    private var listvehicle: ArrayList<VehicleType>? = null
    private var listCosting: ArrayList<Handyman>? = null
    private var mContext: Context? = null
    /**
     * Holds exactly one of "Goods", "Packing", "pet", "vehicle" or "handyman". The case matters,
     * because every when block compares against these literals.
     */
    private var fragmentFlag = ""
    private var mInflater: LayoutInflater? = null
    private var goodsTypeFragment: GoodsTypeFragment? = null
    private var packingTypeFragment: PackingTypeFragment? = null
    private var petTypeFragment: PetTypeFragment? = null
    private var vehicleTypeFragment: VehicleTypeFragment? = null
    private var handymanTypeFragment: HandymanTypeFragment? = null

    /**
     * Each constructor fills only its own list and fragment fields and leaves the other four pairs
     * null. Only the when branch that matches the flag may dereference them.
     */
    constructor(
        context: Context,
        textViewResourceId: Int,
        objects: List<T>,
        goodsTypeFragment: GoodsTypeFragment
    ) : super() {
        backColor =
            MaterialColors.getColor(context, R.attr.baseColor, Color.WHITE)
        listgoods = objects as ArrayList<GoodsType>
        mContext = context
        this.goodsTypeFragment = goodsTypeFragment
        fragmentFlag = "Goods"
        // The inflater is fetched from the context's system service here and used by getView to
        // build new rows.
        mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    constructor(
        context: Context,
        textViewResourceId: Int,
        objects: List<T>,
        packingTypeFragment: PackingTypeFragment
    ) : super() {
        backColor =
            MaterialColors.getColor(context, R.attr.baseColor, Color.WHITE)
        listpacking = objects as ArrayList<PackingType>
        mContext = context
        this.packingTypeFragment = packingTypeFragment
        fragmentFlag = "Packing"
        mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    constructor(
        context: Context,
        textViewResourceId: Int,
        objects: List<T>,
        petTypeFragment: PetTypeFragment
    ) : super() {
        backColor =
            MaterialColors.getColor(context, R.attr.baseColor, Color.WHITE)
        listpet = objects as ArrayList<PetType>
        mContext = context
        fragmentFlag = "pet"
        this.petTypeFragment = petTypeFragment
        mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    constructor(
        context: Context,
        textViewResourceId: Int,
        objects: List<T>,
        vehicleTypeFragment: VehicleTypeFragment
    ) : super() {
        backColor =
            MaterialColors.getColor(context, R.attr.baseColor, Color.WHITE)
        listvehicle = objects as ArrayList<VehicleType>
        mContext = context
        this.vehicleTypeFragment = vehicleTypeFragment
        fragmentFlag = "vehicle"
        mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    /**
     * This constructor takes an ArrayList<Handyman> directly, so no cast is involved.
     */
    constructor(
        context: Context,
        objects: ArrayList<Handyman>,
        handymanTypeFragment: HandymanTypeFragment
    ) : super() {
        backColor =
            MaterialColors.getColor(context, R.attr.baseColor, Color.WHITE)
        listCosting = objects
        mContext = context
        fragmentFlag = "handyman"
        this.handymanTypeFragment = handymanTypeFragment
        mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }


    /**
     * Returns the size of the list picked by the flag. For example, four pet records give 4, and
     * an empty list gives 0, because count starts at 0. If that list were null, the !! would
     * throw.
     */
    override fun getCount(): Int {
        var count = 0
        when (fragmentFlag) {
            "Goods" -> if (listgoods!!.isNotEmpty()) {
                count = listgoods!!.size
            }
            "pet" -> if (listpet!!.isNotEmpty()) {
                count = listpet!!.size
            }
            "vehicle" -> if (listvehicle!!.isNotEmpty()) {
                count = listvehicle!!.size
            }
            "Packing" -> if (listpacking!!.isNotEmpty()) {
                count = listpacking!!.size
            }
            "handyman" -> {
                // There is no emptiness check here, but an empty list still yields 0.
                count = listCosting!!.size
            }
        }
        return count
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    /**
     * Builds a new row or reuses one and binds the record at position into it. Each call also
     * replaces the row's click listeners, so they capture the current position rather than the one
     * the recycled view last showed.
     */
    @SuppressLint("InflateParams")
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var convertView = convertView
        val holder: ViewHolder
        // A new row uses two_textviews for Packing and one_textview otherwise. It is inflated with
        // a null parent, which is what the InflateParams suppression covers.
        if (convertView == null) {
            if (mInflater != null) {
                convertView = if (fragmentFlag == "Packing") {
                    mInflater!!.inflate(R.layout.two_textviews, null)
                } else {
                    mInflater!!.inflate(R.layout.one_textview, null)
                }
            }
            // The holder caches the looked-up TextViews on the row's tag, so recycled rows skip
            // findViewById.
            holder = ViewHolder()
            if (mInflater != null && fragmentFlag == "Packing") {
                holder.txtViewPacking1 = convertView!!.findViewById<View>(R.id.txtView1) as TextView?
                holder.txtViewPacking2 = convertView!!.findViewById<View>(R.id.txtView2) as TextView?
            }
            if (mInflater != null) {
                // For packing, txtView1 and txtViewPacking1 both end up bound to the same
                // R.id.txtView1 view.
                holder.txtView1 = convertView!!.findViewById<View>(R.id.txtView1) as TextView?
            }
            convertView!!.tag = holder
        } else {
            // A reused row must have been inflated by this same adapter, so its tag is a
            // ViewHolder laid out for the current flag.
            holder = convertView.tag as ViewHolder
        }
        // The row's root view receives both the selection state and the click listeners.
        val line_top = convertView
        when (fragmentFlag) {
            "Goods" -> {
                // Goods rows set only the selected state and leave the background as it is.
                line_top!!.isSelected = goodsTypeFragment!!.deleteIdSet.contains(position)
                holder.txtView1!!.text = listgoods!![position].goodsType
            }
            "pet" -> {
                // The background is set in both branches, because a recycled view may still carry
                // the previous row's highlight.
                if (petTypeFragment!!.deleteIdSet.contains(position)) {
                    line_top!!.setBackgroundResource(R.color.primarySelectedColor)
                } else {
                    line_top!!.setBackgroundColor(backColor)
                }
                line_top.isSelected = petTypeFragment!!.deleteIdSet.contains(position)
                holder.txtView1!!.text = listpet!![position].petType
            }
            "vehicle" -> {
                if (vehicleTypeFragment!!.deleteIdSet.contains(position)) {
                    line_top!!.setBackgroundResource(R.color.primarySelectedColor)
                } else {
                    line_top!!.setBackgroundColor(backColor)
                }
                line_top.isSelected = vehicleTypeFragment!!.deleteIdSet.contains(position)
                holder.txtView1!!.text = listvehicle!![position].vehicleType
            }
            "Packing" -> {
                // Packing rows get the same position-based highlight as pet and vehicle rows, plus
                // a second text showing packingTypeSortVal.
                line_top!!.isSelected = packingTypeFragment!!.deleteIdSet.contains(position)
                if (packingTypeFragment!!.deleteIdSet.contains(position)) {
                    line_top.setBackgroundResource(R.color.primarySelectedColor)
                } else {
                    line_top.setBackgroundColor(backColor)
                }
                line_top.isSelected = packingTypeFragment!!.deleteIdSet.contains(position)
                holder.txtViewPacking1!!.text = listpacking!![position].packingType
                holder.txtViewPacking2!!.text = listpacking!![position].packingTypeSortVal
            }
            "handyman" -> {
                holder.txtView1!!.text = listCosting!![position].name
                // Handyman rows are matched by record id, not by position. For example, if
                // deleteID holds 42, the row showing the record with id 42 is highlighted at
                // whatever position it sits.
                var color = backColor
                val tempChoiceIndex: HashSet<Long> = handymanTypeFragment!!.deleteID
                if (tempChoiceIndex.contains(listCosting!![position].id)) {
                    color = ContextCompat.getColor(mContext!!, R.color.primarySelectedColor)
                }
                line_top!!.setBackgroundColor(color)
                val selected = handymanTypeFragment!!.deleteID.contains(listCosting!![position].id)
                line_top.isSelected = selected
            }
        }

        // In delete mode a tap toggles selection; outside it, the tap is passed to the fragment.
        // Set.add returns false when the entry is already present, and that false is what turns a
        // second tap into a removal.
        line_top!!.setOnClickListener { view ->
            when (fragmentFlag) {
                "Goods" -> if (!goodsTypeFragment!!.isDelete) {
                    goodsTypeFragment!!.onClick(position)
                } else {
                    // Only goods with goodsTypeRemoteKey of 0 or less can be selected. Tapping any
                    // other good shows the goods_delete_error toast and leaves the set unchanged.
                    if (listgoods!![position].goodsTypeRemoteKey <= 0) {
                        if (goodsTypeFragment!!.deleteIdSet.add(position)) {
                            view.isSelected = true
                        } else {
                            goodsTypeFragment!!.deleteIdSet.remove(position)
                            // Removing the last entry turns isDelete off, so the next plain tap
                            // goes to onClick again.
                            if (goodsTypeFragment!!.deleteIdSet.size == 0) {
                                goodsTypeFragment!!.isDelete = false
                            }
                            view.isSelected = false
                        }
                    } else {
                        Toast.makeText(
                            mContext,
                            R.string.goods_delete_error,
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
                "pet" -> if (!petTypeFragment!!.isDelete) {
                    petTypeFragment!!.onClick(position)
                } else {
                    // The pet, vehicle and packing branches repeat the goods toggle without the
                    // remote-key check, and they also switch the tapped view's background between
                    // the highlight and backColor.
                    if (petTypeFragment!!.deleteIdSet.add(position)) {
                        view.setBackgroundResource(R.color.primarySelectedColor)
                        view.isSelected = true
                    } else {
                        petTypeFragment!!.deleteIdSet.remove(position)
                        if (petTypeFragment!!.deleteIdSet.size == 0) {
                            petTypeFragment!!.isDelete = false
                        }
                        view.setBackgroundColor(backColor)
                        view.isSelected = false
                    }
                }
                "vehicle" -> if (!vehicleTypeFragment!!.isDelete) {
                    vehicleTypeFragment!!.onClick(position)
                } else {
                    if (vehicleTypeFragment!!.deleteIdSet.add(position)) {
                        view.setBackgroundResource(R.color.primarySelectedColor)
                        view.isSelected = true
                    } else {
                        vehicleTypeFragment!!.deleteIdSet.remove(position)
                        if (vehicleTypeFragment!!.deleteIdSet.size == 0) {
                            vehicleTypeFragment!!.isDelete = false
                        }
                        view.setBackgroundColor(backColor)
                        view.isSelected = false
                    }
                }
                "Packing" -> if (!packingTypeFragment!!.isDelete) {
                    packingTypeFragment!!.onClick(position)
                } else {
                    if (packingTypeFragment!!.deleteIdSet.add(position)) {
                        view.setBackgroundResource(R.color.primarySelectedColor)
                        view.isSelected = true
                    } else {
                        packingTypeFragment!!.deleteIdSet.remove(position)
                        if (packingTypeFragment!!.deleteIdSet.size == 0) {
                            packingTypeFragment!!.isDelete = false
                        }
                        view.setBackgroundColor(backColor)
                        view.isSelected = false
                    }
                }
                "handyman" -> if (handymanTypeFragment!!.deleteID.isEmpty()) {
                    handymanTypeFragment!!.petOnClick(position)
                } else {
                    val id = listCosting!![position].id
                    if (handymanTypeFragment!!.deleteID.add(id)) {
                        view.setBackgroundResource(R.color.primarySelectedColor)
                        view.isSelected = true
                    } else {
                        handymanTypeFragment!!.deleteID.remove(id)
                        // Once the last id is removed, the unselect icon is hidden, and the empty
                        // set puts the next tap back in normal mode.
                        if (handymanTypeFragment!!.deleteID.size == 0) {
                            handymanTypeFragment!!.setunSelectIconVisibility(false)
                        }
                        view.setBackgroundResource(R.color.listColor)
                        view.isSelected = false
                    }
                }
            }
        }
        // A long click enters delete mode and selects the row. Returning true consumes the event,
        // so the ordinary click handler does not also run for the same press.
        line_top.setOnLongClickListener { view ->
            when (fragmentFlag) {
                "Goods" -> if (listgoods!![position].goodsTypeRemoteKey <= 0) {
                    if (goodsTypeFragment!!.deleteIdSet.add(position)) {
                        goodsTypeFragment!!.isDelete = true
                        view.isSelected = true
                    }
                } else {
                    Toast.makeText(mContext, R.string.goods_delete_error, Toast.LENGTH_SHORT).show()
                }
                "pet" -> {
                    // This branch sets isDelete and adds the position without checking the add
                    // result. A repeated long click on a row that is already selected leaves it
                    // selected.
                    petTypeFragment!!.isDelete = true
                    petTypeFragment!!.deleteIdSet.add(position)
                    view.setBackgroundResource(R.color.primarySelectedColor)
                    view.isSelected = true
                }
                "vehicle" -> {
                    vehicleTypeFragment!!.isDelete = true
                    if (vehicleTypeFragment!!.deleteIdSet.add(position)) {
                        view.setBackgroundResource(R.color.primarySelectedColor)
                        view.isSelected = true
                    }
                }
                "Packing" -> {
                    // isDelete is set even when the position was already in the set; the highlight
                    // is applied only on a fresh add.
                    packingTypeFragment!!.isDelete = true
                    if (packingTypeFragment!!.deleteIdSet.add(position)) {
                        view.setBackgroundResource(R.color.primarySelectedColor)
                        view.isSelected = true
                    }
                }
                "handyman" -> {
                    // Adding the record's id and showing the unselect icon puts the handyman
                    // screen into selection mode.
                    handymanTypeFragment!!.deleteID.add(listCosting!![position].id)
                    view.setBackgroundResource(R.color.primarySelectedColor)
                    view.isSelected = true
                    handymanTypeFragment!!.setunSelectIconVisibility(true)
                }
            }
            true
        }


        return line_top
    }

    /**
     * txtViewPacking1 and txtViewPacking2 are filled only for the two-text Packing layout; every
     * other flag reads only txtView1.
     */
    class ViewHolder {
        var txtView1: TextView? = null
        var txtViewPacking2: TextView? = null
        var txtViewPacking1: TextView? = null
    }
}
