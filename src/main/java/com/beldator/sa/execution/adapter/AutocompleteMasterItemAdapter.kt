/*
 * Shows the app's master items as suggestions under an AutoCompleteTextView and turns a tapped
 * suggestion into a Packet for the caller's callback. The init block loads the full list from the
 * SurveyApp data source, and that list is kept in two fields. mTempListValues is the source the
 * Filter searches, and mListValues is what the adapter currently displays. Filter results replace
 * mListValues, and getView reads it to draw each row. Each row converts volume and weight to the
 * default units saved in shared preferences. A tap fills the text box, builds the Packet, passes
 * it to the callback and empties the displayed list.
 */
package com.beldator.sa.execution.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.BaseAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.MasterItem
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.utils.Utils
import java.lang.reflect.InvocationTargetException

class AutocompleteMasterItemAdapter(private val mContext: Context, private val txtView: AutoCompleteTextView, private val method: (Packet) -> Unit) : BaseAdapter(), Filterable {

    private val mInflater: LayoutInflater
    /**
     * The list currently displayed: the full list after init or refresh, or the latest filter
     * result; getCount reports 0 when it is null.
     */
    private var mListValues: ArrayList<MasterItem>? = ArrayList()
    /**
     * Unfiltered source for performFiltering. After init or refresh it is the same list object as
     * mListValues until publishResults assigns a new list, so a clear() before any filtering
     * empties both.
     */
    private var mTempListValues: ArrayList<MasterItem>? = null
    /**
     * Cleared only while a tap is being handled. While false, performFiltering returns results
     * with no values, so publishResults leaves the displayed list untouched.
     */
    private var shouldShow: Boolean = true

    init {
        mInflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The Context must be an Activity whose Application is SurveyApp, otherwise these casts
        // throw.
        mListValues = (mContext as Activity).application.let {
            (it as SurveyApp).mMasterItemDataSource.getAllMasterItems() as ArrayList<MasterItem>
        }
        mTempListValues = mListValues
    }

    override fun getCount(): Int {
        return mListValues?.size ?: 0
    }

    /**
     * Returns the position itself, not the MasterItem; callers that want the item must index
     * mListValues.
     */
    override fun getItem(position: Int): Any {
        return position
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Rows are recycled through a ViewHolder stored in the view tag, so the six TextViews are
     * looked up only when a row is first inflated.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: ViewHolder
        if (convertView == null) {
            view = mInflater.inflate(R.layout.autocomplete_item, null)
            holder = ViewHolder()
            holder.txtItemName = view.findViewById<View>(R.id.txtACItemName) as TextView
            holder.txtVol = view.findViewById<View>(R.id.txtACItemVolumeVal) as TextView
            holder.txtWt = view.findViewById<View>(R.id.txtACItemWeightVal) as TextView
            holder.txtQty = view.findViewById<View>(R.id.txtACItemQtyValue) as TextView
            holder.txtVolUnit = view.findViewById<View>(R.id.txtACItemVolUnit) as TextView
            holder.txtWtUnit = view.findViewById<View>(R.id.txtACItemWtUnit) as TextView
            view.tag = holder
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }
        holder.txtItemName!!.text = mListValues!![position].name
        holder.txtQty!!.text = mListValues!![position].quantity.toString()

        // Volume and weight are shown in the default units stored under these keys, with defaults
        // 3 and 14 when nothing is saved. An item already in a matching unit keeps its own value
        // and label; any other item is converted with the fixed factors 35.3 or 2.2.
        val prefs = mContext.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        //----- Set Volume & unit label ----
        if (!(prefs.getInt("com.beldator.sa.survey.DefaultVolUnit", 3) == 4 || prefs.getInt("com.beldator.sa.survey.DefaultVolUnit", 3) == 16)) {
            //default volume unit is not CBM/CBM gross
            if (mListValues!![position].volume_unit == 3 || mListValues!![position].volume_unit == 13) {
                //if item volume unit is CFT/CFT gross
                holder.txtVol!!.text = String.format("%3.2f", mListValues!![position].volume)
                holder.txtVolUnit!!.text = Utils.getVolUnitStr(mContext, mListValues!![position].volume_unit)
            } else {
                //otherwise shown in CFT
                holder.txtVol!!.text = String.format("%3.2f", mListValues!![position].volume * 35.3f)
                holder.txtVolUnit!!.text = mContext.getString(R.string.CFT)
            }
        } else {
            if (mListValues!![position].volume_unit == 4 || mListValues!![position].volume_unit == 16) {
                //if item volume unit is CBM/CBM gross
                holder.txtVol!!.text = String.format("%3.2f", mListValues!![position].volume)
                holder.txtVolUnit!!.text = Utils.getVolUnitStr(mContext, mListValues!![position].volume_unit)
            } else {
                //otherwise shown in CBM
                holder.txtVol!!.text = String.format("%3.2f", mListValues!![position].volume / 35.3f)
                holder.txtVolUnit!!.text = mContext.getString(R.string.CBM)
            }
        }

        //----- Set Weight & unit label ----
        if (prefs.getInt("com.beldator.sa.survey.DefaultWtUnit", 14) == 5) {
            //default weight unit is LBS
            if (mListValues!![position].weight_unit == 5) {
                //if item weight unit is LBS
                holder.txtWt!!.text = String.format("%3.2f", mListValues!![position].weight)
                holder.txtWtUnit!!.text = Utils.getWtUnitStr(mContext, mListValues!![position].weight_unit)
            } else {
                //otherwise shown in LBS
                holder.txtWt!!.text = String.format("%3.2f", mListValues!![position].weight * 2.2f)
                holder.txtWtUnit!!.text = mContext.getString(R.string.LBS)
            }
        } else {
            if (mListValues!![position].weight_unit == 14) { //if weight unit is 14 i.e. KG
                holder.txtWt!!.text = String.format("%3.2f", mListValues!![position].weight)
                holder.txtWtUnit!!.text = Utils.getWtUnitStr(mContext, mListValues!![position].weight_unit)
            } else {
                holder.txtWt!!.text = String.format("%3.2f", mListValues!![position].weight / 2.2f)
                holder.txtWtUnit!!.text = mContext.getString(R.string.KG)
            }
        }

        // A new listener is attached on every bind so that a recycled row reports its current
        // position.
        view.setOnClickListener(MyOnClickListener(position))
        return view
    }

