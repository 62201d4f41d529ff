/*
 * Job holds one job's customer links, schedule, packets, signature file paths and flat vehicle/pet
 * figures, and is passed between Android components as a Parcelable. The Parcel constructor and
 * writeToParcel must read and write the same fields in the same order. Only part of the state
 * travels: the lists, the survey, several signature paths and some totals are never written, so
 * they come back null or at their defaults after unparcelling. The shipper lookups choose a party
 * from the JobCustomerMapping ids, where -1 means that party is absent. The packet helpers each
 * build a new filtered list from packets without changing it.
 */
package com.beldator.sa.execution.db

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import com.beldator.sa.execution.utils.Utils

/**
 * The no-argument constructor leaves every field at the default shown below. The other two
 * constructors call it first and then overwrite fields from a Parcel or a Survey.
 */
class Job() : Parcelable {

    var jobCustomer: JobCustomer? = null

    var jobEnquiry: JobEnquiry? = null

    var jobCustomerMapping: JobCustomerMapping? = null

    /**
     * This list and the other collections below are not parcelled, so a Job rebuilt from a Parcel
     * has them all null.
     */
    var equipments: ArrayList<Equipment>? = null

    var packets: ArrayList<Packet>? = null

    var deliveryNotes: ArrayList<DeliveryNote>? = null

    var expenseTypes: ArrayList<ExpenseType>? = null

    var survey: Survey? = null

    var manpowers: ArrayList<Manpower>? = null

    var vehicleAllocation: ArrayList<VehicleAllocation>? = null

    /**
     * These sign paths, documents and goodsReceiveReturns are not written to the Parcel, unlike
     * the packing to delivery sign paths further down.
     */
    var handymanServicesCustSignAbsPath: String? = null
    var handymanServicesSupSignAbsPath: String? = null
    var damageReportCustSignAbsPath: String? = null
    var damageReportSupSignAbsPath: String? = null
    var additionalServicesCustSignAbsPath: String? = null
    var additionalServicesSupSignAbsPath: String? = null
    var prePackingCustSignAbsPath: String? = null
    var prePackingSupSignAbsPath: String? = null
    var documents: ArrayList<Document>? = null
    var goodsReceiveReturns: ArrayList<GoodsReceiveReturn>? = null

    /**
     * This value is parcelled after totalPackedWeight and before volUnit, not where it is
     * declared.
     */
    var multiAddressType: Int = -1

    var uniqueId: String? = null
    var id: Long = 0
    var remoteId: Long = -1
    var custId: Long = -1
    var enquiryId: Long = -1
    var warehouseId: Long = -1
    var jobStringId: String? = null
    var jobOrderId: String? = null
    var jobStringOrderId: String? = null
    var surveyId: Long = 0
    var surveyTransportMode: Int = 0

    var job_date: String? = null

    var job_start_date: String? = null

    var job_end_date: String? = null

    var job_reporting_time: String? = null

    var customer_remarks: String? = null

    var surveyor_feedback: String? = null
    var transport_mode: Int = -1

    /**
     * Defaults to 3 and is parcelled as a plain int after transport_mode.
     */
    var status = 3
    var signatureLoc: String? = null

    /**
     * This field, incPetFlag and isFlat are the only nullable ints parcelled with a presence byte,
     * so null survives a round trip.
     */
    var incVehicleFlag: Int? = null

    var incPetFlag: Int? = null

    var isFlat: Int? = null

    var cftPackedVol: Float = 0f
    var jobArticleType: Int = 0
    var numberOfPackets: Int = 0
    var packingCustSignAbsPath: String? = null
    var packingSupSignAbsPath: String? = null
    var jobCustSignAbsPath: String? = null
    var jobSupSignAbsPath: String? = null
    var feedbackCustSignAbsPath: String? = null
    var feedbackSupSignAbsPath: String? = null
    var insuranceCustSignAbsPath: String? = null
    var insuranceSupSignAbsPath: String? = null
    var deliveryCustSignAbsPath: String? = null
    var deliverySupSignAbsPath: String? = null

    var fireBaseMessage: String? = null
    var fireBaseMobile: String? = null
    var isMilitary: Int = 0
    var militaryType: Int = 0
    var isNoVolume: Int = 0
    var shipmentType: Long = 0L
    var transportType: TransportType? = null
    var freightDescription: String? = null
    var job_instruction: String? = null

