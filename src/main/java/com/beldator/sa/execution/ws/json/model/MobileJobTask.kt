/*
 * Holds one job task that Gson fills from the MobileJobTaskList array, with keys mapped by
 * @SerializedName. The budget fields are private and have no accessors, so Gson sets them by
 * reflection, and in the shown code they surface only through toString. That method prints every
 * field except mMobileTaskID and mGeneralTaskRemark.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class MobileJobTask {

    @SerializedName("BudgetAmount")
    private var mBudgetAmount: Double? = null

    @SerializedName("BudgetDescription")
    private var mBudgetDescription: String? = null

    /**
     * Execution dates stay as unparsed strings; toString prints them with List.toString, for
     * example as [d1, d2].
     */
    @SerializedName("ExecutionDateList")
    var mExecutionDateList: List<String>? = null

    @SerializedName("GeneralTaskRemark")
    var mGeneralTaskRemark: String? = null

    @SerializedName("ID")
    var mID: Int? = null

    @SerializedName("MobileTaskID")
    var mMobileTaskID: Int? = null

    @SerializedName("TaskDescription")
    var mTaskDescription: String? = null

    @SerializedName("TaskName")
    var mTaskName: String? = null

    @SerializedName("TaskType")
    var mTaskType: Int? = null

    override fun toString(): String {
        return "MobileJobTaskListResult{" +
                "mBudgetAmount=" + mBudgetAmount +
                ", mBudgetDescription='" + mBudgetDescription +
                ", mExecutionDateList=" + mExecutionDateList +
                ", mID=" + mID +
                ", mTaskDescription=" + mTaskDescription +
                ", mTaskName=" + mTaskName +
                ", mTaskType=" + mTaskType +
                '}'
    }
}
