package com.beldator.sa.execution

import android.widget.EditText
import androidx.fragment.app.Fragment
import com.beldator.sa.execution.adapter.ReceivePacketsAdapter
import com.beldator.sa.execution.db.Bay
import com.beldator.sa.execution.db.GoodsReceiveReturn
import com.beldator.sa.execution.db.GoodsReceiveReturnPacketMapping
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.PacketStatus
import com.beldator.sa.execution.utils.convertVolume
import com.beldator.sa.execution.utils.Utils
import java.util.Locale

class ReceivePacketFragment : Fragment(), ReceivePacketsAdapter.Callbacks {

    internal var mActivity: AddGoodRecRetBottomTabActivity? = null

    private var firstPartition = Bay()
    private var secondPartition = Bay()

    private var receivedVolume: EditText? = null
    private var storageOperationType: Int = 0
    private lateinit var goodsReceviedReturn: GoodsReceiveReturn
    internal var mSurveyApp: SurveyApp? = null
    private var newupdate: Float = 0.toFloat()
    private var newOtherUpdate: Double = 0.0

    private var warehouseId = -1L
    private var job: Job? = null

    /**
     * Keyed by packet id, so each selected packet is counted once. Its size is the selection count
     * the checks use.
     */
    private val packetIDMappingMap = HashMap<Long, GoodsReceiveReturnPacketMapping>()

    /**
     * Unit 3 is the one that storage volumes and transfer allocations are compared in below.
     */
    private var currentVolumeUnit: Int = 3

