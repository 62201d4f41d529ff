package com.beldator.sa.execution.db

import com.beldator.sa.execution.customInterface.AlbumPhoto

/**
 * A damage report row of a job: type 1 for the origin side (pre-packing checklist), type 2 for the
 * destination side. packetId is -1 for a report added by hand.
 */
class DamageReport : AlbumPhoto {

    var id: Long = -1
    var packetId: Long = -1
    var jobId: Long = -1
    var type: Int = 0
    var name: String? = null
    var code: String? = null
    var label: String? = null
    var description: String? = null
    var photos: ArrayList<Photo> = ArrayList()

    constructor()

    constructor(jobId: Long, type: Int) {
        this.jobId = jobId
        this.type = type
    }

    /**
     * A report for the packet's condition code on one side: type 1 reads the origin code, any
     * other type the destination code.
     */
    constructor(packet: Packet, type: Int) {
        this.packetId = packet.id
        this.jobId = packet.jobId
        this.type = type
        this.name = if (packet.packetType == 0) packet.name else packet.label
        this.label = packet.label
        this.code = if (type == 1) packet.originConditionCode else packet.destConditionCode
    }

    override fun getItemName(): String? {
        return name
    }

    override fun getAllPhotos(): List<Photo> {
        return photos
    }
}
