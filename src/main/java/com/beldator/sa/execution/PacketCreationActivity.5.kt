package com.beldator.sa.execution

import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.beldator.sa.execution.adapter.PhotosAdapter
import com.beldator.sa.execution.barcodeReader.ScannableCallback
import com.beldator.sa.execution.utils.Utils
import java.util.HashSet

class PacketCreationActivity : AppCompatActivity(), PhotosAdapter.PhotoAdapterCallBack,
    ScannableCallback {

    var surveyApp: SurveyApp? = null

    private var jobId: Long = -1L

    var idArray: HashSet<Long>? = null

    var isDelete: Boolean = false

    // Deletes the selected packets, or every packet of the job when nothing is selected,
    // together with their related records, after asking for confirmation.
    private fun deleteItems() {

        // idArray must be set before this runs. A non-empty selection always takes the
        // selected-packets path. An empty one keeps whatever isDelete already holds, so a stale
        // true still lands there.
        if (idArray!!.isNotEmpty()) {
            isDelete = true
        }

        if (!isDelete) {
            val builder = MaterialAlertDialogBuilder(this)
            builder.setTitle(resources.getString(R.string.delete))
                .setMessage(resources.getString(R.string.confirm_delete_all_chat))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes)
                ) { _, _ ->
                    for (id in surveyApp!!.getMPacketDataSource().deleteItemsByJobId(jobId)) {
                        // The ids are those of the packets just removed for this job, so each
                        // packet's insurance and damage records go with it.
                        surveyApp!!.getMInsuranceFormDataSource().deleteInsuranceByPktId(id)
                        surveyApp!!.getMDamageReportDataSource().deleteDamageReportPacketWise(id)
                    }


                    refresh()
                    Utils.showMsg(this, R.string.deleted)
                }.setNegativeButton(R.string.no
                ) { dialog, _ ->
                    isDelete = false
                    dialog.cancel()
                }
            val alert = builder.create()
            alert.show()
        } else {
            val builder = MaterialAlertDialogBuilder(this)
            builder.setTitle(resources.getString(R.string.delete))
                .setMessage(resources.getString(R.string.confirm_delete))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.yes)
                ) { _, _ ->
                    for (id in idArray!!) {
                        surveyApp!!.getMPacketDataSource().deletePacket(id)
                        surveyApp!!.getMDamageReportDataSource().deleteDamageReportPacketWise(id)
                    }
                    // With nothing selected, confirming only resets state: no refresh and no
                    // message.
                    if (idArray!!.isNotEmpty()) {
                        refresh()
                        Utils.showMsg(this, R.string.deleted)
                    }
                    isDelete = false
                    // Cleared after the loop so iteration isn't disturbed. Cancelling leaves the
                    // selection and isDelete untouched.
                    idArray!!.clear()

                }.setNegativeButton(R.string.no
                ) { dialog, _ -> dialog.cancel() }
            val alert = builder.create()
            alert.show()
        }
    }

}
