/*
 * Describes one resource allocated to a job, as Gson reads it from the JSON keys named in the
 * SerializedName annotations: a person, a vehicle or equipment, with cost, dates, times and
 * contract details. Every field is nullable and stays null when its key is missing, so callers
 * must check before use. The JvmName annotations pin Java accessor names like getmFullName and
 * setmFullName. Renaming a property keeps those names, but changing an annotation breaks the Java
 * callers that use it.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class MobileResourceAllocation {
    /**
     * The only field without JvmName annotations, so Java sees it as getScanID and setScanID.
     */
    @SerializedName("ScanID")
    var scanID: String? = null

    /**
     * Boxed Boolean: null means the JSON gave no value, which is distinct from false.
     */
    @SerializedName("IsContract")
    @get:JvmName("getmIsContract")
    @set:JvmName("setmIsContract")
    var mIsContract: Boolean? = null
      get() = field
    @SerializedName("ID")
    @get:JvmName("getmID")
    @set:JvmName("setmID")
    var mID: Int? = null
      get() = field
    /**
     * Kept as a raw integer code, and this class gives its values no meaning.
     */
    @SerializedName("ResourceType")
    @get:JvmName("getmResourceType")
    @set:JvmName("setmResourceType")
    var mResourceType: Int? = null
      get() = field
    @SerializedName("EmployeeID")
    @get:JvmName("getmEmployeeID")
    @set:JvmName("setmEmployeeID")
    var mEmployeeID: Int? = null
      get() = field
    @SerializedName("FullName")
    @get:JvmName("getmFullName")
    @set:JvmName("setmFullName")
    var mFullName: String? = null
      get() = field
    @SerializedName("Mobile")
    @get:JvmName("getmMobile")
    @set:JvmName("setmMobile")
    var mMobile: String? = null
      get() = field
    @SerializedName("Designation")
    @get:JvmName("getmDesignation")
    @set:JvmName("setmDesignation")
    var mDesignation: String? = null
      get() = field
    /**
     * A Float, so cost values keep only about seven significant digits.
     */
    @SerializedName("Cost")
    @get:JvmName("getmCost")
    @set:JvmName("setmCost")
    var mCost: Float? = null
      get() = field
    /**
     * The single date and the date list are separate JSON keys, and Gson fills each one
     * independently, so either can be set without the other.
     */
    @SerializedName("ExecutionDate")
    @get:JvmName("getmExecutionDate")
    @set:JvmName("setmExecutionDate")
    var mExecutionDate: String? = null
      get() = field
    /**
     * Has no explicit getter, unlike its neighbours, but the JvmName annotation still gives Java
     * getmExecutionDateList.
     */
    @SerializedName("ExecutionDateList")
    @get:JvmName("getmExecutionDateList")
    @set:JvmName("setmExecutionDateList")
    var mExecutionDateList: List<String>? = null
    @SerializedName("Description")
    @get:JvmName("getmDescription")
    @set:JvmName("setmDescription")
    var mDescription: String? = null
      get() = field
    @SerializedName("Vendor")
    @get:JvmName("getmVendor")
    @set:JvmName("setmVendor")
    var mVendor: String? = null
      get() = field
    @SerializedName("Contract")
    @get:JvmName("getmContract")
    @set:JvmName("setmContract")
    var mContract: String? = null
      get() = field
    /**
     * Times and dates stay as raw strings, with no parsing or format check in this class.
     */
    @SerializedName("StartTime")
    @get:JvmName("getmStartTime")
    @set:JvmName("setmStartTime")
    var mStartTime: String? = null
      get() = field
    @SerializedName("EndTime")
    @get:JvmName("getmEndTime")
    @set:JvmName("setmEndTime")
    var mEndTime: String? = null
      get() = field
    @SerializedName("VehicleName")
    @get:JvmName("getmVehicleName")
    @set:JvmName("setmVehicleName")
    var mVehicleName: String? = null
      get() = field
    @SerializedName("VehicleNumber")
    @get:JvmName("getmVehicleNumber")
    @set:JvmName("setmVehicleNumber")
    var mVehicleNumber: String? = null
      get() = field
    @SerializedName("VehicleModel")
    @get:JvmName("getmVehicleModel")
    @set:JvmName("setmVehicleModel")
    var mVehicleModel: String? = null
      get() = field
    @SerializedName("DriverName")
    @get:JvmName("getmDriverName")
    @set:JvmName("setmDriverName")
    var mDriverName: String? = null
      get() = field
    @SerializedName("EquipmentName")
    @get:JvmName("getmEquipmentName")
    @set:JvmName("setmEquipmentName")
    var mEquipmentName: String? = null
      get() = field
    @SerializedName("EquipmentModel")
    @get:JvmName("getmEquipmentModel")
    @set:JvmName("setmEquipmentModel")
    var mEquipmentModel: String? = null
      get() = field
    /**
     * An Int here, while OperationGoodsMobile stores its MobileID as a Long.
     */
    @SerializedName("MobileID")
    @get:JvmName("getmMobileID")
    @set:JvmName("setmMobileID")
    var mMobileID: Int? = null
      get() = field
    /**
     * Each entry pairs a task ID with an IsMobile flag.
     */
    @SerializedName("TaskIDs")
    @get:JvmName("getmTaskIDs")
    @set:JvmName("setmTaskIDs")
    var mTaskIDs: List<MobileTaskID>? = null
      get() = field

    /**
     * Lists most fields for logging but leaves out scanID, mMobileID and mTaskIDs.
     */
    override fun toString(): String {
        return "MobileResourceAllocationResult{" +
                "mID=" + mID +
                ", mResourceType='" + mResourceType +
                ", mEmployeeID=" + mEmployeeID +
                ", mFullName=" + mFullName +
                ", mMobile=" + mMobile +
                ", mDesignation=" + mDesignation +
                ", mCost=" + mCost +
                ", mExecutionDate=" + mExecutionDate +
                ", mExecutionDateList=" + mExecutionDateList +
                ", mDescription=" + mDescription +
                ", mIsContract=" + mIsContract +
                ", mVendor=" + mVendor +
                ", mContract=" + mContract +
                ", mStartTime=" + mStartTime +
                ", mEndTime=" + mEndTime +
                ", mVehicleName=" + mVehicleName +
                ", mVehicleNumber=" + mVehicleNumber +
                ", mVehicleModel=" + mVehicleModel +
                ", mDriverName=" + mDriverName +
                ", mEquipmentName=" + mEquipmentName +
                ", mEquipmentModel=" + mEquipmentModel +
                '}'
    }
}
