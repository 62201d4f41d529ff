/*
 * Plain holder of five Long ids, each starting at 0.
 */
package com.beldator.sa.execution.db

class ResourceMapping {

    var equipmentId = 0L
    var jobId = 0L
    var manPowerId = 0L
    var taskId = 0L
    var vehicleAllocationId = 0L

}
