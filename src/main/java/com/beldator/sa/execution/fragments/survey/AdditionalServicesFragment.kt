/*
 * Shows a job's additional-service checklists in one sectioned RecyclerView, with up to three
 * sections: general, origin and destination. Each section's rows come from the job's saved
 * answers, from the linked survey, or from the master questions. Editing is locked while a
 * signature is stored under the additional-services key. The edit menu item clears that signature
 * after the user confirms, which unlocks the adapters. The save and summary actions write the
 * adapters on a background executor, and summary then opens JobSummaryActivity. onAttach must run
 * first, because every later callback reads the activity and app fields it sets.
 */
package com.beldator.sa.execution.fragments.survey

import android.content.Context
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
import com.beldator.sa.execution.AdditionalSummaryActivity
import com.beldator.sa.execution.JobSummaryActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.ChecklistAdapter
import com.beldator.sa.execution.db.Checklist
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.executor.DefaultExecutorSupplier
import com.beldator.sa.execution.executor.Priority
import com.beldator.sa.execution.executor.PriorityRunnable
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.recycler_view_sections.SectionedRecyclerViewAdapter

class AdditionalServicesFragment : Fragment() {

    private lateinit var summaryActivity: AdditionalSummaryActivity
    var generalAdapter: ChecklistAdapter? = null
    var originAdapter: ChecklistAdapter? = null
    var destinationAdapter: ChecklistAdapter? = null
    private var recyclerView: RecyclerView? = null
    private var job: Job? = null
    private var menuEdit: MenuItem? = null
    private lateinit var app: SurveyApp

    /**
     * A stored signature that is null or blank counts as unsigned. Any other text locks the
     * checklists.
     */
    private fun isSigned(): Boolean {
        return !app.mJobDataSource.getSign(summaryActivity.jobId, "com.beldator.sa.survey.CustomerSummarySignatureAdditionalServices")
            .isNullOrBlank()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The cast throws if the host is not AdditionalSummaryActivity. Both lateinit fields must
        // be set here, before onViewCreated and onStart read them.
        summaryActivity = activity as AdditionalSummaryActivity
        app = requireActivity().applicationContext as SurveyApp
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        requireActivity().title = getString(R.string.additional_services)
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_additional_services, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The double-bang calls throw if no job matches jobId or if the job has no enquiry.
        job = app.mJobDataSource.getJob(summaryActivity.jobId)
        val serviceType = job!!.jobEnquiry!!.service_type
        val surveyId = job!!.surveyId
        recyclerView = view.findViewById(R.id.rvAdditionalService)!!
        recyclerView!!.layoutManager = LinearLayoutManager(requireActivity())
        // Address types 1, 2 and 3 feed the general, origin and destination sections, going by the
        // titles given below.
        val generalList = getCheckList(job!!.id, surveyId, 1, serviceType)
        val originList = getCheckList(job!!.id, surveyId, 2, serviceType)
        val destinationList = getCheckList(job!!.id, surveyId, 3, serviceType)
        val sectionedAdapter = SectionedRecyclerViewAdapter()

        // An empty list gets no section, and its adapter stays null. The null-safe calls in save
        // and makeEditable then skip it.
        if (generalList.isNotEmpty()) {
            val title = getString(R.string.general)
            generalAdapter = ChecklistAdapter(title, generalList, this)
            sectionedAdapter.addSection(generalAdapter!!)
        }
        if (originList.isNotEmpty()) {
            val title = getString(R.string.origin)
            originAdapter = ChecklistAdapter(title, originList, this)
            sectionedAdapter.addSection(originAdapter!!)
        }
        if (destinationList.isNotEmpty()) {
            val title = getString(R.string.destination)
            destinationAdapter = ChecklistAdapter(title, destinationList, this)
            sectionedAdapter.addSection(destinationAdapter!!)
        }

        // If this assignment has not run when onStart calls makeEditable, the row refresh there is
        // skipped. The adapters' isEditable flags are still set.
        DefaultExecutorSupplier.getInstance().mainThreadExecutor.execute {
            recyclerView!!.adapter = sectionedAdapter
        }
    }

