/*
 * Base for scan handlers: subclasses receive each scanned code through onScanned and share app.
 */
package com.beldator.sa.execution.barcodeReader.worker

import com.beldator.sa.execution.SurveyApp

abstract class ScannerWorker(protected val app: SurveyApp) {

    abstract fun onScanned(code: String)

}
