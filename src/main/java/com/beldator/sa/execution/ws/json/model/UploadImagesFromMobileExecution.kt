/*
 * Holds nine nullable strings describing one upload entry and lets Android pass the entry between
 * components as a Parcelable. writeToParcel writes the fields in a fixed order, and the Parcel
 * constructor, reached through CREATOR, reads them back in that same order. The companion's string
 * constants are never read by this class.
 */
package com.beldator.sa.execution.ws.json.model

import android.os.Parcel
import android.os.Parcelable

class UploadImagesFromMobileExecution() : Parcelable {
    var id: String? = null
    var type: String? = null
    var subject: String? = null
    var remark: String? = null
    var file: String? = null
    var pageType: String? = null
    var signType: String? = null
    var jobOrderid: String? = null
    var packetid: String? = null

    /**
     * This order must match the reads in the Parcel constructor field for field. Swapping two
     * lines would put, say, the subject into type on the receiving side. A null is written and
     * read back as null.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.id)
        dest.writeString(this.type)
        dest.writeString(this.subject)
        dest.writeString(this.remark)
        dest.writeString(this.file)
        dest.writeString(this.pageType)
        dest.writeString(this.signType)
        dest.writeString(this.jobOrderid)
        dest.writeString(this.packetid)
    }

    /**
     * Returns zero because the object carries no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    protected constructor(`in`: Parcel) : this() {
        this.id = `in`.readString()
        this.type = `in`.readString()
        this.subject = `in`.readString()
        this.remark = `in`.readString()
        this.file = `in`.readString()
        this.pageType = `in`.readString()
        this.signType = `in`.readString()
        this.jobOrderid = `in`.readString()
        this.packetid = `in`.readString()
    }

    companion object {
        const val PART_ID = "ID"
        const val PART_TYPE = "Type"
        const val PART_SUBJECT = "Subject"
        const val PART_REMARK = "Remarks"
        const val PART_PAGE_TYPE = "PageTypeID"
        const val PART_SIGN_TYPE = "SignatureType"
        const val PART_ORDER_ID = "JobOrderID"
        /**
         * Unlike the PART_ keys, these two have no matching field in this class.
         */
        const val SIGN_LOCATION_LAT = "SignatureLatitude"
        const val SIGN_LOCATION_LOG = "SignatureLongitude"
        const val PART_PACKET_ID = "PacketId"

        @JvmField
        val CREATOR: Parcelable.Creator<UploadImagesFromMobileExecution?> = object : Parcelable.Creator<UploadImagesFromMobileExecution?> {
            override fun createFromParcel(source: Parcel): UploadImagesFromMobileExecution? {
                return UploadImagesFromMobileExecution(source)
            }

            override fun newArray(size: Int): Array<UploadImagesFromMobileExecution?> {
                return arrayOfNulls(size)
            }
        }
    }
}
