/*
 * Streams job data from the host activity's view model into the list adapter; collectLatest
 * cancels any pending submit when newer data arrives.
 */
package com.beldator.sa.execution.fragments.survey

import com.beldator.sa.execution.HomeActivity

import kotlinx.coroutines.flow.collectLatest

suspend fun SurveyListFragment.loadJobs() {

    val viewModel = (requireActivity() as HomeActivity).viewModel

    viewModel.getJobs().collectLatest {
        mSurveyDbAdapter.submitData(it)
    }
}
