/*
 * Extends Address so that an address can be copied from another one and sent between screens in a
 * Parcel. The Parcel constructor must read fields in exactly the order writeToParcel writes them:
 * id, type, location, floor, address, city, zip, poe, country, state, then the two coordinates.
 * Any change to one side needs the same change to the other.
 */
package com.beldator.sa.execution.db;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A job's address: a row of the "address" table, also carried between screens in a Parcel.
 */
public class JobAddress extends Address implements Parcelable {

    public JobAddress() {
    }

    /**
     * A copy of an enquiry or customer address; the id stays unset until the copy is stored.
     */
    public JobAddress(Address address) {
        // Every field is copied one by one, so a field added to Address must be added here as
        // well.
        setAddress_type(address.getAddress_type());
        setLocation(address.getLocation());
        setFloor(address.getFloor());
        setAddress(address.getAddress());
        setCity(address.getCity());
        setZip(address.getZip());
        setPoe(address.getPoe());
        setCountry(address.getCountry());
        setState(address.getState());
        setLatitude(address.getLatitude());
        setLongitude(address.getLongitude());
    }

    /**
     * Reads in the same order writeToParcel writes; a read out of order would shift every later
     * field into the wrong property.
     */
    protected JobAddress(Parcel in) {
        setId(in.readLong());
        setAddress_type(in.readInt());
        setLocation(in.readString());
        setFloor(in.readInt());
        setAddress(in.readString());
        setCity(in.readString());
        setZip(in.readString());
        setPoe(in.readString());
        setCountry(in.readString());
        setState(in.readString());
        setLatitude(in.readFloat());
        setLongitude(in.readFloat());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // id is written too, so a stored address keeps its row id when passed between screens,
        // unlike the copying constructor.
        dest.writeLong(getId());
        dest.writeInt(getAddress_type());
        dest.writeString(getLocation());
        dest.writeInt(getFloor());
        dest.writeString(getAddress());
        dest.writeString(getCity());
        dest.writeString(getZip());
        dest.writeString(getPoe());
        dest.writeString(getCountry());
        dest.writeString(getState());
        dest.writeFloat(getLatitude());
        dest.writeFloat(getLongitude());
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the contents flags are 0.
        return 0;
    }

    /**
     * Parcelable requires this exact public static field, which rebuilds JobAddress objects and
     * arrays from a Parcel.
     */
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
}
