/*
 * Holds the filter, sort and search settings for a job list and a packet list, and turns them into
 * paged flows. The query methods store their arguments in the public fields and then write a new
 * random string into a state flow; that string is only a trigger. `getJobs` and `getPackets` map
 * each trigger to a fresh `Pager` whose source reads the fields as they stand at that moment.
 * `getPackets` must run before `onPacketListQueryChanged`, because the packet flow is created
 * lazily there.
 */
package com.beldator.sa.execution.model.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import androidx.paging.cachedIn

import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.SurveyDBadapter
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.model.datasource.ViewModelDataSource

import kotlin.random.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.transformLatest

class InventoryViewModel(val app: Application) : AndroidViewModel(app) {

    /**
     * Stays null until `getJobs` creates it. Until then, query changes only update the fields.
     */
    private var jobListQueryFlow: MutableStateFlow<String>? = null
    private var packetListQueryFlow: MutableStateFlow<String>? = null
    /**
     * The fixed seed gives the same token sequence in every instance.
     */
    private val random = Random(Int.MAX_VALUE)
    var fromDate = ""
    var toDate = ""
    /**
     * While these sets are null, `JobPagingData` skips the filtered query and loads all jobs.
     * `onJobListQueryChanged` always sets them to non-null sets.
     */
    var statusSet: HashSet<Int>? = null
    var jobTypeSet: HashSet<Int>? = null
    var transportSet: HashSet<Int>? = null
    var customerTypeSet: HashSet<Int>? = null
    var isGoodsReceived = false
    var isGoodsReturned = false
    var sort = SurveyDBadapter.NONE
    var searchText: String? = null
    var jobId: Long = -1
    var packetType: Int = 9
    var currentId: Long = 0
    var searchString: String? = null

    fun onJobListQueryChanged(
        fromDate: String, toDate: String, statusSet: HashSet<Int>, jobTypeSet: HashSet<Int>,
        transportSet: HashSet<Int>, customerTypeSet: HashSet<Int>, isGoodsReceived: Boolean, isGoodsReturned: Boolean,
        sort: Int, searchString: String?
    ) {
        this.fromDate = fromDate
        this.toDate = toDate
        this.statusSet = statusSet
        this.jobTypeSet = jobTypeSet
        this.transportSet = transportSet
        this.customerTypeSet = customerTypeSet
        this.isGoodsReceived = isGoodsReceived
        this.isGoodsReturned = isGoodsReturned
        this.sort = sort
        this.searchText = searchString

        // The safe call means that, before `getJobs` runs, only the fields change. The first pager
        // built later still reads them.
        jobListQueryFlow?.value = random.nextInt().toString()
    }

    suspend fun getJobs(): Flow<PagingData<Job>> {
        if (jobListQueryFlow == null)
            jobListQueryFlow = MutableStateFlow("")
        return withContext(Dispatchers.IO) {
            // `transformLatest` cancels collection of the previous pager when a new token arrives,
            // so only the latest query feeds the UI.
            jobListQueryFlow!!.transformLatest {
                emitAll(
                    Pager(
                        PagingConfig(
                            pageSize = 20
                        ),
                    ) {
                        // The lambda reads the fields on each pager creation, not when `getJobs`
                        // was called. The source ignores the page size of 20 and steps its offset
                        // by 100 per page key.
                        ViewModelDataSource.JobPagingData(
                            app as SurveyApp, fromDate, toDate, statusSet, jobTypeSet,
                            transportSet, customerTypeSet, isGoodsReceived, isGoodsReturned, sort, searchText
                        )
                    }.flow.cachedIn(viewModelScope)
                )
            }
        }
    }

    fun deleteAllSurvey(
        fromDate: String, toDate: String, statusSet: HashSet<Int>?, jobTypeSet: HashSet<Int>?,
        transportSet: HashSet<Int>?, customerTypeSet: HashSet<Int>?, isGoodsReceived: Boolean, isGoodsReturned: Boolean
    ) {
        (getApplication() as SurveyApp).mJobDataSource.deleteSelectedJob(
            fromDate, toDate, statusSet, jobTypeSet, transportSet, customerTypeSet, isGoodsReceived, isGoodsReturned
        )
        // Emitting a new token after the delete rebuilds the pager, so deleted jobs leave the
        // list.
        jobListQueryFlow?.value = random.nextInt().toString()
    }

    fun onPacketListQueryChanged(jobId: Long, packetType: Int, currentId: Long, searchString: String? = null)
    {
        this.jobId = jobId
        this.packetType = packetType
        this.currentId = currentId
        this.searchString = searchString
        // This throws a `NullPointerException` if `getPackets` has not yet created the flow.
        packetListQueryFlow!!.value = random.nextInt().toString()
    }

    suspend fun getPackets(): Flow<PagingData<Packet>>
    {
        if(packetListQueryFlow == null)
        {
            packetListQueryFlow = MutableStateFlow("")
        }
        return withContext(Dispatchers.IO)
        {
            packetListQueryFlow!!.transformLatest {
                emitAll(
                    Pager(
                        PagingConfig(
                            pageSize = 20
                        )
                    ) {
                        ViewModelDataSource.PacketPagingData(
                            app as SurveyApp,
                            jobId, packetType, currentId, searchString
                        )
                    }.flow.cachedIn(viewModelScope)
                )
            }
        }
    }
}
