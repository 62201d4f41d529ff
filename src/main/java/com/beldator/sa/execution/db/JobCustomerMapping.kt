/*
 * Ties one survey to the ids of its individual customer, agent and corporate contact, optionally
 * carrying those contacts themselves, and parcels all of it. The parcel constructor reads the
 * nested contacts and the ids in the order writeToParcel writes them.
 */
package com.beldator.sa.execution.db

import android.os.Parcel
import android.os.Parcelable

class JobCustomerMapping() : Parcelable {
    var customer: JobCustomer? = null
    var agent: JobCustomer? = null
    var corporate: JobCustomer? = null
    /**
     * Private and set only through setSurveyId, yet still written to and read from the parcel.
     */
    private var surveyId: Long = 0
    var customerId: Long = 0
    var agentId: Long = 0
    var corporationId: Long = 0

    protected constructor(parcel: Parcel) : this() {
        customer = parcel.readParcelable(JobCustomer::class.java.classLoader)
        agent = parcel.readParcelable(JobCustomer::class.java.classLoader)
        corporate = parcel.readParcelable(JobCustomer::class.java.classLoader)
        surveyId = parcel.readLong()
        customerId = parcel.readLong()
        agentId = parcel.readLong()
        corporationId = parcel.readLong()
    }




    /**
     * Picks one account type: agent first, then corporate, then individual, treating -1 as an
     * absent id. The ids default to 0, not -1, so a new mapping with nothing set reports AGENT.
     * With agentId = -1 and corporationId = 5, the result is CORPORATE.
     */
    val type: AccountType?
        get() {
            if (agentId != -1L)
                return AccountType.AGENT
            else if (corporationId != -1L)
                return AccountType.CORPORATE
            else if (customerId != -1L)
                return AccountType.INDIVIDUAL
            else
                return null
        }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeParcelable(customer, flags)
        dest.writeParcelable(agent, flags)
        dest.writeParcelable(corporate, flags)
        dest.writeLong(surveyId)
        dest.writeLong(customerId)
        dest.writeLong(agentId)
        dest.writeLong(corporationId)
    }

    fun setSurveyId(surveyId: Long) {
        this.surveyId = surveyId
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<JobCustomerMapping> = object : Parcelable.Creator<JobCustomerMapping> {
            override fun createFromParcel(parcel: Parcel): JobCustomerMapping {
                return JobCustomerMapping(parcel)
            }

            override fun newArray(size: Int): Array<JobCustomerMapping?> {
                return arrayOfNulls(size)
            }
        }
    }
}
