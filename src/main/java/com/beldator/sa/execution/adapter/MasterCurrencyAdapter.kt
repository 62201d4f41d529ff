/*
 * Shows the stored currencies in a RecyclerView, each row with a checkbox for picking the base
 * currency and a rate field, and lets the list be narrowed by a name prefix. The constructor reads
 * the base currency from shared preferences, puts it first and adds the other currencies after it.
 * mListValues keeps this full list, while mDisplayValues holds whatever the filter last published.
 * Rate edits are written into the Curency objects of both lists, and save() sends every entry of
 * the full list to the currency data source. Checking a row stores its name as the new base
 * currency and redraws the list.
 */
package com.beldator.sa.execution.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.color.MaterialColors
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.Curency
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.Utils
import java.util.Locale

class MasterCurrencyAdapter(val context: Context) :
    RecyclerView.Adapter<MasterCurrencyAdapter.ViewHolder>(),
    Filterable {

    private val app: SurveyApp
    private val pref: SharedPreferences
    private val backColor: Int
    /**
     * Base currency as read at construction; later checkbox changes update the preference but not
     * this field.
     */
    private val currentCurrency: Curency?
    private val inflater: LayoutInflater

    /**
     * Rows on screen; it starts as the same list object as mListValues and is replaced by each
     * filter result, so adapter positions index into this list, not the full one.
     */
    var mDisplayValues: List<Curency>
    private val mListValues: MutableList<Curency>
    private var filter: CurrencyFilter? = null

    init {
        app = context.applicationContext as SurveyApp
        backColor = MaterialColors.getColor(context, R.attr.baseColor, Color.WHITE)
        pref = context.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        // With no stored preference the name falls back to the R.string.inr text.
        val currency = pref.getString("com.beldator.sa.survey.BaseCurrency", app.getString(R.string.inr))
        currentCurrency = if (currency == null) null else app.mCurrencyDataSource.getCurrency(currency)
        inflater = LayoutInflater.from(context)
        // Any entry whose name matches the base currency, ignoring case, is dropped so it is not
        // listed twice once the base is inserted at index 0.
        mListValues = (app.mCurrencyDataSource.getAllCurrencyWithoutBase() ?: ArrayList())
            .filterNot { curency ->
                curency.name.equals(
                    currentCurrency?.name, ignoreCase = true
                )
            }.toMutableList()
        // Add the baseCurrency in List..
        mListValues.add(0, currentCurrency ?: Curency().apply {
            // When no base currency could be loaded, a row named by the local currency code takes
            // the first slot instead.
            name = Utils.getLocalCurrencyCode()
        })
        mDisplayValues = mListValues
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = inflater.inflate(R.layout.currency_list, parent, false)

        return ViewHolder(view)
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The row position is kept in the EditText id so the watcher below can find which
        // displayed item to update.
        holder.edtCurrencyRate.id = position
        holder.edtCurrencyRate.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                try {
                    // Text that does not parse, including an empty field, counts as a rate of 0.
                    val value = editable.toString().toFloatOrNull() ?: 0.0f
                    mDisplayValues[holder.edtCurrencyRate.id].currencyRate = value
                    // The same rate goes to the matching entry of the full list, found by indexOf,
                    // so save() sees edits made while a filter was active.
                    mListValues[mListValues.indexOf(mDisplayValues[holder.edtCurrencyRate.id])].currencyRate =
                        value
                } catch (ignored: NumberFormatException) {
                }
            }

            override fun beforeTextChanged(
                charSequence: CharSequence,
                i: Int,
                i1: Int,
                i2: Int
            ) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }
        })
        holder.txtCurrency.text = mDisplayValues[position].name
        // A row is the base currency when its name equals the stored preference, ignoring case;
        // every other row is reset explicitly because holders are reused.
        if (pref.getString("com.beldator.sa.survey.BaseCurrency", app.getString(R.string.inr))!!.equals(
                mDisplayValues[position].name!!, ignoreCase = true
            )
        ) {
            holder.txtCurrency.isChecked = true
            holder.layout.isSelected = true
            holder.layout.setBackgroundResource(R.color.primarySelectedColor)
        } else {
            holder.txtCurrency.isChecked = false
            holder.layout.isSelected = false
            holder.layout.setBackgroundColor(backColor)
        }
        // Only a positive rate is shown, with two decimals in English format, so 82.5 becomes
        // "82.50"; zero or null clears the field.
        if ((mDisplayValues[position].currencyRate ?: 0f) > 0) {
            holder.edtCurrencyRate.setText(
                String.format(
                    Locale.ENGLISH, "%3.2f", mDisplayValues[position].currencyRate
                )
            )
        } else {
            holder.edtCurrencyRate.setText("")
        }
    }

    override fun getItemCount(): Int {
        return mDisplayValues.size
    }

    /**
     * Covers the full list, not only filtered rows.
     */
    fun save() {
        for (curency in mListValues) {
            app.mCurrencyDataSource.updateCurrencyRate(curency)
        }
    }

    // Lazily creates the currency filter.
    override fun getFilter(): Filter {
        if (filter == null) {
            filter = CurrencyFilter()
        }
        return filter as CurrencyFilter
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var txtCurrency: CheckBox = itemView.findViewById(R.id.txtCurrency)
        var edtCurrencyRate: EditText = itemView.findViewById(R.id.edtCurrencyRate)
        var layout: LinearLayout = itemView.findViewById(R.id.edtCurrencyLayout)

        init {
            // The rate field is hidden on every row this holder creates.
            edtCurrencyRate.visibility = View.GONE
            try {
                // Checking a box saves its label as the base currency, and either change redraws
                // all rows. Unchecking the base row therefore re-checks it, because the preference
                // is unchanged. Setting isChecked during binding fires this listener, and
                // RecyclerView throws IllegalStateException if notified mid-layout, which is
                // logged here.
                txtCurrency.setOnCheckedChangeListener { _, b ->
                    try {
                        if (b) {
                            pref.edit()
                                .putString("com.beldator.sa.survey.BaseCurrency", txtCurrency.text.toString())
                                .apply()
                            notifyDataSetChanged()
                        } else {
                            notifyDataSetChanged()
                        }
                    } catch (e: IllegalStateException) {
                        QMLog.d("Exception", e.toString())
                    }
                }
            } catch (e: Exception) {
                QMLog.d("Exception", e.toString())
            }
        }
    }

    private inner class CurrencyFilter : Filter() {
        /**
         * Keeps entries whose name starts with the query, both lowercased in the default locale,
         * so "us" matches "USD"; a null or empty query returns the full list object itself.
         */
        override fun performFiltering(charSequence: CharSequence?): FilterResults {
            val filterResults = FilterResults()
            if (charSequence != null && charSequence.isNotEmpty()) {
                val filteredList: MutableList<Curency> = ArrayList()
                for (curency in mListValues) {
                    if (curency.name!!
                            .lowercase(Locale.getDefault())
                            .startsWith(charSequence.toString().lowercase(Locale.getDefault()))
                    ) {
                        filteredList.add(curency)
                    }
                }
                filterResults.values = filteredList
                filterResults.count = filteredList.size
            } else {
                filterResults.values = mListValues
                filterResults.count = mListValues.size
            }
            return filterResults
        }

        @Suppress("UNCHECKED_CAST")
        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            // After this swap, bound positions and the rate watcher refer to the new list.
            mDisplayValues = filterResults.values as List<Curency>
            notifyDataSetChanged()
        }
    }
}
