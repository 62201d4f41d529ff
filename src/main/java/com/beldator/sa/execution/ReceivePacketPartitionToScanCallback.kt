package com.beldator.sa.execution

import android.content.Intent
import com.beldator.sa.execution.barcodeReader.BarcodeReaderActivity
import com.beldator.sa.execution.barcodeReader.ScannableCallback

class ReceivePacketPartitionToScanCallback(private val fragment: ReceivePacketFragment) : ScannableCallback {
    override fun openCamera(requestCode: Int, isMultiScan: Boolean) {
        // The camera result and the scanner path both use request code SECONT_PARTITION, so results
        // are routed the same way.
        fragment.startActivityForResult(
            Intent(
                fragment.requireContext(),
                BarcodeReaderActivity::class.java
            ),
            ReceivePacketFragment.SECONT_PARTITION
        )
    }

    override fun openScanner(requestCode: Int, isMultiScan: Boolean) {
        // The request code must match the SECONT_PARTITION used by openCamera. The activity is left
        // untouched if mActivity is null.
        fragment.mActivity?.isScannerScan =true
        fragment.mActivity?.receivepktFragment = fragment
        fragment.mActivity?.requestCode = ReceivePacketFragment.SECONT_PARTITION
        fragment.mActivity?.clickFilter()

    }
}
