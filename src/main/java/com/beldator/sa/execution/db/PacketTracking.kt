/*
 * Holds one tracking record's ids and task type; vehicleResourceId starts at -1.
 */
package com.beldator.sa.execution.db

class PacketTracking {
    var id: Long = 0
    var jobId: Long = 0
    var packetId: Long = 0
    var taskId: Long = 0
    var taskType: Int = 0
    var vehicleResourceId: Long = -1
}
