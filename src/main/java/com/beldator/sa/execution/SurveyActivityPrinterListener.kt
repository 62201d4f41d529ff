/*
 * Reflects printer connection events on screen. The progress dialog is shown when connecting
 * starts and dismissed on cancel, success or failure. Success, failure and disconnection also show
 * a message on the survey activity.
 */
package com.beldator.sa.execution

import android.app.ProgressDialog
import com.beldator.sa.execution.bluetoothprinter.PrinterConnector
import com.beldator.sa.execution.utils.Utils

internal class SurveyActivityPrinterListener(
    private val mProgressDlg: ProgressDialog,
    private val mActivity: SurveyActivity
) :
    PrinterConnector.P25ConnectionListener {

    override fun onStartConnecting() {
        mProgressDlg.show()
    }

    override fun onConnectionCancelled() {
        mProgressDlg.dismiss()
    }

    override fun onConnectionSuccess() {
        mProgressDlg.dismiss()
        Utils.showMsg(mActivity, R.string.connected)
    }

    /**
     * A failure dismisses the dialog and shows the error text.
     */
    override fun onConnectionFailed(error: String) {
        mProgressDlg.dismiss()
        Utils.showMsg(mActivity, error)
    }

    /**
     * The dialog is left untouched here, since it was already dismissed when the connection ended.
     */
    override fun onDisconnected() {
        Utils.showMsg(mActivity, R.string.disconnected)
    }
}
