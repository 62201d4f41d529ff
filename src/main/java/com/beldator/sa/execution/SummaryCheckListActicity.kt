/*
 * Builds and shows the checklist for one job's delivery note. onCreate reads the job id, address
 * type and delivery note id from the extras. When all three are valid, it fetches the master
 * questions for the flipped address type and inserts them for the job. It then loads that delivery
 * note's checklist rows into the adapter. Leaving through the home arrow or back asks the adapter
 * to save the answers before closing.
 */
package com.beldator.sa.execution

import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.adapter.SummaryCheckListAdapter
import com.beldator.sa.execution.db.SummaryCheckList

class SummaryCheckListActicity : AppCompatActivity() {
    var job_id: Long = -1
    private var app: SurveyApp? = null
    var deliveryNoteId: Long = -1
    var recyclerView: RecyclerView? = null
    var summaryCheckLists: ArrayList<SummaryCheckList>? = null
    var adapter: SummaryCheckListAdapter? = null
    var allQuestion: ArrayList<String>? = null

    /**
     * A value of -1 means the extra was not supplied. After a valid onCreate, this field holds the
     * flipped type that is also passed to the adapter.
     */
    var addressType = -1

    /**
     * onCreate this method is used for assign the view and load the checklist
     *
     * @param savedInstanceState
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_summary_check_list_acticity)
        supportActionBar!!.title = "CheckList"
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        recyclerView = findViewById(R.id.ryc_service)
        summaryCheckLists = ArrayList<SummaryCheckList>()

        app = application as SurveyApp
        //get intent data
        val bundle = intent.extras
        if (bundle != null) {
            // The -1 defaults make any missing extra fail the check below.
            job_id = bundle.getLong("id", -1)
            addressType = bundle.getInt("address_type", -1)
            deliveryNoteId = bundle.getLong("delivery_note_id",-1)
        }
        // All three values must be valid. For example, type 1, job 5 and note 7 go ahead, while
        // job 0 skips the load and leaves the list empty.
        if (addressType >= 0 && job_id > 0 && deliveryNoteId > 0) {
            // The value is inverted: 1 becomes 0, and any other non-negative value (0, 2 and so
            // on) becomes 1.
            addressType = if (addressType==1) 0 else 1
            allQuestion =
                app!!.mCheckListMasterDataSource.getAllSummeryChecklistMasterString(addressType)
            // The rows are inserted under deliveryNoteId before the read below, which queries by
            // that same id. This lets the read return the questions just added.
            app!!.mSummaryCheckListDataSource.insertForJob(
                allQuestion,
                job_id,
                addressType,
                deliveryNoteId

            )
            summaryCheckLists =
                app!!.mSummaryCheckListDataSource.getAllChecklist(deliveryNoteId)
        }

        recyclerView!!.setLayoutManager(LinearLayoutManager(applicationContext))
        // The adapter owns the answers from here on, and its save() is what persists them.
        adapter = SummaryCheckListAdapter(this, app!!, summaryCheckLists!!, addressType)
        recyclerView!!.setAdapter(adapter)
        // With no rows, for example when the extras were invalid, the empty-state text is shown
        // and the list is hidden.
        if (summaryCheckLists.isNullOrEmpty()) {
            findViewById<TextView>(R.id.empty)?.visibility = View.VISIBLE
            recyclerView!!.visibility = View.GONE
        }


    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle item selection
        when (item.itemId) {
            // The home arrow saves and finishes. The super call still runs, and its result is what
            // gets returned.
            android.R.id.home -> saveAndFinish()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * The answers are saved before super.onBackPressed() finishes the activity.
     */
    override fun onBackPressed() {
        saveAndFinish()
        super.onBackPressed()
    }

    /*
    * Saves the checklist answers and closes the screen
     */
    fun saveAndFinish() {
        // Here adapter is non-null, because onCreate always assigns it.
        adapter!!.save()
        finish()
    }
}
