/*
 * Holds a job's enquiry details (addresses, service and product types, scheduling dates and
 * storage settings) and carries them between components as a Parcelable. It can be built from an
 * Enquiry, which creates new JobAddress objects from both addresses and turns the storage
 * frequency and mode into ints through Utils. It can also be rebuilt from a Parcel. writeToParcel
 * and the Parcel constructor must handle the fields in one identical order, because Parcel data
 * carries no field names.
 */
package com.beldator.sa.execution.db

import android.content.Context
import android.os.Parcel
import android.os.Parcelable

import com.beldator.sa.execution.R
import com.beldator.sa.execution.utils.Utils

class JobEnquiry() : Parcelable {
    var originAddress: JobAddress? = null
    var destAddress: JobAddress? = null

    var id: Long = 0
    var service_type: Int = 0
    var product_type: String? = null
    var storage_Product_Type: String? = null
    var transport_type: Int = 0
    var job_type: Int = 0
    var job_direction: String? = null
    var goods_type: String? = null

    var move_date: String? = null
    var packing_date: String? = null
    var loading_date: String? = null
    var arrival_date: String? = null
    var packDateTo: String? = null
    var estDeliveryDate: String? = null
    var storage_start_date: String? = null

    var storage_frequency: Int = 0
    var storage_duration: Int = 0
    var storage_mode: Int = 0
    var storageGoodsCategory: Int = 0

    var origin_address_id: Long = 0
    var dest_address_id: Long = 0

    /**
     * Throws if either enquiry address is null. id, transport_type, job_type, job_direction,
     * storageGoodsCategory and both address ids keep their defaults of 0 or null.
     */
    constructor(enquiry: Enquiry, ctx: Context) : this() {
        originAddress = JobAddress(enquiry.origin_address!!)
        destAddress = JobAddress(enquiry.dest_address!!)

        service_type = enquiry.service_type
        // Falls back to the domestic moving string resource when the enquiry has no product type.
        product_type = if (enquiry.product_type != null) enquiry.product_type else ctx.getString(
            R.string.domestic_moving
        )
        storage_Product_Type = enquiry.storage_Product_Type
        goods_type = enquiry.goods_type
        move_date = enquiry.move_date
        packing_date = enquiry.packing_date
        loading_date = enquiry.loading_date
        arrival_date = enquiry.arrival_date
        storage_start_date = enquiry.storage_start_date
        storage_frequency = Utils.getStorageFrequencyInt(ctx, enquiry.storage_frequency)
        storage_duration = enquiry.storage_duration
        storage_mode = Utils.getStorageModeInt(ctx, enquiry.storage_mode)
        packDateTo=enquiry.packingDateTo
        estDeliveryDate=enquiry.estDelideryDate
    }

    /**
     * This write order is the contract the Parcel constructor follows. A new field must be written
     * here and read there at the same position, or every later field is read from the wrong place.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Null addresses survive the round trip, because writeParcelable records a null marker and
        // readParcelable returns null for it.
        dest.writeParcelable(originAddress, flags)
        dest.writeParcelable(destAddress, flags)
        dest.writeLong(id)
        dest.writeInt(service_type)
        dest.writeString(product_type)
        dest.writeString(storage_Product_Type)
        dest.writeInt(transport_type)
        dest.writeInt(job_type)
        dest.writeString(job_direction)
        dest.writeString(goods_type)
        dest.writeString(move_date)
        dest.writeString(packing_date)
        dest.writeString(loading_date)
        dest.writeString(arrival_date)
        // packDateTo and estDeliveryDate sit between arrival_date and storage_start_date in both
        // the write and read sequences.
        dest.writeString(packDateTo)
        dest.writeString(estDeliveryDate)
        dest.writeString(storage_start_date)
        dest.writeInt(storage_frequency)
        dest.writeInt(storage_duration)
        dest.writeInt(storage_mode)
        dest.writeInt(storageGoodsCategory)
        dest.writeLong(origin_address_id)
        dest.writeLong(dest_address_id)
    }

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<JobEnquiry> = object : Parcelable.Creator<JobEnquiry> {
            override fun createFromParcel(`in`: Parcel): JobEnquiry {
                return JobEnquiry(`in`)
            }

            // Builds the typed array used when a parcel holds several JobEnquiry objects.
            override fun newArray(size: Int) = arrayOfNulls<JobEnquiry>(size)
        }
    }

    constructor(`in`: Parcel) : this() {
        // JobAddress's class loader lets the parcel instantiate the stored JobAddress objects.
        originAddress = `in`.readParcelable(JobAddress::class.java.classLoader)
        destAddress = `in`.readParcelable(JobAddress::class.java.classLoader)
        id = `in`.readLong()
        service_type = `in`.readInt()
        product_type = `in`.readString()
        storage_Product_Type = `in`.readString()
        transport_type = `in`.readInt()
        job_type = `in`.readInt()
        job_direction = `in`.readString()
        goods_type = `in`.readString()
        move_date = `in`.readString()
        packing_date = `in`.readString()
        loading_date = `in`.readString()
        arrival_date = `in`.readString()
        packDateTo=`in`.readString()
        estDeliveryDate=`in`.readString()
        storage_start_date = `in`.readString()
        storage_frequency = `in`.readInt()
        storage_duration = `in`.readInt()
        storage_mode = `in`.readInt()
        storageGoodsCategory = `in`.readInt()
        origin_address_id = `in`.readLong()
        dest_address_id = `in`.readLong()

    }
}