    internal class ViewHolder {
        var txtItemName: TextView? = null
        var txtVol: TextView? = null
        var txtVolUnit: TextView? = null
        var txtQty: TextView? = null
        var txtWt: TextView? = null
        var txtWtUnit: TextView? = null
    }

    internal inner class MyOnClickListener(var mPos: Int) : View.OnClickListener {

        /**
         * Indexes mListValues with the position captured at bind time, so the list must not have
         * changed between that bind and the tap.
         */
        override fun onClick(v: View) {
            txtView.setText(mListValues!![mPos].name)
            try {
                shouldShow = false
                val packet = Packet()
                packet.apply {
                    name = mListValues!![mPos].name
                    label = mListValues!![mPos].name
                    netVol = mListValues!![mPos].volume
                    netVolUnit = mListValues!![mPos].volume_unit
                    wtUnit = mListValues!![mPos].weight_unit
                    quantity = mListValues!![mPos].quantity
                    density = mListValues!![mPos].density
                }
                // The callback runs before the list is cleared. If it throws one of the caught
                // exceptions, the list is not cleared and shouldShow stays false, so later
                // filtering returns no values until another tap completes.
                method(packet)
                // Emptying the list leaves getCount at 0, so no suggestions are shown after a
                // selection.
                mListValues!!.clear()
                notifyDataSetChanged()
                shouldShow = true
            } catch (e: IllegalArgumentException) {
                e.printStackTrace()
            } catch (e: InvocationTargetException) {
                e.printStackTrace()
            } catch (e: IllegalAccessException) {
                e.printStackTrace()
            }

        }

    }

    @SuppressLint("DefaultLocale")
    fun refresh()  {
        // Does nothing once mListValues is null. Otherwise it reloads everything from the data
        // source and resets both the source list and the displayed list.
        mListValues ?: return
        val appState = (mContext as Activity).application as SurveyApp
        mListValues!!.clear()
        mListValues = appState.mMasterItemDataSource.getAllMasterItems() as ArrayList<MasterItem>
        mTempListValues = mListValues
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
        return object : Filter() {

            override fun publishResults(constraint: CharSequence?, results: Filter.FilterResults?) {
                // An empty match list is non-null, so zero matches still replace the display and
                // show nothing. A null constraint, or shouldShow set to false, produces null
                // values and keeps the current list.
                if (results?.values != null) {
                    mListValues = results.values as ArrayList<MasterItem>?
                    notifyDataSetChanged()
                }
            }

            override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
                val filterResults = Filter.FilterResults()
                if (constraint != null && shouldShow) {
                    val valueList = mTempListValues
                    val fList = ArrayList<MasterItem>()
                    for (t in valueList!!) {
                        // Matching is a case-insensitive prefix test on the name: "ch" matches
                        // "Chair" and "chest" but not "Arm chair". Every name in the source list
                        // must be non-null.
                        if (t.name!!.lowercase().startsWith(constraint.toString().lowercase())) {
                            fList.add(t)
                        }
                    }
                    filterResults.count = fList.size
                    filterResults.values = fList
                }
                return filterResults
            }
        }
    }
}
