/*
 * Starts goods scanning for a receive-packet fragment. Each path builds a GoodsReceiveScanWorker
 * from the app, the activity's job id, the ids of the fragment's packets and the fragment itself.
 * The camera path sets the worker on BarcodeReaderActivity and starts it for
 * ReceivePacketFragment.REQUEST_CODE. The scanner path stores the worker, the fragment and scanner
 * mode on the host activity, then calls clickFilter.
 */
package com.beldator.sa.execution

import android.content.Intent
import com.beldator.sa.execution.barcodeReader.BarcodeReaderActivity
import com.beldator.sa.execution.barcodeReader.ScannableCallback
import com.beldator.sa.execution.barcodeReader.worker.GoodsReceiveScanWorker

class ReceivePacketGoodsScanCallback(
    private val fragment: ReceivePacketFragment
) : ScannableCallback {

    override fun openCamera(requestCode: Int, isMultiScan: Boolean) {
        val intent = Intent(fragment.activity, BarcodeReaderActivity::class.java)
        BarcodeReaderActivity.worker = GoodsReceiveScanWorker(
            fragment.mSurveyApp!!,
            fragment.mActivity!!.jobId,
            fragment.packetsList.map { e -> e.id },
            fragment
        )
        fragment.startActivityForResult(
            intent,
            ReceivePacketFragment.REQUEST_CODE
        )
    }

    override fun openScanner(requestCode: Int, isMultiScan: Boolean) {
        fragment.packetsList.map { e -> e.id }.let {
            fragment.mActivity?.receivepktFragment = fragment
            fragment.mActivity?.isScannerScan = true
            fragment.mActivity?.goodsReceiveScanWorker = GoodsReceiveScanWorker(
                fragment.mSurveyApp!!,
                fragment.mActivity!!.jobId,
                it,
                fragment
            )
            fragment.mActivity?.clickFilter()
        }
    }


}
