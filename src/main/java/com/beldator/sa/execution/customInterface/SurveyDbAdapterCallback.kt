/*
 * Routes a survey list row's actions to its host. These cover call and location taps, row,
 * warehouse, summary and option clicks carrying ids, long-press, menu visibility and
 * deletion-selection updates.
 */
package com.beldator.sa.execution.customInterface

import android.view.View

import java.util.HashSet

interface SurveyDbAdapterCallback {
    fun onCallClick(mobileNumber:String)

    fun onLocationClick(location: String)

    fun onClick(position: Int, jobId: Long, surveyId : Long, transportMode: Int)

    fun onWareHouseClick(id: Long)

    fun onSummaryClick(id: Long)

    fun onOptionClick(view: View, jobId: Long, surveyId: Long)

    fun onLongClick()

    fun setMenuVisibility()

    fun updateDeleteSelection(isDelete: Boolean, deleteIdSet: HashSet<Long>, position: Int)

}
