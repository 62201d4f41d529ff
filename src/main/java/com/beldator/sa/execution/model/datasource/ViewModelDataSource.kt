package com.beldator.sa.execution.model.datasource

import androidx.paging.PagingSource
import androidx.paging.PagingState

import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.SurveyDBadapter
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.Packet

class ViewModelDataSource {

    /**
     * Base for both sources below; pages are keyed by 1-based page numbers, so it only supplies
     * getRefreshKey.
     */
    abstract class MyPagingData<T: Any, V: Any> : PagingSource<Int, V>() {

        override fun getRefreshKey(state: PagingState<Int, V>): Int? {
            // We need to get the previous key (or next key if previous is null) of the page
            // that was closest to the most recently accessed index.
            // Anchor position is the most recently accessed index
            return state.anchorPosition?.let { anchorPosition ->
                state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1)
                    ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
            }
        }

    }

    class JobPagingData(
        private val app: SurveyApp, private val fromDate: String, private val toDate: String, private val status: HashSet<Int>?,
        private val jobTypeSet: HashSet<Int>?, private val transportSet: HashSet<Int>?, private val customerTypeSet: HashSet<Int>?, private val isGoodsReceived: Boolean,
        private val isGoodsReturned: Boolean, private val sort: Int, private val searchText: String?
    ) : MyPagingData<Int, Job>() {
        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Job> {
            // Start refresh at page 1 if undefined.
            val nextPageNumber = params.key ?: 1
            // The filtered query runs when any set is given, with missing sets passed as empty. A
            // null result falls back to getAllJobs.
            var list = if(status != null || jobTypeSet != null || transportSet != null || customerTypeSet != null)
                // Offsets step 100 rows per page, whatever the Pager's pageSize, e.g. page 3 reads
                // from offset 200.
                app.mJobDataSource.getJobsForPagination(fromDate, toDate, status ?: HashSet(), jobTypeSet ?: HashSet(), transportSet ?: HashSet(), customerTypeSet ?: HashSet(), isGoodsReceived, isGoodsReturned, (nextPageNumber-1)*100)
            else null

            if(list == null){
                list = arrayListOf()
                app.mJobDataSource.getAllJobs(list, (nextPageNumber-1)*100)
            }
            // Search and sort run after the page is fetched, so they only act on that page's rows.
            if (!searchText.isNullOrBlank()) {
                list = app.mJobDataSource.filteredListForSearch(list, searchText)
            }
            if(sort != SurveyDBadapter.NONE) {
                app.mJobDataSource.sortListByOrder(list, sort)
            }
            // nextKey tests the job table's row count, not the filtered page, so a page with no
            // matches does not stop further appends.
            return LoadResult.Page(
                data = list,
                prevKey = if (nextPageNumber == 1) null else nextPageNumber - 1,
                nextKey = if (nextPageNumber * 100 >= app.mJobDataSource.getProfilesCount(null, null)) null else nextPageNumber + 1
            )
        }
    }

    class PacketPagingData(
        private val app: SurveyApp, private val jobId: Long, private val packetType: Int, private val currentId: Long, private val searchString: String?
    ) : MyPagingData<Int, Packet>() {
        override suspend fun load(params: LoadParams<Int>): LoadResult<Int, Packet> {
            // Start refresh at page 1 if undefined.
            val nextPageNumber = params.key ?: 1
            // A null result becomes an empty page, which also ends paging.
            val list = app.mPacketDataSource.getAllPacketAccToPacketTypeFilterPaging(
                jobId, packetType, currentId, searchString, (nextPageNumber-1)*100) ?: listOf()
            return LoadResult.Page(
                data = list,
                prevKey = if (nextPageNumber == 1) null else nextPageNumber - 1,
                nextKey = if (list.isEmpty()) null else nextPageNumber + 1
            )
        }
    }
}
