/*
 * Holds one delivery note's customer contact details, services, signatures, remarks and address as
 * nullable strings, with -1 in each of its four Long ids until real values are set.
 */
package com.beldator.sa.execution.db

class DeliveryNote {
    var delivery_date: String? = null
    var delivery_time: String? = null
    var name: String? = null
    var phoneNumber: String? = null
    var email: String? = null
    var additionalService: String? = null
    var handymanService: String? = null
    var custSign: String? = null
    var supSign: String? = null
    var customer_remarks: String? = null
    var supervisor_feedback: String? = null
    var delivery_address: String? = null
    var survey_id: Long = -1
    var execution_id: Long = -1
    var remoteId: Long = -1
    var id: Long = -1
}
