/*
 * Shows a grid of summary tiles for the job held by the hosting SurveyActivity and turns a tap on
 * a tile into a launch of that summary's screen. onCreateView wires the RecyclerView to a
 * GridAdapter with this fragment as its click callback. onResume reloads the active warehouse
 * names and rebuilds the tiles with createValues, which picks them from the activity's service
 * type, job, multi-address type, goods type and survey id. onClick reads the tapped tile's
 * summaryType string and starts the matching activity with job and survey ids as extras, or shows
 * the add-warehouse dialog when a warehouse tile is tapped and no active warehouse exists. Results
 * from AdditionalSummaryActivity come back through onActivityResult and refresh the activity's
 * customer info fragment.
 */
package com.beldator.sa.execution.fragments.survey

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.beldator.sa.execution.AdditionalSummaryActivity
import com.beldator.sa.execution.DeliveryNoteActivity
import com.beldator.sa.execution.FeedbackActivity
import com.beldator.sa.execution.GoodReceiveReturnListActivity
import com.beldator.sa.execution.InsuranceActivity
import com.beldator.sa.execution.JobSummaryActivity
import com.beldator.sa.execution.MasterAddWarehouseActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyActivity
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.SurveySummaryActivity
import com.beldator.sa.execution.adapter.GridAdapter
import com.beldator.sa.execution.customInterface.AdapterOnClickCallBack
import com.beldator.sa.execution.utils.RecyclerViewDecorator
import com.beldator.sa.execution.utils.Utils

/**
 * The GridAdapter calls onClick with the tapped tile's position, which is looked up again in the
 * adapter to find its summaryType.
 */