    var totalPackedWeight: Float = 0f
    /**
     * totalVolume, totalChargableWeight and its unit are not parcelled.
     */
    var totalVolume : Float = 0f
    var volUnit: String? = null
    var wtUnit: String? = null

    var totalChargableWeight: Float? = null
    var totalChargableWeightUnit: Int? = null
    /**
     * These vehicle and pet flat values are written as -1 or -1f when null and read back as plain
     * numbers, so a null becomes -1 after a round trip.
     */
    var isVehicleFlatVolume: Float? = null
    var isVehicleFlatVolUnit: Int? = null

    var isVehicleFlatQty: Int? = null
    var isVehicleFlatWgt: Float? = null
    var isVehicleFlatWgtUnit: Int? = null
    var isPetFlatVolume: Float? = null
    var isPetFlatVolUnit: Int? = null

    var isPetFlatQty: Int? = null
    var isPetFlatWgt: Float? = null
    var isPetFlatWgtUnit: Int? = null
    /**
     * jobGrossPercentage, isFlatVolFlag and singDate are not parcelled.
     */
    var jobGrossPercentage: Float = 0f
    var isFlatVolFlag: Int = 0
    var singDate: String? = null

    /**
     * None of the fields from here to loadingSupSignPath/unLoadingSupSignPath are parcelled except
     * totalGoodsReceiveVol and storageUnit.
     */
    var feedbackQuestions: ArrayList<FeedbackQuestion>? = null
    var insuranceForm: List<InsuranceForm>? = null
    var insurances: Insurance? = null
    var resourceMappings: ArrayList<ResourceMapping>? = null
    var totalGoodsReceiveVol: Float = 0f
    var storageUnit: Int = 0
    var remarks_exception: String? = null
    var jobFeedback: String? = null
    var jobRemarks: String? = null
    var tasks: ArrayList<Task>? = null
    var loadingSupSignPath: String? = null
    var unLoadingSupSignPath: String? = null
    /**
     * Parcelled last, so it is also the final value read back.
     */
    var isMultiSupervisor = 0

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added, moved or removed
     * on one side shifts every later read and mixes values up, so change both methods together.
     */
    protected constructor(parcel: Parcel) : this() {
        jobCustomer = parcel.readParcelable(JobCustomer::class.java.classLoader)
        jobEnquiry = parcel.readParcelable(JobEnquiry::class.java.classLoader)
        jobCustomerMapping = parcel.readParcelable(JobCustomerMapping::class.java.classLoader)

        uniqueId = parcel.readString()
        id = parcel.readLong()
        remoteId = parcel.readLong()
        custId = parcel.readLong()
        enquiryId = parcel.readLong()
        warehouseId = parcel.readLong()
        jobStringId = parcel.readString()
        jobOrderId = parcel.readString()
        jobStringOrderId = parcel.readString()
        surveyId = parcel.readLong()
        surveyTransportMode = parcel.readInt()
        job_date = parcel.readString()
        job_start_date = parcel.readString()
        job_end_date = parcel.readString()
        job_reporting_time = parcel.readString()
        customer_remarks = parcel.readString()
        surveyor_feedback = parcel.readString()
        transport_mode = parcel.readInt()
        status = parcel.readInt()
        signatureLoc = parcel.readString()
        // A 0 byte means null was written with no int after it. Any other byte means an int
        // follows.
        incVehicleFlag =
            if (parcel.readByte().toInt() == 0) {
                null
            } else {
                parcel.readInt()
            }

        incPetFlag =
            if (parcel.readByte().toInt() == 0) {
                null
            } else {
                parcel.readInt()
            }

        isFlat =
            if (parcel.readByte().toInt() == 0) {
                null
            } else {
                parcel.readInt()
            }
        cftPackedVol = parcel.readFloat()
        jobArticleType = parcel.readInt()
        numberOfPackets = parcel.readInt()
        packingCustSignAbsPath = parcel.readString()
        packingSupSignAbsPath = parcel.readString()
        jobCustSignAbsPath = parcel.readString()
        jobSupSignAbsPath = parcel.readString()
        feedbackCustSignAbsPath = parcel.readString()
        feedbackSupSignAbsPath = parcel.readString()
        insuranceCustSignAbsPath = parcel.readString()
        insuranceSupSignAbsPath = parcel.readString()
        deliveryCustSignAbsPath = parcel.readString()
        deliverySupSignAbsPath = parcel.readString()
        fireBaseMessage = parcel.readString()
        fireBaseMobile = parcel.readString()
        isMilitary = parcel.readInt()
        militaryType = parcel.readInt()
        isNoVolume = parcel.readInt()
        shipmentType = parcel.readLong()
        // writeToParcel stores the ordinal or -1 for null. An ordinal outside
        // TransportType.values(), for example 5 when the enum has only 3 entries, gives null
        // instead of throwing. Reordering the enum entries changes which constant a stored number
        // maps to.
        val readInt = parcel.readInt()
        transportType = if (readInt == -1) null else try {
            TransportType.values()[readInt]
        } catch (e: IndexOutOfBoundsException) {
            null
        }
        freightDescription = parcel.readString()
        job_instruction = parcel.readString()
        totalPackedWeight = parcel.readFloat()
        multiAddressType = parcel.readInt()
        volUnit = parcel.readString()
        wtUnit = parcel.readString()
        // These reads take the -1 sentinels at face value. Example: a null isPetFlatQty is written
        // as -1 and read back as -1, not null.
        isVehicleFlatVolume = parcel.readFloat()

        isVehicleFlatVolUnit =
            parcel.readInt()

        isVehicleFlatQty =
            parcel.readInt()

        isVehicleFlatWgt =
            parcel.readFloat()

        isVehicleFlatWgtUnit =
            parcel.readInt()

        isPetFlatVolume =
            parcel.readFloat()

        isPetFlatVolUnit =
            parcel.readInt()

        isPetFlatQty =
            parcel.readInt()

        isPetFlatWgt =
            parcel.readFloat()

        isPetFlatWgtUnit =
            parcel.readInt()
        // totalGoodsReceiveVol, storageUnit and isMultiSupervisor are the last three values
        // written, in this order.
        totalGoodsReceiveVol = parcel.readFloat()
        storageUnit = parcel.readInt()
        isMultiSupervisor = parcel.readInt()
    }