    /**
     * Checks the entered volume and the packet selection against the stored
     * volumes of the job for the current storage operation.
     */
    private fun validation(): Boolean {
        // Every check runs only for flat-volume jobs. Any other job always passes.
        if (job!!.isFlatVolFlag == 1) {
            if (storageOperationType == 3 || storageOperationType == 1) {
                val sumOfReceivedPercentage =
                    mSurveyApp!!.mJobDataSource
                        .getGoodsRecevedReturnVol(job!!.id)
                // Packed, received and entered volumes are all brought into currentVolumeUnit
                // before they are compared.
                var packetVolume = job!!.cftPackedVol.convertVolume(
                    Utils.getVolUnitInt(activity, job!!.volUnit ?: ""),
                    currentVolumeUnit
                )
                var othervolChunkAdapter = sumOfReceivedPercentage.convertVolume(
                    Utils.getVolUnitInt(activity, job!!.volUnit ?: ""),
                    currentVolumeUnit
                )
                var totalvolChunkAdapter = goodsReceviedReturn.recVolume.convertVolume(
                    goodsReceviedReturn.recVolumeUnit,
                    currentVolumeUnit
                )
                var entervol = Utils.getValueOrZero(receivedVolume).toDouble().convertVolume(
                    currentVolumeUnit,
                    currentVolumeUnit
                )
                // Room left on the job (packed minus all received so far) is compared with the
                // change this entry makes. The record's saved volume is taken off so an edit
                // counts only the difference. Example: packed 100, received 60 including this
                // record's 20, entered 70: left 40, change 50, so it is rejected.
                if ((packetVolume - othervolChunkAdapter) < (entervol - totalvolChunkAdapter)) {
                    Utils.showMsg(requireActivity(), R.string.isFloat_packet_vol_exceed)
                    return false
                }
                // Only packets with storageOperationType 0 and a Blocked remote status are
                // counted. A null list counts as zero.
                val blockedPacketCount =
                    mSurveyApp!!.mPacketDataSource.getAllPacketAccToPacketTypeFilter(
                        job!!.id,
                        9,
                        0
                    )?.count {
                        it.storageOperationType == 0 && it.remoteStatus == PacketStatus.Blocked.value
                    } ?: 0

                // Blocked packets count toward the total even though the adapter does not list
                // them.
                val totalPackets = adapter.itemCount + blockedPacketCount
                // Rounded to two decimals so that tiny remainders count as zero
                val enterTotalVolume = String.format(
                    Locale.ENGLISH,
                    "%3.2f",
                    packetVolume - othervolChunkAdapter - entervol + totalvolChunkAdapter
                ).toDouble()

                // The selection is complete only when the number of mapped packets equals the
                // listed plus blocked packets.
                val isLastPacketSelected = totalPackets == packetIDMappingMap.size

                // The volume is used up exactly while some packets are still unselected. With
                // blocked packets the user is asked to lower the volume, otherwise to select all
                // packets.
                if (enterTotalVolume == 0.0 && !isLastPacketSelected) {
                    if (blockedPacketCount > 0) {
                        Utils.showMsg(
                            requireActivity(),
                            R.string.please_enter_less_volume
                        )
                    } else {
                        Utils.showMsg(
                            requireActivity(),
                            R.string.please_select_all_pak
                        )
                    }
                    return false
                }

                // Every packet is selected but volume is still left, so the message gives the
                // remainder. With blocked packets present, one is taken off the shown amount.
                if (isLastPacketSelected && enterTotalVolume != 0.0) {
                    val enterRemainingVol = enterTotalVolume
                        .let { if (blockedPacketCount > 0) it - 1 else it }
                    val errorMsg = String.format(
                        Locale.ENGLISH,
                        getString(R.string.please_enter_remaining_vol),
                        enterRemainingVol
                    )
                    Utils.showMsg(requireActivity(), errorMsg)
                    return false
                }
            }
            if (storageOperationType == 5) {
                val secondStorageAllocations =
                    mSurveyApp!!.mStorageAllocationDataSource.getByJobAndPartitionId(
                        mActivity!!.jobId,
                        secondPartition.bayId
                    )
                val firstStorageAllocations =
                    mSurveyApp!!.mStorageAllocationDataSource.getByJobAndPartitionId(
                        mActivity!!.jobId,
                        firstPartition.bayId
                    )

                val enterVol = Utils.getValueOrZero(receivedVolume)
                val vol = enterVol.toDouble().convertVolume(currentVolumeUnit, 3)

                // Only the first partition's allocation bounds a transfer. The entry is converted
                // to unit 3 to match storageVol.
                if (vol > firstStorageAllocations.storageVol) {
                    Utils.showMsg(
                        requireActivity(),
                        R.string.transfer_vol_more_than_rcv_vol
                    )
                    return false
                }
            }
            if (storageOperationType == 4) {
                var sumfill = mSurveyApp!!.mStorageVolumeDataSource.getVolumeByJobAndStorageType(
                    mActivity!!.jobId,
                    "1,7",
                    true,
                    warehouseId
                )

                var sumEmpty = mSurveyApp!!.mStorageVolumeDataSource.getVolumeByJobAndStorageType(
                    mActivity!!.jobId,
                    "2,4",
                    false,
                    warehouseId
                )

                val newOtherUpdate_format =
                    String.format(Locale.ENGLISH, "%3.2f", newOtherUpdate).toFloat()

                // When the field still holds the two-decimal form of newOtherUpdate and the unit
                // is 4, newupdate is used as is, as a unit-3 value, instead of converting the
                // rounded text. Any edit to the field, or any other unit, converts what was typed.
                val enterVol_cm = (if (Utils.getValueOrZero(receivedVolume) == newOtherUpdate_format
                    ) {
                        if (currentVolumeUnit == 4) {
                            newupdate.toDouble()
                        } else {
                            val enterVol =
                                Utils.getValueOrZero(receivedVolume)
                            enterVol.toDouble().convertVolume(
                                currentVolumeUnit,
                                3
                            )
                        }
                    } else {
                        val enterVol =
                            Utils.getValueOrZero(receivedVolume)
                        enterVol.toDouble().convertVolume(currentVolumeUnit, 3)
                    })

                // The record's saved volume is taken off, so re-saving an existing record counts
                // only the change against storage.
                val enterVol =
                    enterVol_cm -
                            goodsReceviedReturn.recVolume.convertVolume(
                                goodsReceviedReturn.recVolumeUnit,
                                3
                            )

                // Stored volume is filled types 1 and 7 minus emptied types 2 and 4 for this
                // warehouse, taken as unit 3.
                val diff = sumfill - sumEmpty
                val sum = diff.toDouble() - enterVol
                // These are exact double comparisons, so the entry must use up the remaining
                // storage volume exactly before all packets may be left unselected.
                if (sum == 0.0 && adapter.itemCount != packetIDMappingMap.size) {
                    Utils.showMsg(
                        requireActivity(),
                        R.string.please_select_all_pak
                    )
                    return false
                }

                // Once every listed packet is selected, the entered volume must leave nothing
                // over.
                if (adapter.itemCount == packetIDMappingMap.size && sum != 0.0) {
                    Utils.showMsg(
                        requireActivity(),
                        R.string.return_vol_morethan_rcv_vol
                    )
                    return false
                }

                // A negative sum means more would be returned than is held.
                if (sum < 0) {
                    Utils.showMsg(
                        requireActivity(),
                        R.string.return_vol_morethan_rcv_vol
                    )
                    return false
                }
            }

            if (storageOperationType == 2 || storageOperationType == 6) {

                if (storageOperationType == 2) {
                    var sumfill =
                        mSurveyApp!!.mStorageVolumeDataSource.getVolumeByJobAndStorageType(
                            mActivity!!.jobId,
                            "1,7",
                            true,
                            warehouseId
                        )

                    var sumEmpty =
                        mSurveyApp!!.mStorageVolumeDataSource.getVolumeByJobAndStorageType(
                            mActivity!!.jobId,
                            "2,4",
                            false,
                            warehouseId
                        )

                    val newOtherUpdate_format =
                        String.format(Locale.ENGLISH, "%3.2f", newOtherUpdate).toFloat()

                    val enterVol_cm = (if (Utils.getValueOrZero(receivedVolume) ==
                                newOtherUpdate_format
                            ) {
                                if (currentVolumeUnit == 4) {
                                    newupdate.toDouble()
                                } else {
                                    val enterVol =
                                        Utils.getValueOrZero(receivedVolume)
                                    enterVol.toDouble().convertVolume(
                                        currentVolumeUnit,
                                        3
                                    )
                                }
                            } else {
                                val enterVol =
                                    Utils.getValueOrZero(receivedVolume)
                                enterVol.toDouble().convertVolume(currentVolumeUnit, 3)
                            })

                    val enterVol =
                        enterVol_cm -
                                goodsReceviedReturn.recVolume.convertVolume(
                                    goodsReceviedReturn.recVolumeUnit,
                                    3
                                )

                    // This works out the same as the type-4 check: stored fill minus stored empty
                    // minus the change entered.
                    val sum = sumfill.toDouble() - enterVol - sumEmpty.toDouble()

                    if (sum == 0.0 && adapter.itemCount != packetIDMappingMap.size) {
                        Utils.showMsg(
                            requireActivity(),
                            R.string.please_select_all_pak
                        )
                        return false
                    }

                    if (adapter.itemCount == packetIDMappingMap.size && sum != 0.0) {
                        Utils.showMsg(
                            requireActivity(),
                            R.string.return_vol_morethan_rcv_vol
                        )
                        return false
                    }

                    if (sum < 0) {
                        Utils.showMsg(
                            requireActivity(),
                            R.string.return_vol_morethan_rcv_vol
                        )
                        return false
                    }

                } else {
                    // For type 6 the balance is held to the second partition, with filled types 3
                    // and 4 against emptied types 7 and 6.
                    var sumfill =
                        mSurveyApp!!.mStorageVolumeDataSource.getVolumeByJobAndStorageType(
                            mActivity!!.jobId,
                            "3,4",
                            true,
                            warehouseId,  secondPartition.bayId
                        )

                    var sumEmpty =
                        mSurveyApp!!.mStorageVolumeDataSource.getVolumeByJobAndStorageType(
                            mActivity!!.jobId,
                            "7,6",
                            false,
                            warehouseId, secondPartition.bayId
                        )


                    val newOtherUpdate_format =
                        String.format(Locale.ENGLISH, "%3.2f", newOtherUpdate).toFloat()

                    val enterVol_cm = (if (Utils.getValueOrZero(receivedVolume) ==
                                newOtherUpdate_format
                            ) {
                                if (currentVolumeUnit == 4) {
                                    newupdate.toDouble()
                                } else {
                                    val enterVol =
                                        Utils.getValueOrZero(receivedVolume)
                                    enterVol.toDouble().convertVolume(
                                        currentVolumeUnit,
                                        3
                                    )
                                }
                            } else {
                                val enterVol =
                                    Utils.getValueOrZero(receivedVolume)
                                enterVol.toDouble().convertVolume(currentVolumeUnit, 3)
                            })

                    val enterVol =
                        enterVol_cm -
                                goodsReceviedReturn.recVolume.convertVolume(
                                    goodsReceviedReturn.recVolumeUnit,
                                    3
                                )

                    val diff = sumfill - sumEmpty
                    val sum = diff.toDouble() - enterVol
                    if (sum == 0.0 && adapter.itemCount != packetIDMappingMap.size) {
                        Utils.showMsg(
                            requireActivity(),
                            R.string.please_select_all_pak
                        )
                        return false
                    }

                    if (adapter.itemCount == packetIDMappingMap.size && sum != 0.0) {
                        Utils.showMsg(
                            requireActivity(),
                            R.string.return_vol_morethan_rcv_vol
                        )
                        return false
                    }
                }
            }
        }
        return true
    }

}
