/*
 * A Java bean for one manpower entry, linked to a job and a task through jobId and taskId. Each
 * private field has one getter and one setter that store and return it unchanged. Its text form is
 * the name.
 */
package com.beldator.sa.execution.db;

public class Manpower {

    private long id;
    private long jobId;
    private long taskId;
    private long remoteId;
    private String name;
    private String mobileNo;
    private float cost;
    private String description;
    private String date;
    /**
     * isContract is an int, so callers compare it to numbers; nothing here limits it to particular
     * values.
     */
    private int isContract;

    @Override
    public String toString() {
        // Concatenating onto an empty string turns a null name into the text "null" instead of
        // throwing.
        return "" + name;
    }

    public long getId() {
        return id;
    }

    /**
     * No setter validates its input, so negative ids, null strings and negative costs are all
     * stored as given.
     */
    public void setId(long id) {
        this.id = id;
    }

    public long getJobId() {
        return jobId;
    }

    public void setJobId(long jobId) {
        this.jobId = jobId;
    }

    public long getTaskId() {
        return taskId;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }

    public long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(long remoteId) {
        this.remoteId = remoteId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public float getCost() {
        return cost;
    }

    public void setCost(float cost) {
        this.cost = cost;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getIsContract() {
        return isContract;
    }

    public void setIsContract(int isContract) {
        this.isContract = isContract;
    }

}
