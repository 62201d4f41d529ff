/*
 * Holds one expense record with its linked photos and lets it pass between Android components as a
 * Parcelable and appear in an album as an AlbumPhoto item.
 */
package com.beldator.sa.execution.db

import android.os.Parcel
import android.os.Parcelable

import com.beldator.sa.execution.customInterface.AlbumPhoto

class ExpenseType : Parcelable, AlbumPhoto {

    var id: Long = -1
    var job_id: Long = -1
    var survey_id: Long = 0
    var expDate: String? = null
    var expDesc: String? = null
    var expAmt: Float = 0.toFloat()
    var billDocPath: String? = null
    var photos: MutableList<Photo> = ArrayList()
    var signaturePath: String? = null


    /**
     * The no-argument form sets survey_id to -1, while the (expenseId, jobId) form keeps the field
     * default of 0.
     */
    constructor() {
        this.survey_id = -1
    }

    constructor(expenseId: Long, jobId: Long) {
        this.id = expenseId
        this.job_id = jobId
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them: id, survey_id, job_id,
     * then the strings and amount. Photos are not parcelled, so an instance built here starts with
     * an empty photo list.
     */
    constructor(`in`: Parcel) {
        this.id = `in`.readLong()
        this.survey_id = `in`.readLong()
        this.job_id = `in`.readLong()
        this.expDate = `in`.readString()
        this.expDesc = `in`.readString()
        this.expAmt = `in`.readFloat()
        this.billDocPath = `in`.readString()
        this.signaturePath = `in`.readString()
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(arg0: Parcel, flag: Int) {
        arg0.writeLong(this.id)
        arg0.writeLong(this.survey_id)
        arg0.writeLong(this.job_id)
        arg0.writeString(this.expDate)
        arg0.writeString(this.expDesc)
        arg0.writeFloat(this.expAmt)
        arg0.writeString(this.billDocPath)
        arg0.writeString(this.signaturePath)
    }

    override fun getItemName(): String? {
        return this.expDesc
    }

    override fun getAllPhotos(): List<Photo> {
        return this.photos
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ExpenseType> = object : Parcelable.Creator<ExpenseType> {
            override fun createFromParcel(`in`: Parcel): ExpenseType {
                return ExpenseType(`in`)
            }

            override fun newArray(size: Int): Array<ExpenseType?> {
                return arrayOfNulls(size)
            }
        }
    }

}
