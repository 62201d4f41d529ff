/*
 * Applies a scanned packet code to a loading or unloading task, chosen by requestCode. Both
 * branches look the packet up by scan id within jobId. They then flip its isLoad and isUnLoad
 * flags through mPacketDataSource and record a PacketTracking row for taskId, showing a toast for
 * each outcome. A packet already in the requested state is left unchanged and reported once, after
 * the when block. Any other requestCode does nothing at all.
 */
package com.beldator.sa.execution.barcodeReader.worker

import android.widget.Toast

import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.barcodeReader.BarcodeReaderActivity
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.PacketTracking

class TaskExecutionScanWorker(app: SurveyApp, private val requestCode: Int, private val jobId: Long, private val vehicleId: Long, private val taskId: Long): ScannerWorker(app) {
    override fun onScanned(code: String) {
        // set when the scanned packet is already in the requested state
        var isScannedAlready = false
        // An exception in either branch is reported to the user with a general error toast.
        when (requestCode) {
            // loading scan
            BarcodeReaderActivity.REQUEST_PACKET_SCAN_FOR_LOADING -> try {
                val mPacket: Packet? = app.mPacketDataSource.getPacketByScanId(code, jobId)
                if (mPacket == null) {
                    // invalid qr code
                    Toast.makeText(app, R.string.packet_not_avialable,Toast.LENGTH_LONG)
                        .show()
                } else if (mPacket.isLoad != 1) {
                    // Loading assigns the vehicle and clears isUnLoad, so a previously unloaded
                    // packet can be loaded again; the packet update runs before the tracking row
                    // is created.
                    mPacket.loadingVehicleId = vehicleId
                    mPacket.isLoad = 1
                    mPacket.isUnLoad = 0
                    app.mPacketDataSource.update(mPacket)
                    val mPacketTracking = PacketTracking()
                    mPacketTracking.jobId = mPacket.jobId
                    // Loading tracking rows use taskType 2, while unloading rows use 3.
                    mPacketTracking.taskType = 2
                    mPacketTracking.taskId = taskId
                    mPacketTracking.packetId = mPacket.id
                    mPacketTracking.vehicleResourceId = vehicleId
                    app.mPacketTrackingDataSource.createPacketTracking(mPacketTracking)
                    Toast.makeText(app, R.string.loaded, Toast.LENGTH_LONG).show()
                } else {
                    isScannedAlready = true
                }
            } catch (e: Exception) {
                Toast.makeText(app, R.string.oops_something_went_wrong, Toast.LENGTH_LONG).show()

            }
            // unloading scan
            BarcodeReaderActivity.REQUEST_PACKET_SCAN_FOR_UNLOADING -> try {
                val mPacket: Packet? = app.mPacketDataSource.getPacketByScanId(code, jobId)
                if (mPacket == null) {
                    // invalid qr code
                    Toast.makeText(app, R.string.packet_not_avialable,Toast.LENGTH_LONG)
                        .show()
                } else if (mPacket.isUnLoad != 1) {
                    // A packet whose isLoad is 0 was never loaded, so it cannot be unloaded; its
                    // flags stay untouched and no tracking row is written.
                    if (mPacket.isLoad == 0) {
                        // packet not loaded
                        Toast.makeText(app,
                                R.string.packet_not_load_error,
                                Toast.LENGTH_SHORT)
                                .show()
                    } else {
                        mPacket.isUnLoad = 1
                        mPacket.isLoad = 0
                        app.mPacketDataSource.update(mPacket)
                        val mPacketTracking = PacketTracking()
                        mPacketTracking.jobId = mPacket.jobId
                        mPacketTracking.taskId = taskId
                        mPacketTracking.packetId = mPacket.id
                        // Unlike the loading row, this tracking row gets no vehicleResourceId.
                        mPacketTracking.taskType = 3
                        app.mPacketTrackingDataSource.createPacketTracking(mPacketTracking)
                        Toast.makeText(app, R.string.unloaded, Toast.LENGTH_LONG).show()
                    }
                } else {
                    isScannedAlready = true
                }
            } catch (e: Exception) {
                Toast.makeText(app, R.string.oops_something_went_wrong, Toast.LENGTH_LONG).show()

            }
        }
        // isScannedAlready is set only when the packet is already in the requested state, so this
        // toast never follows a fresh load or unload.
        if (isScannedAlready) Toast.makeText(app, R.string.scanned_already, Toast.LENGTH_LONG).show()
    }
}
