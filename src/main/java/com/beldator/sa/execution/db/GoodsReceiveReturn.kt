/*
 * Room entity for one goods receive or return record: ids tying it to a job, import, warehouse and
 * bays, storage and volume figures with Int unit codes, dates kept as strings, signature file
 * paths, and signed and synced markers kept as Int.
 */
package com.beldator.sa.execution.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class GoodsReceiveReturn {


    @PrimaryKey(autoGenerate = true)
    var id: Long = -1

    var jobId: Long = -1
    var importId: Long = -1
    var warehouseId: Long = -1
    var remoteId: Long = 0
    var receivedBy:String?=null
    var vehicleDetails:String?=null
    var receivedArea:Float=0.0f
    var recvAreaUnit:Int=0;
    var bayId:Long=0
    var transportFromBayId:Long=0
    var storageType:String?=null
    var storageOpearationType:Int=0
    var recVolume:Float=0.0f
    var recVolumeUnit:Int=0

    var expireData:String?=null

    var time:String?=null
    var inDate:String?=null
    var outDate:String?=null
    var createDate:String?=null
    var description:String?=null
    var supervisorSignAbsPath:String?=null
    var customerSignAbsPath:String?=null

    var isSigned:Int=0
    var isSynched:Int=0

    /**
     * Nullable, but defaults to 0.0, so a new record carries zero coordinates rather than null.
     */
    var longitude: Double? = 0.0
    var latitude: Double? = 0.0

    var type:Int=0

}