    /**
     * Builds a new job from a survey. Both start and end date come from the survey's scheduled
     * date. warehouseId is set to 0, while the no-argument default is -1. shipmentType becomes 36
     * only when isSeaLCL is 1 and otherwise stays 0. The other ids keep their defaults.
     */
    constructor(survey: Survey, transport: Int) : this() {
        warehouseId = 0
        surveyId = survey.id
        transport_mode = transport
        job_date = survey.survey_date
        job_start_date = survey.survey_scheduled_date
        job_end_date = survey.survey_scheduled_date
        job_reporting_time = survey.survey_scheduled_time
        customer_remarks = survey.customer_remarks
        surveyor_feedback = survey.surveyor_feedback
        incPetFlag = survey.incPetFlag
        incVehicleFlag = survey.incVehicleFlag
        if (survey.isSeaLCL == 1)
            shipmentType = 36L
        isMultiSupervisor = 0;
    }


    // Picks agent, corporate, customer or the job's own customer depending on which mapping ids are set
    val shipper: JobCustomer? get() {
        // A null mapping yields null. Example cases, where -1 means absent: agent 7 only gives
        // mapping.agent; agent 7 with corporation 2 gives mapping.corporate; any case with a
        // customer id and a corporation or agent gives mapping.customer. A customer id with no
        // agent and no corporation gives this.jobCustomer, not mapping.customer, and so does the
        // else branch when all three ids are -1.
        return this.jobCustomerMapping?.let { mapping: JobCustomerMapping ->
            when {
                mapping.agentId != -1L && mapping.customerId == -1L && mapping.corporationId != -1L -> {
                    mapping.corporate
                }
                mapping.agentId != -1L && mapping.corporationId == -1L && mapping.customerId == -1L -> {
                    mapping.agent
                }

                mapping.agentId == -1L && mapping.corporationId != -1L && mapping.customerId != -1L -> {
                    mapping.customer
                }

                mapping.agentId == -1L && mapping.corporationId != -1L && mapping.customerId == -1L -> {
                    mapping.corporate
                }

                mapping.agentId == -1L && mapping.corporationId == -1L && mapping.customerId != -1L -> {
                    this.jobCustomer
                }

                mapping.agentId != -1L && mapping.corporationId == -1L && mapping.customerId != -1L -> {
                    mapping.customer
                }

                mapping.agentId != -1L && mapping.corporationId != -1L && mapping.customerId != -1L -> {
                    mapping.customer
                }
                else ->
                    this.jobCustomer
            }
        }
    }