    override fun onStart() {
        super.onStart()

        // This is re-checked on every start, so a signature added or cleared while away is
        // reflected on return.
        makeEditable(!isSigned())
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.insurance_menu, menu)
        menuEdit = menu.findItem(R.id.menuEditInsurance)
        // The edit item is shown only when signed. menuEdit stays null until this runs, which is
        // why makeEditable uses a null-safe call on it.
        menuEdit!!.isVisible = isSigned()
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuEditInsurance -> {
                MaterialAlertDialogBuilder(requireActivity())
                    .setTitle(R.string.info)
                    .setMessage(R.string.editing_warning_signature)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes) { _, _ ->
                        app.mJobDataSource.saveSign(
                            summaryActivity.jobId,
                            null,
                            "com.beldator.sa.survey.CustomerSummarySignatureAdditionalServices"
                        )
                        makeEditable(true)
                    }
                    .setNegativeButton(R.string.no, null)
                    .show()
            }
            R.id.menuSave -> {
                // Completed jobs refuse the save. The saved message appears right after the task
                // is submitted, not after the adapters finish writing.
                if (!(requireActivity() as AdditionalSummaryActivity).isJobCompleted) {
                    DefaultExecutorSupplier.getInstance().backgroundThreadExecutor.submit(object : PriorityRunnable(Priority.Medium) {
                        override fun run() {
                            generalAdapter?.save()
                            originAdapter?.save()
                            destinationAdapter?.save()
                        }
                    })
                    Utils.showMsg(requireActivity(), R.string.saved)
                } else {
                    Utils.showMsg(requireActivity(), R.string.job_is_already_completed)
                }
            }
            R.id.menuSummary -> {
                // Example: with jobId 0 and surveyId 12, the adapters are written before
                // navigating. With any nonzero jobId, or with surveyId 0, the summary opens
                // without saving.
                if (summaryActivity.jobId == 0L && job!!.surveyId > 0L) {
                    DefaultExecutorSupplier.getInstance().backgroundThreadExecutor.submit(object : PriorityRunnable(Priority.Medium) {
                        override fun run() {
                            generalAdapter?.save()
                            originAdapter?.save()
                            destinationAdapter?.save()
                        }
                    })
                }
                val intent = Intent(activity, JobSummaryActivity::class.java)
                intent.putExtra("id", summaryActivity.jobId)
                intent.putExtra("summary_type", "Additional_Services_Summary")
                startActivity(intent)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * The result is built in one of three ways. If the job already has answers, any master
     * question with no matching answer is appended. If the job has no answers but has a survey,
     * the survey's items are copied. Otherwise every master question becomes a new Checklist.
     * Example: job answers for A and B plus master questions A, B and C gives A, B and a new C.
     */
    private fun getCheckList(jobId: Long, surveyId: Long, addressType: Int, serviceType: Int): ArrayList<Checklist> {

        val list = app.mChecklistDataSource.getAllChecklistForJob(jobId, addressType, serviceType)
        val masterList = app.mCheckListMasterDataSource.getAllChecklistMasters(addressType, serviceType)
        if (list.isEmpty()) {
            if (surveyId > 0L) {
                for (item in app.mChecklistDataSource.getAllChecklistForSurvey(surveyId, addressType, serviceType)) {
                    // Setting surveyId to -1 and jobId to the job moves each copied item from the
                    // survey to this job.
                    item.surveyId = -1L
                    item.jobId = jobId
                    list.add(item)
                }
            } else {
                for (item in masterList) {
                    list.add(Checklist(item, jobId))
                }
            }
        } else {
            // Add master questions the job's checklist doesn't have yet
            for (item in masterList) {
                // Matching is by exact question text. A master question whose wording differs from
                // the stored answer is added as a second row.
                val answer = list.find { it.question == item.checklistMasterQuestion }
                if (answer == null) {
                    list.add(Checklist(item, jobId))
                }
            }
        }
        return list
    }

    /**
     * This sets every present adapter's flag, redraws the visible rows and shows the edit item
     * only when locked.
     */
    private fun makeEditable(isEditable: Boolean) {
        generalAdapter?.isEditable = isEditable
        originAdapter?.isEditable = isEditable
        destinationAdapter?.isEditable = isEditable
        if (recyclerView!!.adapter != null) {
            val firstVisible = (recyclerView!!.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition()
            val lastVisible = (recyclerView!!.layoutManager as LinearLayoutManager).findLastVisibleItemPosition()
            if (firstVisible != RecyclerView.NO_POSITION) {
                // Example: first visible row 2 and last visible row 7 gives a count of 6 starting
                // at 2. Rows off screen pick up the flag when they are bound again.
                recyclerView!!.adapter!!.notifyItemRangeChanged(firstVisible, lastVisible - firstVisible + 1)
            }
        }
        menuEdit?.isVisible = !isEditable
    }


}
