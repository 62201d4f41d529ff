/*
 * Stores one vehicle-details record per packet in the vehicle_details table and links it to that
 * packet's accessories and photos. createOrUpdateVehicleDetails chooses insert or update from the
 * record's id, then stamps the packet id on every accessory and saves the list through the
 * accessories data source. getVehicleDetails rebuilds a record from its row and loads the
 * accessories back by the same packet id. deleteDetailsForPacket removes the row together with the
 * packet's accessories and its photos for the five vehicle sides.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

class VehicleDetailsDataSource(context: Context, jobDbHelper: JobDbHelper) :
    BaseDataSource(context, jobDbHelper) {

    /**
     * Inserts a new row and writes the returned row id into vehicleDetails.id, so the next save of
     * the same object goes to the update path. SQLiteDatabase.insert returns -1 on failure, which
     * is not above zero, so a later save would try to insert again.
     */
    private fun createVehicleDetails(vehicleDetails: VehicleDetails) {
        val values = ContentValues()
        values.put("packet_id", vehicleDetails.packetId)
        values.put("driver_name", vehicleDetails.driverName)
        values.put("registration_number", vehicleDetails.registrationNumber)
        values.put("kilometers", vehicleDetails.kiloMeters)
        values.put("fuel", vehicleDetails.fuel)
        values.put("engine_no", vehicleDetails.engineNumber)
        values.put("chassis_no", vehicleDetails.chassisNumber)
        values.put("battery_no", vehicleDetails.batteryNumber)
        values.put("date_of_pickup", vehicleDetails.dateOfPickup)
        values.put("time_of_pickup", vehicleDetails.timeOfPickup)
        values.put("date_of_delivery", vehicleDetails.dateOfDelivery)
        values.put("time_of_delivery", vehicleDetails.timeOfDelivery)
        values.put("front_condition", vehicleDetails.frontCondition)
        values.put("back_condition", vehicleDetails.backCondition)
        values.put("left_condition", vehicleDetails.leftCondition)
        values.put("right_condition", vehicleDetails.rightCondition)
        values.put("top_condition", vehicleDetails.topCondition)
        val id = database.insert("vehicle_details", null, values)
        vehicleDetails.id = id
    }

    /**
     * Overwrites every listed column of the row whose _id equals vehicleDetails.id. If no row has
     * that id, nothing changes and no row is created.
     */
    private fun updateVehicleDetails(vehicleDetails: VehicleDetails) {
        val values = ContentValues()
        values.put("packet_id", vehicleDetails.packetId)
        values.put("driver_name", vehicleDetails.driverName)
        values.put("registration_number", vehicleDetails.registrationNumber)
        values.put("kilometers", vehicleDetails.kiloMeters)
        values.put("fuel", vehicleDetails.fuel)
        values.put("engine_no", vehicleDetails.engineNumber)
        values.put("chassis_no", vehicleDetails.chassisNumber)
        values.put("battery_no", vehicleDetails.batteryNumber)
        values.put("date_of_pickup", vehicleDetails.dateOfPickup)
        values.put("time_of_pickup", vehicleDetails.timeOfPickup)
        values.put("date_of_delivery", vehicleDetails.dateOfDelivery)
        values.put("time_of_delivery", vehicleDetails.timeOfDelivery)
        values.put("front_condition", vehicleDetails.frontCondition)
        values.put("back_condition", vehicleDetails.backCondition)
        values.put("left_condition", vehicleDetails.leftCondition)
        values.put("right_condition", vehicleDetails.rightCondition)
        values.put("top_condition", vehicleDetails.topCondition)
        database.update(
            "vehicle_details", values,
            "_id = " + vehicleDetails.id, null
        )
    }

    /**
     * An id above zero means the row was already stored. Zero, or -1 from a failed insert, goes to
     * the insert path.
     */
    fun createOrUpdateVehicleDetails(vehicleDetails: VehicleDetails) {
        if (vehicleDetails.id > 0) {
            updateVehicleDetails(vehicleDetails)
        } else {
            createVehicleDetails(vehicleDetails)
        }

        // Runs after the row is saved so each accessory carries the packet id that getFromCursor
        // later uses to load them. This also covers accessories added after the first save.
        for (accessories in vehicleDetails.vehicleAccessories) {
            accessories.packetId = vehicleDetails.packetId
        }
        // The whole list is passed on, including an empty one. The accessories data source decides
        // how each entry is stored.
        app.mVehicleAccessoriesDataSource.createOrUpdate(vehicleDetails.vehicleAccessories)
    }

    /**
     * Matches on packet_id and rebuilds only the first row, even if several rows share the packet.
     * Returns null when none match, and use closes the cursor on both paths.
     */
    fun getVehicleDetails(packetId: Long): VehicleDetails? {
        return database
            .query(
                "vehicle_details",
                null,
                "packet_id = " + packetId,
                null,
                null,
                null,
                null
            ).use {
                if (it.moveToFirst())
                    getFromCursor(it)
                else
                    null
            }
    }

    /**
     * Saves only photos whose id is below 1, meaning not yet stored. It links each to the packet
     * through photo_item_id and copies the new id back so a second call skips them. The !! throws
     * if createPhoto returns null, and photos saved before that point stay saved.
     */
    private fun createPhotos(photos: ArrayList<Photo>, packetId: Long) {
        for (photo in photos) {
            if (photo.id < 1) {
                photo.photo_item_id = packetId
                val mPhotoDataSource = app.mPhotoDataSource
                val savedPhoto = mPhotoDataSource.createPhoto(photo)
                photo.id = savedPhoto!!.id
            }
        }
    }

    /**
     * Removes the details row and the rows that hang off the same packet id. Photos are deleted
     * once per side type, so photos of other types for this packet are kept.
     */
    fun deleteDetailsForPacket(packetId: Long) {
        database.delete("vehicle_details", "packet_id = " + packetId, null)
        //sql table for accesories
        app.mVehicleAccessoriesDataSource.deleteAccessoriesForPacket(packetId)
        //sql table for photo
        app.mPhotoDataSource.deletePhotos(packetId, Photo.VEHICLE_TOP)
        app.mPhotoDataSource.deletePhotos(packetId, Photo.VEHICLE_FRONT)
        app.mPhotoDataSource.deletePhotos(packetId, Photo.VEHICLE_BACK)
        app.mPhotoDataSource.deletePhotos(packetId, Photo.VEHICLE_LEFT)
        app.mPhotoDataSource.deletePhotos(packetId, Photo.VEHICLE_RIGHT)
    }


    /**
     * Builds the same column map that the create and update methods build inline. It leaves out
     * _id, so a row's key is never written from the object.
     */
    private fun putInValues(vehicleDetails: VehicleDetails): ContentValues {
        val values = ContentValues()
        values.put(
            "packet_id",
            vehicleDetails.packetId
        )
        values.put(
            "driver_name",
            vehicleDetails.driverName
        )
        values.put(
            "registration_number",
            vehicleDetails.registrationNumber
        )
        values.put(
            "kilometers",
            vehicleDetails.kiloMeters
        )
        values.put(
            "fuel",
            vehicleDetails.fuel
        )
        values.put(
            "engine_no",
            vehicleDetails.engineNumber
        )
        values.put(
            "chassis_no",
            vehicleDetails.chassisNumber
        )
        values.put(
            "battery_no",
            vehicleDetails.batteryNumber
        )
        values.put(
            "date_of_pickup",
            vehicleDetails.dateOfPickup
        )
        values.put(
            "time_of_pickup",
            vehicleDetails.timeOfPickup
        )
        values.put(
            "date_of_delivery",
            vehicleDetails.dateOfDelivery
        )
        values.put(
            "time_of_delivery",
            vehicleDetails.timeOfDelivery
        )
        values.put(
            "front_condition",
            vehicleDetails.frontCondition
        )
        values.put(
            "back_condition",
            vehicleDetails.backCondition
        )
        values.put(
            "left_condition",
            vehicleDetails.leftCondition
        )
        values.put(
            "right_condition",
            vehicleDetails.rightCondition
        )
        values.put(
            "top_condition",
            vehicleDetails.topCondition
        )
        return values
    }

    /**
     * Reads the row the cursor is currently on. getColumnIndexOrThrow throws
     * IllegalArgumentException if a column is missing from the query. Each call also runs a
     * separate accessories query keyed by the row's packet_id.
     */
    private fun getFromCursor(cursor: Cursor): VehicleDetails {
        val vehicleDetails = VehicleDetails()
        vehicleDetails.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
        vehicleDetails.packetId =
            cursor.getLong(cursor.getColumnIndexOrThrow("packet_id"))
        vehicleDetails.driverName =
            cursor.getString(cursor.getColumnIndexOrThrow("driver_name"))
        vehicleDetails.registrationNumber =
            cursor.getString(cursor.getColumnIndexOrThrow("registration_number"))
        vehicleDetails.kiloMeters =
            cursor.getString(cursor.getColumnIndexOrThrow("kilometers"))
        vehicleDetails.fuel =
            cursor.getString(cursor.getColumnIndexOrThrow("fuel"))
        vehicleDetails.engineNumber =
            cursor.getString(cursor.getColumnIndexOrThrow("engine_no"))
        vehicleDetails.chassisNumber =
            cursor.getString(cursor.getColumnIndexOrThrow("chassis_no"))
        vehicleDetails.batteryNumber =
            cursor.getString(cursor.getColumnIndexOrThrow("battery_no"))
        vehicleDetails.dateOfPickup =
            cursor.getString(cursor.getColumnIndexOrThrow("date_of_pickup"))
        vehicleDetails.timeOfPickup =
            cursor.getString(cursor.getColumnIndexOrThrow("time_of_pickup"))
        vehicleDetails.dateOfDelivery =
            cursor.getString(cursor.getColumnIndexOrThrow("date_of_delivery"))
        vehicleDetails.timeOfDelivery =
            cursor.getString(cursor.getColumnIndexOrThrow("time_of_delivery"))
        vehicleDetails.frontCondition =
            cursor.getString(cursor.getColumnIndexOrThrow("front_condition"))
        vehicleDetails.backCondition =
            cursor.getString(cursor.getColumnIndexOrThrow("back_condition"))
        vehicleDetails.leftCondition =
            cursor.getString(cursor.getColumnIndexOrThrow("left_condition"))
        vehicleDetails.rightCondition =
            cursor.getString(cursor.getColumnIndexOrThrow("right_condition"))
        vehicleDetails.topCondition =
            cursor.getString(cursor.getColumnIndexOrThrow("top_condition"))
        vehicleDetails.vehicleAccessories = app.mVehicleAccessoriesDataSource.getAllAccessories(vehicleDetails.packetId)
        return vehicleDetails
    }

}
