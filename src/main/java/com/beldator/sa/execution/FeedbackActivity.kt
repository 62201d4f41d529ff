/*
 * Shows and edits the customer feedback for one job as a sectioned list, built from the job's
 * saved answers plus master questions for its service type. onCreate reads the job id and service
 * type, then refreshAdapter fills three question lists and a remarks entry and wraps each in a
 * FeedbackAdapter section. Whether a customer signature file exists decides read-only mode.
 * readOnly pushes that mode to all four adapters and toggles the save and edit menu items. Saving
 * clears the job's stored questions before each adapter writes its list, and syncing needs both a
 * prior job sync flag and a signature.
 */
package com.beldator.sa.execution

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.beldator.sa.execution.adapter.FeedbackAdapter
import com.beldator.sa.execution.db.FeedbackQuestion
import com.beldator.sa.execution.db.MasterFeedbackQuestion
import com.beldator.sa.execution.utils.SynchroniseJobDetails
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.recycler_view_sections.SectionedRecyclerViewAdapter
import java.io.File

class FeedbackActivity : AppCompatActivity() {

    /**
     * Both stay 0 when the intent has no extras, and a jobId of 0 sends refreshQuestions down its
     * no-job branch.
     */
    private var serviceType = 0
    private var jobId : Long = 0
    private lateinit var feedBackList: RecyclerView
    private lateinit var mSurveyApp: SurveyApp

    private lateinit var overAllList : MutableList<FeedbackQuestion>
    private lateinit var overAllAdapter : FeedbackAdapter

    private lateinit var suggestionList : MutableList<FeedbackQuestion>
    private lateinit var suggestionAdapter : FeedbackAdapter

    private lateinit var ratingList : MutableList<FeedbackQuestion>
    private lateinit var ratingAdapter : FeedbackAdapter

    private lateinit var sectionAdapter : SectionedRecyclerViewAdapter
    private lateinit var jobFeedbackAdapter : FeedbackAdapter

    private lateinit var pref : SharedPreferences

    /**
     * Null until onCreateOptionsMenu runs, so onResume can reach setMenuVisibility before they
     * exist and the ?. calls then do nothing.
     */
    private var menuEdit : MenuItem? = null
    private var menuSave : MenuItem? = null

    override fun onCreate(savedInstanceState : Bundle?) {
        setTheme(R.style.AppTheme_NoActionBar)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_feedback)
        setSupportActionBar(findViewById(R.id.toolbar))

        feedBackList = findViewById(R.id.recycler_feedback_list)

        mSurveyApp = (applicationContext as SurveyApp)

        val mLayoutManager = LinearLayoutManager(this)

        feedBackList.addItemDecoration(DividerItemDecoration(this, LinearLayoutManager.VERTICAL))
        feedBackList.layoutManager = mLayoutManager

        val extra : Bundle? = intent.extras
        if (extra != null) {
            jobId = extra.getLong("jobId")
            serviceType = extra.getInt("serviceType")
        }

