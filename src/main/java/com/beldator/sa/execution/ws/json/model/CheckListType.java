/*
 * Checklist categories that Gson writes and reads as the strings in their SerializedName
 * annotations, with toString giving a readable label.
 */
package com.beldator.sa.execution.ws.json.model;

import com.google.gson.annotations.SerializedName;

public enum CheckListType {
    @SerializedName("1")
    GENERAL(1),
    @SerializedName("2")
    ORIGIN(2),
    @SerializedName("3")
    DESTINATION(3);

    private final int value;

    CheckListType(int value) {
        this.value = value;
    }

    /**
     * The switch covers all three constants, so ORIGIN gives "Origin" and null is never returned.
     */
    @Override
    public String toString() {
        String str = null;
        switch (this){
            case GENERAL: str = "General"; break;
            case ORIGIN: str = "Origin"; break;
            case DESTINATION: str = "Destination"; break;
        }
        return str;
    }

}
