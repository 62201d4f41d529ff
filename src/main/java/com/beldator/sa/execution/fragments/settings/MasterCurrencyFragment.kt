/*
 * Shows the currency list in a RecyclerView and filters it live from the search field, with a
 * base-currency label that is filled from the app's currency data source but kept hidden. The
 * options menu drives saving: selecting an item runs the adapter's save on a background AsyncTask
 * while a progress dialog is shown, then dismisses the dialog and reports success. Both the text
 * watcher and the save task reach the adapter through a non-null assertion, so they rely on init
 * having run from onCreateView first.
 */
package com.beldator.sa.execution.fragments.settings

import android.os.AsyncTask
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.MasterCurrencyAdapter
import com.beldator.sa.execution.utils.Utils
import com.walnutlabs.android.ProgressHUD

class MasterCurrencyFragment : Fragment() {

    /**
     * Set once in init. The filter callback and the background save both dereference it with !!,
     * so it must exist before the user types or picks a menu item.
     */
    private var adapter: MasterCurrencyAdapter? = null
    private var app: SurveyApp? = null


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setTitle(R.string.currency)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view: View =
            inflater.inflate(R.layout.fragment_master_currency, container, false)

        // Without this call the fragment would not receive onCreateOptionsMenu or
        // onOptionsItemSelected.
        setHasOptionsMenu(true)
        init(view)
        return view
    }

    private fun init(v: View) {
        val edtSearch = v.findViewById<TextInputEditText>(R.id.edtSearchCurrency)
        val baseCUrrency = v.findViewById<TextView>(R.id.txtBaseCurrency)
        // The label stays hidden even though its text is still assigned below.
        baseCUrrency.visibility = View.GONE
        val recyclerCurrency = v.findViewById<RecyclerView>(R.id.recyclerCurrency)
        recyclerCurrency.layoutManager = LinearLayoutManager(activity)
        val dividerItemDecoration = DividerItemDecoration(
            requireContext(),
            DividerItemDecoration.VERTICAL
        )
        recyclerCurrency.addItemDecoration(dividerItemDecoration)
        // The cast assumes the application object is a SurveyApp. Any other type throws
        // ClassCastException here.
        app = requireActivity().applicationContext as SurveyApp
        baseCUrrency.text = app!!.mCurrencyDataSource.getBaseCurrency()
        adapter = MasterCurrencyAdapter(requireActivity())
        recyclerCurrency.adapter = adapter
        val textWatcher: TextWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (s != null) {
                    // The trim drops leading and trailing characters whose code is at or below a
                    // space, so "  eur " filters as "eur" and padding does not change the query.
                    adapter!!.filter.filter(s.toString().trim { it <= ' ' })
                }
            }
        }
        edtSearch.addTextChangedListener(textWatcher)
        val searchImage = v.findViewById<AppCompatImageView>(R.id.srhCurrency)
        searchImage.setOnClickListener {
            // Tapping the icon does not run a search, because typing already filters. It only
            // prompts when the field is empty or blank.
            if (edtSearch.text.isNullOrBlank()) {
                Utils.showMsg(requireActivity(), R.string.enter_details)
            }
        }


    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.master_currency_menu, menu)
        // The save entry is hidden, but any other item from this menu still reaches
        // onOptionsItemSelected.
        menu.findItem(R.id.menuSave).isVisible = false
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every selected item triggers save regardless of its id, and only then is the item passed
        // to super.
        save()
        return super.onOptionsItemSelected(item)
    }

    private fun save() {
        object : AsyncTask<Void?, Void?, Void?>() {
            /**
             * Held on the task so that onPostExecute dismisses the same dialog that onPreExecute
             * showed.
             */
            internal var hud: ProgressHUD? = null
            override fun onPreExecute() {
                hud = ProgressHUD.show(
                    activity,
                    getString(R.string.please_wait), true, false, null
                )
                super.onPreExecute()
            }

            override fun doInBackground(vararg p0: Void?): Void? {
                // Runs off the main thread, so the adapter's save must not touch views.
                adapter!!.save()
                return null
            }

            override fun onPostExecute(result: Void?) {
                // Dismisses only while still showing. The success message is shown only if the
                // fragment is still attached when the task ends.
                if (hud != null) {
                    if (hud!!.isShowing) {
                        hud!!.dismiss()
                        hud = null
                    }
                }
                activity?.let { Utils.showMsg(it, R.string.save_success) }
                super.onPostExecute(result)

            }
        }.execute()

    }

}
