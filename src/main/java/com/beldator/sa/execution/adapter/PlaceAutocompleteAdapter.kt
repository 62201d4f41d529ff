/*
 * Supplies Google Places autocomplete predictions to a filterable dropdown such as an
 * AutoCompleteTextView. The Filter's performFiltering runs off the main thread and calls
 * getAutocomplete, which blocks for up to 60 seconds on the GeoDataClient query within mBounds and
 * mPlaceFilter. publishResults then stores the frozen predictions in mResultList, which getCount,
 * getItem and getView read. convertResultToString picks the text written into the field when a
 * suggestion is chosen, according to isFillFromList and isAddress. The search area stays at the
 * fixed default bounds until setBounds is called.
 */
package com.beldator.sa.execution.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.style.StyleSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import com.google.android.gms.common.data.DataBuffer
import com.google.android.gms.common.data.DataBufferUtils
import com.google.android.gms.location.places.AutocompleteFilter
import com.google.android.gms.location.places.AutocompletePrediction
import com.google.android.gms.location.places.GeoDataClient
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.tasks.RuntimeExecutionException
import com.google.android.gms.tasks.Tasks
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class PlaceAutocompleteAdapter : ArrayAdapter<AutocompletePrediction>, Filterable {

    /**
     * Null until the first non-empty result is published; getCount then reports 0.
     */
    private var mResultList: ArrayList<AutocompletePrediction>? = null

    private var mGeoDataClient: GeoDataClient? = null

    private lateinit var mBounds: LatLngBounds

    private var mPlaceFilter: AutocompleteFilter? = null

    /**
     * Used only by convertResultToString, together with isFillFromList.
     */
    private var isAddress = false

    private var isFillFromList = false

    constructor(
        context: Context, geoDataClient: GeoDataClient?,
        filter: AutocompleteFilter?
    ) : super(context, android.R.layout.simple_expandable_list_item_2, android.R.id.text1) {
        mGeoDataClient = geoDataClient
        // Both constructors start from the same fixed bounds; setBounds replaces them for later
        // queries.
        mBounds = BOUNDS_GREATER_SYDNEY

        mPlaceFilter = filter
    }

    constructor(
        context: Context, geoDataClient: GeoDataClient?,
        filter: AutocompleteFilter?, isFillFromList: Boolean, isAddress: Boolean
    ) : super(context, android.R.layout.simple_expandable_list_item_2, android.R.id.text1) {
        this.isAddress = isAddress
        this.isFillFromList = isFillFromList
        mGeoDataClient = geoDataClient
        mBounds = BOUNDS_GREATER_SYDNEY

        mPlaceFilter = filter
    }

    /**
     * Sets the bounds for all subsequent queries.
     */
    fun setBounds(bounds: LatLngBounds) {
        mBounds = bounds
    }

    /**
     * Returns the number of results received in the last autocomplete query.
     */
    override fun getCount(): Int {
        return mResultList?.size ?: 0
    }

    /**
     * Returns an item from the last autocomplete query.
     */
    override fun getItem(position: Int): AutocompletePrediction? {
        // Reads the list last published, so it is valid only after a non-empty result has set
        // mResultList.
        return mResultList!![position]
    }

    /**
     * Returns the view for a specific item in the list.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        // The superclass inflates or reuses the two-line system row; both text views are then
        // overwritten with the prediction's own texts.
        val row = super.getView(position, convertView, parent)

        val item = getItem(position)
        val textView1 = row.findViewById<TextView>(android.R.id.text1)
        val textView2 = row.findViewById<TextView>(android.R.id.text2)

        // The style is applied to the parts of the text that match the typed query.
        textView1.text = item!!.getPrimaryText(STYLE_BOLD)
        textView2.text = item.getSecondaryText(STYLE_BOLD)

        return row
    }

    override fun getFilter(): Filter {
        return object : Filter() {
            override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
                val filterResults = Filter.FilterResults()
                // A null constraint leaves an empty list, so the published count is 0.
                var results: ArrayList<AutocompletePrediction>? = ArrayList()
                if (constraint != null) {
                    results = getAutocomplete(constraint)
                }
                filterResults.values = results

                // getAutocomplete returns null when there is no client or the query failed, so the
                // count falls back to 0.
                if (results != null) {
                    filterResults.count = results.size
                } else {
                    filterResults.count = 0
                }

                return filterResults
            }

            override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
                // On an empty or null result mResultList is left as it was and the view is only
                // invalidated.
                if (results?.values != null && results.count > 0) {
                    mResultList = results.values as ArrayList<AutocompletePrediction>?
                    notifyDataSetChanged()
                } else {
                    notifyDataSetInvalidated()
                }
            }

            override fun convertResultToString(resultValue: Any): CharSequence {
                // Stays empty unless isFillFromList is set. With isAddress, a prediction with
                // primary "A" and secondary "B" becomes "A,B", with no space after the comma.
                var strAddress: CharSequence = ""
                if (resultValue is AutocompletePrediction) {
                    if (isFillFromList) {
                        if (isAddress) {
                            strAddress =
                                resultValue.getPrimaryText(null).toString() + "," + resultValue.getSecondaryText(
                                    null
                                )
                        } else {
                            strAddress = resultValue.getPrimaryText(null)
                        }
                    }
                }
                return strAddress
            }
        }
    }

    /**
     * Submits an autocomplete query to the Places Geo Data Client and returns the frozen
     * predictions, or null if there is no client or the query failed.
     */
    private fun getAutocomplete(constraint: CharSequence): ArrayList<AutocompletePrediction>? {
        if (mGeoDataClient != null) {
            val results =
                mGeoDataClient!!.getAutocompletePredictions(constraint.toString(), mBounds,
                    mPlaceFilter)
            try {
                // Waiting errors are only logged; the result is read afterwards regardless.
                Tasks.await(results, 60, TimeUnit.SECONDS)
            } catch (e: ExecutionException) {
                e.printStackTrace()
            } catch (e: InterruptedException) {
                e.printStackTrace()
            } catch (e: TimeoutException) {
                e.printStackTrace()
            }

            try {
                // A task that completed with an error throws RuntimeExecutionException here, which
                // is turned into a null return.
                val autocompletePredictions = results.result
                // Copies the predictions into a list and releases the buffer, so the items stay
                // usable after the query's resources are closed.
                return DataBufferUtils.freezeAndClose(
                    autocompletePredictions as DataBuffer<AutocompletePrediction>)
            } catch (e: RuntimeExecutionException) {
                return null
            }
        }
        return null
    }

    companion object {
        private val TAG = "PlaceAutocompleteAdapter"
        /**
         * A single span instance is shared by every row's primary and secondary text.
         */
        private val STYLE_BOLD = StyleSpan(Typeface.BOLD)
        /**
         * Bounds to be used for the autocomplete query.
         */
        private val BOUNDS_GREATER_SYDNEY = LatLngBounds(
            LatLng(-34.041458, 150.790100), LatLng(-33.682247, 151.383362))

        /**
         * A new adapter for each call, so fields that take one each keep their own suggestions.
         */
        @JvmStatic
        fun getAutoCompleteAdapter(
            context: Context, geoDataClient: GeoDataClient?, filter: AutocompleteFilter?,
            isFillFromList: Boolean, isAddress: Boolean
        ): PlaceAutocompleteAdapter {
            // Uses the five-argument constructor, so both selection flags are set explicitly.
            return PlaceAutocompleteAdapter(context, geoDataClient, filter, isFillFromList, isAddress)
        }
    }
}
