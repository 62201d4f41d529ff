/*
 * Shows Job rows from a paging source in a RecyclerView and lets the user pick rows to delete.
 * refresh stores the filter arguments in fields and sends them, with a search text, to the
 * HomeActivity view model's onJobListQueryChanged. sort sends the same stored filter again with a
 * sort key. A long click turns on delete mode and starts a selection in deleteIdSet; later taps
 * toggle ids in it, and each change is reported through updateDeleteSelection. deleteJobs removes
 * the selected jobs, or everything matching the stored filter when nothing is selected, then
 * refreshes on the main thread and leaves delete mode.
 */
package com.beldator.sa.execution.adapter

import android.app.Activity
import android.content.Context
import android.text.Html
import android.text.SpannableString
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.viewModelScope
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.RecyclerView

import com.beldator.sa.execution.HomeActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.customInterface.SurveyDbAdapterCallback
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.executor.DefaultExecutorSupplier
import com.beldator.sa.execution.model.viewmodel.MyDiffUtils
import com.beldator.sa.execution.utils.Utils
import com.walnutlabs.android.ProgressHUD

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SurveyDBadapter(
    private val context: Context,
    private val mDate: String,
    private val surveyDbAdapterCallback: SurveyDbAdapterCallback,
    private var mode: Int = 0,
) : PagingDataAdapter<Job, SurveyDBadapter.MyViewHolder>(MyDiffUtils.JobDiffUtils()) {
    /**
     * The cast throws ClassCastException unless the context is an Activity; elsewhere it is also
     * cast to HomeActivity, so it must be one.
     */
    private val surveyApp = (context as Activity).application as SurveyApp
    /**
     * Ids of rows picked for deletion. onBindViewHolder reads it to restore the selected state of
     * recycled rows, so it must be cleared whenever delete mode ends.
     */
    private val deleteIdSet = HashSet<Long>()
    /**
     * Set by a long click, cleared by setDeleteId when the selection empties and by deleteJobs
     * when it finishes; while true, taps on a row, its call icon or its location icon toggle
     * selection.
     */
    private var isDelete: Boolean = false
    /**
     * Holds the last key passed to sort; refresh sends NONE to the view model without changing
     * this field.
     */
    var sortedFor = NONE

    /**
     * Non-null only while deleteJobs is running; the null check keeps a second call from stacking
     * another dialog.
     */
    private var loadingProgress: ProgressHUD? = null

    /**
     * Every lookup is cast without a null check, so list_item must contain all seven ids.
     */
    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        internal var txtName: TextView = itemView.findViewById<View>(R.id.txtCustName) as TextView
        internal var txtLocation: TextView = itemView.findViewById<View>(R.id.txtLocation) as TextView
        internal var txtTime: TextView = itemView.findViewById<View>(R.id.txtTime) as TextView
        internal var imgCall: ImageView = itemView.findViewById<View>(R.id.imgMobileCall) as ImageView
        internal var imgEnquiryType: ImageView = itemView.findViewById<View>(R.id.imgEnquryType) as ImageView
        internal var imgShowLocation: ImageView =
            itemView.findViewById<View>(R.id.imgFindLocation) as ImageView

        internal var ibOption: ImageView = itemView.findViewById<View>(R.id.ibOption) as ImageView

    }

    /**
     * Runs the deletion on the IO dispatcher in the view model's scope and shows a non-cancelable
     * progress dialog until it completes. Example: with ids {5, 9} selected, jobs 5 and 9 are
     * fetched and deleted one at a time. An id whose job is no longer found is skipped.
     */
    fun deleteJobs() {
        if (this.loadingProgress == null) {
            this.loadingProgress = ProgressHUD.show(
                context, SurveyApp.mContext.getString(R.string.please_wait),
                false, false, null
            )
        }

        (context as HomeActivity).viewModel.viewModelScope.launch(Dispatchers.IO) {
            if (deleteIdSet.isNotEmpty()) {
                for (id:Long in deleteIdSet) {
                    val job = surveyApp.mJobDataSource.getJob(id)

                    if (job == null) continue
                    surveyApp.mJobDataSource.deleteSurvey(job)
                }
            }
            else
            {
                // Nothing selected: delete every survey matching the current filter
                (context as HomeActivity).viewModel.deleteAllSurvey(
                    fromDate,
                    toDate,
                    statusSet,
                    jobTypeSet,
                    transportSet,
                    customerTypeSet,
                    isGoodsReceived,
                    isGoodsReturned
                )
                 // Checklists are cleared only in this filter branch, not when specific rows were
                 // selected.
                 surveyApp.mChecklistDataSource.deleteAllCheckList()
            }
        }.invokeOnCompletion {
            DefaultExecutorSupplier.getInstance().mainThreadExecutor.execute {

                // The no-argument refresh is the PagingDataAdapter reload, so the list is
                // requeried after the deletion.
                refresh()

                deleteIdSet.clear()
                isDelete = false
                this.loadingProgress?.dismiss()
                // Cleared so the next deleteJobs shows a fresh dialog.
                this.loadingProgress = null
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val v: View

        val inflater =
            context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // The parent supplies layout params but attachToRoot is false, because RecyclerView
        // attaches the view itself.
        v = inflater.inflate(R.layout.list_item, parent, false)


        return MyViewHolder(v)
    }

    /**
     * The filter last given to refresh, reused by sort and deleteJobs; before the first refresh
     * these are empty strings and sets and both flags false.
     */
    private var fromDate: String = ""
    private var toDate: String = ""
    private var statusSet: HashSet<Int> = HashSet()
    private var jobTypeSet: HashSet<Int> = HashSet()
    private var transportSet: HashSet<Int> = HashSet()
    private var customerTypeSet: HashSet<Int> = HashSet()

    private var isGoodsReceived = false
    private var isGoodsReturned = false

    /**
     * The query always goes out with sort key NONE, so a new filter drops any earlier sort order.
     * Afterwards the callback is asked to update the menu.
     */
    fun refresh(
        fromDate: String,
        toDate: String,
        statusSet: HashSet<Int>,
        jobTypeSet: HashSet<Int>,
        transportSet: HashSet<Int>,
        customerTypeSet: HashSet<Int>,
        isGoodsReceived: Boolean,
        isGoodsReturned: Boolean,
        searchText: String?
    ) {
        this.fromDate = fromDate
        this.toDate = toDate
        this.statusSet = statusSet
        this.jobTypeSet = jobTypeSet
        this.transportSet = transportSet
        this.customerTypeSet = customerTypeSet
        this.isGoodsReceived = isGoodsReceived
        this.isGoodsReturned = isGoodsReturned

        (context as HomeActivity).viewModel.onJobListQueryChanged(
            fromDate,
            toDate,
            statusSet,
            jobTypeSet,
            transportSet,
            customerTypeSet,
            isGoodsReceived,
            isGoodsReturned,
            NONE,
            searchText
        )

        surveyDbAdapterCallback.setMenuVisibility()
    }

    /**
     * Reuses the stored filter with a null search text.
     */
    fun sort(sortFor: Int) {
        sortedFor = sortFor
        (context as HomeActivity).viewModel.onJobListQueryChanged(
            fromDate,
            toDate,
            statusSet,
            jobTypeSet,
            transportSet,
            customerTypeSet,
            isGoodsReceived,
            isGoodsReturned,
            sortFor,
            null
        )
    }

    /**
     * Sort keys for sort; NONE asks for no ordering.
     */
    companion object{
        const val NONE = 0
        const val NAME = 1
        const val DATE = 2
        const val STATUS = 3
        const val NAME_REVERSE = 4
        const val DATE_REVERSE = 5
        const val STATUS_REVERSE = 6

    }
    /**
     * Returns early when getItem yields null. jobEnquiry and its origin and destination addresses
     * must be non-null here, because the !! operators throw otherwise. Mode 0 titles the row with
     * the shipper name and origin city; any other mode puts the order id first, or an empty string
     * when it is null.
     */
    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        val job = getItem(position) ?: return
        val title: CharSequence
        if (mode == 0) {
            title = Utils.getSpannableHtml(
                job.getShipperName(SurveyApp.mContext),
                job.jobEnquiry!!.originAddress!!.city
            )
        } else {
            title = Utils.getSpannableHtml(
                job.jobStringOrderId ?: "",
                job.getShipperName(SurveyApp.mContext),
                job.jobEnquiry!!.originAddress!!.city
            )
        }
        holder.txtName.text = title
        // A city that is non-null and not blank is shown above the country. Example: city present
        // and country null gives an empty second line, because passing null would print the text
        // "null".
        if (job.jobEnquiry!!.destAddress!!.city != null && job!!.jobEnquiry!!.destAddress!!.city!!
                .equals("", ignoreCase = true).not()
        ) {
            if (job.jobEnquiry!!.destAddress!!.country != null)
            {
                setCustomText(
                    holder.txtLocation,
                    job.jobEnquiry!!.destAddress!!.city,
                    job.jobEnquiry!!.destAddress!!.country
                )
            } else {
                setCustomText(holder.txtLocation, job.jobEnquiry!!.destAddress!!.city, "")
            }
        } else {
            setCustomText(holder.txtLocation, "", "")
        }
        // toString on a null reporting time yields "null", so this branch shows only the bold
        // start date; otherwise the reporting time follows in grey on a second line.
        if (job.job_reporting_time.toString().equals("null", ignoreCase = true)) {
            holder.txtTime.text = SpannableString.valueOf(
                Html.fromHtml("<b>" + job.job_start_date + "</b>")
            )
        } else {
            holder.txtTime.text = SpannableString.valueOf(
                Html.fromHtml(
                    "<b>" + job.job_start_date + "</b><br></br><font color='#707070'>" +
                            job.job_reporting_time + "</font>"
                )
            )
        }
        // Status 3 shows the "active" icons, 4 the "complete" ones, anything else the "lost" ones
        if (job.jobCustomerMapping != null) {
            // Within each status group, agent wins over corporation, which wins over customer. If
            // all three ids are -1, the image is left as it was.
            if (job.status == 3) {
                if (job.jobCustomerMapping!!.agentId != -1L) {
                    holder.imgEnquiryType.setImageResource(R.drawable.ic_agentactive)
                } else if (job.jobCustomerMapping!!.corporationId != -1L) {
                    holder.imgEnquiryType.setImageResource(R.drawable.ic_corporateactive)
                } else if (job.jobCustomerMapping!!.customerId != -1L) {
                    holder.imgEnquiryType.setImageResource(R.drawable.ic_individualactive)
                }
            } else if (job.status == 4) {
                if (job.jobCustomerMapping!!.agentId != -1L) {
                    holder.imgEnquiryType.setImageResource(R.drawable.ic_agentcomplete)
                } else if (job.jobCustomerMapping!!.corporationId != -1L) {
                    holder.imgEnquiryType.setImageResource(R.drawable.ic_corporatecomplete)
                } else if (job.jobCustomerMapping!!.customerId != -1L) {
                    holder.imgEnquiryType.setImageResource(R.drawable.ic_individualcompleted)
                }
            } else {
                if (job.jobCustomerMapping!!.agentId != -1L) {
                    holder.imgEnquiryType.setImageResource(R.drawable.ic_agentlost)
                } else if (job.jobCustomerMapping!!.corporationId != -1L) {
                    holder.imgEnquiryType.setImageResource(R.drawable.ic_corporatelost)
                } else if (job.jobCustomerMapping!!.customerId != -1L) {
                    holder.imgEnquiryType.setImageResource(R.drawable.ic_individuallost)
                }
            }
        }

        // Recycled holders get their highlight back from deleteIdSet.
        holder.itemView.isSelected = deleteIdSet.contains(job.id)

        // The option icon ignores delete mode and always reports the job and survey ids.
        holder.ibOption.setOnClickListener {
            surveyDbAdapterCallback.onOptionClick(
                holder.ibOption,
                job.id,
                job.surveyId
            )
        }
        // Outside delete mode, the call needs a non-null customer and mobile number.
        holder.imgCall.setOnClickListener {
            if (isDelete) {
                setDeleteId(holder, holder.bindingAdapterPosition)
            } else {
                surveyDbAdapterCallback.onCallClick(job.jobCustomer!!.mobileNumber!!)
            }
        }
        holder.imgShowLocation.setOnClickListener {
            if (isDelete) {
                setDeleteId(holder, holder.bindingAdapterPosition)
            } else {
                // The text passed on is the origin address, then " , ", then the city.
                surveyDbAdapterCallback.onLocationClick(
                    job.jobEnquiry!!.originAddress!!.address
                        .toString() + " , " + job.jobEnquiry!!.originAddress!!.city
                )
            }
        }
        // The click listeners read the holder's current adapter position, not this tag.
        holder.itemView.tag = position
        // Both listeners look up the job through the holder's position at click time, not the job
        // bound here.
        holder.itemView.setOnClickListener(MyOnClickListener(holder))
        holder.itemView.setOnLongClickListener(MyOnLongClickListener(holder))
        holder.txtName.tag = job
        holder.txtTime.tag = job
        holder.txtLocation.tag = job
        holder.imgShowLocation.tag = job
        holder.imgCall.tag = job
    }

    /**
     * The first string is bold and the second is grey on the next line. A null argument is
     * concatenated as the text "null".
     */
    private fun setCustomText(textView: TextView, upperString: String?, bottomString: String?) {
        textView.text = SpannableString.valueOf(
            Html.fromHtml(
                "<b>" + upperString + "</b><br></br><font color='#707070'>"
                        + bottomString + "</font>"
            )
        )
    }

    /**
     * add returns false when the id is already present, which turns the call into a removal.
     * Example: with {5} selected, tapping row 5 removes it, the set empties and delete mode ends.
     * Either way, the new state is reported with the position.
     */
    private fun setDeleteId(holder: MyViewHolder, position: Int) {
        // A holder being removed has no adapter position; its tap is ignored.
        if (position == RecyclerView.NO_POSITION) return
        if (!deleteIdSet.add(getItem(position)?.id ?: -1L)) {
            deleteIdSet.remove(getItem(position)?.id ?: -1L)
            if (deleteIdSet.size == 0) {
                isDelete = false
            }
            holder.itemView.isSelected = false
        } else {
            holder.itemView.isSelected = true
        }
        surveyDbAdapterCallback.updateDeleteSelection(isDelete, deleteIdSet, position)
    }

    /**
     * A tap in delete mode toggles the row; otherwise it opens it through the callback. Rows whose
     * job id is not positive are ignored.
     */
    inner class MyOnClickListener(val holder: MyViewHolder) : View.OnClickListener {
        override fun onClick(view: View) {
            // getItem throws when the position is out of range, for example after the list
            // shrank. In that case, and for a null item, an empty Job() is used instead.
            val position = holder.bindingAdapterPosition
            var job: Job
            try {
                job = getItem(position) ?: Job()
            } catch (ex: Exception) {
                job = Job()
            }
            if (job!!.id > 0) {
                if (isDelete) {
                    setDeleteId(holder, position)
                } else {
                    surveyDbAdapterCallback.onClick(
                        position, job.id, job.surveyId,
                        job.transport_mode
                    )
                }
            }
        }
    }

    /**
     * A long click always adds rather than toggles, so a row that is already selected stays
     * selected. Returning true consumes the event, so no ordinary click follows.
     */
    inner class MyOnLongClickListener(val holder: MyViewHolder) : View.OnLongClickListener {
        override fun onLongClick(view: View): Boolean {
            val position = holder.bindingAdapterPosition
            var job: Job
            try {
                job = getItem(position) ?: Job()
            } catch (ex: Exception) {
                job = Job()
            }
            if (job.id > 0) {
                isDelete = true
                deleteIdSet.add(job.id)
                holder.itemView.isSelected = true
                surveyDbAdapterCallback.updateDeleteSelection(isDelete, deleteIdSet, position)
                // Runs after the selection update has been reported, so the callback sees the new
                // selection.
                surveyDbAdapterCallback.onLongClick()
            }
            return true
        }
    }
}
