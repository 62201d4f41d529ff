/*
 * Holds a handyman's local id, remote id and name. toString gives the name, or the text null when
 * it is unset, so an ArrayAdapter of handymen displays their names.
 */
package com.beldator.sa.execution.db;

public class Handyman {

    private long id;
    private long remoteId;
    private String name;

    @Override
    public String toString() {
        return "" + name;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

}
