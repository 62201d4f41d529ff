/*
 * Stores survey items in the "item" table and reads them back as Item objects, with each item's
 * photos handled through the photo data source held by SurveyApp. createItem turns each Item into
 * a row, inserts it, reads it back by its new id, and then creates its photos linked to that id.
 * The readers filter by survey id and/or transport mode and map each row through cursorToItem,
 * which also loads that item's photos. The total methods add up quantity, or add up unit-converted
 * volume and weight times quantity, over the matching rows. The casts of mContext to SurveyApp
 * throw ClassCastException unless the context passed to the constructor is a SurveyApp.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.Log
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.utils.convertVolume
import com.beldator.sa.execution.utils.convertWeight
import kotlin.Triple

class ItemDataSource(context: Context, surveyDbHelper: JobDbHelper) : BaseDataSource(context, surveyDbHelper) {

    /**
     * Each item becomes its own row. insertOrThrow throws on failure, and this method opens no
     * transaction, so any items before the failing one stay inserted.
     */
    fun createItem(items: List<Item>) {
        val allItem = mutableListOf<Item>()
        for (ite in items){
            val values = ContentValues()
            val name = ite.name
            val quantity = ite.quantity
            val volume = ite.volume
            val length = ite.length
            val breadth = ite.breadth
            val height = ite.height
            val weight = ite.weight
            val packing_type = ite.packing_type
            val room_type = ite.room_type
            val remarks = ite.remarks
            val transport_mode = ite.transport_mode
            val density = ite.density
            val dismantle = ite.dismantle
            val surveyId = ite.survey_id
            val isNotMoving = ite.isNotMoving
            // survey_id is written only when it is zero or above, so -1 leaves the column to its
            // table default.
            if (surveyId > -1) {
                values.put("survey_id", surveyId)
            }
            // Names that are empty after trimming are left out; trim with it <= ' ' strips spaces
            // and control characters, so "  " is not stored.
            if (name != null) {
                if (name.trim { it <= ' ' }.isNotEmpty()) {
                    values.put("name", name)
                }
            }
            // Quantity is written only when it is above zero; 0 or a negative value leaves the
            // column default.
            if (quantity > 0) {
                values.put("quantity", quantity)
            }
            // Volume, the three dimensions and weight are always written, and any value of zero or
            // below becomes 0f, so a volume of -2.5 is stored as 0.
            if (volume > 0) {
                values.put("volume", volume)
            } else {
                values.put("volume", 0f)
            }

            if (length > 0) {
                values.put("length", length)
            } else {
                values.put("length", 0f)
            }
            if (breadth > 0) {
                values.put("breadth", breadth)
            } else {
                values.put("breadth", 0f)
            }
            if (height > 0) {
                values.put("height", height)
            } else {
                values.put("height", 0f)
            }

            if (weight > 0) {
                values.put("weight", weight)
            } else {
                values.put("weight", 0f)
            }

            // A unit code of 0 is not written, which leaves that column at its default.
            if (ite.vol_unit != 0) {
                values.put("vol_unit", ite.vol_unit)
            }
            if (ite.wt_unit != 0) {
                values.put("wt_unit", ite.wt_unit)
            }
            if (packing_type != null) {
                if (packing_type.trim{it <= ' '}.isNotEmpty()) {
                    values.put("packing_type", packing_type)
                }
            }
            // A null or blank room type is stored as the fixed marker "!23!", so this column is
            // never left empty by this method.
            if (room_type != null) {
                if (room_type.trim { it <= ' ' }.isNotEmpty()) {
                    values.put("room_type", room_type)
                } else {
                    values.put("room_type", "!23!")
                }
            } else {
                values.put("room_type", "!23!")
            }
            if (remarks != null) {
                if (remarks.trim { it <= ' ' }.isNotEmpty()) {
                    values.put("remarks", remarks)
                }
            }
            // transport_mode, dismantle and is_not_moving are always written; density is written
            // only when it is above zero.
            values.put("transport_mode", transport_mode)
            if (density > 0) {
                values.put("density", density)
            }
            values.put("dismantle", dismantle)
            if (ite.lbh_unit != 0) {
                values.put("lbh_unit", ite.lbh_unit)
            }
            values.put("is_not_moving", isNotMoving)
            val insertId = database.insertOrThrow("item", null, values)
            // The newly inserted row is read back by the id the insert returned
            val cursor = database.query("item", null, "_id = ?", arrayOf(insertId.toString()), null, null, null)
            // The query matches at most one row, so moveToLast puts the cursor on it; cursorToItem
            // reads that position.
            cursor.moveToLast()
            // The !! throws NullPointerException if the row cannot be read back.
            val nItem = cursorToItem(cursor)!!
            // This replaces the photos that cursorToItem loaded, so the list holds only the photos
            // created below.
            nItem.photos = mutableListOf()
            allItem.add(nItem)
            if (ite.photos != null) {
                for (photo in ite.photos) {
                    // Each photo gets the new row's id before it is created; the !! throws if
                    // createPhoto returns null.
                    photo.photo_item_id = nItem.id
                    val np = (mContext as SurveyApp).mPhotoDataSource.createPhoto(photo)!!
                    nItem.photos.add(np)
                    Log.i("ItemDataSource", "Create Photo : " + np)
                }
            }
            cursor.close()
        }
    }

    /**
     * Returns names from every survey. It walks from the last row to the first, so names come back
     * in the reverse of query order, and null names are kept.
     */
    fun getAllItemName(): ArrayList<String?> {
        val items = ArrayList<String?>()
        val cursor = database.query("item", arrayOf("name"), null, null, null, null, null)
        if (cursor.count > 0) {
            cursor.moveToLast()
            while (!cursor.isBeforeFirst) {
                val item = cursor.getString(cursor.getColumnIndexOrThrow("name"))
                items.add(item)
                cursor.moveToPrevious()
            }
        }
        cursor.close()
        return items
    }

    /**
     * Walks the cursor in the same reverse order as getAllItemName; each row also makes a photo
     * query through cursorToItem.
     */
    fun getAllItem(): ArrayList<Item> {
        val items = ArrayList<Item>()
        val cursor = database.query("item", null, null, null, null, null, null)
        if (cursor.count > 0) {
            cursor.moveToLast()
            while (!cursor.isBeforeFirst) {
                val item = cursorToItem(cursor)!!
                items.add(item)
                cursor.moveToPrevious()
            }
        }
        cursor.close()
        return items
    }

    /**
     * The first argument true makes the query DISTINCT, so items with modes 1, 1 and 2 give two
     * entries, 1 and 2. It returns null rather than an empty array when the survey has no items.
     */
    fun getAllItemTransport(surveyId: Long): IntArray? {
        val cursor = database.query(true, "item", arrayOf("transport_mode"), "survey_id"
                + " = " + surveyId, null, null, null, null, null)
        var items: IntArray
        var index = 0
        if (cursor.count > 0) {
            cursor.moveToFirst()
            items = IntArray(cursor.count)
            while (!cursor.isAfterLast) {
                val item = cursor.getInt(0)
                items[index++] = item
                cursor.moveToNext()
            }
        } else {
            cursor.close()
            return null
        }
        cursor.close()
        return items
    }

    /**
     * Deletes every item row of the survey; this method leaves photo rows alone.
     */
    fun deleteItems(surveyId: Long) {
        database.delete("item", "survey_id"
                + " = " + surveyId, null)
    }

    /**
     * Adds up quantities rather than counting rows: matching rows with quantities 3 and 4 give 7,
     * and no match gives 0. packing_type must match exactly, so rows stored without a packing type
     * never match.
     */
    fun getTotalItemByTransportModeAndPackingType(surveyId: Long, transportMode: Int, packingtype: String): Int {
        var count = 0
        val cursor = database.query("item", null, "survey_id = ? AND transport_mode = ? AND packing_type = ?", arrayOf(surveyId.toString(), transportMode.toString(), packingtype), null, null, null)
        if (cursor.count != 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val q = cursor.getInt(cursor.getColumnIndexOrThrow("quantity"))
                count += q
                cursor.moveToNext()
            }
        }
        cursor.close()
        return count
    }

    /**
     * Returns the survey's items in query order, each with its photos loaded; an empty list if
     * there are none.
     */
    fun getAllItems(survey_id: Long): List<Item> {
        val items: MutableList<Item> = ArrayList()
        val cursor = database.query("item", null,
                "survey_id = " + survey_id, null,
                null, null, null)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val item = cursorToItem(cursor)!!
                items.add(item)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return items
    }

    /**
     * Each row's volume and weight go through convertVolume and convertWeight with that row's own
     * unit code, and are then multiplied by its quantity. For example, a row with quantity 2 whose
     * volume converts to 1.5 adds 2 to the count and 3.0 to the volume total.
     */
    fun getTotalQtyVolWeight(surveyId: Long, transportMode: Int): Triple<Int, Double, Double> {
        var totalqty = 0
        var totalVol = 0.0
        var totalWt = 0.0
        val cursor = database.query("item", arrayOf("quantity", "volume", "vol_unit", "weight", "wt_unit"),
                "survey_id = " + surveyId
                        + " AND transport_mode = " + transportMode, null, null, null, null, null)
        // moveToFirst is false on an empty result, so all three totals stay zero.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val qty = cursor.getInt(cursor.getColumnIndexOrThrow("quantity"))
                val vol = cursor.getDouble(cursor.getColumnIndexOrThrow("volume"))
                val vUnit = cursor.getInt(cursor.getColumnIndexOrThrow("vol_unit"))
                val wt = cursor.getDouble(cursor.getColumnIndexOrThrow("weight"))
                val wtUnit = cursor.getInt(cursor.getColumnIndexOrThrow("wt_unit"))
                totalqty += qty
                val lqty = qty.toDouble()
                totalVol += convertVolume(vol, vUnit, 3) * lqty
                totalWt += convertWeight(wt, wtUnit, 14) * lqty
                cursor.moveToNext()
            }
        }
        cursor.close()
        return Triple(totalqty, totalVol, totalWt)
    }

    /**
     * Passes the ids as bound arguments and returns matching items in query order, each with
     * photos loaded.
     */
    fun getItemsByTransport(surveyId: Long, transportMode: Int): List<Item> {
        val items: MutableList<Item> = ArrayList()
        val cursor = database.query("item", null, "survey_id = ? AND transport_mode = ?", arrayOf("" + surveyId, "" + transportMode), null, null, null)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val item = cursorToItem(cursor)!!
                items.add(item)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return items
    }

    /**
     * Reads the row the caller has already positioned the cursor on, and returns null for a null
     * or empty cursor. getColumnIndexOrThrow throws IllegalArgumentException if any named column
     * is missing from the cursor.
     */
    private fun cursorToItem(cursor: Cursor?): Item? {
        if (cursor != null && cursor.count > 0) {
            val itemId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
            val item = Item()
            item.id= itemId
            item.survey_id = cursor.getLong(cursor.getColumnIndexOrThrow("survey_id"))
            item.name = cursor.getString(cursor.getColumnIndexOrThrow("name"))
            item.quantity = cursor.getInt(cursor.getColumnIndexOrThrow("quantity"))
            item.volume = cursor.getFloat(cursor.getColumnIndexOrThrow("volume"))
            item.weight = cursor.getFloat(cursor.getColumnIndexOrThrow("weight"))
            item.vol_unit = cursor.getInt(cursor.getColumnIndexOrThrow("vol_unit"))
            item.wt_unit = cursor.getInt(cursor.getColumnIndexOrThrow("wt_unit"))
            item.packing_type = cursor.getString(cursor.getColumnIndexOrThrow("packing_type"))
            item.room_type = cursor.getString(cursor.getColumnIndexOrThrow("room_type"))
            item.transport_mode = cursor.getInt(cursor.getColumnIndexOrThrow("transport_mode"))
            item.remarks = cursor.getString(cursor.getColumnIndexOrThrow("remarks"))
            item.density = cursor.getFloat(cursor.getColumnIndexOrThrow("density"))
            item.dismantle = cursor.getInt(cursor.getColumnIndexOrThrow("dismantle"))
            item.length = cursor.getFloat(cursor.getColumnIndexOrThrow("length"))
            item.breadth = cursor.getFloat(cursor.getColumnIndexOrThrow("breadth"))
            item.height = cursor.getFloat(cursor.getColumnIndexOrThrow("height"))
            item.lbh_unit = cursor.getInt(cursor.getColumnIndexOrThrow("lbh_unit"))
            item.isNotMoving = cursor.getInt(cursor.getColumnIndexOrThrow("is_not_moving"))
            // Each mapped item runs its own photo query, so the list readers make one extra query
            // per row.
            item.photos = (mContext as SurveyApp).mPhotoDataSource.getAllPhotos(itemId, 0)
            return item
        }
        return null
    }
}
