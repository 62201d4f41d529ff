/*
 * Carries a customer, agent or corporate contact for a job and makes it Parcelable. The no-arg
 * constructor and the Customer copy constructor both set id to -1 for a record that has not been
 * stored yet. The parcel constructor must read fields in the same order writeToParcel writes them.
 * address and accountType are not parcelled, so they come back null after a round trip, while
 * address_id survives.
 */
package com.beldator.sa.execution.db

import android.os.Parcel
import android.os.Parcelable

class JobCustomer : Parcelable {
    var id: Long = 0
    var name: String? = null
    var email: String? = null
    var mobileNumber: String? = null
    var address: JobAddress? = null
    /**
     * Row id of the linked address, kept apart from address so it survives parcelling. The data
     * source uses it to load and delete the address.
     */
    var address_id: Long = 0
    var contactPerson: String? = null
    var accountType: AccountType? = null
    var company: String? = null
    var salutaion: Int = 0
    var middleName: String? = null
    var lastName: String? = null
    var countryCode: String? = null
    var countryCodename: String? = null


    override fun toString(): String {
        // A null name yields the text "null", because toString on a null String? returns that.
        return "" + name.toString()
    }

    constructor() {
        id = -1
    }

    protected constructor(`in`: Parcel) {
        id = `in`.readLong()
        name = `in`.readString()
        email = `in`.readString()
        mobileNumber = `in`.readString()
        address_id = `in`.readLong()
        contactPerson = `in`.readString()
        company = `in`.readString()
        salutaion = `in`.readInt()
        middleName = `in`.readString()
        lastName = `in`.readString()
        countryCode = `in`.readString()
        countryCodename = `in`.readString()
    }

    constructor(customer: Customer) {
        id = -1
        // Throws NullPointerException when the source customer has no address; otherwise the
        // address is wrapped in a new JobAddress.
        this.address = JobAddress(customer.address!!)
        this.name = customer.name
        this.email = customer.email
        this.mobileNumber = customer.mobileNumber
        this.contactPerson = customer.contactPerson
        this.accountType = customer.accountType
        this.company = customer.company
        this.salutaion = customer.salutation
        this.middleName = customer.middleName
        this.lastName = customer.lastName
        this.countryCode = customer.countryCode
        this.countryCodename = customer.countryCodename
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeLong(id)
        dest.writeString(name)
        dest.writeString(email)
        dest.writeString(mobileNumber)

        dest.writeLong(address_id)
        dest.writeString(contactPerson)

        dest.writeString(company)
        dest.writeInt(salutaion)

        dest.writeString(middleName)

        dest.writeString(lastName)
        dest.writeString(countryCode)

        dest.writeString(countryCodename)

    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<JobCustomer> = object : Parcelable.Creator<JobCustomer> {
            override fun createFromParcel(`in`: Parcel): JobCustomer {
                return JobCustomer(`in`)
            }

            override fun newArray(size: Int): Array<JobCustomer?> {
                return arrayOfNulls(size)
            }
        }
    }


}