class SummaryFragment : Fragment(), AdapterOnClickCallBack {
    private lateinit var surveyActivity: SurveyActivity
    private lateinit var recyclerView: RecyclerView
    /**
     * Set in onCreateView and then dereferenced with !! in onResume and onClick, so both rely on
     * the view having been created first.
     */
    private var adapter: GridAdapter? = null
    private lateinit var app: SurveyApp
    private lateinit var warehouseNameList: ArrayList<String>
    /**
     * Marks only the AdditionalSummaryActivity launch, so onActivityResult can tell its result
     * apart from the add-warehouse launch, which uses request code 3.
     */
    private val CUSTOMER_INFO_EDIT_REQUEST_CODE = 12
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val view = inflater.inflate(
            R.layout.fragment_summary_list, container,
            false
        )
        // Column count is derived from the hosting activity and handed to the GridLayoutManager
        // below.
        val numberOfColumns = Utils.calculateNoOfColumns(requireActivity())
        // Unchecked cast: any host other than SurveyActivity makes it throw, and the rest of the
        // fragment reads job state through this activity.
        surveyActivity = activity as SurveyActivity
        app = requireActivity().applicationContext as SurveyApp
        // Active warehouse names, reloaded on every resume, decide whether the four warehouse tiles
        // open their screen or ask to add a warehouse.
        warehouseNameList = app.mMasterWarehouseDataSource.allActiveWarehouseName
        recyclerView = view.findViewById(R.id.gvSummary)
        recyclerView.addItemDecoration(RecyclerViewDecorator(2, 2, 2, 2))
        recyclerView.layoutManager = GridLayoutManager(requireActivity(), numberOfColumns)
        adapter = GridAdapter(requireActivity(), this)
        // Turning off change animations lets tiles whose content changes on a resubmitted list be
        // rebound in place instead of cross-faded.
        if (recyclerView.itemAnimator is SimpleItemAnimator) {
            (recyclerView.itemAnimator as SimpleItemAnimator)!!.supportsChangeAnimations =
                false
        }
        // The adapter starts empty; tiles only appear once onResume submits the list.
        recyclerView.adapter = adapter
        return view
    }

    override fun onResume() {
        if (activity == null) {
            return
        }
        super.onResume()
        // Reloaded here so that a warehouse added through the dialog's MasterAddWarehouseActivity
        // is seen as soon as this screen returns.
        warehouseNameList = app.mMasterWarehouseDataSource.allActiveWarehouseName
        // Rebuilt on every resume so the tiles follow the job state the other screens may have
        // changed.
        adapter!!.submitList(createValues())
    }

    /**
     * Add order is display order. For example, with serviceType 7, a goods type key of 2, no job
     * and survey id 0, the list is packing, feedback, insurance, customer info, put away, pick
     * list, goods received, goods returned, pre-packing checklist, damage report, handyman,
     * additional services, loading and unloading: 14 tiles.
     */
    private fun createValues(): List<GridAdapter.Values> {
        val values: MutableList<GridAdapter.Values> =
            ArrayList()
        // A key of 4 or 5 hides the warehouse, checklist, damage and handyman tiles further down.
        val goodsTypeRemoteKeyInt =
            app.mGoodsTypeDataSource.getGoodsTypeRemoteKeyInt(surveyActivity.goodsType)
        // The move instruction tile needs a serviceType other than 7, 12 and 11; any one of those
        // three drops it.
        if ((activity as SurveyActivity).serviceType != 7) {
            if ((activity as SurveyActivity).serviceType != 12) {
                if ((activity as SurveyActivity).serviceType != 11) {
                    values.add(
                        GridAdapter.Values(
                            R.drawable.ic_move_instruction,
                            R.string.move_instruction_summary, "Move_Instruction_Summary"
                        )
                    )
                }
            }
        }
        // Job summary is hidden only for serviceType 7.
        if ((activity as SurveyActivity).serviceType != 7) {
            values.add(
                GridAdapter.Values(
                    R.drawable.ic_job_summary,
                    R.string.job_summary,
                    "Job_Summary_Summary"
                )
            )
        }
        // Multi-address jobs show a pickup or delivery note depending on the address type
        if ((activity as SurveyActivity).job != null && ((activity as SurveyActivity).job?.multiAddressType == 1
                    || (activity as SurveyActivity).job?.multiAddressType == 2
                    || (activity as SurveyActivity).jobType == 3)
        ) {
            // The pickup label is used when either the loaded job or the stored record for
            // current_job_id has multiAddressType 1. Otherwise the label is delivery, as for
            // jobType 3 with both types 0. Both labels carry the same summaryType, so onClick
            // opens DeliveryNoteActivity for either.
            if ((activity as SurveyActivity).job?.multiAddressType == 1
                || app.mJobDataSource!!.getMultiAddressType((activity as SurveyActivity).current_job_id) == 1
            ) {
                values.add(
                    GridAdapter.Values(
                        R.drawable.ic_delivery_note,
                        R.string.pickup_summary,
                        "Delivery_Note_Summary"
                    )
                )
            } else {
                values.add(
                    GridAdapter.Values(
                        R.drawable.ic_delivery_note,
                        R.string.delivery_summary, "Delivery_Note_Summary"
                    )
                )
            }
        }
        values.add(
            GridAdapter.Values(
                R.drawable.ic_packing_summary,
                R.string.inventory_list, "Packing_Summary"
            )
        )
        values.add(
            GridAdapter.Values(
                R.drawable.ic_feedback_summary,
                R.string.feedback, "Feedback_Summary"
            )
        )
        values.add(
            GridAdapter.Values(
                R.drawable.ic_insurance_summary,
                R.string.insuranceForm, "Insurance_Summary"
            )
        )
        values.add(
            GridAdapter.Values(
                R.drawable.ic_customer_report,
                R.string.customer_info, "Customer_Info_Summary"
            )
        )
        // ServiceType 7 gets put away and pick list ahead of goods received and returned; every
        // other service type gets only received and returned.
        if (goodsTypeRemoteKeyInt != 5 && goodsTypeRemoteKeyInt != 4) {
            if ((activity as SurveyActivity).serviceType != 7) {
                values.add(
                    GridAdapter.Values(
                        R.drawable.ic_goods_received,
                        R.string.goods_received, "Goods_Received_Summary"
                    )
                )
                values.add(
                    GridAdapter.Values(
                        R.drawable.ic_goods_returned,
                        R.string.goods_returned, "Goods_Returned_Summary"
                    )
                )
            } else {
                values.add(
                    GridAdapter.Values(
                        R.drawable.ic_put_away,
                        R.string.put_away, "putaway_summary"
                    )
                )
                values.add(
                    GridAdapter.Values(
                        R.drawable.ic_pick_list,
                        R.string.pick_list, "picklist_summary"
                    )
                )
                values.add(
                    GridAdapter.Values(
                        R.drawable.ic_goods_received,
                        R.string.goods_received, "Goods_Received_Summary"
                    )
                )
                values.add(
                    GridAdapter.Values(
                        R.drawable.ic_goods_returned,
                        R.string.goods_returned, "Goods_Returned_Summary"
                    )
                )
            }
            values.add(
                GridAdapter.Values(
                    R.drawable.ic_pre_packing_checklist,
                    R.string.pre_packing_checklist,
                    "Pre_Packing_Checklist"
                )
            )
            values.add(
                GridAdapter.Values(
                    R.drawable.ic_damage_report,
                    R.string.damage_report, "Damage_Report_Summary"
                )
            )
        }
        // Same goods type test as above, kept separate so handyman lands after the damage report
        // tile.
        if (goodsTypeRemoteKeyInt != 4 && goodsTypeRemoteKeyInt != 5) {
            values.add(
                GridAdapter.Values(
                    R.drawable.ic_handyman_services,
                    R.string.handyman_services,
                    "Handyman_Services_Summary"
                )
            )
        }
        values.add(
            GridAdapter.Values(
                R.drawable.ic_additional_service,
                R.string.additional_services,
                "Additional_Services_Summary"
            )
        )
        // The survey summary tile appears only for a positive survey id; onClick checks the id
        // again before opening it.
        if ((activity as SurveyActivity)._current_survey_id > 0) {
            values.add(
                GridAdapter.Values(
                    R.drawable.ic_assignment_black_24dp,
                    R.string.survey_summary,
                    "Survey_Summary"
                )
            )
        }
        // Loading and unloading close the grid for every job.
        values.add(
            GridAdapter.Values(
                R.drawable.ic_load,
                R.string.loading_summary, "Loading_Summary"
            )
        )
        values.add(
            GridAdapter.Values(
                R.drawable.ic_unloaded,
                R.string.unloading_summary, "Unloading_Summary"
            )
        )
        return values
    }

    /**
     * The dialog cannot be dismissed by touching outside it. Add now opens
     * MasterAddWarehouseActivity in ADD mode with request code 3, which onActivityResult ignores;
     * the new warehouse is instead seen through the reload in onResume. Not now just closes the
     * dialog.
     */
    private fun addWareHouse() {
        val builder = MaterialAlertDialogBuilder(
            requireActivity()
        )
        builder.setCancelable(false)
        builder.setMessage(R.string.Warehouse_dialog_msg)
        builder.setTitle(R.string.warehouse_warning)
        builder.setPositiveButton(R.string.add_now) { dialog: DialogInterface?, which: Int ->
            val master_warehouse = Intent(activity, MasterAddWarehouseActivity::class.java)
            master_warehouse.putExtra("ADDUPDATE", "ADD")
            startActivityForResult(master_warehouse, 3)
        }
        builder.setNegativeButton(R.string.not_now) { dialog: DialogInterface, which: Int -> dialog.cancel() }
        builder.show()
    }

    override fun onClick(section: Int, pos: Int) {
        // Every tile needs a saved job; an id of zero or less only shows the job_not_saved
        // message.
        if ((activity as SurveyActivity).current_job_id > 0) {
            // Default target. Tiles that only add a summary_type open JobSummaryActivity through
            // it, while others retarget it with setClass and still carry these id and job_status
            // extras.
            val intent = Intent(activity, JobSummaryActivity::class.java)
            intent.putExtra("id", (activity as SurveyActivity).current_job_id)
            // True only when the job's status is 4; a null job gives false.
            intent.putExtra(
                "job_status",
                (requireActivity() as SurveyActivity).job?.status == 4
            )
            // The position is mapped back to the adapter's current item, so the string here
            // decides the branch and not the tile's label.
            val summary_type = adapter!!.getItem(pos).summaryType
            when (summary_type) {
                "Goods_Returned_Summary" -> if (warehouseNameList.size > 0) {
                    intent.setClass(requireActivity(), GoodReceiveReturnListActivity::class.java)
                    intent.putExtra("job_id", (activity as SurveyActivity).current_job_id)
                    intent.putExtra("summary_type", "Goods_Returned_Summary")
                    startActivity(intent)
                } else {
                    addWareHouse()
                }
                "Goods_Received_Summary" -> if (warehouseNameList.size > 0) {
                    intent.setClass(requireActivity(), GoodReceiveReturnListActivity::class.java)
                    intent.putExtra("job_id", (activity as SurveyActivity).current_job_id)
                    intent.putExtra("summary_type", "Goods_Received_Summary")
                    startActivity(intent)
                } else {
                    addWareHouse()
                }
                "Delivery_Note_Summary" -> {
                    // Reached from both the pickup and the delivery tiles, since they share this
                    // summaryType.
                    intent.setClass(activity as SurveyActivity, DeliveryNoteActivity::class.java)
                    intent.putExtra("job_id", (activity as SurveyActivity).current_job_id)
                    startActivity(intent)
                }
                "Job_Summary_Summary" -> {
                    intent.putExtra("summary_type", "Job_Summary_Summary")
                    startActivity(intent)
                }
                "Move_Instruction_Summary" -> {
                    intent.putExtra("summary_type", "Move_Instruction_Summary")
                    startActivity(intent)
                }
                "Damage_Report_Summary", "Pre_Packing_Checklist", "Customer_Info_Summary", "Additional_Services_Summary" -> {
                    val additional_intent = Intent(activity, AdditionalSummaryActivity::class.java)
                    additional_intent.putExtra(
                        "job_status",
                        (requireActivity() as SurveyActivity).job?.status == 4
                    )
                    additional_intent.putExtra(
                        "JOB_ID",
                        (activity as SurveyActivity).current_job_id
                    )
                    additional_intent.putExtra(
                        "SURVEY_ID",
                        (activity as SurveyActivity)._current_survey_id
                    )
                    additional_intent.putExtra(
                        "SUMMARY_TYPE",
                        summary_type
                    )
                    // Started for result under request code 12 whichever of the four tiles was
                    // tapped, so an OK result from any of them refreshes customer info.
                    startActivityForResult(
                        additional_intent,
                        CUSTOMER_INFO_EDIT_REQUEST_CODE
                    )
                }
                "Packing_Summary" -> {
                    intent.putExtra("summary_type", "Packing_Summary")
                    startActivity(intent)
                }
                "Feedback_Summary" -> {
                    intent.setClass(requireActivity(), FeedbackActivity::class.java)
                    intent.putExtra("jobId", (activity as SurveyActivity).current_job_id)
                    // Both the job and its jobEnquiry must be loaded; the !! operators throw if
                    // either is null.
                    intent.putExtra("serviceType", (activity as SurveyActivity).job!!.jobEnquiry!!.service_type)
                    startActivity(intent)
                }
                "Insurance_Summary" -> {
                    intent.setClass(requireActivity(), InsuranceActivity::class.java)
                    intent.putExtra("job_id", (activity as SurveyActivity).current_job_id)
                    intent.putExtra("survey_id", (activity as SurveyActivity)._current_survey_id)
                    startActivity(intent)
                }
                "Handyman_Services_Summary" -> {
                    intent.putExtra("summary_type", "Handyman_Services_Summary")
                    startActivity(intent)
                }
                "Loading_Summary" -> {
                    intent.putExtra("summary_type", "Loading_Summary")
                    startActivity(intent)
                }
                "Unloading_Summary" -> {
                    intent.putExtra("summary_type", "Unloading_Summary")
                    startActivity(intent)
                }
                "putaway_summary" -> {
                    if (warehouseNameList.size > 0) {
                        intent.setClass(requireActivity(), GoodReceiveReturnListActivity::class.java)
                        intent.putExtra("job_id", (activity as SurveyActivity).current_job_id)
                        intent.putExtra("summary_type", "putaway_summary")
                        startActivity(intent)
                    } else {
                        addWareHouse()
                    }
                }
                "picklist_summary" -> {
                    if (warehouseNameList.size > 0) {
                        intent.setClass(requireActivity(), GoodReceiveReturnListActivity::class.java)
                        intent.putExtra("job_id", (activity as SurveyActivity).current_job_id)
                        intent.putExtra("summary_type", "picklist_summary")
                        startActivity(intent)
                    } else {
                        addWareHouse()
                    }
                }
                "Survey_Summary" -> {
                    if ((activity as SurveyActivity)._current_survey_id > 0) {
                        val survey_intent = Intent(
                            activity,
                            SurveySummaryActivity::class.java
                        )
                        survey_intent.putExtra("summary_type", "Survey_Summary")
                        survey_intent.putExtra(
                            "job_status",
                            (requireActivity() as SurveyActivity).job?.status == 4
                        )
                        survey_intent.putExtra(
                            "id",
                            (activity as SurveyActivity)._current_survey_id
                        )
                        // Unlike the other branches, this one starts the activity through the host
                        // activity rather than the fragment.
                        requireActivity().startActivity(survey_intent)
                    } else {
                        Utils.showMsg(
                            requireActivity(),
                            R.string.survey_summary_not_available
                        )
                    }
                }
                else -> startActivity(intent)
            }
        } else {
            Utils.showMsg(requireActivity(), R.string.job_not_saved)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 12 is handled; the add-warehouse result with code 3 falls through with
        // no effect.
        if (requestCode == CUSTOMER_INFO_EDIT_REQUEST_CODE) {
            // On RESULT_OK the customer info fragment is first marked changed and then reloaded. A
            // missing adapter or fragment skips both calls through the safe calls.
            if (resultCode == Activity.RESULT_OK) {
                (requireActivity() as SurveyActivity).adapter
                    ?.customerInfoFragment
                    ?.setDataChanged()
                (requireActivity() as SurveyActivity).adapter
                    ?.customerInfoFragment
                    ?.updateCustomerDetails()
            }
        }
    }
}
