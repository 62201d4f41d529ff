/*
 * Lists insurance categories with integer values; Gson serializes each by its numeric string name.
 */
package com.beldator.sa.execution.db

import com.google.gson.annotations.SerializedName

enum class InsuranceCategory(val value: Int) {
  @SerializedName("1") HHG(1),
  @SerializedName("2") PET(2),
  @SerializedName("3") VEHICLE(3),
  @SerializedName("4") OFFICE_GOODS(4);

  companion object {
    @JvmStatic
    fun fromPacketType(packetType: Int): InsuranceCategory? {
      // Packet types 0 and 6 both give HHG; unlisted types give null.
      return when (packetType) {
        0, 6 -> HHG
        4 -> VEHICLE
        5 -> PET
        else -> null
      }
    }
  }
}
