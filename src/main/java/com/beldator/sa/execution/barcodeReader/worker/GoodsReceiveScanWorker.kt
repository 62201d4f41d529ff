/*
 * Handles a code scanned while receiving goods. It looks the packet up by scan id within jobId and
 * rejects it with a toast if it is unknown or not in pktList. It warns if the packet's remote
 * status is Blocked, and otherwise hands the packet to callbacks.onItemClick.
 */
package com.beldator.sa.execution.barcodeReader.worker

import android.widget.Toast

import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.ReceivePacketsAdapter
import com.beldator.sa.execution.db.PacketStatus

class GoodsReceiveScanWorker(app: SurveyApp, private val jobId: Long, val pktList: List<Long>, private val callbacks: ReceivePacketsAdapter.Callbacks) : ScannerWorker(app) {
    override fun onScanned(code: String) {
        val mPacket = app.mPacketDataSource.getPacketByScanId(code, jobId)
        if (mPacket == null || !pktList.contains(mPacket.id))
            Toast.makeText(app, R.string.packet_not_avialable,Toast.LENGTH_LONG).show()
        else if (mPacket.remoteStatus == PacketStatus.Blocked.value) {
            Toast.makeText(app, R.string.toast_packet_already_received, Toast.LENGTH_LONG).show();
        } else if (callbacks.onItemClick(mPacket) == true) {
            Toast.makeText(app, app.getString(R.string.toast_selected,
                    mPacket.label ?: ""), Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(app, app.getString(R.string.un_selected,
                    mPacket.label ?: ""), Toast.LENGTH_SHORT).show()
        }


    }}
