/*
 * Holds an equipment entry tied to a job and a task, with its cost, as plain fields with getters
 * and setters and no checks. contract is an int flag read through either isContract or
 * getContract, which return the same field.
 */
package com.beldator.sa.execution.db;

public class Equipment {

    private long id;
    private long jobId;
    private long taskId;
    /**
     * remoteId is separate from id; both are 0 until set.
     */
    private long remoteId;
    private String equipmentName;
    private String equipmentModel;
    private float cost;
    private String description;
    /**
     * The date is kept as text, with no format enforced here.
     */
    private String date;
    /**
     * Read by both isContract and getContract and written only by setContract.
     */
    private int contract;

    /**
     * 1 when the equipment is hired on contract, otherwise 0.
     */
    public int isContract() {
        return contract;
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

    public String getEquipmentName() {
        return equipmentName;
    }

    public void setEquipmentName(String equipmentName) {
        this.equipmentName = equipmentName;
    }

    public String getEquipmentModel() {
        return equipmentModel;
    }

    public void setEquipmentModel(String equipmentModel) {
        this.equipmentModel = equipmentModel;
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

    public int getContract() {
        return contract;
    }

    public void setContract(int contract) {
        this.contract = contract;
    }

}
