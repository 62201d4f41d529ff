/*
 * A plain Java bean for one task of a job. Each private field has a matching getter and setter
 * with no checks, so whatever a caller sets is returned as is. Its text form is the task name. Ids
 * are primitive longs that start at 0, and dates are kept as text and never parsed here.
 */
package com.beldator.sa.execution.db;

public class Task {

    private long id;
    private long jobId;
    /**
     * survey_id keeps its underscore, so its accessors are getSurvey_id and setSurvey_id; renaming
     * the field without renaming them changes nothing for callers, but renaming the methods breaks
     * every caller.
     */
    private long survey_id;
    private int taskType;
    private long remoteId;
    private String executionType;
    private String taskName;
    private String executionDate;
    /**
     * Execution dates are raw strings; nothing here parses or checks their format, and
     * multipleExecutionDates is a single string, not a list, whatever it holds.
     */
    private String multipleExecutionDates;
    /**
     * budgetAmt is a float, so amounts are binary approximations: 0.1 is stored as about
     * 0.100000001.
     */
    private float budgetAmt;
    private String description;
    private String driverName;
    private String genrlTaskRemarks;
    private String driverMobNo;
    private String lorryNo;
    /**
     * type is a String kept apart from the int taskType; the two are set independently and nothing
     * here keeps them in step.
     */
    private String type;
    /**
     * warehouseId is a primitive long, so a task with no warehouse set reads 0, not null.
     */
    private long warehouseId;

    @Override
    public String toString() {
        // String concatenation turns a null taskName into "null" rather than throwing.
        return "" + taskName;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getJobId() {
        return jobId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public long getSurvey_id() {
        return survey_id;
    }

    public void setSurvey_id(long survey_id) {
        this.survey_id = survey_id;
    }

    public int getTaskType() {
        return taskType;
    }

    public void setTaskType(int taskType) {
        this.taskType = taskType;
    }

    public long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(long remoteId) {
        this.remoteId = remoteId;
    }

    public String getExecutionType() {
        return executionType;
    }

    public void setExecutionType(String executionType) {
        this.executionType = executionType;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getExecutionDate() {
        return executionDate;
    }

    public void setExecutionDate(String executionDate) {
        this.executionDate = executionDate;
    }

    public String getMultipleExecutionDates() {
        return multipleExecutionDates;
    }

    public void setMultipleExecutionDates(String multipleExecutionDates) {
        this.multipleExecutionDates = multipleExecutionDates;
    }

    public float getBudgetAmt() {
        return budgetAmt;
    }

    public void setBudgetAmt(float budgetAmt) {
        this.budgetAmt = budgetAmt;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getGenrlTaskRemarks() {
        return genrlTaskRemarks;
    }

    public void setGenrlTaskRemarks(String genrlTaskRemarks) {
        this.genrlTaskRemarks = genrlTaskRemarks;
    }

    public String getDriverMobNo() {
        return driverMobNo;
    }

    public void setDriverMobNo(String driverMobNo) {
        this.driverMobNo = driverMobNo;
    }

    public String getLorryNo() {
        return lorryNo;
    }

    public void setLorryNo(String lorryNo) {
        this.lorryNo = lorryNo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getWarehouseId() {
        return warehouseId;
    }

    public void setWarehouseId(long warehouseId) {
        this.warehouseId = warehouseId;
    }

}
