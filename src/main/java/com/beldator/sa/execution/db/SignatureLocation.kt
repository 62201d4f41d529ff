/*
 * Records where and when a job was signed, with summary type, address and sign type; id sits
 * outside the constructor, so equals and hashCode ignore it.
 */
package com.beldator.sa.execution.db

data class SignatureLocation(
        var jobId: Long = 0,
        var longitude: Double? = 0.0,
        var latitude: Double? = 0.0,
        var summeryType: String = "",
        var address: String = "",
        var dateTime: String? = "",
        var signType: Int = 0) {
    var id : Long = 0
}