        pref = getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)

        supportActionBar!!.setDisplayHomeAsUpEnabled(true)

        // Must run before onResume, because readOnly touches the lateinit adapters that
        // refreshAdapter creates.
        refreshAdapter()


    }

    override fun onResume() {
        super.onResume()
        setMenuVisibility()
    }

    private fun setMenuVisibility(){
        val readonly = isSignAvailable()

        menuEdit?.isVisible = readonly
        menuEdit?.isVisible = !readonly

        // readOnly sets the adapters and both menu items from the signature state, so a stored
        // signature locks the form.
        readOnly(readonly)
    }

    private fun isSignAvailable() : Boolean{
        // A null path becomes an empty string, so a missing signature counts as unavailable.
        val sign = mSurveyApp.mJobDataSource.getSign(jobId, "com.beldator.sa.survey.CustomerSummarySignatureFeedback") ?: ""

        // A stored path is not enough: the file must still be on disk, so a path whose file was
        // deleted unlocks editing.
        return (sign.isNotBlank() && File(sign).exists() )
    }

    fun refreshAdapter(){
        // Builds a new section adapter on every call, so sections are never added twice to an old
        // one.
        sectionAdapter = SectionedRecyclerViewAdapter(true)

        refreshQuestions()

        overAllAdapter = FeedbackAdapter(getString(R.string.overall), overAllList, this, jobId)

        suggestionAdapter = FeedbackAdapter(getString(R.string.suggestion), suggestionList, this, jobId)

        ratingAdapter = FeedbackAdapter(getString(R.string.rating), ratingList, this, jobId)

        val jobFeedback = FeedbackQuestion()
        jobFeedback.remarks = mSurveyApp.mJobDataSource.getJobFeedback(jobId)
        val jobFeedbackList : MutableList<FeedbackQuestion> = ArrayList()
        jobFeedbackList.add(jobFeedback)

        jobFeedbackAdapter = FeedbackAdapter(getString(R.string.description_label), jobFeedbackList, this, jobId)


        // Sections appear in the order suggestion, overall, rating, and a type with no questions
        // gets no section.
        if(suggestionList.size > 0)
            sectionAdapter.addSection(suggestionAdapter)

        if(overAllList.size > 0)
            sectionAdapter.addSection(overAllAdapter)

        if(ratingList.size > 0)
            sectionAdapter.addSection(ratingAdapter)

        // The remarks section is always added, even when getJobFeedback returns no remarks.
        sectionAdapter.addSection(jobFeedbackAdapter)

        feedBackList.adapter = sectionAdapter

    }

    // Question types: 3 = overall, 2 = suggestion, 1 = rating
    private fun refreshQuestions(){
        // Starts from the job's saved answers of this type. Master questions are appended when the
        // list is empty or its first entry has another service type. For example, no saved rows
        // and four master questions give four new entries. If saved rows belong to another service
        // type, the master questions follow them rather than replacing them.
        overAllList = mSurveyApp.mFeedbackQuestionDataSource.getAllFeedback(jobId, serviceType, 3).toMutableList()
        var questionList : List<MasterFeedbackQuestion>? = mSurveyApp.mMasterFeedbackQuestionDataSource.getAllQuestion(serviceType, 3)

        if(jobId > 0) {
            if(!(overAllList.isNotEmpty()&&overAllList[0].serviceType == serviceType) && questionList != null) {
                for (question in questionList) {
                    overAllList.add(FeedbackQuestion(question))
                }
            }
        }
        else if(questionList != null && questionList.isNotEmpty()) {
            for (question in questionList) {
                overAllList.add(FeedbackQuestion(question))
            }
        }

        // Same rule as the overall list, for question type 2.
        suggestionList = mSurveyApp.mFeedbackQuestionDataSource.getAllFeedback(jobId, serviceType, 2).toMutableList()
        questionList = mSurveyApp.mMasterFeedbackQuestionDataSource.getAllQuestion(serviceType, 2)

        if(jobId > 0) {
            if(!(suggestionList.isNotEmpty() && suggestionList[0].serviceType == serviceType) && questionList != null) {

                for (question in questionList) {
                    suggestionList.add(FeedbackQuestion(question))
                }
            }
        }else if (questionList != null && questionList.isNotEmpty()) {

            for (question in questionList) {
                suggestionList.add(FeedbackQuestion(question))
            }
        }

        // Same rule again, for question type 1.
        ratingList = mSurveyApp.mFeedbackQuestionDataSource.getAllFeedback(jobId, serviceType, 1).toMutableList()
        questionList = mSurveyApp.mMasterFeedbackQuestionDataSource.getAllQuestion(serviceType, 1)

        if(jobId > 0) {
            if(!(ratingList.isNotEmpty() && ratingList[0].serviceType == serviceType) && questionList != null) {

                for (question in questionList) {
                    ratingList.add(FeedbackQuestion(question))
                }
            }
        }else if (questionList != null && questionList.isNotEmpty()) {

            for (question in questionList) {
                ratingList.add(FeedbackQuestion(question))
            }
        }

    }

    override fun onCreateOptionsMenu(menu : Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
         menuInflater.inflate(R.menu.insurance_menu, menu)

        // The overflow and sync items are shown only when the stored application mode is 1.
        if(pref.getInt("com.beldator.sa.survey.ApplicationMode", 0) == 1) {
            menu.findItem(R.id.menuOverflow).isVisible = true
            menu.findItem(R.id.menuSyncFeedback).isVisible = true
        }


        menuEdit = menu.findItem(R.id.menuEditInsurance)
        menuSave = menu.findItem(R.id.menuSave)

        // Called again here because onResume may have run before these items were found.
        setMenuVisibility()

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item : MenuItem): Boolean {
        when(item.itemId){
            android.R.id.home -> finish()
            R.id.menuSave -> save()

            R.id.menuEditInsurance -> {
                val dialog = MaterialAlertDialogBuilder(this)
                dialog.setTitle(R.string.confirm)
                dialog.setMessage(R.string.editing_warning_signature)
                // Confirming deletes the stored signature. setMenuVisibility then finds no
                // signature and keeps the form editable.
                dialog.setPositiveButton(R.string.yes) { _: DialogInterface?, _: Int ->
                    mSurveyApp.mJobDataSource.deleteSign(jobId, "com.beldator.sa.survey.CustomerSummarySignatureFeedback")
                    readOnly(false)
                    setMenuVisibility()
                }

                dialog.setNegativeButton(R.string.no, null)

                dialog.create().show()
            }

            R.id.menuSummary -> {
                val iSummary = Intent(this, JobSummaryActivity::class.java)
                iSummary.putExtra("id", jobId)
                iSummary.putExtra("summary_type", "Feedback_Summary")
                startActivity(iSummary)
            }

            R.id.menuSyncFeedback -> {
                // Syncing feedback needs the per-job sync flag set in preferences and a signature
                // file. On completion the callback locks the form.
                if(pref.getBoolean("com.beldator.sa.execution.IsJobSyncWithID:" + jobId, false)){
                    if(isSignAvailable())
                        SynchroniseJobDetails(jobId, this).syncDetails(syncType = 1){
                            readOnly(true)
                        }
                    else
                        Utils.showMsg(this, R.string.customer_signature_required)
                }
                else
                    Utils.showMsg(this, R.string.sync_job_warning)
            }

            else -> {}
        }
        // Every item, handled or not, falls through to the superclass result.
        return super.onOptionsItemSelected(item)
    }

    fun save(){
        // A job passed in as completed is never written. Only the message is shown.
        if (!intent.getBooleanExtra("job_status", false)) {
            // The job's stored questions are deleted before the adapters write back, so only the
            // lists in memory remain afterwards. Every adapter saves, including those whose empty
            // list got no section.
            mSurveyApp.mFeedbackQuestionDataSource.deleteQuestion(jobId)

            overAllAdapter.saveFeedaback()
            suggestionAdapter.saveFeedaback()
            ratingAdapter.saveFeedaback()
            jobFeedbackAdapter.saveFeedaback()

            Utils.showMsg(this, R.string.feedback_saved)
        }
        else{
            Utils.showMsg(this, R.string.job_is_already_completed)
        }
    }

    private fun readOnly(isReadOnly : Boolean) {
        overAllAdapter.isReadOnly = isReadOnly
        suggestionAdapter.isReadOnly = isReadOnly
        ratingAdapter.isReadOnly = isReadOnly
        jobFeedbackAdapter.isReadOnly = isReadOnly

        // One refresh of the section adapter redraws all sections with the new read-only flag.
        sectionAdapter.notifyDataSetChanged()

        // Save and edit are always shown opposite to each other.
        menuSave?.isVisible = !isReadOnly
        menuEdit?.isVisible = isReadOnly
    }


}
