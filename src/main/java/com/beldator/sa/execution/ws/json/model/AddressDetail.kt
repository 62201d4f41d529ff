/*
 * Gson model of a move's address and schedule data: origin and destination address parts, several
 * dates kept as raw ISO text, storage settings and two Po values. Gson fills each field by
 * reflection from the capitalised key in its SerializedName, and a key absent from the JSON leaves
 * that field null. The public fields carry JvmName accessors so Java code calls getmX and setmX,
 * while the three storage fields are private and have no accessor at all. toString gives a
 * single-line dump of the public fields for logging.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class AddressDetail {
    /**
     * Private with no getter or setter, so only Gson reflection writes StorageFrequency,
     * StorageMode and StorageStartDateIso, and nothing in this class reads them.
     */
    @SerializedName("StorageFrequency")
    private var StorageFrequency: Int? = null

    @SerializedName("StorageMode")
    private var StorageMode: Int? = null

    @SerializedName("StorageStartDateIso")
    private var StorageStartDateIso: String? = null

    /**
     * Dates stay as the received strings; nothing here parses or checks them, so callers must
     * parse the ISO text themselves.
     */
    @SerializedName("ArrivalDateIso")
    @get:JvmName("getmArrivalDateIso")
    @set:JvmName("setmArrivalDateIso")
    var mArrivalDateIso: String? = null

    @SerializedName("DestinationAddress")
    @get:JvmName("getmDestinationAddress")
    @set:JvmName("setmDestinationAddress")
    var mDestinationAddress: String? = null

    @SerializedName("DestinationCity")
    @get:JvmName("getmDestinationCity")
    @set:JvmName("setmDestinationCity")
    var mDestinationCity: String? = null

    @SerializedName("DestinationCountry")
    @get:JvmName("getmDestinationCountry")
    @set:JvmName("setmDestinationCountry")
    var mDestinationCountry: String? = null

    @SerializedName("DestinationLocation")
    @get:JvmName("getmDestinationLocation")
    @set:JvmName("setmDestinationLocation")
    var mDestinationLocation: String? = null

    @SerializedName("DestinationState")
    @get:JvmName("getmDestinationState")
    @set:JvmName("setmDestinationState")
    var mDestinationState: String? = null

    @SerializedName("DestinationZip")
    @get:JvmName("getmDestinationZip")
    @set:JvmName("setmDestinationZip")
    var mDestinationZip: String? = null

    @SerializedName("EstDeliveryDateIso")
    @get:JvmName("getmEstDeliveryDateIso")
    @set:JvmName("setmEstDeliveryDateIso")
    var mEstDeliveryDateIso: String? = null

    @SerializedName("LoadDateIso")
    @get:JvmName("getmLoadDateIso")
    @set:JvmName("setmLoadDateIso")
    var mLoadDateIso: String? = null

    @SerializedName("MoveDateIso")
    @get:JvmName("getmMoveDateIso")
    @set:JvmName("setmMoveDateIso")
    var mMoveDateIso: String? = null

    /**
     * The origin fields mirror the destination fields above one for one, each a plain nullable
     * string.
     */
    @SerializedName("OriginAddress")
    @get:JvmName("getmOriginAddress")
    @set:JvmName("setmOriginAddress")
    var mOriginAddress: String? = null

    @SerializedName("OriginCity")
    @get:JvmName("getmOriginCity")
    @set:JvmName("setmOriginCity")
    var mOriginCity: String? = null

    @SerializedName("OriginCountry")
    @get:JvmName("getmOriginCountry")
    @set:JvmName("setmOriginCountry")
    var mOriginCountry: String? = null

    @SerializedName("OriginLocation")
    @get:JvmName("getmOriginLocation")
    @set:JvmName("setmOriginLocation")
    var mOriginLocation: String? = null

    @SerializedName("OriginState")
    @get:JvmName("getmOriginState")
    @set:JvmName("setmOriginState")
    var mOriginState: String? = null

    @SerializedName("OriginZip")
    @get:JvmName("getmOriginZip")
    @set:JvmName("setmOriginZip")
    var mOriginZip: String? = null

    @SerializedName("PackingDateIso")
    @get:JvmName("getmPackingDateIso")
    @set:JvmName("setmPackingDateIso")
    var mPackingDateIso: String? = null

    @SerializedName("PoEntry")
    @get:JvmName("getmPoEntry")
    @set:JvmName("setmPoEntry")
    var mPoEntry: String? = null

    @SerializedName("PoExit")
    @get:JvmName("getmPoExit")
    @set:JvmName("setmPoExit")
    var mPoExit: String? = null

    /**
     * The only public numeric field; a missing or JSON null value stays null rather than becoming
     * 0.
     */
    @SerializedName("StorageDuration")
    @get:JvmName("getmStorageDuration")
    @set:JvmName("setmStorageDuration")
    var mStorageDuration: Int? = null

    /**
     * Builds the text by concatenation, so a null field prints as the word null, for example
     * ArrivalDateIso='null'; the three private storage fields are left out.
     */
    override fun toString(): String {
        return "AddressDetail{" +
                "ArrivalDateIso='" + mArrivalDateIso + '\'' +
                ", LoadDateIso='" + mLoadDateIso + '\'' +
                ", MoveDateIso='" + mMoveDateIso + '\'' +
                ", PackingDateIso='" + mPackingDateIso + '\'' +
                ", OriginAddress='" + mOriginAddress + '\'' +
                ", OriginCity='" + mOriginCity + '\'' +
                ", OriginCountry='" + mOriginCountry + '\'' +
                ", OriginLocation='" + mOriginLocation + '\'' +
                ", OriginState='" + mOriginState + '\'' +
                ", OriginZip='" + mOriginZip + '\'' +
                ", DestinationAddress='" + mDestinationAddress + '\'' +
                ", DestinationCity='" + mDestinationCity + '\'' +
                ", DestinationCountry='" + mDestinationCountry + '\'' +
                ", DestinationLocation='" + mDestinationLocation + '\'' +
                ", DestinationState='" + mDestinationState + '\'' +
                ", DestinationZip='" + mDestinationZip + '\'' +
                ", StorageDuration=" + mStorageDuration +
                ", PoEntry='" + mPoEntry + '\'' +
                ", PoExit='" + mPoExit + '\'' +
                '}'
    }
}
