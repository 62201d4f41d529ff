/*
 * A mutable holder for ids, a type code, a received volume and an expiry string, with a default
 * for every field.
 */
package com.beldator.sa.execution.db

/**
 * Because every field has a default, it can be built with no arguments: id, partitionId,
 * wareHouseId and binId start at -1, and the other numbers at 0.
 */
class GoodsReceiveReturnPacketMapping (
    var id: Long = -1L,
    var jobId: Long = 0L,
    var type: Int = 0,
    var goodsReceiveReturnId: Long = 0L,

    var packetId: Long = 0L,
    var partitionId: Long = -1L,
    var wareHouseId: Long = -1,
    var binId: Long = -1,
    var rcvVolume: Float = 0.0f,
    var expiryDate: String? = "",
    var remoteId: Long? = 0L
)
