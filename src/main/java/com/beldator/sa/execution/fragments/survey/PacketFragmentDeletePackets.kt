/*
 * Deletes the selected packets, or every packet when all is true, on the IO dispatcher and reports
 * skipped packets through two shared flags. In application mode 1, packets from the app or created
 * by another employee are kept and flagged. Packets that are still referenced or not in remote
 * status 2 are kept and flagged as in use. Every other packet is removed along with its mapping,
 * insurance and damage report. Afterwards the job's packet count is lowered to the highest
 * remaining packet index.
 */
package com.beldator.sa.execution.fragments.survey

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PacketFragment.deletePackets(all: Boolean, somePktAppAblable: Ref.BooleanRef, somePktUnderUse: Ref.BooleanRef) = withContext(Dispatchers.IO) {
    if (all) {
        // Otherwise the ids come from the current selection; nulls are filtered out before the
        // query.
        getAllIdsForDelete()
    }else {
        idsForDel = deleteIdSet!!.toTypedArray()
    }
    val allPacketsByIds = mSurveyApp!!.mPacketDataSource.getAllPacketsByIds(idsForDel!!.filterNotNull().toLongArray())

    val empId = pref?.getInt("com.beldator.sa.survey.packet.empId", -1)
    val appModePref = pref!!.getInt("com.beldator.sa.survey.ApplicationMode", -1)

    for (pkt in allPacketsByIds) {
        // Based on isNoVolume, not on pkt.isLoad, and used only for the weight update below.
        val isLoad = pkt.isNoVolume == 1
        if (appModePref == 1 && (pkt.isFromApp == 1 || pkt.pktCreatdEmpID != empId)) {
            somePktAppAblable.element = true
        } else if ((pkt.deliveryNoteId >= 0 || pkt.storageOperationType != 0 || pkt.isLoad == 1 || (pkt.remoteStatus != 2))) {
            somePktUnderUse.element = true
        } else {
            // packets referring to this one get their own insurance if they have none yet
            for (pktkgts in mSurveyApp!!.mPacketDataSource.getAllPacketAccToRefId(pkt.id)) {
                val frm = mSurveyApp!!.mInsuranceFormDataSource.getInsuranceByPktId(pktkgts.id)
                // Only referencing packets without an insurance get one, so existing forms are
                // never duplicated.
                if (pktkgts.refId == pkt.id && frm == null) {
                    mSurveyApp!!.mInsuranceFormDataSource.createInsurance(pktkgts, pktkgts.id)
                }
            }
            if (!mSurveyApp!!.mPacketDataSource.deletePacket(pkt.id, false)) {
                mSurveyApp!!.mPacketTrackingDataSource.deletePacktTrackng(pkt.id, mSurveyActivity!!.taskId_2, jobId)
            }
            mSurveyApp!!.mGoodsReceiveReturnPacketMappingDataSource.deleteMappingByPacket(pkt.id)

            mSurveyApp!!.mInsuranceFormDataSource.deleteInsuranceByPktId(pkt.id)

            mSurveyApp!!.mDamageReportDataSource.deleteDamageReportPacketWise(pkt.id)

            val transport_mode=if (mSurveyActivity?._current_transport_mode == 2) true else false

            // Weight is recomputed only in transport mode 2 and application mode 1, and only for
            // packets that have volume.
            if (transport_mode && pref!!.getInt("com.beldator.sa.survey.ApplicationMode", -1) == 1 && !isLoad) {
                job = mSurveyApp!!.mJobDataSource.getJob(jobId)
                mSurveyApp!!.mJobDataSource.saveTotalChargableWeight(job!!.id, job!!.getTotalChargeableWtOfPackets())

            }
            // When the job has no packets left, its chargeable weight is reset to 0.
            if (mSurveyApp!!.mPacketDataSource.getAllPacket(jobId) == null) {
                mSurveyApp!!.mJobDataSource.saveTotalChargableWeight(job!!.id, 0f)
            }
        }
    }

    val allPkts = mSurveyApp?.mPacketDataSource?.getAllPacket(jobId)
    var maxIndex = 0
    if (allPkts != null) {
        // Example: remaining indices 1, 2, 5 with numberOfPackets 7 give maxIndex 5, so the count
        // is updated to 5; no packets leave maxIndex at 0.
        for (pkt in allPkts) if (maxIndex < pkt.packetIndex) {
            maxIndex = pkt.packetIndex
        }
    }
    if (job!!.numberOfPackets > maxIndex) {
        mSurveyApp!!.mJobDataSource.updateTotalPacketCountForIndex(jobId, maxIndex)
    }
}
