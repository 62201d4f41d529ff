/*
 * Manages the shipment_type table, which ties each shipment type name to a remote id and a
 * transport type. Rows come from two paths: createShipmentTypeForStandAloneMode inserts a local
 * ShipmentType and then sets its remote_id to its own row id, while
 * createShipmentTypeForConnetedMode copies key, name and transport mode from a MobileShippingType.
 * The lookup methods translate between name, remote_id and transport_type.
 * getShipmentTypeAccordingToTransportMode builds a pick list headed by the localized select
 * prompt, and lookups that find no row give 0 or an empty string instead of throwing.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.Log

import com.beldator.sa.execution.R
import com.beldator.sa.execution.ws.json.model.MobileShippingType

class ShipmentDataSource(context: Context, jobDbHelper: JobDbHelper) :
    BaseDataSource(context, jobDbHelper) {

    // Taking all the shipment type string values
    fun getAllShipmentType(): Array<String?> {
        val cursor = database.query(
            "shipment_type", arrayOf("name"),
            null,
            null, null, null, null
        )
        // The array is sized to the row count; moveToNext starts before the first row, so the loop
        // visits each row once and fills every slot.
        val slotArray = arrayOfNulls<String>(cursor.count)
        try {
            var idx = 0
            while (cursor.moveToNext()) {
                // Column 0 is name, the only column requested in the projection.
                slotArray[idx++] = cursor.getString(0)
            }
        } finally {
            cursor.close()
        }
        return slotArray
    }

    // Creating shipment type object from cursor
    private fun cursorToShipmentType(cursor: Cursor): ShipmentType {
        // Reads the cursor's current row; on an empty cursor the returned ShipmentType keeps its
        // defaults of 0 and null.
        Log.d("ROWS", cursor.count.toString())

        val shipmentType = ShipmentType()
        if (cursor.count > 0) {
            shipmentType.id = (cursor.getLong(cursor.getColumnIndexOrThrow("_id")))
            shipmentType.transportType =
                cursor.getLong(cursor.getColumnIndexOrThrow("transport_type"))
            shipmentType.remoteId =
                cursor.getLong(cursor.getColumnIndexOrThrow("remote_id"))

            shipmentType.name =
                cursor.getString(cursor.getColumnIndexOrThrow("name"))
        }
        return shipmentType
    }


    fun createShipmentTypeForStandAloneMode(shipmentType: ShipmentType) {
        val values = ContentValues()
        if (shipmentType.name != null) values.put(
            "name",
            shipmentType.name
        )
        // A transport type of -1 is treated as unset and left out of the insert.
        if (shipmentType.transportType != -1L)
            values.put("transport_type", shipmentType.transportType)

        val insertId = database.insertOrThrow(
            "shipment_type", null,
            values
        )
        // Stand-alone entries use their own row id as remote id
        if (insertId != -1L) {
            values.put("remote_id", insertId)
            database.update(
                "shipment_type", values, "_id" + " = " + insertId,
                null
            )
        }
    }

    fun createShipmentTypeForConnetedMode(shipmentType: MobileShippingType) {
        val values = ContentValues()
        // mKey must parse as an integer: a null key throws NullPointerException, a non-numeric one
        // NumberFormatException, and -1 leaves remote_id out of the insert.
        if (Integer.parseInt(shipmentType.mKey!!) != -1)
            values.put("remote_id", shipmentType.mKey)
        if (shipmentType.mValue != null)
            values.put("name", shipmentType.mValue)

        // A null transport mode passes this check as well; only -1 keeps transport_type out of the
        // insert.
        if (shipmentType.mTransportMode == null || shipmentType.mTransportMode != -1)
            values.put("transport_type", shipmentType.mTransportMode)



        database.insertOrThrow(
            "shipment_type", null,
            values
        )
    }

    fun getShipmentRemoteId(shipmentTypeName: String, transportType: TransportType): Long {
        var shipmentTypeKey: Long = 0
        val selection =
            "name = ? AND transport_type = ?"
        // A row must match both the name and the transport type's value; the first match's
        // remote_id is returned, or 0 when none matches.
        val selectionArgs = arrayOf(shipmentTypeName, transportType.value.toString())

        // use closes the cursor once the block finishes, even if reading throws.
        database.query(
            "shipment_type",
            arrayOf("remote_id"),
            selection,
            selectionArgs,
            null,
            null,
            null,
            null
        )
            .use {
                if (it.count > 0) {
                    it.moveToFirst()
                    shipmentTypeKey =
                        it.getLong(0)

                }
            }
        return shipmentTypeKey
    }

    // Taking shipment type value(ID) with the input of shipment value
    fun getShipmentTypeKey(value: String): Long {
        var id: Long = 0
        val cursor = database.query(
            "shipment_type", null,
            "name" + " = ?", arrayOf(value), null, null, null
        )
        if (cursor.count > 0) {
            cursor.moveToFirst()
            // Stays 0 when no row has the given name; remote_id is read as an Int and then widened
            // to Long.
            id =
                cursor.getInt(cursor.getColumnIndexOrThrow("remote_id")).toLong()
            cursor.close()
        }
        return id
    }

    // Taking shipment value with the input of shipment type code
    fun getShipmentName(mRemoteShipmentTypeKey: Long): String {
        database.query(
            "shipment_type", arrayOf("name"),
            "remote_id" + " = " + mRemoteShipmentTypeKey, null, null, null, null
        ).use {
            if (it.count > 0) {
                it.moveToFirst()
                // Returns the name of the first row with this remote_id; when no row matches, an
                // empty string is returned below.
                return it.getString(0)
            }
            return ""
        }


    }


    // Taking shipment value with the input of shipment type code and its transport code
    fun getShipmentName(shipmentTypeKey: Long, transportMode: Int): String {
        // Both remote_id and transport_type must match, so the same remote id can name different
        // types under different transport modes.
        database.query(
            "shipment_type", arrayOf("name"),
            "remote_id" + " = " + shipmentTypeKey
                    + " AND " + "transport_type" + " = " + transportMode,
            null, null, null, null
        )
            .use {
                if (it.count > 0) {
                    it.moveToFirst()
                    return it.getString(0)
                }
                return ""
            }

    }

    fun getShipmentTypeAccordingToTransportMode(shipTransMode: Int): ArrayList<String> {
        val cursor = database.query(
            "shipment_type", arrayOf("name"),
            "transport_type" + " = "
                    + shipTransMode, null, null, null, null
        )
        val shipmentType = ArrayList<String>()
        // Index 0 always holds the localized select prompt, so real names start at index 1; e.g.
        // two matching rows give a list of size 3.
        shipmentType.add(mContext.getString(R.string.select))
        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val shipmentName =
                    cursor.getString(cursor.getColumnIndexOrThrow("name"))
                // Rows with a null name are skipped rather than added as null entries.
                if (shipmentName != null)
                    shipmentType.add(shipmentName)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return shipmentType
    }

    // Deleting shipment type data
    fun deleteShipmentTypeTable() {
        // delete returns the number of rows removed, which is only printed.
        val delRows = database.delete("shipment_type", null, null)
        println("No of Rows Deleted: $delRows")
    }
}
