/*
 * Records links between packets and their job, task and vehicle in the packet_tracking table, and
 * reads those links back. Rows are added one at a time from a PacketTracking object, or in bulk
 * from a set of packet ids. Rows are removed by job, or by packet, task and job together. The two
 * vehicle queries take distinct packet ids for a job, a vehicle and a task_type, fetch each packet
 * through the app's packet data source, and keep those whose refId is 0.
 */
package com.beldator.sa.execution.db

import android.content.ContentValues
import android.content.Context
import android.database.Cursor

import com.beldator.sa.execution.SurveyApp

import java.util.ArrayList
import java.util.HashSet

class PacketTrackingDataSource(context: Context, jobDbHelper: JobDbHelper) : BaseDataSource(context, jobDbHelper) {
    /**
     * Any job, task or packet id below zero is stored as -1, so a caller's -7 and -1 both end up
     * as -1 while 0 is kept; task_type and vehilce_resource_id are written unchanged.
     */
    fun createPacketTracking(packetTracking: PacketTracking) {
        val values = ContentValues()
        val notFound = -1;
        if (packetTracking.jobId > -1) values.put("job_id", packetTracking.jobId)
        else values.put("job_id", notFound)

        if (packetTracking.taskId > -1) values.put("task_id", packetTracking.taskId)
        else values.put("task_id", notFound)
        values.put("task_type", packetTracking.taskType)
        if (packetTracking.packetId > -1) values.put("packet_id", packetTracking.packetId)
        else values.put("packet_id", notFound)
        values.put("vehilce_resource_id", packetTracking.vehicleResourceId)

        database.insert("packet_tracking", null, values)
    }


    /**
     * Each id in the set is inserted once per call through the private overload, which skips ids
     * of 0 or less and stores vehilce_resource_id as -1.
     */
    fun createPacketTracking(ids: HashSet<Long>, jobId: Long, taskId: Long, taskType: Int) {
        for (packetId in ids) {
            createPacketTracking(packetId, jobId, taskId, taskType)
        }
    }

    //Get list of packets acc to VehicleId
    fun getLoadedPacketAccToVehicleId(jobId: Long, vehicleId: Long): List<Packet> {
        val packetList = ArrayList<Packet>()
        // The cast throws ClassCastException if the context is not a SurveyApp.
        val surveyApp = mContext as SurveyApp
        // Passing true makes the query distinct, so a packet tracked several times for this job
        // and vehicle is looked up and returned once; task_type 2 picks the rows this method
        // reads.
        val cursor = database.query(true, "packet_tracking", arrayOf("packet_id"), "vehilce_resource_id = " + vehicleId + " AND job_id = " + jobId + " AND task_type = 2", null, null, null, null, null)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val packetId = cursor.getLong(cursor.getColumnIndexOrThrow("packet_id"))
                val packet = surveyApp.mPacketDataSource.getPacket(packetId)
                // Packets the lookup cannot find are skipped, as are any whose refId is not 0.
                if (packet != null) {
                    if (packet.refId == 0L) packetList.add(packet)
                }
                cursor.moveToNext()
            }
        }
        cursor.close()
        return packetList
    }

    //Get list of packets acc to VehicleId
    fun getUnloadedPacketAccToVehicleId(jobId: Long, vehicleId: Long): List<Packet> {
        val packetList = ArrayList<Packet>()
        val surveyApp = mContext as SurveyApp
        // Same as the loaded query, except that rows with task_type 3 are read.
        val cursor = database.query(true, "packet_tracking", arrayOf("packet_id"), "vehilce_resource_id = " + vehicleId + " AND job_id = " + jobId + " AND task_type = 3", null, null, null, null, null)
        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val packetId = cursor.getLong(cursor.getColumnIndexOrThrow("packet_id"))
                val packet = surveyApp.mPacketDataSource.getPacket(packetId)
                if (packet != null) {
                    if (packet.refId == 0L) packetList.add(packet)
                }
                cursor.moveToNext()
            }
        }
        cursor.close()
        return packetList
    }

    fun getPktTrack(packetId: Long, jobId: Long): List<PacketTracking> {
        val paketTrackList = ArrayList<PacketTracking>()
        // Null columns reads every column, which cursorToPacketTracking needs; no matching rows
        // yields an empty list.
        val cursor = database.query("packet_tracking", null, "job_id = " + jobId + " AND packet_id = " + packetId, null, null, null, null)

        if (cursor.count > 0) {
            cursor.moveToFirst()
            while (!cursor.isAfterLast) {
                val packetTracking = PacketTracking()
                paketTrackList.add(cursorToPacketTracking(cursor))

                // Move to the next record
                cursor.moveToNext()
            }
        }
        cursor.close()

        return paketTrackList
    }


    private fun createPacketTracking(packetList: Long, jobId: Long, taskId: Long, taskType: Int) {
        // TODO: what about update here ?
        if (packetList > 0) {
            val values = ContentValues()
            values.put("job_id", jobId)
            values.put("task_id", taskId)
            values.put("packet_id", packetList)
            values.put("task_type", taskType)
            // Bulk-created rows carry no vehicle, so the vehicle queries only find them when asked
            // for vehicle id -1.
            values.put("vehilce_resource_id", -1)
            database.insert("packet_tracking", null, values)
        }
    }

    fun deletePackettrackByJob(jobID: Long) {
        database.delete("packet_tracking", "job_id = " + jobID, null)
    }

    /**
     * Deletes only rows matching all three ids; the argument order is packet, task, job, unlike
     * the creating overloads.
     */
    fun deletePacktTrackng(packetId: Long, taskId: Long, jobId: Long) {
        database.delete("packet_tracking", "packet_id = " + packetId + " AND job_id = " + jobId + " AND task_id = " + taskId, null)
    }

    /**
     * Reads the row the cursor is on without moving it; getColumnIndexOrThrow throws
     * IllegalArgumentException if any of the six columns is missing from the query.
     */
    private fun cursorToPacketTracking(cursor: Cursor): PacketTracking {
        val packetTracking = PacketTracking()
        packetTracking.id = cursor.getLong(cursor.getColumnIndexOrThrow("id"))
        packetTracking.jobId = cursor.getLong(cursor.getColumnIndexOrThrow("job_id"))
        packetTracking.packetId = cursor.getLong(cursor.getColumnIndexOrThrow("packet_id"))
        packetTracking.taskId = cursor.getLong(cursor.getColumnIndexOrThrow("task_id"))
        packetTracking.taskType = cursor.getInt(cursor.getColumnIndexOrThrow("task_type"))
        packetTracking.vehicleResourceId = cursor.getLong(cursor.getColumnIndexOrThrow("vehilce_resource_id"))
        return packetTracking
    }

}
