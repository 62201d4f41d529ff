/*
 * Callbacks that open camera or scanner capture for a request code, optionally multi-scan.
 */
package com.beldator.sa.execution.barcodeReader

interface ScannableCallback {
    fun openCamera(requestCode: Int, isMultiScan: Boolean)
    fun openScanner(requestCode: Int, isMultiScan: Boolean)
}