    /**
     * Uses the same case table as shipper. Corporate and agent cases return the bare name and
     * throw if the object or its name is null. Customer cases go through getName for the
     * salutation and last name. A null mapping returns an empty string.
     */
    fun getShipperName(context: Context): String {
        return this.jobCustomerMapping?.let { mapping: JobCustomerMapping ->
            when {
                mapping.agentId != -1L && mapping.customerId == -1L && mapping.corporationId != -1L -> {
                    mapping.corporate!!.name!!
                }
                mapping.agentId != -1L && mapping.corporationId == -1L && mapping.customerId == -1L -> {
                    mapping.agent!!.name!!
                }

                mapping.agentId == -1L && mapping.corporationId != -1L && mapping.customerId != -1L -> {
                    mapping.customer.getName(context)
                }

                mapping.agentId == -1L && mapping.corporationId != -1L && mapping.customerId == -1L -> {
                    mapping.corporate!!.name!!
                }

                mapping.agentId == -1L && mapping.corporationId == -1L && mapping.customerId != -1L -> {
                    this.jobCustomer.getName(context)
                }

                mapping.agentId != -1L && mapping.corporationId == -1L && mapping.customerId != -1L -> {
                    mapping.customer.getName(context)
                }

                mapping.agentId != -1L && mapping.corporationId != -1L && mapping.customerId != -1L -> {
                    mapping.customer.getName(context)
                }
                else ->
                    this.jobCustomer.getName(context)
            }
        } ?: ""

    }


    /**
     * Same case table as shipper. Every branch uses !!, so a missing party or a null mobileNumber
     * throws NullPointerException. An empty string comes back only when jobCustomerMapping itself
     * is null.
     */
    fun getMobileNumber(): String {
        return this.jobCustomerMapping?.let { mapping: JobCustomerMapping ->
            when {
                mapping.agentId != -1L && mapping.customerId == -1L && mapping.corporationId != -1L -> {
                    mapping.corporate!!.mobileNumber!!
                }
                mapping.agentId != -1L && mapping.corporationId == -1L && mapping.customerId == -1L -> {
                    mapping.agent!!.mobileNumber!!
                }

                mapping.agentId == -1L && mapping.corporationId != -1L && mapping.customerId != -1L -> {
                    mapping.customer!!.mobileNumber!!
                }

                mapping.agentId == -1L && mapping.corporationId != -1L && mapping.customerId == -1L -> {
                    mapping.corporate!!.mobileNumber!!
                }

                mapping.agentId == -1L && mapping.corporationId == -1L && mapping.customerId != -1L -> {
                    this.jobCustomer!!.mobileNumber!!
                }

                mapping.agentId != -1L && mapping.corporationId == -1L && mapping.customerId != -1L -> {
                    mapping.customer!!.mobileNumber!!
                }

                mapping.agentId != -1L && mapping.corporationId != -1L && mapping.customerId != -1L -> {
                    mapping.customer!!.mobileNumber!!
                }
                else ->
                    this.jobCustomer!!.mobileNumber!!
            }
        } ?: ""
    }


    /**
     * Throws if the receiver or its name is null. A null salutaion is looked up as 0, and a null
     * lastName becomes an empty string. Example: a blank salutation with name "Ann" and no last
     * name gives " Ann " with a leading and trailing space. A non-blank salutation is joined to
     * the name with no separator.
     */
    private fun JobCustomer?.getName(context: Context): String {
        var salutaion = Utils.getSalutationStr(context, this!!.salutaion ?: 0)
        return if (salutaion.isBlank())
            salutaion + " " + this.name!! + " " + (this.lastName ?: "")
        else
            salutaion + "" + this.name!! + " " + (this.lastName ?: "")
    }

    /**
     * Keeps packets whose packetType is non-zero and whose refId is 0, then sorts them by
     * packetIndex. Null or empty packets give an empty list. A new mutable list is built on every
     * call, so editing it does not touch packets.
     */
    fun getAllPackedPackets(): MutableList<Packet> = ArrayList<Packet>().apply {
        if (!packets.isNullOrEmpty()) {
            val filterNot = packets?.filter { it.packetType != 0  && it.refId == 0L}
            filterNot?.let { this.addAll(it) }
        }
    }.sortedBy { it.packetIndex }.toMutableList()

