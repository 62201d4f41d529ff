/*
 * A plain Java bean for a vehicle allocated to a job task, linked through jobId and taskId and
 * carrying driver details, cost, date and a scan id. Apart from toString, each member is a getter
 * or setter that stores or returns a field unchanged. Ids are primitive longs that start at 0, so
 * an unset id reads 0, not null.
 */
package com.beldator.sa.execution.db;

public class VehicleAllocation {

    private long id;
    private long remoteId;
    private long jobId;
    private long taskId;
    private long importId;
    private String vehicleName;
    private String vehicleNumber;
    private String driverName;
    private String driverMobile;
    /**
     * cost is a float, so amounts such as 0.1 are held as binary approximations.
     */
    private float cost;
    private String description;
    private int isContract;
    /**
     * date is kept as text; nothing here parses or checks it.
     */
    private String date;
    private String scanId;

    /**
     * The label text of the vehicle: its name and number.
     */
    @Override
    public String toString() {
        // For example, name "Truck" with number "AB12" gives "Truck AB12"; a null or empty number
        // drops the space and gives "Truck"; a null name with number "AB12" gives " AB12" with a
        // leading space; both null gives an empty string.
        return (vehicleName == null ? "" : vehicleName) + (vehicleNumber == null || vehicleNumber.isEmpty() ? "" : " " + vehicleNumber);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(long remoteId) {
        this.remoteId = remoteId;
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

    public long getImportId() {
        return importId;
    }

    public void setImportId(long importId) {
        this.importId = importId;
    }

    public String getVehicleName() {
        return vehicleName;
    }

    public void setVehicleName(String vehicleName) {
        this.vehicleName = vehicleName;
    }

    public String getVehicleNumber() {
        return vehicleNumber;
    }

    public void setVehicleNumber(String vehicleNumber) {
        this.vehicleNumber = vehicleNumber;
    }

    public String getDriverName() {
        return driverName;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public String getDriverMobile() {
        return driverMobile;
    }

    public void setDriverMobile(String driverMobile) {
        this.driverMobile = driverMobile;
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

    public int getIsContract() {
        return isContract;
    }

    public void setIsContract(int isContract) {
        this.isContract = isContract;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getScanId() {
        return scanId;
    }

    public void setScanId(String scanId) {
        this.scanId = scanId;
    }

}
