/*
 * Holds a flat copy of a job's shipper contact, move dates and delivery address, plus fields for
 * alternate contacts at the origin and the destination. The no-argument constructor leaves every
 * field at its default. The Job constructor fills the shipper, date and delivery fields and leaves
 * id at -1 and the alternate-contact fields at their defaults.
 */
package com.beldator.sa.execution.db

class CustomerInfo {


    /**
     * -1 is the value of both ids until one is assigned.
     */
    var id:Long = -1
    var jobId:Long=-1
    var salutation = 0
    var name:String?=null
    var mobile:String?=null
    var mail:String?=null
    var address:String?=null
    var imagePath:String?=null
    var departureDate:String?=null
    var arrivalDate:String?=null
    var signature:String?=null
    var altName:String?=null
    var altSalutation =0
    var altMobile:String?=null
    var altMail:String?=null
    var deliveryAddress:String?= null
    var destAltName:String?=null
    var destAltMobile:String?=null
    var destAltMail:String?=null
    var destAltSalutation =0
    var destAltAddress:String?=null
    var isAlternateContact=0
    var isDestAlternateContact=0


    constructor(){
        id = -1
        jobId = -1
    }

    constructor(job:Job){
        jobId  = job.id
        val shipper = job.shipper
        salutation =  shipper?.salutaion ?: 0
        name = shipper?.name
        mobile = shipper?.mobileNumber
        mail  = shipper?.email
        val address = shipper?.address
        this.address = address?.address


        departureDate = job.jobEnquiry?.move_date
        arrivalDate = job.jobEnquiry?.arrival_date
        // Joins the non-blank parts with ", ", so address "12 Main St", city "Leeds" and country
        // "UK" give "12 Main St, Leeds, UK". A null destAddress leaves deliveryAddress null.
        // Country is only checked for null, not for being blank.
        job.jobEnquiry?.destAddress?.let {
            deliveryAddress = if(it.address.isNullOrBlank()) ""
            else "${it.address}, "
            deliveryAddress += if(it.city.isNullOrBlank()) ""
            else "${it.city}, "
            deliveryAddress += if(it.country == null) ""
            else it.country
        }

    }

}