    /**
     * Sums chargeabelWeight over getAllPackedPackets only. Items with packetType 0 are excluded,
     * and no packets gives 0f.
     */
    fun getTotalChargeableWtOfPackets() : Float {
        var total = 0f
        this.getAllPackedPackets().forEach {
            total += it.chargeabelWeight
        }
        return total
    }


    /**
     * Keeps packetType 0 entries that have a non-zero refId and are not hidden (isHide != 1), plus
     * every packetType 6 entry whatever its refId or isHide. Unlike getAllPackedPackets, the
     * result is not sorted and keeps the order of packets.
     */
    fun getAllPackedItems(): List<Packet> = ArrayList<Packet>().apply {
        if (!packets.isNullOrEmpty()) {
            val filterNot = packets?.filter { (it.packetType == 0 && it.refId != 0L && it.isHide != 1) || it.packetType == 6 }
            filterNot?.let { this.addAll(it) }
        }
    }

    /**
     * Any packet with non-blank handyman text, of any packetType. Null packets give an empty list.
     */
    fun getAllHandymanItems() = packets?.filter {
        !it.handyman.isNullOrBlank()
    } ?: ArrayList()


    /**
     * A packet flagged for loading, unloading or both is included once.
     */
    fun getLoadUnloadPacket(): List<Packet> {
        return ArrayList<Packet>().apply {
            if (!packets.isNullOrEmpty()) {
                this.addAll(packets!!.filter { it.isLoad == 1 || it.isUnLoad == 1 })
            }
        }
    }


    /**
     * Packets with a positive surveyId. A surveyId of 0 or below is left out, as are null packets.
     */
    fun getAllSurveyedEliment(): List<Packet> = packets?.filter { it.surveyId > 0 }
        ?: ArrayList()


    // Every task is kept
    fun getAllTaskList(): List<Task> = tasks?.filter {
        // filter still copies the list, so callers get a separate list and adding to it does not
        // change tasks.
        true
    } ?: ArrayList()

    /**
     * Only packed packets, as selected by getAllPackedPackets, are checked. Returns true at the
     * first non-blank packetScanId and false for no packets.
     */
    fun isScanIdAvailableForPacket(): Boolean {
        val allPackedPackets = getAllPackedPackets()
        for (packet in allPackedPackets) {
            if (!packet.packetScanId.isNullOrBlank()) {
                return true
            }
        }
        return false
    }

    /**
     * Returns the numbers 1..numberOfPackets that no packet label carries. Example:
     * numberOfPackets 4 with labels "BOX_1", "3" and "X_ab" finds 1 and 3, so the result is [2,
     * 4]. Labels on every packet count, not only packed ones. numberOfPackets of 0 or less gives
     * an empty list.
     */
    val missingPacket: ArrayList<Int> get() {
        val pktListWithNumber = ArrayList<Int>()
        val pktListWithoutNumber = ArrayList<Int>()

        // With no packets, every number is treated as present rather than missing, so the result
        // is empty.
        if (packets == null) return pktListWithoutNumber

        packets?.forEach { packet ->
            if (packet.label != null && packet.label!!.contains("_", true)) {
                packet.label?.let { label ->
                    label.substring(packet.label!!.lastIndexOf("_") + 1).trim().toIntOrNull()
                        ?.let { pktListWithNumber.add(it) }
                }
            } else {
                // Labels without "_" must be a whole integer. Null labels throw on !! and
                // non-numeric ones throw on toInt(), and both are skipped silently.
                try {
                    pktListWithNumber.add(packet.label!!.toInt())
                } catch (e: Exception) {
                }
            }
        }

        (1..numberOfPackets).forEach { pktNo ->
            if (!pktListWithNumber.contains(pktNo)) {
                // The range check is ascending, so the result is sorted and holds no duplicates
                // even if two labels carry the same number.
                pktListWithoutNumber.add(pktNo)
            }
        }
        return pktListWithoutNumber
    }


