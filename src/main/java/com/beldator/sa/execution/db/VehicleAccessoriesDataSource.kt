/*
 * Saves and loads VehicleAccessories rows in the "vehicle_accessories" table. createOrUpdate
 * chooses between insert and update for each item by its id. Rows are grouped by packet_id, and
 * getAllAccessories and deleteAccessoriesForPacket both work per packet. putInValues and
 * getFromCursor map between objects and columns.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

class VehicleAccessoriesDataSource(context: Context, jobDbHelper: JobDbHelper) : BaseDataSource(context, jobDbHelper) {

    /**
     * Items with id above 0 are updated. Items with id 0 or -1 are inserted and get their new row
     * id written back, so saving the same list twice updates rather than duplicates.
     */
    fun createOrUpdate(accessoriesList: List<VehicleAccessories>) {
        for (packet in accessoriesList){
            if(packet.id > 0){
                update(packet)
            } else {
                createAccessories(packet)
            }
        }
    }

    private fun createAccessories(accessories: VehicleAccessories) {
        // SQLiteDatabase.insert returns -1 on failure. The id then stays unsaved, so a later
        // createOrUpdate inserts it again.
        accessories.id = database.insert("vehicle_accessories", null, putInValues(accessories))
    }

    private fun update(accessories: VehicleAccessories) {
        database.update("vehicle_accessories", putInValues(accessories), "_id = ${accessories.id}", null)
    }

    /**
     * Returns an empty list when the packet has no rows. `use` closes the cursor afterward.
     */
    fun getAllAccessories(packetId: Long): ArrayList<VehicleAccessories> {
        val list = ArrayList<VehicleAccessories>()
        database.query("vehicle_accessories",null, "packet_id = $packetId", null, null, null, null).use {
            if(it.moveToFirst()){
                while (!it.isAfterLast){
                    list.add(getFromCursor(it))
                    it.moveToNext()
                }
            }
        }
        return list
    }

    fun deleteAccessoriesForPacket(packetId: Long){
        database.delete("vehicle_accessories", "packet_id = $packetId", null)
    }

    /**
     * Leaves out _id, so an update never changes the key and an insert lets the table assign it.
     */
    private fun putInValues(accessories: VehicleAccessories): ContentValues {
        val values = ContentValues()
        values.put("packet_id", accessories.packetId)
        values.put("is_selected", accessories.isSelected)
        values.put("name", accessories.name)
        return values
    }

    /**
     * Reads the cursor's current row. getColumnIndexOrThrow throws if a column is missing.
     */
    private fun getFromCursor(cursor: Cursor): VehicleAccessories {
        val accessories = VehicleAccessories()
        accessories.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
        accessories.packetId = cursor.getLong(cursor.getColumnIndexOrThrow("packet_id"))
        accessories.name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
        accessories.isSelected = cursor.getInt(cursor.getColumnIndexOrThrow("is_selected"))
        return accessories
    }
}
