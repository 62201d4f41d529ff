/*
 * Holds one enquiry's service type, dates, goods and storage details. The origin and destination
 * addresses are each kept both as an id and as an optional Address object.
 */
package com.beldator.sa.execution.db

class Enquiry {

    var id: Long = 0
    var service_type: Int = 0
    var estDelideryDate: String? = null
    var move_date: String? = null
    var loading_date: String? = null
    var goods_type: String? = null
    var product_type: String? = null
    var packing_date: String? = null
    var packingDateTo: String? = null
    var arrival_date: String? = null
    var storage_Product_Type: String? = null
    var storage_start_date: String? = null
    var storage_frequency: String? = null
    var storage_duration: Int = 0
    var storage_mode: String? = null
    var dest_address_id: Long = 0
    var dest_address: Address? = null
    var origin_address_id: Long = 0
    var origin_address: Address? = null

}
