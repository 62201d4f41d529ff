/*
 * Holds one row of the storage volume mapping table as mutable fields, each defaulting to zero.
 */
package com.beldator.sa.execution.db

data class StorageVolume(
    var id: Long = 0,
    var jobId: Long = 0,
    var wareHouseID: Long = 0,
    var partitionId: Long = 0,
    var goodsReceiveReturnID: Long = 0,
    var cftStorageVol: Float = 0f,
    var storageType: Int = 0,
    var haveSigh: Int = 0,
    var remoteId: Long = 0
)
