/*
 * A delivery address of a job, kept as a plain Java bean. Each field has one getter and one setter
 * with no checks, and the text form is the name.
 */
package com.beldator.sa.execution.db;

public class MultiAddress {

    private long id;
    private long jobId;
    private String name;
    private String phone;
    private String email;
    private String address;
    /**
     * pin is a boxed Long, so it can be null and getPin can return null; unboxing that into a long
     * would throw.
     */
    private Long pin;
    private String packets;
    /**
     * Starts at -1, while id and jobId start at 0, so a new address reads deliveryNoteId -1 until
     * a caller sets it.
     */
    private long deliveryNoteId = -1;

    @Override
    public String toString() {
        // A null name becomes the text "null" rather than an exception.
        return "" + name;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Long getPin() {
        return pin;
    }

    public void setPin(Long pin) {
        this.pin = pin;
    }

    public String getPackets() {
        return packets;
    }

    public void setPackets(String packets) {
        this.packets = packets;
    }

    public long getDeliveryNoteId() {
        return deliveryNoteId;
    }

    public void setDeliveryNoteId(long deliveryNoteId) {
        this.deliveryNoteId = deliveryNoteId;
    }

}
