/*
 * Gson model of transport allowances for air, rail, road and sea, each with a unit ID and unit
 * name, with Float amounts for air, road and sea. Every field is private with no accessor, so Gson
 * reflection is the only thing that writes them and nothing in this class reads them.
 */
package com.beldator.sa.execution.ws.json.model

import com.google.gson.annotations.SerializedName

class AllowanceDetail {
    @SerializedName("AirAllowance")
    private var mAirAllowance: Float? = null

    @SerializedName("AirAllowanceUnitID")
    private var mAirAllowanceUnitID: Long? = null

    @SerializedName("AirAllowanceUnitName")
    private var mAirAllowanceUnitName: String? = null

    @SerializedName("RailAllowanceUnitID")
    private var mRailAllowanceUnitID: Long? = null

    @SerializedName("RailAllowanceUnitName")
    private var mRailAllowanceUnitName: String? = null

    @SerializedName("RoadAllowance")
    private var mRoadAllowance: Float? = null

    @SerializedName("RoadAllowanceUnitID")
    private var mRoadAllowanceUnitID: Long? = null

    @SerializedName("RoadAllowanceUnitName")
    private var mRoadAllowanceUnitName: String? = null

    @SerializedName("SeaAllowance")
    private var mSeaAllowance: Float? = null

    @SerializedName("SeaAllowanceUnitID")
    private var mSeaAllowanceUnitID: Long? = null

    @SerializedName("SeaAllowanceUnitName")
    private var mSeaAllowanceUnitName: String? = null
}
