/*
 * Holds one address as plain fields with getters and setters and no checks on any value.
 * JobAddress copies these fields and writes them to a Parcel in a fixed order.
 */
package com.beldator.sa.execution.db;

/**
 * A row of the "address" table as the enquiry and customer screens edit it.
 */
public class Address {

    /**
     * id is 0 until set, unlike Customer, whose id starts at -1.
     */
    private long id;
    private int address_type;
    private String location;
    /**
     * -100 stays here until setFloor runs, so an unset floor differs from floor 0; the other
     * fields keep Java defaults, null or zero.
     */
    private int floor = -100;
    private String address;
    private String city;
    private String zip;
    private String poe;
    private String country;
    private String state;
    /**
     * Coordinates are floats and stay 0 until set.
     */
    private float latitude;
    private float longitude;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getAddress_type() {
        return address_type;
    }

    public void setAddress_type(int address_type) {
        this.address_type = address_type;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public int getFloor() {
        return floor;
    }

    public void setFloor(int floor) {
        this.floor = floor;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getPoe() {
        return poe;
    }

    public void setPoe(String poe) {
        this.poe = poe;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

}
