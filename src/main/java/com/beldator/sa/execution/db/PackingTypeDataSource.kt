/*
 * Manages the packing_type table, where each packing type has a key, a value, a sort value and a
 * packet category stored in lowercase. Callers add, update and delete rows, check for an existing
 * match before adding, and look types up by key, value or category.
 * getAllPackingTypesAccToPacketType maps a numeric kind to the category names held by the packet,
 * crate or pallet type sources and gathers the packing types of each. Every row is converted by
 * cursorToPackingType from the cursor's current row.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils

import com.beldator.sa.execution.SurveyApp

import java.util.ArrayList
import java.util.Locale

class PackingTypeDataSource(context: Context, surveyDbHelper: JobDbHelper) : BaseDataSource(context, surveyDbHelper) {

    //Packing Master

        val allPackingTypes: List<PackingType>
        get() {
            val packingTypes = ArrayList<PackingType>()

            var cursor = database.query("packing_type", null, null, null, null, null, null)
            if (cursor.count < 1) { cursor.close(); cursor = database.query("packing_type", null, null, null, null, null, null) }

            cursor.moveToFirst()

            // An empty table leaves the cursor past the end, so an empty list is returned; inside
            // the loop the cursor is never empty, so the !! cannot fail.
            while (!cursor.isAfterLast) {
                val packingType = cursorToPackingType(cursor)!!
                packingTypes.add(packingType)
                cursor.moveToNext()
            }
            // Make sure to close the cursor
            cursor.close()
            return packingTypes
        }


    fun deletePackingTypeTable() {
        database.delete("packing_type", null, null)
    }

    fun createPackingType(packingType: PackingType?) {
        val values = ContentValues()

        if (packingType != null) {
            values.put("packing_type_value", packingType.packingType)
            // Categories are lowercased in the default locale, the same way the existence check
            // lowercases its input, so the two can match; a null packetType makes !! throw
            // NullPointerException. No packing_type_key is written, so the table definition
            // supplies it.
            values.put("packing_packet_type", packingType.packetType!!.lowercase(Locale.getDefault()))
            values.put("packing_type_sort", packingType.packingTypeSortVal)

            database.insertOrThrow("packing_type", null, values)
            val cursor = database.query("packing_type", null, null, null, null, null, null)
            cursor.moveToLast()
            cursor.close()
        }
    }

    fun isPackingTypeAlreadyExists(packingType: PackingType):Boolean{
        var doesTypeExists = false
        try {
            // All three fields must match; nulls become '' and sqlEscapeString quotes each value.
            // COLLATE NOCASE attaches only to the last comparison, so the sort value matches
            // case-insensitively while the other two use the columns' own collation. Example:
            // packetType "Crate" is sent as 'crate'.
            val cursor = database.rawQuery(("SELECT packing_type_value FROM packing_type WHERE  packing_type_value = " + DatabaseUtils.sqlEscapeString(packingType.packingType?:"") + " AND  "+
                    "packing_packet_type = " + DatabaseUtils.sqlEscapeString(packingType.packetType?.lowercase(Locale.getDefault())?:"") + " AND  packing_type_sort = " + DatabaseUtils.sqlEscapeString(packingType.packingTypeSortVal?:"") + " COLLATE NOCASE"), null)
            if (cursor != null) {
                if (cursor.count > 0) {
                    doesTypeExists = true
                }
                cursor.close()
            }
        } catch (e: Exception) {
        }
        // If the query throws, the exception is caught above and false is returned.
        return doesTypeExists
    }

    fun updatePackingType(oldPackingType: PackingType,newPackingType:PackingType) {
        val values = ContentValues()
        values.put("packing_type_value", newPackingType.packingType)
        values.put("packing_packet_type", newPackingType.packetType!!.lowercase(Locale.getDefault()))
        // Only value and category are rewritten; the sort column keeps its old content, and the
        // row is found by the old object's key, so newPackingType's key is ignored.
        database.update("packing_type", values, "packing_type_key = \"" + oldPackingType.packingTypeKey + "\"", null)
    }

    fun getPackingTypebyKey(key : Int) : String{

        var packetTypes = ""

        // With no matching key the cursor is empty and "" is returned; a matching row whose value
        // is NULL makes the !! below throw.
        val cursor = database.query("packing_type",null,"packing_type_key = '" + key + "'",null,null,null,null)
        cursor.moveToFirst()

        val packingType = cursorToPackingType(cursor)
        if (packingType != null) {
            packetTypes = packingType.packingType!!
        }
        cursor.close()
        return packetTypes

    }

    fun getPackingTypebyValue(value: String): Int {
        var key = -1 // Default value in case no matching PackingType is found

        // The value is bound as a parameter; if several rows share it, the first returned row's
        // key is used, and no match gives -1.
        val cursor = database.query(
            "packing_type", null,
            "packing_type_value = ?",
            arrayOf(value), null, null, null
        )

        cursor.moveToFirst() // Move to the first record if any

        val packingType = cursorToPackingType(cursor)
        if (packingType != null) {
            key = packingType.packingTypeKey
        }
        cursor.close()

        return key
    }


    fun deletePackingType(packingType: PackingType) {
        val id = packingType.packingTypeKey
        println("Customer deleted with id: $id")
        // Only the key identifies the row; the argument's other fields are not checked.
        database.delete("packing_type","packing_type_key = \"" + id + "\"", null)
    }

    fun getAllPackingTypesAccToType(packetType: String):List<PackingType>{
        val packingTypes = ArrayList<PackingType>()

        // COLLATE NOCASE lets a category such as "Crate" match the lowercase "crate" that
        // createPackingType stores.
        var cursor =  database.query("packing_type",null,"packing_packet_type = ? COLLATE NOCASE",arrayOf(packetType),null,null,null)
        if (cursor.count < 1) { cursor.close(); cursor = database.query("packing_type",null,"packing_packet_type = ? COLLATE NOCASE",arrayOf(packetType),null,null,null) }

        cursor.moveToFirst()

        while (!cursor.isAfterLast){
            val packingType = cursorToPackingType(cursor)!!
            packingTypes.add(packingType)
            cursor.moveToNext()
        }
        //close the cursor
        cursor.close()
        return packingTypes
    }

    fun getAllPackingTypesAccToPacketType(packetType: Int):List<PackingType>{
        val packingTypes = ArrayList<PackingType>()

        // Example: kind 2 takes the crate type values, say ["A","B"], and appends the packing
        // types of "A" then "B"; a kind outside 1 to 3 gives null and an empty list. A category
        // named twice adds its rows twice.
        getPackingPacketTypes(packetType)?.forEach { packetCategory ->
            packingTypes.addAll(getAllPackingTypesAccToType(packetCategory))
        }
        return packingTypes
    }

    fun getPacketCategory(value: String?):String{
        val cursor =  database.query("packing_type",null,"packing_type_value = ?",arrayOf(value),null,null,null)
        var packetCategory = ""
        // Returns the stored lowercase category of the first row with this value, or "" when no
        // row has it.
        if (cursor.count > 0){
            cursor.moveToFirst()
            packetCategory =cursor.getString(cursor.getColumnIndexOrThrow("packing_packet_type"))
        }
        cursor.close()
        return packetCategory
    }

    fun getPackintTypeSortVal(packing:String?):String?{
        // A null name returns "" without querying; an unknown name also gives "", while a row
        // whose sort column is NULL gives null.
        if (packing == null) return ""
        var filterValue: String? = ""
        val cursor =  database.query("packing_type",null,"packing_type_value = ?",arrayOf(packing),null,null,null)
        if (cursor.count > 0){
            cursor.moveToFirst()
            filterValue =cursor.getString(cursor.getColumnIndexOrThrow("packing_type_sort"))
        }
        cursor.close()
        return filterValue
    }

    /**
     * Null for a null or empty cursor; otherwise the caller must have moved the cursor onto a row,
     * and all four columns must be in the query.
     */
    private fun cursorToPackingType(cursor: Cursor?): PackingType?{
        var type: PackingType? = null
        if (cursor != null && cursor.count > 0) {
            val key = cursor.getInt(cursor.getColumnIndexOrThrow("packing_type_key"))
            val packingTypeValue = cursor.getString(cursor.getColumnIndexOrThrow("packing_type_value"))
            val packingPacketType = cursor.getString(cursor.getColumnIndexOrThrow("packing_packet_type"))
            val packingSort = cursor.getString(cursor.getColumnIndexOrThrow("packing_type_sort"))

            type = PackingType(key, packingTypeValue, packingPacketType,packingSort)
        }
        return type
    }

    private fun getPackingPacketTypes(packetType: Int):List<String>?{
        // The application context is cast to SurveyApp, which throws ClassCastException if it is
        // another type.
        val surveyApp =
            mContext.applicationContext as SurveyApp

        return when(packetType){
            1 -> surveyApp.mPacketTypeDataSource.allPacketTypesValue //1 -> Packet
            2 -> surveyApp.mCrateTypeDataSource.allCrateTypesValues //2 -> Crate
            3 -> surveyApp.mPalletTypeDataSource.allPalletTypesValues //3 -> Pallet
            else -> null
        }
    }
}
