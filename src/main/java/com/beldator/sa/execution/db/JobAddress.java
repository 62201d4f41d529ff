package com.beldator.sa.execution.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A job's address: a row of the "address" table, also carried between screens in a Parcel.
 */
public class JobAddress implements Parcelable {

    private long id;
    private int address_type;
    private String location;
    private int floor = -100;
    private String address;
    private String city;
    private String zip;
    private String poe;
    private String country;
    private String state;
    private float latitude;
    private float longitude;

    public JobAddress() {
    }

    /**
     * A copy of an enquiry or customer address; the id stays unset until the copy is stored.
     */
    public JobAddress(Address address) {
        this.address_type = address.getAddress_type();
        this.location = address.getLocation();
        this.floor = address.getFloor();
        this.address = address.getAddress();
        this.city = address.getCity();
        this.zip = address.getZip();
        this.poe = address.getPoe();
        this.country = address.getCountry();
        this.state = address.getState();
        this.latitude = address.getLatitude();
        this.longitude = address.getLongitude();
    }

    protected JobAddress(Parcel in) {
        id = in.readLong();
        address_type = in.readInt();
        location = in.readString();
        floor = in.readInt();
        address = in.readString();
        city = in.readString();
        zip = in.readString();
        poe = in.readString();
        country = in.readString();
        state = in.readString();
        latitude = in.readFloat();
        longitude = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(address_type);
        dest.writeString(location);
        dest.writeInt(floor);
        dest.writeString(address);
        dest.writeString(city);
        dest.writeString(zip);
        dest.writeString(poe);
        dest.writeString(country);
        dest.writeString(state);
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<JobAddress> CREATOR = new Creator<JobAddress>() {
        @Override
        public JobAddress createFromParcel(Parcel in) {
            return new JobAddress(in);
        }

        @Override
        public JobAddress[] newArray(int size) {
            return new JobAddress[size];
        }
    };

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
