/*
 * Lists the stored label templates and lets the user open, add or delete them. onResume reloads
 * mList from the app's data source and attaches a fresh TemplateAdapter, so changes made in
 * LabelTemplateActivity show up on return. The fragment and the adapter share mList, deleteId and
 * isDelete: a long press starts selection mode, and later taps toggle ids in deleteId. The delete
 * menu item then removes either just the selected templates or every template, after a
 * confirmation dialog.
 */
package com.beldator.sa.execution.fragments.settings

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.beldator.sa.execution.LabelTemplateActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.ViewHolders.FourFieldViewHolder
import com.beldator.sa.execution.adapter.ViewHolders.MyRecyclerviewScrollListener
import com.beldator.sa.execution.db.LabelTemplate
import com.beldator.sa.execution.utils.RecyclerViewDecorator

class ViewLabelTemplateFragment : Fragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var btnAdd: FloatingActionButton
    /**
     * Stays null until the first onResume; setDeleteMenuVisibility treats null as an empty list.
     */
    private var mList: MutableList<LabelTemplate>? = null
    private lateinit var adapter: TemplateAdapter
    /**
     * Ids of the rows marked for deletion; the adapter uses it for row backgrounds and the confirm
     * dialog uses it to choose rows.
     */
    private lateinit var deleteId: HashSet<Long>
    private lateinit var app: SurveyApp
    /**
     * Selection-mode flag: it decides whether a tap toggles selection or opens the template, and
     * whether the menu deletes the selected rows or everything.
     */
    private var isDelete: Boolean = false
    /**
     * Assigned only in onCreateOptionsMenu, so setDeleteMenuVisibility must not run before the
     * menu is built.
     */
    private lateinit var menuItemDelete: MenuItem

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_view_label_template, container, false)
        setHasOptionsMenu(true)
        requireActivity().setTitle(R.string.label)
        recyclerView = view.findViewById(R.id.rvLabelTemplate)
        btnAdd = view.findViewById(R.id.btnAddLabelTemplate)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.addItemDecoration(RecyclerViewDecorator())
        recyclerView.addOnScrollListener(MyRecyclerviewScrollListener(btnAdd, null))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        app = requireActivity().applicationContext as SurveyApp
        deleteId = HashSet()
        btnAdd.setOnClickListener {
            val intent = Intent()
            intent.setClass(requireActivity(), LabelTemplateActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // This reloads on every resume, so edits made in LabelTemplateActivity are picked up; the
        // list is treated as mutable because the delete handlers remove items from it in place.
        mList = app.mLabelTemplateDataSource.allLabelTemplate as MutableList<LabelTemplate>
        adapter = TemplateAdapter()
        recyclerView.adapter = adapter
        // Forces onCreateOptionsMenu to run again, so the delete item's visibility matches the
        // reloaded list.
        requireActivity().invalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.setting_menu, menu)
        menu.findItem(R.id.menuSettingsFilterJob).isVisible = false
        menu.findItem(R.id.search).isVisible = false
        menuItemDelete = menu.findItem(R.id.menuSettingsDeleteAll)
        setDeleteMenuVisibility()
    }

    private fun setDeleteMenuVisibility() {
        // A null list or 0 items hides the item, while 3 items shows it.
        menuItemDelete.isVisible = mList?.let { it.size > 0 } == true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuSettingsDeleteAll) {
            val builder = MaterialAlertDialogBuilder(requireActivity())
            builder.setTitle(getString(R.string.delete))
            if (isDelete) {
                builder.setMessage(getString(R.string.confirm_delete))
                    .setPositiveButton(getString(R.string.yes)) { _, _ ->
                        for (template in mList?.toMutableList()!!) {
                            if (deleteId.contains(template.id)) {
                                app.mLabelTemplateDataSource.delete(template.id)
                                mList?.remove(template)
                            }
                        }
                        // Leaving selection mode here makes the next taps open templates again
                        // instead of selecting them.
                        deleteId.clear()
                        isDelete = false
                        adapter.notifyDataSetChanged()
                        setDeleteMenuVisibility()
                    }
            } else {
                builder.setMessage(getString(R.string.confirm_delete_all))
                    .setPositiveButton(getString(R.string.yes)) { _, _ ->
                        app.mLabelTemplateDataSource.deleteAll()
                        // The local list is emptied as well, because the adapter reads mList
                        // directly.
                        mList?.clear()
                        adapter.notifyDataSetChanged()
                        setDeleteMenuVisibility()
                    }
            }
            builder.setNegativeButton(R.string.no) { dialogInterface: DialogInterface, i: Int ->
                dialogInterface.cancel()
            }
            val dialog = builder.create()
            dialog.show()
        }
        return super.onOptionsItemSelected(item)
    }

    private inner class TemplateAdapter : RecyclerView.Adapter<FourFieldViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FourFieldViewHolder {
            val view = LayoutInflater.from(activity).inflate(R.layout.list_four_fields, parent, false)
            return FourFieldViewHolder(view)
        }

        override fun onBindViewHolder(holder: FourFieldViewHolder, position: Int) {
            // Recycled views keep old backgrounds, so both branches must set one.
            holder.itemView.setBackgroundResource(
                if (deleteId.contains(mList!![position].id)) R.color.primarySelectedColor else R.drawable.item_list_bg_selector
            )
            holder.txtField1.text = mList!![position].labelDescription
            holder.txtField2.text = mList!![position].goodsType
            holder.txtField3.text = mList!![position].originCity
            holder.txtField4.text = mList!![position].destCity
            holder.itemView.setOnClickListener {
                if (isDelete) {
                    // HashSet.add returns false when the id is already there, so a second tap
                    // deselects it. For example, with selection {5}, tapping 5 removes it, the set
                    // becomes empty and selection mode ends.
                    if (deleteId.add(mList!![holder.adapterPosition].id) == false) {
                        deleteId.remove(mList!![holder.adapterPosition].id)
                        isDelete = !deleteId.isEmpty()
                    }
                    // Rebinding the row repaints its background to match the new selection state.
                    notifyItemChanged(holder.adapterPosition)
                } else {
                    val intent = Intent()
                    intent.setClass(requireActivity(), LabelTemplateActivity::class.java)
                    // adapterPosition is read when the click happens, not the bound position,
                    // which may be stale after other items change.
                    intent.putExtra("TEMPLATE_ID", mList!![holder.adapterPosition].id)
                    startActivity(intent)
                }
            }
            // Long press enters selection mode and marks this item
            holder.itemView.setOnLongClickListener {
                isDelete = true
                // Long-pressing a row that is already selected keeps it selected, because add is a
                // no-op. Returning true consumes the event, so the click listener does not also
                // fire.
                deleteId.add(mList!![holder.adapterPosition].id)
                notifyItemChanged(holder.adapterPosition)
                true
            }
        }

        /**
         * mList is non-null here because the adapter is only created in onResume, after mList has
         * been assigned.
         */
        override fun getItemCount(): Int = mList!!.size
    }
}
