package com.beldator.sa.execution

import android.content.Intent
import com.beldator.sa.execution.barcodeReader.BarcodeReaderActivity
import com.beldator.sa.execution.barcodeReader.ScannableCallback

class ReceivePacketPartitionFromScanCallback(private val fragment: ReceivePacketFragment) : ScannableCallback {
    override fun openCamera(requestCode: Int, isMultiScan: Boolean) {
        // The camera result and the scanner path both use request code 101, keeping them apart
        // from the code-100 callback.
        fragment.startActivityForResult(
            Intent(
                fragment.requireContext(),
                BarcodeReaderActivity::class.java
            ),
            101
        )
    }

    override fun openScanner(requestCode: Int, isMultiScan: Boolean) {
        // The request code must match the 101 used by openCamera. The activity is left untouched
        // if mActivity is null.
        fragment.mActivity?.isScannerScan =true
        fragment.mActivity?.receivepktFragment= fragment
        fragment.mActivity?.requestCode =101
        fragment.mActivity?.clickFilter()
    }
}
