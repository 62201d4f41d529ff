/*
 * Stores and reads a survey's pets in the SQLite "pet" table, using the database handle inherited
 * from BaseDataSource, and totals their volume and weight. Writes go through createPetItem or
 * createPet. Both turn a Pet into ContentValues, store 0 for measurements that are not positive,
 * and leave out blank text, zero unit codes and flags other than 0 or 1. Reads filter by
 * survey_id, sometimes also by transport_mode, and map each row through cursorToPetItem, which
 * also loads that pet's photos from the application's photo data source. Every method dereferences
 * database with !!, so that field must be non-null before any call.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.util.Log
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.utils.convertVolume
import com.beldator.sa.execution.utils.convertWeight

/**
 * createPetItem and cursorToPetItem cast the inherited mContext to SurveyApp to reach
 * mPhotoDataSource, so the context passed in must be that application object or those calls throw
 * ClassCastException.
 */
class PetDataSource(context: Context, surveyDbHelper: JobDbHelper) :
    BaseDataSource(context, surveyDbHelper) {
    /**
     * Inserts each pet, reads the new row back to learn its _id, then saves the input pet's photos
     * under that id and attaches the stored photos to the read-back copy. An empty list inserts
     * nothing. If one insert throws, the loop stops and the pets inserted before it stay in the
     * table.
     */
    fun createPetItem(petItems: List<Pet>) {
        val petList = ArrayList<Pet>()
        val surveyApp = mContext as SurveyApp
        for (pet in petItems) {


            val contentValues = ContentValues()
            val survey_id = pet.survey_id
            val petType = pet.petType
            val petBreed = pet.petBreed
            val ken: Int = pet.isKen
            val petKenLength = pet.petKenLength
            val petKenBreadth = pet.petKenBreadth
            val petKenHeight = pet.petKenHeight
            val petA = pet.petA
            val petB = pet.petB
            val petC = pet.petC
            val petD = pet.petD
            val petVolume = pet.petVolume
            val petWeight = pet.petWeight
            val pet_vol_unit = pet.pet_vol_unit;
            val pet_wt_unit = pet.pet_wt_unit
            val petKenLBHUnit = pet.petKenLBHUnit
            val petKenABCDUnit = pet.petKenABCDUnit
            val pet_remarks = pet.pet_remarks;
            val pet_transport_mode = pet.pet_transport_mode;
            val density = pet.density;
            val petIn = pet.isIn
            val petDeclared = pet.petDeclared
            val petPer = pet.petPer
            val petAmount = pet.petAmount

            // survey_id is written only when it is positive, so 0 or a negative id leaves the
            // column out of the row.
            if (survey_id > 0) {
                contentValues.put("survey_id", survey_id)
            }


            // trim { it <= ' ' } strips spaces and control characters, so a value such as "  "
            // counts as blank and is not stored.
            if (petType != null && petType.trim { it <= ' ' }.isNotEmpty()) {
                contentValues.put("pet_type", petType)
            }

            if (petBreed != null && petBreed.trim { it <= ' ' }.isNotEmpty()) {
                contentValues.put("pet_breed", petBreed)
            }

            // Only 0 and 1 are stored for this flag; any other value, such as -1, leaves
            // pet_is_ken out of the insert.
            if (ken == 0 || ken == 1) {
                contentValues.put("pet_is_ken", ken)
            }

            // Non-positive measurements, negatives included, are stored as 0f, so a volume of -2.5
            // is saved as 0.0 rather than omitted.
            if (petVolume > 0) {
                contentValues.put("pet_volume", petVolume)
            } else
                contentValues.put("pet_volume", 0f)

            if (petKenLength > 0) {
                contentValues.put("ken_length", petKenLength)
            } else
                contentValues.put("ken_length", 0f)
            if (petKenBreadth > 0) {
                contentValues.put("ken_breadth", petKenBreadth)
            } else
                contentValues.put("ken_breadth", 0f)
            if (petKenHeight > 0) {
                contentValues.put("ken_height", petKenHeight)
            } else
                contentValues.put("ken_height", 0f)
            if (petWeight > 0) {
                contentValues.put("pet_weight", petWeight)
            } else
                contentValues.put("pet_weight", 0f)

            // A unit code of 0 is not written, so the column is left out of the insert.
            if (pet_vol_unit != 0) {
                contentValues.put("pet_vol_unit", pet_vol_unit)
            }

            if (pet_wt_unit != 0) {
                contentValues.put("pet_wt_unit", pet_wt_unit)
            }
            if (pet_remarks != null && pet_remarks.trim { it <= ' ' }.isNotEmpty()) {
                contentValues.put("pet_remarks", pet_remarks)
                Log.d("Remark testing in db", pet_remarks)
            }

            // transport_mode is written whatever its value, and getAllPetTransport,
            // iSPetJobCreated and the by-mode queries all match rows on this column.
            contentValues.put("transport_mode", pet_transport_mode)
            // Density is stored only when it is strictly positive; 0 or a negative value leaves
            // pet_density out.
            if (density > 0.0f) {
                contentValues.put("pet_density", density)
            }

            // The four ken_A to ken_D values follow the same rule as the length, breadth and
            // height values: positive is kept, anything else becomes 0f.
            if (petA > 0) {
                contentValues.put("ken_A", petA)
            } else
                contentValues.put("ken_A", 0f)

            if (petB > 0) {
                contentValues.put("ken_B", petB)
            } else
                contentValues.put("ken_B", 0f)

            if (petC > 0) {
                contentValues.put("ken_C", petC)
            } else
                contentValues.put("ken_C", 0f)

            if (petD > 0) {
                contentValues.put("ken_D", petD)
            } else
                contentValues.put("ken_D", 0f)

            // Like pet_is_ken, pet_is_in is written only for 0 or 1.
            if (petIn == 0 || petIn == 1) {
                contentValues.put("pet_is_in", petIn)
            }

            if (petDeclared > 0) {
                contentValues.put("pet_declared", petDeclared)
            } else
                contentValues.put("pet_declared", 0f)

            if (petPer > 0) {
                contentValues.put("pet_per", petPer)
            } else
                contentValues.put("pet_per", 0f)

            if (petAmount > 0) {
                contentValues.put("pet_amount", petAmount)
            } else
                contentValues.put("pet_amount", 0f)

            if (petKenLBHUnit != 0) {
                contentValues.put("pet_ken_lbh_unit", petKenLBHUnit)
            }

            if (petKenABCDUnit != 0) {
                contentValues.put("pet_ken_ancd_unit", petKenABCDUnit)
            }


            // insertOrThrow returns the new row id and throws SQLException on failure instead of
            // returning -1, so rowId is a real id here.
            val rowId = database!!.insertOrThrow("pet", null, contentValues)

            // This query reads back the row just inserted by its row id, so its _id can be given
            // to that pet's photos.
            val cursor =
                database!!.query("pet", null, "_id = ?", arrayOf(rowId.toString()), null, null, null)
            // The id filter matches a single row, and moveToFirst places the cursor on it because
            // cursorToPetItem reads whichever row is current.
            cursor.moveToFirst()
            val pt = cursorToPetItem(cursor)




            // This replaces the photo list that cursorToPetItem just loaded, so the read-back copy
            // holds only the photos saved in the loop below.
            pt!!.photos = ArrayList()

            petList.add(pt!!)

            /*Save the photos associated with the item in db*/
            if (pet!!.photos != null) {
                // Each input photo is pointed at the new row's _id before createPhoto stores it,
                // and the stored result is added to the read-back copy; a null photo list on the
                // input pet skips this step.
                for (ph in pet!!.photos!!) {
                    ph!!.photo_item_id = pt!!.id
                    val photo = surveyApp.mPhotoDataSource.createPhoto(ph)
                    pt!!.photos!!.add(photo!!)

                    Log.i("ItemDataSource", "Create Photo : $photo")
                }
            }

            cursor.close()
        }

    }

    /**
     * Returns each distinct transport mode used by the survey's pets, one per array slot in cursor
     * order, or null when the survey has no pets. The leading true makes the query DISTINCT, so
     * two pets that both use mode 2 give a single entry.
     */
    fun getAllPetTransport(surveyId: Long): IntArray? {
        val cursor =
            database!!.query(
                true,
                "pet",
                arrayOf("transport_mode"),
                "survey_id = " + surveyId,
                null,
                null,
                null,
                null,
                null
            )
        if (cursor.count > 0) {
            cursor.moveToFirst()
            // The array is sized from the cursor's row count, so counter stops at the last index
            // when the cursor runs past its final row.
            val ints = IntArray(cursor.count)

            run {
                var counter = 0
                while (!cursor.isAfterLast) {
                    ints[counter] = cursor.getInt(0)
                    cursor.moveToNext()
                    counter++
                }
            }


            cursor.close()

            return ints
        } else {
            cursor.close()
            return null
        }


    }

    /**
     * True when at least one pet of the survey has the given transport mode; use closes the cursor
     * even though the block returns from inside it.
     */
    fun iSPetJobCreated(surveyId: Long, transportMode: Int): Boolean {
        database!!.query(
            "pet",
            null,
            "survey_id=" + surveyId + " AND transport_mode = " + transportMode,
            null,
            null,
            null,
            null
        ).use {
            return (it.count > 0) // value to be returned
        }
    }

    /**
     * Builds the same column values as createPetItem for a single pet and inserts it, but does not
     * read the row back or store any photos.
     */
    fun createPet(petItem: Pet) {
        val contentValues = ContentValues()
        val survey_id = petItem.survey_id
        val petType = petItem.petType
        val petBreed = petItem.petBreed
        val ken: Int = petItem.isKen
        val petKenLength = petItem.petKenLength
        val petKenBreadth = petItem.petKenBreadth
        val petKenHeight = petItem.petKenHeight
        val petA = petItem.petA
        val petB = petItem.petB
        val petC = petItem.petC
        val petD = petItem.petD
        val petVolume = petItem.petVolume
        val petWeight = petItem.petWeight
        val pet_vol_unit = petItem.pet_vol_unit;
        val pet_wt_unit = petItem.pet_wt_unit
        val petKenLBHUnit = petItem.petKenLBHUnit
        val petKenABCDUnit = petItem.petKenABCDUnit
        val pet_remarks = petItem.pet_remarks;
        val pet_transport_mode = petItem.pet_transport_mode;
        val density = petItem.density;
        val petIn = petItem.isIn
        val petDeclared = petItem.petDeclared
        val petPer = petItem.petPer
        val petAmount = petItem.petAmount

        if (survey_id > 0) {
            contentValues.put("survey_id", survey_id)
        }


        if (petType != null && petType.trim { it <= ' ' }.isNotEmpty()) {
            contentValues.put("pet_type", petType)
        }

        if (petBreed != null && petBreed.trim { it <= ' ' }.isNotEmpty()) {
            contentValues.put("pet_breed", petBreed)
        }

        if (ken == 0 || ken == 1) {
            contentValues.put("pet_is_ken", ken)
        }

        if (petVolume > 0) {
            contentValues.put("pet_volume", petVolume)
        } else
            contentValues.put("pet_volume", 0f)

        if (petKenLength > 0) {
            contentValues.put("ken_length", petKenLength)
        } else
            contentValues.put("ken_length", 0f)
        if (petKenBreadth > 0) {
            contentValues.put("ken_breadth", petKenBreadth)
        } else
            contentValues.put("ken_breadth", 0f)
        if (petKenHeight > 0) {
            contentValues.put("ken_height", petKenHeight)
        } else
            contentValues.put("ken_height", 0f)
        if (petWeight > 0) {
            contentValues.put("pet_weight", petWeight)
        } else
            contentValues.put("pet_weight", 0f)

        if (pet_vol_unit != 0) {
            contentValues.put("pet_vol_unit", pet_vol_unit)
        }

        if (pet_wt_unit != 0) {
            contentValues.put("pet_wt_unit", pet_wt_unit)
        }
        if (pet_remarks != null && pet_remarks.trim { it <= ' ' }.isNotEmpty()) {
            contentValues.put("pet_remarks", pet_remarks)
            Log.d("Remark testing in db", pet_remarks)
        }

        contentValues.put("transport_mode", pet_transport_mode)
        if (density > 0.0f) {
            contentValues.put("pet_density", density)
        }

        if (petA > 0) {
            contentValues.put("ken_A", petA)
        } else
            contentValues.put("ken_A", 0f)

        if (petB > 0) {
            contentValues.put("ken_B", petB)
        } else
            contentValues.put("ken_B", 0f)

        if (petC > 0) {
            contentValues.put("ken_C", petC)
        } else
            contentValues.put("ken_C", 0f)

        if (petD > 0) {
            contentValues.put("ken_D", petD)
        } else
            contentValues.put("ken_D", 0f)

        if (petIn == 0 || petIn == 1) {
            contentValues.put("pet_is_in", petIn)
        }

        if (petDeclared > 0) {
            contentValues.put("pet_declared", petDeclared)
        } else
            contentValues.put("pet_declared", 0f)

        if (petPer > 0) {
            contentValues.put("pet_per", petPer)
        } else
            contentValues.put("pet_per", 0f)

        if (petAmount > 0) {
            contentValues.put("pet_amount", petAmount)
        } else
            contentValues.put("pet_amount", 0f)

        if (petKenLBHUnit != 0) {
            contentValues.put("pet_ken_lbh_unit", petKenLBHUnit)
        }

        if (petKenABCDUnit != 0) {
            contentValues.put("pet_ken_ancd_unit", petKenABCDUnit)
        }


        // Throws SQLException if the row cannot be inserted, so a failure never returns silently.
        database!!.insertOrThrow("pet", null, contentValues)

        val cursor =
            database!!.query("pet", null, null, null, null, null, null)
        cursor.moveToLast()

        cursor.close()
    }

    /**
     * Deletes every pet row whose survey_id matches; if no row matches, nothing changes.
     */
    fun deletePetBySurveyId(surveyId: Long) {
        database!!.delete("pet", "survey_id = " + surveyId, null)
    }

    /**
     * Returns the survey's pets in cursor order, or null rather than an empty list when there are
     * none, so callers must handle null. Each pet also loads its photos through cursorToPetItem.
     */
    fun getAllPets(survey_id: Long): List<Pet>? {
        var petList: MutableList<Pet>? = ArrayList()
        val cursor =
            database!!.query(
                "pet",
                null,
                "survey_id = " + survey_id,
                null,
                null,
                null,
                null
            )

        if (cursor.count > 0) {
            cursor.moveToFirst()
            // cursorToPetItem returns non-null here because the count check above ensures the
            // cursor is not empty.
            while (!cursor.isAfterLast) {
                val pet = cursorToPetItem(cursor)
                petList!!.add(pet!!)
                cursor.moveToNext()
            }
        } else petList = null
        cursor.close()
        return petList
    }

    /**
     * Same mapping as getAllPets, limited to pets with one transport mode; returns null when no
     * row matches.
     */
    fun getPetByTransportMode(surveyId: Long, transportMode: Int): List<Pet>? {
        var petList: MutableList<Pet>? = ArrayList()
        val cursor =
            database!!.query(
                "pet",
                null,
                "survey_id = " + surveyId + " AND transport_mode = " + transportMode,
                null,
                null,
                null,
                null
            )
        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val pet = cursorToPetItem(cursor)
                petList!!.add(pet!!)
                cursor.moveToNext()
            }
        } else petList = null
        cursor.close()
        return petList
    }

    /**
     * Same query and result as getPetByTransportMode, with ArrayList as the declared return type.
     */
    fun getAllPetByTransportMode(surveyId: Long, transportMode: Int): ArrayList<Pet>? {
        var petList: ArrayList<Pet>? = ArrayList()
        val cursor =
            database!!.query(
                "pet",
                null,
                "survey_id = " + surveyId + " AND transport_mode = " + transportMode,
                null,
                null,
                null,
                null
            )

        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val i = cursorToPetItem(cursor)
                petList!!.add(i!!)
                cursor.moveToNext()
            }
        } else petList = null
        cursor.close()
        return petList
    }

    /**
     * Returns (count, total volume, total weight) for one survey and transport mode. The count
     * comes from a second query through getPetByTransportMode, which maps every row and loads its
     * photos, and falls back to 0 when that returns null. Volume and weight are read from this
     * method's own cursor, and each row is passed through convertVolume and convertWeight with
     * that row's own unit code before being added. With no matching rows the result is (0, 0.0,
     * 0.0).
     */
    fun getPetTotalQtyVolWeight(
        surveyId: Long,
        transportMode: Int
    ): Triple<Int, Double, Double> {
        val cursor = database!!.query(
            "pet",
            arrayOf("pet_volume", "pet_vol_unit", "pet_weight", "pet_wt_unit"),
            "survey_id = " + surveyId + " AND transport_mode = " + transportMode,
            null,
            null,
            null,
            null,
            null
        )
        var qt: Int = getPetByTransportMode(surveyId, transportMode)?.size ?: 0
        var vol = 0.0
        var wt = 0.0

        // moveToFirst returns false on an empty result, so the loop is skipped and both totals
        // stay 0.0.
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast) {
                val nVol = cursor.getDouble(cursor.getColumnIndexOrThrow("pet_volume"))
                val volUnit = cursor.getInt(cursor.getColumnIndexOrThrow("pet_vol_unit"))
                val nWt = cursor.getDouble(cursor.getColumnIndexOrThrow("pet_weight"))
                val wtUnit = cursor.getInt(cursor.getColumnIndexOrThrow("pet_wt_unit"))
                // The unit is read per row, so pets recorded in different unit codes are each
                // converted before being summed.
                vol += convertVolume(nVol, volUnit, 3)
                wt += convertWeight(nWt, wtUnit, 14)
                cursor.moveToNext()
            }
        }
        cursor.close()
        return Triple(qt, vol, wt)

    }

    /**
     * Maps the cursor's current row to a Pet, or returns null for a null or empty cursor, so the
     * caller must position the cursor first. getColumnIndexOrThrow throws IllegalArgumentException
     * for a column missing from the projection, so the cursor must select every column read here;
     * the callers pass a null projection for that reason.
     */
    private fun cursorToPetItem(cursor: Cursor?): Pet? {


        val surveyApp = mContext as SurveyApp
        if (cursor != null && cursor.count > 0) {
            val itemId = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
            val pet = Pet()
            pet.id = itemId
            pet.survey_id = cursor.getLong(cursor.getColumnIndexOrThrow("survey_id"))
            pet.petType = cursor.getString(cursor.getColumnIndexOrThrow("pet_type"))
            pet.petBreed = cursor.getString(cursor.getColumnIndexOrThrow("pet_breed"))
            pet.isKen = (cursor.getInt(cursor.getColumnIndexOrThrow("pet_is_ken")))
            pet.petVolume = (cursor.getFloat(cursor.getColumnIndexOrThrow("pet_volume")))
            pet.petWeight = (cursor.getFloat(cursor.getColumnIndexOrThrow("pet_weight")))
            pet.pet_vol_unit = cursor.getInt(cursor.getColumnIndexOrThrow("pet_vol_unit"))
            pet.pet_wt_unit = cursor.getInt(cursor.getColumnIndexOrThrow("pet_wt_unit"))
            pet.pet_remarks = cursor.getString(cursor.getColumnIndexOrThrow("pet_remarks"))
            pet.pet_transport_mode =
                cursor.getInt(cursor.getColumnIndexOrThrow("transport_mode"))
            pet.density = (cursor.getFloat(cursor.getColumnIndexOrThrow("pet_density")))
            pet.petKenLength = (cursor.getFloat(cursor.getColumnIndexOrThrow("ken_length")))
            pet.petKenBreadth = (cursor.getFloat(cursor.getColumnIndexOrThrow("ken_breadth")))
            pet.petKenHeight = (cursor.getFloat(cursor.getColumnIndexOrThrow("ken_height")))
            pet.petA = (cursor.getFloat(cursor.getColumnIndexOrThrow("ken_A")))
            pet.petB = (cursor.getFloat(cursor.getColumnIndexOrThrow("ken_B")))
            pet.petC = (cursor.getFloat(cursor.getColumnIndexOrThrow("ken_C")))
            pet.petD = (cursor.getFloat(cursor.getColumnIndexOrThrow("ken_D")))
            pet.isIn = (cursor.getInt(cursor.getColumnIndexOrThrow("pet_is_in")))
            pet.petDeclared = (cursor.getFloat(cursor.getColumnIndexOrThrow("pet_declared")))
            pet.petPer = (cursor.getFloat(cursor.getColumnIndexOrThrow("pet_per")))
            pet.petAmount = (cursor.getFloat(cursor.getColumnIndexOrThrow("pet_amount")))
            pet.petKenLBHUnit =
                (cursor.getInt(cursor.getColumnIndexOrThrow("pet_ken_lbh_unit")))
            pet.petKenABCDUnit =
                (cursor.getInt(cursor.getColumnIndexOrThrow("pet_ken_ancd_unit")))


            // Loads this pet's photos by its _id, so mapping n pets makes n more photo lookups.
            pet.photos = surveyApp.mPhotoDataSource.getAllPhotos(itemId, 0)

            return pet
        }
        return null
    }
}