    /**
     * Writes exactly what the Parcel constructor reads, in the same order. Nested objects go
     * through writeParcelable with the same flags, so their own parcelling decides their content.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(jobCustomer, flags)
        parcel.writeParcelable(jobEnquiry, flags)
        parcel.writeParcelable(jobCustomerMapping, flags)

        parcel.writeString(uniqueId)
        parcel.writeLong(id)
        parcel.writeLong(remoteId)
        parcel.writeLong(custId)
        parcel.writeLong(enquiryId)
        parcel.writeLong(warehouseId)
        parcel.writeString(jobStringId)
        parcel.writeString(jobOrderId)
        parcel.writeString(jobStringOrderId)
        parcel.writeLong(surveyId)
        parcel.writeInt(surveyTransportMode)
        parcel.writeString(job_date)
        parcel.writeString(job_start_date)
        parcel.writeString(job_end_date)
        parcel.writeString(job_reporting_time)
        parcel.writeString(customer_remarks)
        parcel.writeString(surveyor_feedback)
        parcel.writeInt(transport_mode)
        parcel.writeInt(status)
        parcel.writeString(signatureLoc)


        // The presence byte lets the reader tell null from a stored int, and the int is written
        // only when the byte is 1.
        if (incVehicleFlag == null) {
            parcel.writeByte(0.toByte())
        } else {
            parcel.writeByte(1.toByte())
            parcel.writeInt(incVehicleFlag!!)
        }

        if (incPetFlag == null) {
            parcel.writeByte(0.toByte())
        } else {
            parcel.writeByte(1.toByte())
            parcel.writeInt(incPetFlag!!)
        }
        if (isFlat == null) {
            parcel.writeByte(0.toByte())
        } else {
            parcel.writeByte(1.toByte())
            parcel.writeInt(isFlat!!)
        }

        parcel.writeFloat(cftPackedVol)
        parcel.writeInt(jobArticleType)
        parcel.writeInt(numberOfPackets)

        parcel.writeString(packingCustSignAbsPath)
        parcel.writeString(packingSupSignAbsPath)
        parcel.writeString(jobCustSignAbsPath)
        parcel.writeString(jobSupSignAbsPath)
        parcel.writeString(feedbackCustSignAbsPath)
        parcel.writeString(feedbackSupSignAbsPath)
        parcel.writeString(insuranceCustSignAbsPath)
        parcel.writeString(insuranceSupSignAbsPath)
        parcel.writeString(deliveryCustSignAbsPath)
        parcel.writeString(deliverySupSignAbsPath)

        parcel.writeString(fireBaseMessage)
        parcel.writeString(fireBaseMobile)
        parcel.writeInt(isMilitary)
        parcel.writeInt(militaryType)
        parcel.writeInt(isNoVolume)
        parcel.writeLong(shipmentType)
        // -1 stands for a null transportType, and the reader maps -1 back to null.
        parcel.writeInt(transportType?.ordinal ?: -1)
        parcel.writeString(freightDescription)
        parcel.writeString(job_instruction)
        parcel.writeFloat(totalPackedWeight)
        parcel.writeInt(multiAddressType)
        parcel.writeString(volUnit)
        parcel.writeString(wtUnit)

        // Null is replaced by -1 or -1f because these values carry no presence byte.
        parcel.writeFloat(this.isVehicleFlatVolume ?: -1f)
        parcel.writeInt(this.isVehicleFlatVolUnit ?: -1)

        parcel.writeInt(this.isVehicleFlatQty ?: -1)
        parcel.writeFloat(this.isVehicleFlatWgt ?: -1f)
        parcel.writeInt(this.isVehicleFlatWgtUnit ?: -1)
        parcel.writeFloat(this.isPetFlatVolume ?: -1f)
        parcel.writeInt(this.isPetFlatVolUnit ?: -1)

        parcel.writeInt(this.isPetFlatQty ?: -1)
        parcel.writeFloat(this.isPetFlatWgt ?: -1f)
        parcel.writeInt(this.isPetFlatWgtUnit ?: -1)
        parcel.writeFloat(this.totalGoodsReceiveVol)
        parcel.writeInt(this.storageUnit)
        // Must stay the final write to match the final read in the Parcel constructor.
        parcel.writeInt(isMultiSupervisor)
    }


    /**
     * 0 declares that the parcel holds no file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Job> = object : Parcelable.Creator<Job> {
            override fun createFromParcel(parcel: Parcel): Job {
                return Job(parcel)
            }

            // Returns an array of nulls that the framework fills in as it reads each element.
            override fun newArray(size: Int): Array<Job?> {
                return arrayOfNulls(size)
            }
        }

    }

}
