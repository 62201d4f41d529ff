/*
 * Shows and edits the damage reports of one job, either as a pre-packing checklist or as a damage
 * report, in a list built from the job's stored reports. The host AdditionalSummaryActivity
 * supplies the job id, survey id, summary type and completion flag, and SurveyApp supplies the
 * data sources. A stored customer signature locks the rows: onStart locks them when one is found,
 * and the edit menu item unlocks them by clearing the signature after a confirmation. Save writes
 * every report back to storage, and photos taken through ImageCreator are attached to the row that
 * asked for them.
 */
package com.beldator.sa.execution

import android.app.Activity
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
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.beldator.sa.execution.adapter.DamageReportAdapter
import com.beldator.sa.execution.adapter.ViewHolders.MyRecyclerviewScrollListener
import com.beldator.sa.execution.db.DamageReport
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.Photo
import com.beldator.sa.execution.image_upload.ImageCreator
import com.beldator.sa.execution.utils.Utils

class DamageReportFragment : Fragment() {
    private lateinit var app: SurveyApp
    private lateinit var reports: ArrayList<DamageReport>
    private lateinit var summaryActivity: AdditionalSummaryActivity
    /**
     * Set in onAttach to 1 for a pre-packing checklist and 2 otherwise, then used for the title,
     * the signature key, the report query and each new report.
     */
    private var type = 0
    private var menuEdit: MenuItem? = null

    /**
     * Key under which the job's signature is stored, so the two summary kinds keep separate
     * signatures.
     */
    private val signType: String
        get() = if (type == 1) "com.beldator.sa.survey.CustomerSummarySignaturePrePacking" else "com.beldator.sa.survey.CustomerSummarySignatureDamageReport"
    /**
     * True when the stored signature for this job and key is neither null nor blank.
     */
    private val isSigned: Boolean
        get() = !app.mJobDataSource.getSign(summaryActivity.jobId, signType).isNullOrBlank()

    override fun onAttach(context: Context) {
        super.onAttach(context)
        summaryActivity = activity as AdditionalSummaryActivity
        app = requireActivity().applicationContext as SurveyApp
        // Any summary type other than "Pre_Packing_Checklist" falls to 2.
        type = if (summaryActivity.summaryType == "Pre_Packing_Checklist") 1 else 2
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        requireActivity().setTitle(getString(if (type == 1) R.string.pre_packing_checklist else R.string.damage_report))
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_damage_report, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<FloatingActionButton>(R.id.fabAddReport).setOnClickListener {
            if (!(requireActivity() as AdditionalSummaryActivity).isJobCompleted) {
                // New rows go to the top of the list that setAdapter handed to the adapter, so
                // notifying position 0 shows them without a reload.
                reports.add(0, DamageReport(summaryActivity.jobId, type))
                requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyItemInserted(0)
            } else {
                Utils.showMsg(requireActivity(), R.string.job_is_already_completed)
            }
        }
        val fab = requireView().findViewById<FloatingActionButton>(R.id.fabAddReport)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(MyRecyclerviewScrollListener(fab, null))
        // The reports are loaded here, before onStart, because makeEditable needs the adapter to
        // be in place.
        setAdapter()
    }

    override fun onStart() {
        super.onStart()
        // This runs on every start, so a signature saved elsewhere locks the rows when the screen
        // comes back.
        makeEditable(!isSigned)
    }

    private fun setAdapter() {
        reports = app.mDamageReportDataSource.getAllDamageReport(summaryActivity.jobId, type)
        // The packet labels become the adapter's items; a null result gives an empty list, and a
        // null label becomes an empty string.
        val packets: List<Packet>? = app.mPacketDataSource.getAllPacketAccToPacketTypeFilter(summaryActivity.jobId, 9, 0L)
        val items = packets?.map { it.label ?: "" } ?: ArrayList()
        val adapter = DamageReportAdapter(reports, this@DamageReportFragment, type, summaryActivity.surveyId, items)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
    }

    private fun makeEditable(isEditable: Boolean) {
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        (recyclerView.adapter as? DamageReportAdapter)?.editable = isEditable
        // The edit item is visible only while the rows are locked. The null check covers a menu
        // that is not created yet, and onCreateOptionsMenu then sets the same visibility from
        // isSigned.
        menuEdit?.isVisible = !isEditable
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.insurance_menu, menu)
        menuEdit = menu.findItem(R.id.menuEditInsurance)
        menuEdit!!.isVisible = isSigned
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuEditInsurance -> {
                val builder = MaterialAlertDialogBuilder(requireActivity()).setTitle(R.string.info)
                builder.setMessage(R.string.editing_warning_signature).setCancelable(false)
                builder.setPositiveButton(R.string.yes) { dialog, id ->
                    app.mJobDataSource.saveSign(summaryActivity.jobId, null, signType)
                    makeEditable(true)
                }.setNegativeButton(R.string.no, null).show()
            }
            R.id.menuSave -> {
                if (!(requireActivity() as AdditionalSummaryActivity).isJobCompleted) {
                    // Every report needs a name before anything is written, so a single empty name
                    // stops the save and returns false with nothing stored.
                    for (report in reports) {
                        if (report.name.isNullOrEmpty()) {
                            Utils.showMsg(requireActivity(), R.string.fillall_toast)
                            return false
                        }
                    }
                    for (r in reports) {
                        // A positive id marks a report that is already stored, so it is updated;
                        // every other report is inserted.
                        if (r.id > 0) {
                            app.mDamageReportDataSource.updateDamageReport(r)
                        } else {
                            app.mDamageReportDataSource.createDamageReport(r)
                        }
                    }
                    Utils.showMsg(requireActivity(), R.string.saved)
                } else {
                    Utils.showMsg(requireActivity(), R.string.job_is_already_completed)
                }
            }
            R.id.menuSummary -> {
                val intent = Intent(activity, JobSummaryActivity::class.java)
                intent.putExtra("id", summaryActivity.jobId)
                intent.putExtra("summary_type", summaryActivity.summaryType)
                startActivity(intent)
            }
        }
        // The superclass result is returned for every item, including after a successful save.
        return super.onOptionsItemSelected(item)
    }

    private var imageCreator: ImageCreator? = null
    private var positionForCamera = 0
    /**
     * Only successful camera or gallery results reach ImageCreator, which then runs the callback
     * that callForCamera gave it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ImageCreator.TAKE_PHOTO || requestCode == ImageCreator.SELECT_PHOTO) {
                imageCreator?.create(data, requestCode)
            }
        }
    }

    fun callForCamera(position: Int) {
        // The position is kept in a field because the callback is built only once and reads the
        // position when the photo arrives, so the row of the latest call receives it.
        positionForCamera = position
        if (imageCreator == null) {
            imageCreator = ImageCreator(
                this,
                false
            ) { photo ->
                if (photo != null) {
                    val photo_item_id = reports[positionForCamera].id
                    photo.photo_item_id = photo_item_id
                    photo.type = Photo.DAMAGE_REPORT
                    // A report that is not saved yet has no positive id, so its photo is kept only
                    // in the row's list in memory.
                    if (photo_item_id > 0) {
                        app.mPhotoDataSource.createPhoto(photo)
                    }
                    reports[positionForCamera].photos.add(photo)
                    requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter?.notifyItemChanged(positionForCamera)
                }
            }
        }
        // The stored IsMultipleImage value (single photo) decides; the argument is true when it is
        // off or was never saved.
        val isOdd = context?.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)!!.getBoolean(
            "com.beldator.sa.survey.IsMultipleImage", false)
        imageCreator!!.callCamera(!isOdd)
    }
}
