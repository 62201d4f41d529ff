/*
 * Shows a grid of sync choices and starts a SynchroniseSettings run for the one the user taps.
 * createValues fixes the entries and their order, and the adapter receives them once in
 * onCreateView. onClick maps a tapped position back to its entry and passes that entry's constant
 * on.
 */
package com.beldator.sa.execution.fragments.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.R
import com.beldator.sa.execution.adapter.GridAdapter
import com.beldator.sa.execution.customInterface.AdapterOnClickCallBack
import com.beldator.sa.execution.utils.RecyclerViewDecorator
import com.beldator.sa.execution.utils.SynchroniseSettings
import com.beldator.sa.execution.utils.Utils

class SynchronizeSettingFragment : Fragment(), AdapterOnClickCallBack {

    private var adapter: GridAdapter? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val parent = inflater.inflate(R.layout.fragment_sync_settings, container, false)
        // The column count is worked out from the activity before the grid is built and stays
        // fixed for this view.
        val numberOfColumns: Int = Utils.calculateNoOfColumns(activity)
        adapter = GridAdapter(requireActivity(), this)
        adapter!!.submitList(createValues())

        parent.findViewById<RecyclerView>(R.id.gvSummary).apply {
            addItemDecoration(RecyclerViewDecorator(2, 2, 2, 2))
            layoutManager = GridLayoutManager(activity, numberOfColumns)
            // Inside apply, a bare adapter refers to the RecyclerView's own property, so the
            // fragment's field has to be reached through the qualified this.
            adapter = this@SynchronizeSettingFragment.adapter
        }

        return parent

    }

    /**
     * Each entry pairs an icon, a label and the constant later passed to SynchroniseSettings. The
     * list order sets the grid positions that onClick reads back, so reordering entries changes
     * which constant a cell sends.
     */
    private fun createValues(): List<GridAdapter.Values> {
        val values = ArrayList<GridAdapter.Values>()
        values.add(GridAdapter.Values(R.drawable.ic_sync_black_24dp, R.string.all, 0))
        values.add(GridAdapter.Values(R.drawable.ic_event_seat_black_24dp, R.string.items, 14))
        values.add(GridAdapter.Values(R.drawable.ic_goods_type, R.string.goods_type, 26))
        values.add(GridAdapter.Values(R.drawable.ic_packing_type, R.string.packing_type, 41))
        values.add(
            GridAdapter.Values(
                R.drawable.ic_directions_car_black_24dp,
                R.string.vehicle_type,
                30
            )
        )
        values.add(GridAdapter.Values(R.drawable.ic_pets_black_24dp, R.string.pet_type, 29))
        values.add(GridAdapter.Values(R.drawable.packet_condition, R.string.packets_condition, 40))
        values.add(
            GridAdapter.Values(
                R.drawable.ic_feedback_black_24dp,
                R.string.feedback_question,
                36
            )
        )
        values.add(GridAdapter.Values(R.drawable.ic_product_type, R.string.product_type, 6))
        return values


    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setTitle(R.string.sync_settings)

    }

    override fun onClick(section: Int, pos: Int) {
        // Only the position is used; the section argument is ignored.
        val value = adapter!!.getItem(pos)
        // A new SynchroniseSettings is built for each tap with the tapped entry's constant, so
        // every tap starts its own run.
        SynchroniseSettings(requireActivity(), value.constant).synchronizeSettings()

    }


}
