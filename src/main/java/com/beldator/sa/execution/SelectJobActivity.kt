/*
 * Lets the user pick a job from a list and returns it to the calling screen. The view model's job
 * stream is fed into the adapter while the screen is started. The adapter reports row taps back
 * through this activity's callback methods. Only onClick acts: it puts the tapped Job into the
 * launching intent and closes the screen.
 */
package com.beldator.sa.execution

import android.app.Activity
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.adapter.SurveyDBadapter
import com.beldator.sa.execution.customInterface.SurveyDbAdapterCallback
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.model.viewmodel.InventoryViewModel
import kotlinx.coroutines.flow.collectLatest

class SelectJobActivity : AppCompatActivity(), SurveyDbAdapterCallback {
    lateinit var mSurveyDbAdapter: SurveyDBadapter
    lateinit var viewModel: InventoryViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fullscreen)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        val recyclerView: RecyclerView = findViewById(R.id.recyclerViewJob)
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Passing this activity as the callback is what routes row taps back to onClick below.
        mSurveyDbAdapter = SurveyDBadapter(this, "", this)
        recyclerView.adapter = mSurveyDbAdapter
        viewModel = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(application))
            .get(InventoryViewModel::class.java)
        lifecycleScope.launchWhenCreated {
            // Collection runs only while the activity is at least STARTED; it is cancelled on stop
            // and restarted on the next start.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // collectLatest drops a submit still in progress when a newer value arrives, so
                // the adapter ends up with the latest list.
                viewModel.getJobs().collectLatest {
                    mSurveyDbAdapter.submitData(it)
                }
            }
        }

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Every item is reported as handled by returning true, but only the home arrow does
        // anything.
        if (item.itemId == android.R.id.home)
            onBackPressed();
        return true
    }

    /**
     * This and the other empty callbacks are no-ops, so only row taps have an effect on this
     * screen.
     */
    override fun onSummaryClick(id: Long) {
    }

    override fun onWareHouseClick(id: Long) {
    }

    override fun onClick(position: Int, jobId: Long, surveyId: Long, transportMode: Int) {
        // The position indexes the adapter's snapshot of loaded items. An out-of-range index or a
        // failed cast is caught and gives null.
        val job: Job? = try {
            mSurveyDbAdapter.snapshot()[position] as Job
        } catch (e: Exception) {
            null
        }
        // The launching intent is reused as the result, so the caller gets its own extras back
        // plus the job.
        val data = intent
        // With no job, finish() runs without setResult, so the caller sees the default
        // RESULT_CANCELED.
        if (job != null) {
            data!!.putExtra("Job_Summary_Summary", job)
            setResult(Activity.RESULT_OK, data)
        }
        finish()
    }


    override fun onLocationClick(location: String) {
    }

    override fun onLongClick() {
    }

    override fun updateDeleteSelection(
        isDelete: Boolean,
        deleteIdSet: HashSet<Long>,
        position: Int
    ) {
    }

    override fun setMenuVisibility() {
    }

    override fun onCallClick(mobileNumber: String) {
    }

    override fun onOptionClick(view: View, jobId: Long, surveyId: Long) {
    }
}
