/*
 * Plain record of one storage allocation row, with zero defaults.
 */
package com.beldator.sa.execution.db

data class StorageAllocation(
    var id: Long = 0,
    var jobId: Long = 0,
    var wareHouseId: Long = 0,
    var partitionId: Long = 0,
    var storageVol: Float = 0f,
    var remoteId: Long = 0
    )
