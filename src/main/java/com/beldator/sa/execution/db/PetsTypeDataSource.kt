/*
 * Reads and writes rows of the pets_type table through the database handle inherited from
 * BaseDataSource, turning rows into PetType objects or bare name strings. Each row pairs a local
 * pets_type_key, which update and delete match on, with a pets_type_remote_key, which getPetType
 * and getPetId translate to and from the trimmed name in pets_type_value. Callers never receive a
 * cursor: each query's cursor is read into plain values and closed inside the method.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.CursorIndexOutOfBoundsException
import android.database.DatabaseUtils
import android.widget.Toast
import com.beldator.sa.execution.R

class PetsTypeDataSource(context: Context, surveyDbHelper: JobDbHelper) : BaseDataSource(context, surveyDbHelper) {

    /**
     * Returns every row as a PetType in query order; on an empty table moveToFirst leaves the
     * cursor after the last row, so the loop is skipped and the list is empty.
     */
    val allPetsTypes: List<PetType>
        get() {
            val types = ArrayList<PetType>()
            var cursor = database.query("pets_type", null, null, null, null, null, null)
            if (cursor.count < 1) {
                cursor.close()
                cursor = database.query("pets_type", null, null, null, null, null, null)
            }
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val petType = cursorToPetsType(cursor)
                types.add(petType!!)
                cursor.moveToNext()
            }
            cursor.close()
            return types
        }

    val allPetTypeNames: ArrayList<String>
        get() {
            val petTypeNameLst = ArrayList<String>()
            // Only pets_type_value is selected, so column 0 in the loop below is the name.
            val cursor = database.query("pets_type",
                    arrayOf("pets_type_value"),
                    null, null, null, null, null)
            if (cursor.count > 0) {
                cursor.moveToFirst()

                while (!cursor.isAfterLast) {
                    petTypeNameLst.add(cursor.getString(0))
                    cursor.moveToNext()
                }
            }
            cursor.close()
            return petTypeNameLst
        }

    fun createPetsType(petType: PetType) {
        val values = ContentValues()
        // Names are stored trimmed, and getPetId trims its argument to match.
        values.put("pets_type_value", petType.petType.trim())
        values.put("pets_type_remote_key", petType.petTypeRemoteKey)
        // insertOrThrow raises an SQLException on failure instead of returning -1.
        database.insertOrThrow("pets_type", null, values)

        val cursor = database.query("pets_type", null, null, null, null, null, null)
        cursor.moveToLast()
        cursor.close()
    }

    fun updatePetsType(oldPetsType: PetType, newPetsType: PetType) {
        val values = ContentValues()
        values.put("pets_type_value", newPetsType.petType.trim())
        // Only the name changes; the row is found by oldPetsType's local key, and the remote key
        // stays as stored.
        database.update("pets_type", values, "pets_type_key = " + oldPetsType.petTypeKey, null)
    }

    fun deletePetsType(petType: PetType) {
        petType.petType
        database.delete("pets_type", "pets_type_key = " + petType.petTypeKey, null)
    }

    /**
     * Looks up the name for a remote key, taking the last matching row. With no match, reading the
     * cursor throws CursorIndexOutOfBoundsException, which is caught to show a toast asking to
     * sync settings again, and null is returned.
     */
    fun getPetType(petId: Int): String? {
        var petType: String? = null
        val cursor = database.query("pets_type",
                arrayOf("pets_type_value"), "pets_type_remote_key= " + petId, null, null, null, null)
        cursor.moveToLast()
        try {
            val colIndex = cursor.getColumnIndexOrThrow("pets_type_value")
            petType = cursor.getString(colIndex)
        } catch (e: CursorIndexOutOfBoundsException) {
            Toast.makeText(mContext, R.string.please_sync_settings_again, Toast.LENGTH_LONG).show()
        }

        cursor.close()
        return petType
    }

    fun deletePetsTypeTable() {
        database.delete("pets_type", null, null)
    }

    /**
     * Returns the remote key for a name, trimmed to match stored names and bound as a parameter.
     * No exception is caught here, so a name with no row lets the cursor's exception reach the
     * caller.
     */
    fun getPetId(petType: String): Int {
        var petId = 0
        val newPetType = petType.trim()
        val cursor = database.query("pets_type",
                null, "pets_type_value= ?", arrayOf(newPetType), null, null, null)
        cursor.moveToLast()
        val colIndex = cursor.getColumnIndexOrThrow("pets_type_remote_key")
        petId = cursor.getInt(colIndex)
        cursor.close()
        return petId
    }

    /**
     * COLLATE NOCASE makes "Dog" match a stored "dog" for ASCII letters, and sqlEscapeString
     * quotes the name for the raw SQL; unlike getPetId, the name is not trimmed.
     */
    fun isPetTypeAlreadyExists(name: String): Boolean {
        var isExists = false
        val cursor = database.rawQuery("SELECT pets_type_value FROM pets_type" +
                " WHERE  pets_type_value = " + DatabaseUtils.sqlEscapeString(name) +
                " COLLATE NOCASE", null)
        if (cursor != null) {
            isExists = cursor.count > 0
            cursor.close()
        }
        return isExists
    }

    /**
     * Builds a PetType from key, name and remote key in that constructor order; a null or empty
     * cursor gives null.
     */
    private fun cursorToPetsType(cursor: Cursor?): PetType? {
        if (cursor != null) {
            if (cursor.count > 0) {
                val petTypeKey = cursor.getInt(cursor.getColumnIndexOrThrow("pets_type_key"))
                val petTypeRemoteKey = cursor.getInt(cursor.getColumnIndexOrThrow("pets_type_remote_key"))
                val colIndex = cursor.getColumnIndexOrThrow("pets_type_value")
                val petTypeValue = cursor.getString(colIndex)
                return PetType(petTypeKey, petTypeValue, petTypeRemoteKey)
            }
        }
        return null
    }
}
