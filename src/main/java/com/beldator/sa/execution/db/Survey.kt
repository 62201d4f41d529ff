/*
 * A mutable holder for one survey record: scalar fields, allowance amounts with their units, and
 * nested pets, vehicles, items, checklists and linked records, each preset to a default that
 * callers overwrite field by field.
 */
package com.beldator.sa.execution.db

class Survey {
    var id: Long = 0
    /**
     * A new instance holds -1 in remoteId, cust_id and enquiry_id, but 0 in id, outputId and
     * importId.
     */
    var remoteId: Long = -1
    var cust_id: Long = -1
    var enquiry_id: Long = -1
    var airChargeableWt: Float = 0f
    /**
     * Each allowance is a Float with its own nullable unit string, which stays null until set.
     */
    var airAllowance: Float = 0f
    var airAllowanceUnit: String? = null
    var shipAllowance: Float = 0f
    var shipAllowanceUnit: String? = null
    var storageAllowance: Float = 0f
    var storageAllowanceUnit: String? = null
    var railAllowance: Float = 0f
    var railAllowanceUnit: String? = null
    var roadAllowance: Float = 0f
    var roadAllowanceUnit: String? = null
    var customer_remarks: String? = null
    var surveyor_feedback: String? = null
    var survey_date: String? = null
    var survey_scheduled_date: String? = null
    var survey_scheduled_time: String? = null
    /**
     * A new survey starts with status 3.
     */
    var status: Int = 3
    var description: String? = null
    var uniqueId: String? = null
    var signatureLoc: String? = null
    var survey_end_time: String? = null
    var outputId: Long = 0
    /**
     * This flag is an Int, not a Boolean, and starts at 0, like isMilitary and isSelected.
     */
    var isSeaLCL: Int = 0
    var seaGrossVolume: Float = 0f
    var grossVolumePercent: Float = 0f
    var create_date: String? = null
    var isMilitary: Int = 0
    /**
     * The nested lists and objects start as null rather than empty, so readers must handle null.
     */
    var pets: List<Pet>? = null
    var vehicles: List<Vehicle>? = null
    var customer: Customer? = null
    var enquiry: Enquiry? = null
    var items: List<Item>? = null
    var importId: Long = 0
    var militaryType: Int = 0
    /**
     * These two flags are nullable, unlike the other Int flags, so null stays distinct from 0.
     */
    var incPetFlag: Int? = null
    var incVehicleFlag: Int? = null
    var isSelected: Int = 0
    var generalChecklists: List<Checklist>? = null
    var originChecklists: List<Checklist>? = null
    var destChecklists: List<Checklist>? = null
    var customerMapping: CustomerMapping? = null
}
