package com.beldator.sa.execution

import android.content.Intent
import com.beldator.sa.execution.barcodeReader.BarcodeReaderActivity
import com.beldator.sa.execution.barcodeReader.ScannableCallback

class ReceivePacketPartitionFromScanCallback(private val fragment: ReceivePacketFragment) : ScannableCallback {
    override fun openCamera(requestCode: Int, isMultiScan: Boolean) {
        // The camera result and the scanner path both use request code FIRST_PARTITION, keeping
        // them apart from the SECONT_PARTITION callback.
        fragment.startActivityForResult(
            Intent(
                fragment.requireContext(),
                BarcodeReaderActivity::class.java
            ),
            ReceivePacketFragment.FIRST_PARTITION
        )
    }

    override fun openScanner(requestCode: Int, isMultiScan: Boolean) {
        // The request code must match the FIRST_PARTITION used by openCamera. The activity is left
        // untouched if mActivity is null.
        fragment.mActivity?.isScannerScan =true
        fragment.mActivity?.receivepktFragment= fragment
        fragment.mActivity?.requestCode = ReceivePacketFragment.FIRST_PARTITION
        fragment.mActivity?.clickFilter()
    }
}
