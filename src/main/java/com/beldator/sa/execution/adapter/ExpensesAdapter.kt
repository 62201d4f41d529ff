/*
 * Lists a task's expenses as one section of a sectioned RecyclerView, with a header that has an
 * index column. Each row shows its number, description, date, attached file names, amount and a
 * document icon. The TaskFragment passed in serves as both MultiSelectCallBack and
 * AdapterOnClickCallBack. Rows follow the same long-press, toggle and tap scheme as the equipment
 * section, but under section key 4. delete removes expenses through the application's expense data
 * source, either all of them or only the selected ids.
 */
package com.beldator.sa.execution.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.DocumentViewActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.ViewHolders.FourFieldHeaderHolder
import com.beldator.sa.execution.customInterface.AdapterOnClickCallBack
import com.beldator.sa.execution.customInterface.MultiSelectCallBack
import com.beldator.sa.execution.db.ExpenseType
import com.beldator.sa.execution.fragments.survey.TaskFragment
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.recycler_view_sections.StatelessSection

class ExpensesAdapter(private val mListValues: List<ExpenseType>,fragment: TaskFragment) :
        StatelessSection(R.layout.lyt_list_four_fields_header, R.layout.expenselist_expense) {

    /**
     * fragment.activity!! throws if the fragment is not attached to an activity when the adapter
     * is built.
     */
    private val mContext: Context = fragment.activity!!
    /**
     * The application object must be a SurveyApp, because delete uses its mExpenseDataSource.
     */
    private val surveyApp:SurveyApp = mContext.applicationContext as SurveyApp
    private val fragment:Fragment
    private val section = 4

    /**
     * The fragment must implement both callback interfaces, or these casts throw.
     */
    init {
        this.multiSelectCallBack = fragment as MultiSelectCallBack
        this.onClickCallBack = fragment as AdapterOnClickCallBack
        this.fragment = fragment
    }

    override fun getContentItemsTotal(): Int {
        return mListValues.size
    }

    override fun getItemViewHolder(view: View): RecyclerView.ViewHolder {
        return ViewHolder(view)
    }

    override fun onBindHeaderViewHolder(holder: RecyclerView.ViewHolder) {
        val headerHolder = holder as FourFieldHeaderHolder
        headerHolder.txtHeader.setText(R.string.expenses)
        // Only this header shows the index column, labelled R.string.no. txtField4 is not set
        // here.
        headerHolder.txtIndex.visibility = View.VISIBLE
        headerHolder.txtIndex.setText(R.string.no)
        headerHolder.txtField1.setText(R.string.amount)
        headerHolder.txtField2.setText(R.string.date)
        headerHolder.txtField3.setText(R.string.document)
    }

    override fun getHeaderViewHolder(view: View): RecyclerView.ViewHolder {
        return FourFieldHeaderHolder(view)
    }

    override fun onBindItemViewHolder(holder1: RecyclerView.ViewHolder, position: Int) {

        val viewHolder = holder1 as ViewHolder

        val type = mListValues[position]
        // Positions start at 0, so the first row shows "1".
        viewHolder.txtIndex1.text = (position + 1).toString()
        //set selection
        if (multiSelectCallBack.getDeleteIdSet(section)!!.contains(type.id))
            viewHolder.itemView.setBackgroundResource(R.color.primarySelectedColor)
        else
            viewHolder.itemView.setBackgroundResource(R.drawable.item_list_bg_selector)

        viewHolder.txtExpenseDesc.text = mListValues[position].expDesc
        viewHolder.txtExpenseDate.text = mListValues[position].expDate
        viewHolder.txtExpenseFile.text = Utils.getAllFileNames(mListValues[position].photos)
        viewHolder.txtExpenseAmt.text = mListValues[position].expAmt.toString()
        // The icon shows only when getPhotoAbsPath returns non-null for the row's photos. Both
        // visibilities are set because holders are reused.
        if (Utils.getPhotoAbsPath(mListValues[position].photos) != null)
            viewHolder.imgDocView.visibility = View.VISIBLE
        else
            viewHolder.imgDocView.visibility = View.GONE
        // Opens DocumentViewActivity for this expense's id, with document type "expenses".
        viewHolder.imgDocView.setOnClickListener {
            //Open a viewer for the Expense
            val intent = Intent(mContext, DocumentViewActivity::class.java)
            intent.putExtra("document_id", type.id)
            intent.putExtra("document_type", "expenses")
            mContext.startActivity(intent)
        }
        viewHolder.itemView.setOnClickListener {
            if (multiSelectCallBack.getMultiSelectFlag()) {
                // An id already in section 4's set makes add return false. The id is then removed,
                // the highlight is cleared and setMultiSelectFlag() is called with no argument.
                if (multiSelectCallBack.getDeleteIdSet(section)!!.add(type.id))
                    viewHolder.itemView.setBackgroundResource(R.color.primarySelectedColor)
                else {
                    multiSelectCallBack.getDeleteIdSet(section)!!.remove(type.id)
                    viewHolder.itemView.setBackgroundResource(R.drawable.item_list_bg_selector)
                    multiSelectCallBack.setMultiSelectFlag()
                }
            } else {
                onClickCallBack.onClick(section, position)
            }
        }
        //Long Click
        viewHolder.itemView.setOnLongClickListener {
            // While multi-select is on, false leaves the press unconsumed. Otherwise the mode
            // starts with this row selected, and true consumes the press.
            if (multiSelectCallBack.getMultiSelectFlag()) {
                false
            } else {
                multiSelectCallBack.setMultiSelectFlag(true)
                multiSelectCallBack.getDeleteIdSet(section)!!.add(type.id)
                viewHolder.itemView.setBackgroundResource(R.color.primarySelectedColor)
                true
            }
        }
    }

    /**
     * With all true, every listed expense is deleted and expDeleteIdSet is ignored. Otherwise only
     * expenses whose id is in the set are deleted, and a null set deletes nothing. This method
     * removes no rows from mListValues.
     */
    fun delete(all: Boolean, expDeleteIdSet: HashSet<Long>?) {
        if (all) {
            for (expenseType in mListValues) {
                surveyApp.mExpenseDataSource.deleteExpense(expenseType)
            }
        } else if (expDeleteIdSet != null) {
            for (expenseType in mListValues) {
                if (expDeleteIdSet.contains(expenseType.id)) {
                    surveyApp.mExpenseDataSource.deleteExpense(expenseType)
                }
            }
        }
    }

    /**
     * Looks up the row's views once per holder, so binding only sets their content.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        internal var txtIndex1: TextView = view.findViewById(R.id.txtIndex1)
        internal var txtExpenseDesc: TextView = view.findViewById(R.id.listExpDesc)
        internal var txtExpenseDate: TextView = view.findViewById(R.id.listExpDate)
        internal var txtExpenseFile: TextView = view.findViewById(R.id.listExpFile)
        internal var txtExpenseAmt: TextView = view.findViewById(R.id.listExpAmt)
        internal var imgDocView: ImageView = itemView.findViewById(R.id.imgDocView)
    }
}
