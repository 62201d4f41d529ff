/*
 * Keeps packing types in the survey_packing_type table and converts between a numeric key and its
 * text value. New types are inserted one at a time, and the whole table can be emptied at once.
 * Lookups by key return either null or a placeholder when nothing matches, and the lookup by value
 * returns -1 instead. Each lookup reads only the first matching row, and rows are turned into
 * objects by cursorTosurveyPackingType, which reads the row the cursor is already on.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

class SurveyPackingTypeDataSource(context: Context, jobDbHelper: JobDbHelper) :
    BaseDataSource(context, jobDbHelper) {

    /**
     * The object's id is not written, so the table assigns the row id; insertOrThrow throws
     * SQLException when the insert fails, for example on a constraint.
     */
    fun createSurveyPackingType(surveyPackingType: SurveyPackingType) {
        val values = ContentValues()
        values.put("survey_packing_type_value", surveyPackingType.value)
        values.put("survey_packing_type_s_value", surveyPackingType.shortValue)
        // Both branches store the same number, -1 being written as an Int and any other key as a
        // Long.
        if (surveyPackingType.key == -1L) {
            values.put("survey_packing_type_key", -1)
        } else {
            values.put("survey_packing_type_key", surveyPackingType.key)
        }
        database.insertOrThrow("survey_packing_type", null, values)
    }

    /**
     * Returns null when no row has the key, and the first row when several do.
     */
    fun getSurveyPackingByKey(key: Int): SurveyPackingType? {
        val cursor = database.query(
            "survey_packing_type",
            null,
            "survey_packing_type_key = " + key,
            null,
            null,
            null,
            null
        )
        val surveyPackingType: SurveyPackingType?
        if (cursor.count > 0) {
            cursor.moveToFirst()
            surveyPackingType = cursorTosurveyPackingType(cursor)
        } else {
            surveyPackingType = null
        }
        cursor.close()
        return surveyPackingType
    }

    fun deleteSurveyPackingType() {
        database.delete("survey_packing_type", null, null)
    }

    /**
     * Never returns null: when no row matches, the result is a new object with empty value and
     * short value and with id and key still 0.
     */
    fun getSurveyPackingValue(key: Int): SurveyPackingType {
        var surveyPackingType = SurveyPackingType()
        surveyPackingType.value = ""
        surveyPackingType.shortValue = ""
        val cursor = database.query(
            "survey_packing_type",
            null,
            "survey_packing_type_key = " + key,
            null,
            null,
            null,
            null
        )
        if (cursor.count > 0) {
            cursor.moveToFirst()
            surveyPackingType = cursorTosurveyPackingType(cursor)
        }
        cursor.close()
        return surveyPackingType
    }

    /**
     * COLLATE NOCASE makes the match ignore letter case, so "Box" finds a row stored as "box";
     * with no match the result is -1, and the key is read as an Int.
     */
    fun getSurveyPackingKey(value: String): Int {
        val cursor = database.query(
            "survey_packing_type",
            null,
            "survey_packing_type_value = ? COLLATE NOCASE ",
            arrayOf(value),
            null,
            null,
            null
        )
        val key: Int
        if (cursor.count > 0) {
            cursor.moveToFirst()
            key = cursor.getInt(
                cursor.getColumnIndexOrThrow(
                    "survey_packing_type_key"
                )
            )
        } else {
            key = -1
        }
        cursor.close()
        return key
    }

    /**
     * The cursor must already be on a row, which each caller ensures by checking count and calling
     * moveToFirst.
     */
    private fun cursorTosurveyPackingType(cursor: Cursor): SurveyPackingType {
        val surveyPackingType = SurveyPackingType()
        surveyPackingType.id = cursor.getLong(
            cursor
                .getColumnIndexOrThrow("survey_packing_type_id")
        )
        surveyPackingType.key = cursor.getLong(
            cursor
                .getColumnIndexOrThrow("survey_packing_type_key")
        )
        surveyPackingType.value = cursor.getString(
            cursor
                .getColumnIndexOrThrow("survey_packing_type_value")
        )
        surveyPackingType.shortValue = cursor.getString(
            cursor
                .getColumnIndexOrThrow("survey_packing_type_s_value")
        )
        return surveyPackingType
    }
}
