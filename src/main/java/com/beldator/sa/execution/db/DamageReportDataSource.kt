/*
 * Stores damage reports in the damage_report table, each tied to a packet, a job and a type, where
 * createDamageReport(packet) uses type 1 for the origin condition and type 2 for the destination
 * condition. That method turns a packet's condition codes into reports, inserting or updating one
 * per type. Report photos are created, loaded and deleted through the photo data source reached
 * via app. Reads go through cursorToReport, which also loads each report's photos, and list
 * queries walk the cursor from last row to first.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor
import android.database.DatabaseUtils

/**
 * Data access class for Damage Report with database
 */
class DamageReportDataSource(context: Context, helper: JobDbHelper) :
    BaseDataSource(context, helper) {

    /**
     * Each side is handled only when its code is non-blank and isCodeForDamage accepts it; an
     * existing report for the packet and type is updated instead of adding a second one.
     */
    fun createDamageReport(packet: Packet) {

        // Origin Packet Condition Code
        // ==============================
        var code = packet.originConditionCode
        if (!code.isNullOrBlank()) {
            if (app.mPacketConditionDataSource.isCodeForDamage(code)) {
                val list = damageReportAvailable(packet.id, 1)
                if (list.isNotEmpty()) {
                    // list[0] is the last row the query returned, since damageReportAvailable
                    // reads backwards; its name is refreshed from packet.name when packetType is 0
                    // and from packet.label otherwise.
                    list[0].also {
                        if (packet.packetType == 0)
                            it.name = packet.name
                        else
                            it.name = packet.label
                        updateDamageReport(it)
                    }
                } else {
                    createDamageReport(DamageReport(packet, 1))
                }
            }
        }

        // Destination Packet Condition Code
        // ===================================
        code = packet.destConditionCode
        if (!code.isNullOrBlank()) {
            if (app.mPacketConditionDataSource.isCodeForDamage(code)) {
                val list = damageReportAvailable(packet.id, 2)
                if (list.isNotEmpty()) {
                    list[0].also {
                        // No field is changed here, so the update writes the stored report's own
                        // values back.
                        updateDamageReport(it)
                    }
                } else {
                    createDamageReport(DamageReport(packet, 2))
                }
            }
        }
    }


    fun createDamageReport(report: DamageReport): Long {
        val insertedId = database.insert(
            "damage_report",
            null, putInValues(report)
        )
        // Photos with photo_item_id of 0 or less get the new report id and are created; photos
        // already linked are not written again.
        report.id = insertedId
        //Assign new id to the inserted photos
        report.photos.forEach {
            if (it.photo_item_id <= 0) {
                it.photo_item_id = insertedId
                app.mPhotoDataSource.createPhoto(it)
            }
        }
        return insertedId
    }


    // UPDATE
    fun updateDamageReport(report: DamageReport): Int {
        // Which row to update, based on the ID
        val selection = "_id = ?"
        // Matches on the row id only; returns the count of rows changed, 0 for a report never
        // inserted.
        val selectionArgs = arrayOf(report.id.toString())

        return database.update(
            "damage_report",
            putInValues(report),
            selection,
            selectionArgs
        )
    }


    fun getAllDamageReport(jobId: Long, type: Int = -1): ArrayList<DamageReport> {
        val list = ArrayList<DamageReport>()

        var selection = "job_id = $jobId"
        // Any type of 0 or less, including the default -1, leaves the filter off and returns every
        // report of the job.
        if (type > 0) {
            selection = "$selection AND type = $type"
        }

        database.query(
            "damage_report", null, selection,
            null, null, null, null, null
        ).use { cursor ->
            if (cursor.moveToLast()) {
                while (!cursor.isBeforeFirst) {
                    list.add(cursorToReport(cursor))
                    cursor.moveToPrevious()
                }
            }
        }

        return list
    }

    fun getAllDamageReport(jobId: Long, summaryType: String): ArrayList<DamageReport>? {

        // Maps the two summary names to type 1 and 2; any other name returns null rather than an
        // empty list.
        when (summaryType) {
            "Pre_Packing_Checklist" -> {
                return getAllDamageReport(jobId, 1)
            }
            "Damage_Report_Summary" -> {
                return getAllDamageReport(jobId, 2)
            }
        }

        return null
    }

    // DELETE
    fun deleteDamageReport(report: DamageReport) {

        //delete photos related to damage report
        app.mPhotoDataSource.deletePhotos(report.id, Photo.DAMAGE_REPORT)

        database.delete(
            "damage_report",
            "_id = ${report.id}", null
        )
    }

    /** Delete all damage reports for job */
    fun deleteAllDamageReport(jobId: Long) {
        // With no type, getAllDamageReport loads every report of the job, and each goes through
        // deleteDamageReport so its photos are deleted too.
        getAllDamageReport(jobId).forEach {
            deleteDamageReport(it)
        }
    }

    fun deleteDamageReportPacketWise(packetId: Long) {
        // Deletes the rows in one statement, without the deletePhotos call made by
        // deleteDamageReport.
        database.delete(
            "damage_report",
            "packet_id = $packetId", null
        )
    }

    fun isDamageReportAvailable(packetId: Long, type: Int): Boolean {
        // Counts matching rows with DatabaseUtils.queryNumEntries instead of loading them.
        return DatabaseUtils.queryNumEntries(
            database,
            "damage_report",
            "packet_id = $packetId AND type = $type"
        ) > 0
    }

    fun damageReportAvailable(packetId: Long, type: Int): ArrayList<DamageReport> {
        val list = ArrayList<DamageReport>()

        val selection =
            "packet_id = $packetId AND type = $type"
        database.query(
            "damage_report", null, selection,
            null, null, null, null, null
        ).use { cursor ->
            if (cursor.moveToLast()) {
                while (!cursor.isBeforeFirst) {
                    list.add(cursorToReport(cursor))
                    cursor.moveToPrevious()
                }
            }
        }
        return list
    }


    /*Helper function to put values in content value*/
    private fun putInValues(report: DamageReport): ContentValues {
        return ContentValues().apply {
            put("packet_id", report.packetId)
            put("job_id", report.jobId)
            put("type", report.type)
            put("name", report.name)
            put("code", report.code)
            put("label", report.label)
            put("description", report.description)
        }
    }

    /*Helper function to get damage report from cursor*/
    private fun cursorToReport(cursor: Cursor): DamageReport {
        return DamageReport().apply {
            id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"))
            packetId =
                cursor.getLong(cursor.getColumnIndexOrThrow("packet_id"))
            jobId =
                cursor.getLong(cursor.getColumnIndexOrThrow("job_id"))
            type =
                cursor.getInt(cursor.getColumnIndexOrThrow("type"))
            name =
                cursor.getString(cursor.getColumnIndexOrThrow("name"))
            code =
                cursor.getString(cursor.getColumnIndexOrThrow("code"))
            label =
                cursor.getString(cursor.getColumnIndexOrThrow("label"))
            description =
                cursor.getString(cursor.getColumnIndexOrThrow("description"))

            // Runs one photo query per report read, so list reads cost one extra query per row.
            photos = app.mPhotoDataSource.getAllPhotos(
                id, Photo.DAMAGE_REPORT
            )
        }
    }
}
