/*
 * Stores Photo records in the photo table and removes them together with their image files. Photos
 * are grouped by photo_item_id and photo_type, so lookups filter on those columns, and
 * cursorToPhoto turns each row back into a Photo. Bulk deletion goes through getAllPhotos and then
 * deletePhoto for each result.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.Log
import com.beldator.sa.execution.utils.Utils
import java.io.IOException

class PhotoDataSource(context: Context, surveyDbHelper: JobDbHelper) : BaseDataSource(context, surveyDbHelper) {

    /**
     * Inserts the photo, then re-reads the whole table and returns its last row as the stored
     * record with the new _id; isSelected is not written here.
     */
    fun createPhoto(photo: Photo): Photo? {
        val values = ContentValues()
        values.put("photo_item_id", photo.photo_item_id)
        values.put("photo_abs_name", photo.photo_abs_name)
        values.put("photo_thumbnail", photo.photo_thumbnail)
        values.put("photo_type", photo.type)
        values.put("photo_sub_type", photo.subType)
        Log.i("PhotoDataSource", "About to create a Photo record !!")
        database.insertOrThrow("photo", null, values)

        val cursor = database.query("photo", null, null, null, null, null, null)
        cursor.moveToLast()
        val newUser = cursorToPhoto(cursor)
        cursor.close()
        return newUser
    }

    fun updatePhoto(photo: Photo) {
        val values = ContentValues()
        values.put("photo_item_id", photo.photo_item_id)
        // ContentValues keeps the Boolean, which SQLite stores as 1 or 0, matching the == 1 check
        // in cursorToPhoto.
        values.put("photo_selected", photo.isSelected)

        database.update("photo", values, "_id = " + photo.id, null)
    }

    /**
     * Returns all photos of one item and type, e.g. item 12 with Photo.EXPENSE gives item 12's
     * expense photos; empty when none match.
     */
    fun getAllPhotos(item_id: Long, type: Int): ArrayList<Photo> {
        val photoList = ArrayList<Photo>()

        val cursor = database.query("photo", null, "photo_item_id = " + item_id + " AND photo_type = " + type, null, null, null, null)

        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            val packet = cursorToPhoto(cursor)
            photoList.add(packet!!)
            cursor.moveToNext()
        }

        cursor.close()

        return photoList
    }

    /**
     * Returns the first packet photo, or null when the packet has none, since cursorToPhoto
     * returns null for an empty cursor.
     */
    fun getPhotoByPkt(packetId: Long): Photo? {
        val cursor = database.query("photo", null, "photo_item_id = " + packetId + " AND photo_type = " + Photo.PACKET, null, null, null, null)
        cursor.moveToFirst()
        val p = cursorToPhoto(cursor)
        cursor.close()

        return p
    }

    /**
     * Packet-photo lookup for many packets in one query; a null list gives null.
     */
    fun getAllPhotos(packet_ids: List<Packet>?): List<Photo>? {

        if (packet_ids == null) {
            return null
        }

        val photoList = ArrayList<Photo>()

        // For packet ids 4, 9 and 15 the loop builds "4, 9, " and the last id is then appended
        // without a comma, giving "4, 9, 15"; a single packet skips the loop because len is 0.
        var ids = ""
        var i = 0
        val len = packet_ids.size - 1
        if (len > 0) {
            while (i < len) {
                ids = ids + packet_ids[i].id + ", "
                i++
            }
        }

        if (packet_ids.size > 0) {
            ids = ids + packet_ids[packet_ids.size - 1].id
        }

        val cursor = database.query("photo", null, "photo_item_id IN ( $ids ) AND photo_type = " + Photo.PACKET, null, null, null, null)
        cursor.moveToFirst()
        while (!cursor.isAfterLast) {
            val photo = cursorToPhoto(cursor)
            photoList.add(photo!!)
            cursor.moveToNext()
        }

        cursor.close()

        return photoList
    }

    private fun cursorToPhoto(cursor: Cursor?): Photo? {

        if (cursor != null) {
            if (cursor.count > 0) {
                val photo = Photo()
                photo.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
                photo.photo_abs_name = cursor.getString(cursor.getColumnIndexOrThrow("photo_abs_name"))
                photo.photo_item_id = cursor.getLong(cursor.getColumnIndexOrThrow("photo_item_id"))
                photo.photo_thumbnail = cursor.getString(cursor.getColumnIndexOrThrow("photo_thumbnail"))
                // Only the exact value 1 counts as selected.
                photo.isSelected = cursor.getInt(cursor.getColumnIndexOrThrow("photo_selected")) == 1
                photo.type = cursor.getInt(cursor.getColumnIndexOrThrow("photo_type"))
                photo.subType = cursor.getInt(cursor.getColumnIndexOrThrow("photo_sub_type"))
                return photo
            }
        }

        return null
    }

    /**
     * Deletes every photo of the item and type, files first and then the row, one photo at a time.
     */
    fun deletePhotos(itemID: Long, type: Int) {
        val list_photos = getAllPhotos(itemID, type)
        for (photo in list_photos) {
            deletePhoto(photo)
        }
    }

    fun deletePhoto(photo: Photo) {
        val id = photo.id

        // If removing the full image throws, the thumbnail is not attempted; the IOException is
        // only printed and the row is deleted either way.
        try {
            Utils.deleteFile(photo.photo_abs_name)
            Utils.deleteFile(photo.photo_thumbnail)
        } catch (e: IOException) {
            e.printStackTrace()
        }

        database.delete("photo", "_id = " + id, null)
    }

}
