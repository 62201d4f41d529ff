/*
 * Starts a barcode scan for one bay row. Both paths first record that row's bayId on the activity
 * as partitionScanId. The camera path then launches the reader activity, and the scanner path
 * switches the activity into scanner mode and calls clickFilter.
 */
package com.beldator.sa.execution

import android.content.Intent
import com.beldator.sa.execution.barcodeReader.BarcodeReaderActivity
import com.beldator.sa.execution.barcodeReader.ScannableCallback

class MasterAddWarehouseBayScanCallback(
    private val activity: MasterAddWarehousePartitionActivity,
    private val adapter: MasterAddWarehousePartitionActivity.BaySectionAdapter,
    private val position: Int
) : ScannableCallback {

    override fun openCamera(requestCode: Int, isMultiScan: Boolean) {
        activity.partitionScanId = adapter.bays[position].bayId
        // The camera result returns to the activity with request code 100, whatever requestCode
        // was passed in.
        activity.startActivityForResult(
            Intent(activity.applicationContext, BarcodeReaderActivity::class.java),
            100
        )
    }

    override fun openScanner(requestCode: Int, isMultiScan: Boolean) {
        activity.partitionScanId = adapter.bays[position].bayId
        activity.isScannerScan = true
        activity.clickFilter()
    }
}
