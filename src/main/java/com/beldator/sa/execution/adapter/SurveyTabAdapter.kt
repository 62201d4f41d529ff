/*
 * Supplies the survey screen's four pager pages (customer info, task, packets, summary) and keeps
 * references to the live fragment instances so the activity can call into them. The job, survey
 * and transport-mode values are read from the hosting SurveyActivity at construction and passed to
 * each fragment as arguments in getItem. instantiateItem replaces the held references with
 * whichever fragment the FragmentManager actually returns. save() creates or updates the job
 * through the customer fragment, saves packet volume, and reloads the activity's job. The context
 * must be a SurveyActivity, otherwise the casts in init and save fail.
 */
package com.beldator.sa.execution.adapter

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyActivity
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.fragments.survey.CustomerInfoFragment
import com.beldator.sa.execution.fragments.survey.PacketFragment
import com.beldator.sa.execution.fragments.survey.SummaryFragment
import com.beldator.sa.execution.fragments.survey.TaskFragment

class SurveyTabAdapter(fm: FragmentManager, private val context: Context) : FragmentStatePagerAdapter(fm) {

    /**
     * getPageTitle indexes R.array.tabs by position, so that array needs at least this many
     * entries.
     */
    private val mNumPages = 4    // Number of pages
    /**
     * Mutable because save() reloads it from the activity and replaces it with a newly created
     * job's id.
     */
    private var job_id: Long = 0
    private val survey_id: Long
    private val transport_mode: Int
    var customerInfoFragment: CustomerInfoFragment= CustomerInfoFragment()
        private set
    var packetFragment: PacketFragment= PacketFragment()
        private set
    var mTaskFragment: TaskFragment= TaskFragment()
    private var mSummaryFragment:SummaryFragment= SummaryFragment()

    init {
        job_id = (context as SurveyActivity).current_job_id
        survey_id = context.get_current_survey_id()
        transport_mode = context.get_current_transport_mode()
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // FragmentStatePagerAdapter can return a fragment restored from saved state without
        // calling getItem, so the held fields are repointed at whatever instance is really shown.
        val createdFragment: Any = super.instantiateItem(container, position)
        if (createdFragment is CustomerInfoFragment) customerInfoFragment= createdFragment
        else if (createdFragment is PacketFragment) packetFragment= createdFragment
        else if (createdFragment is TaskFragment) mTaskFragment= createdFragment
        else if (createdFragment is SummaryFragment) mSummaryFragment= createdFragment

        return createdFragment
    }

    /**
     * Each page gets the same three argument keys on its held instance; an index outside 0..3
     * yields an empty Fragment.
     */
    override fun getItem(index: Int): Fragment {
        Log.d("Survey", "getItem:$index")
        val bundle= Bundle()
        when (index) {

            0 -> { //Customer info
                bundle.clear()
                bundle.putLong("job_id", job_id)
                bundle.putLong("survey_id", survey_id)
                bundle.putInt("transport_mode", transport_mode)
                customerInfoFragment.arguments=bundle
                Log.i("QuickMove", "SurveyTabAdapter ***** inside case 0")
                return customerInfoFragment
            }
            1 -> { //Task
                bundle.clear()
                bundle.putLong("job_id", job_id)
                bundle.putLong("survey_id", survey_id)
                bundle.putInt("transport_mode", transport_mode)
                mTaskFragment.arguments=bundle
                Log.i("QuickMove", "SurveyTabAdapter ***** inside case 1")
                return mTaskFragment
            }
            2 -> { //Packets
                bundle.clear()
                bundle.putLong("job_id", job_id)
                bundle.putLong("survey_id", survey_id)
                bundle.putInt("transport_mode", transport_mode)
                packetFragment.arguments=bundle
                Log.i("QuickMove", "SurveyTabAdapter ***** inside case 2")
                return packetFragment
            }
            3 -> { //Summary
                bundle.clear()
                bundle.putLong("job_id", job_id)
                bundle.putLong("survey_id", survey_id)
                bundle.putInt("transport_mode", transport_mode)
                mSummaryFragment.arguments=bundle
                Log.i("QuickMove", "SurveyTabAdapter ***** inside case 4")
                return mSummaryFragment
            }
            else ->

                return Fragment()

        }
    }

    override fun getCount(): Int = mNumPages

    override fun getPageTitle(position: Int): CharSequence? {
        return context.resources.getStringArray(R.array.tabs)[position]
    }

    /**
     * Refreshes one page by index: customer and summary rerun onResume, task only updates delete
     * visibility, packets update units and delete visibility; other indexes do nothing.
     */
    fun callOnResumes(index: Int) {
        when (index) {
            0 -> customerInfoFragment.onResume()
            1 -> mTaskFragment.setDeleteVisibility()
            2 -> {
                packetFragment.setVolumeWeightUnit()
                packetFragment.setDeleteVisibility()
            }
            3 ->  mSummaryFragment.onResume()
            else -> {
            }
        }
    }

    fun  save():Boolean{
        job_id=(context as SurveyActivity).current_job_id
        // A negative job id means no job exists yet: create() makes one, and a null result aborts
        // with false. Any other id, including 0, goes through update(), and a null result also
        // aborts. For example, -1 with a created job of id 42 stores 42 in the activity before the
        // packets are saved.
        var error = false
        //To save CUSTOMER TAB
        Log.d("Save", "job_id: $job_id")
        when {
            job_id < 0 -> {
                val job= customerInfoFragment.create() ?: return false
                job_id=job.id
            }
            customerInfoFragment.update(job_id)==null -> return false
        }
        (context).current_job_id= job_id

        if(job_id>0) {
            //Packet Save
            error = packetFragment.saveTotalVolume()
            packetFragment.refreshAdapter()
        }
        // Runs even when no packets were saved, so the activity's job always reflects the data
        // source after a successful customer save.
        context.job= ((context).applicationContext as SurveyApp).mJobDataSource.getJob(job_id)

        return !error
    }

    /**
     * These delegating methods act on whichever task or packet instance instantiateItem last
     * recorded.
     */
    fun undoTask() {
        packetFragment.undoTask()
    }

    fun deleteTaskExpenseDoc() {
        mTaskFragment.deletTaskExpenseDoc()
    }

    fun deleteMultiplePacket() {
        packetFragment.deleteMultiplePacket()
    }

    fun filterPacket(constraints: CharSequence) {
        packetFragment.filter(constraints)
    }
    
    fun backForPacket(){
        packetFragment.backForPacket()
    }
    /**
     * Refreshes the held instance of the matching type on each call. The PagerAdapter default
     * returns POSITION_UNCHANGED, so the pager keeps the existing fragment instead of recreating
     * it.
     */
    override fun getItemPosition(obj: Any): Int {
            if (obj is TaskFragment) {
                Log.d("IN", "GET ITEM POS")
                mTaskFragment.onResume()
            }
        if (obj is CustomerInfoFragment) {
            customerInfoFragment.onResume()
        }
        if (obj is PacketFragment) {
            packetFragment.onResume()
        }

        if (obj is SummaryFragment) {
            mSummaryFragment.onResume()
        }
        // default behavior when the fragment does not need to be refreshed
        return super.getItemPosition(obj)
    }
}
