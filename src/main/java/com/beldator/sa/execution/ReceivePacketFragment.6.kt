package com.beldator.sa.execution

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.content.Intent
import android.os.Build
import android.view.MenuItem
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.beldator.sa.execution.adapter.ReceivePacketsAdapter
import com.beldator.sa.execution.db.Bay
import com.beldator.sa.execution.db.GoodsReceiveReturn
import com.beldator.sa.execution.db.GoodsReceiveReturnPacketMapping
import com.beldator.sa.execution.db.StorageAllocation
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.convertVolume
import io.codetail.animation.SupportAnimator
import io.codetail.animation.ViewAnimationUtils
import io.codetail.widget.RevealFrameLayout
import java.util.HashMap

class ReceivePacketFragment : Fragment(), ReceivePacketsAdapter.Callbacks {
    private val UNIT_CFT = 3
    private val UNIT_CBM = 4
    var mSurveyApp: SurveyApp? = null
    private var mRevealView: LinearLayout? = null
    private var hidden = true
    private var spinnerSubPartitions: Spinner? = null
    private var spinnerSubUperPartition: Spinner? = null
    private var bayNameList: ArrayList<String>? = null
    private var warehouseId: Long = -1
    private var firstPartition: Bay = Bay()
    private var secondPartition: Bay = Bay()
    private var receivedArea: EditText? = null
    private var receivedVolume: EditText? = null
    private var currentVolumeUnit = UNIT_CFT
    private var reveal_frame_layout: RevealFrameLayout? = null
    private var storageOperationType = 0
    private lateinit var goodsReceviedReturn: GoodsReceiveReturn
    private  var bayAdapter: ArrayAdapter<String>? = null
    private  var bayOtherAdapter: ArrayAdapter<String>? = null
    private var mActivity: AddGoodRecRetBottomTabActivity? = null
    lateinit var  adapter: ReceivePacketsAdapter
    private var menuFilter: MenuItem? = null
    private val packetIDMappingMap =
        HashMap<Long, GoodsReceiveReturnPacketMapping>()

    /**
     * Moves the received volume between partition allocations. The second partition is always
     * adjusted. Type 5 also adjusts the first partition with the opposite sign.
     */
    private fun storageAllocationOperation() {
        val secondStorageAllocation = mSurveyApp!!.mStorageAllocationDataSource.getByJobAndPartitionId(
            mActivity!!.jobId,
            secondPartition.bayId
        )
        // The first partition's allocation is only looked up for type 5. Other types get a blank
        // object that is never read.
        val firstStorageAllocation = if (storageOperationType == 5) {
            mSurveyApp!!.mStorageAllocationDataSource.getByJobAndPartitionId(
                mActivity!!.jobId,
                firstPartition.bayId
            )
        } else {
            StorageAllocation()
        }
        // Partition unit 1 stores volumes in CFT and any other value in CBM. Both the old and new
        // received volumes are converted into that unit before the arithmetic.
        var volUnit = if (secondPartition.unit == 1) {
            UNIT_CFT
        } else {
            UNIT_CBM
        }
        // An id above zero means a stored allocation exists and is adjusted in place. Otherwise a
        // new allocation is created holding only the new received volume.
        if (secondStorageAllocation.id > 0) {
            val secondVolume: Float = secondStorageAllocation.storageVol
            val recAvailableVolInCFT: Double = convertVolume(
                goodsReceviedReturn.recVolume,
                goodsReceviedReturn.recVolumeUnit, volUnit
            )
            val addPacketVolumeInCFT: Double = convertVolume(
                Utils.getValueOrZero(receivedVolume).toDouble(),
                currentVolumeUnit, volUnit
            )
            var newSecondVolume = 0.0
            // Types 3, 4 and 5 replace the previously received volume with the new one;
            // types 6 and 7 do the reverse.
            when (storageOperationType) {
                // Example: storage 100, previously received 20, newly entered 30. Types 3, 4 and 5
                // give 100 - 20 + 30 = 110. Types 6 and 7 give 100 + 20 - 30 = 90.
                3, 4, 5 -> newSecondVolume =
                    secondVolume.toDouble() - recAvailableVolInCFT + addPacketVolumeInCFT
                6, 7 -> newSecondVolume =
                    secondVolume.toDouble() + recAvailableVolInCFT - addPacketVolumeInCFT
            }
            secondStorageAllocation.storageVol = newSecondVolume.toFloat()
            mSurveyApp!!.mStorageAllocationDataSource.createOrUpdate(secondStorageAllocation)
        } else {
            createNewStorageAllocation(
                secondStorageAllocation, convertVolume(
                    Utils.getValueOrZero(receivedVolume).toDouble(),
                    currentVolumeUnit, volUnit
                ).toFloat()
            )
        }
        if (storageOperationType == 5) {
            volUnit = if (firstPartition.unit == 1) {
                UNIT_CFT
            } else {
                UNIT_CBM
            }
            val firstVolume: Float = firstStorageAllocation.storageVol
            val recAvailableVolInCFT: Double = convertVolume(
                goodsReceviedReturn.recVolume,
                goodsReceviedReturn.recVolumeUnit, volUnit
            )
            val addPacketVolumeInCFT: Double = convertVolume(
                Utils.getValueOrZero(receivedVolume).toDouble(),
                currentVolumeUnit, volUnit
            )
            // This is the reverse of the type 5 adjustment on the second partition, so the volume
            // taken from one partition is credited to the other.
            val newFirstVolume = firstVolume.toDouble() + recAvailableVolInCFT - addPacketVolumeInCFT
            if (firstStorageAllocation.id > 0) {
                firstStorageAllocation.storageVol = newFirstVolume.toFloat()
                mSurveyApp!!.mStorageAllocationDataSource.createOrUpdate(firstStorageAllocation)
            } else {
                createNewStorageAllocation(
                    firstStorageAllocation, convertVolume(
                        Utils.getValueOrZero(receivedVolume).toDouble(),
                        currentVolumeUnit, volUnit
                    ).toFloat()
                )
            }
        }
    }

    /**
     * Fills in the job, warehouse and partition id, then saves. The partition id is always taken
     * from the second partition.
     */
    fun createNewStorageAllocation(
        storageAllocation: StorageAllocation,
        volume: Float
    ) {
        storageAllocation.storageVol = volume
        storageAllocation.jobId = mActivity!!.jobId
        storageAllocation.wareHouseId = warehouseId
        storageAllocation.partitionId = secondPartition.bayId
        mSurveyApp!!.mStorageAllocationDataSource.createOrUpdate(storageAllocation)
    }

    /**
     * Toggles the filter panel with a circular reveal. The hidden flag tracks which direction the
     * next click runs.
     */
    private fun clickFilter() {
        // The reveal is centred at left + right of the panel, on its top edge. Its radius is the
        // larger side, so the circle covers the whole panel.
        val cx: Int = mRevealView!!.left + mRevealView!!.right
        val cy: Int = mRevealView!!.top
        val radius = Math.max(mRevealView!!.width, mRevealView!!.height)
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                // Both views are made visible before the expand starts, otherwise the reveal would
                // animate an invisible view.
                if (hidden) {
                    val anim: Animator = android.view.ViewAnimationUtils.createCircularReveal(
                        mRevealView as View,
                        cx,
                        cy,
                        0f,
                        radius.toFloat()
                    )
                    reveal_frame_layout!!.visibility = View.VISIBLE
                    mRevealView!!.visibility = View.VISIBLE
                    anim.start()
                    hidden = false
                } else {
                    val anim: Animator = android.view.ViewAnimationUtils.createCircularReveal(
                        mRevealView as View,
                        cx,
                        cy,
                        radius.toFloat(),
                        0f
                    )
                    // On collapse, hidden only becomes true when the animation ends. A click
                    // before then starts another collapse.
                    anim.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            super.onAnimationEnd(animation)
                            mRevealView!!.visibility = View.INVISIBLE
                            reveal_frame_layout!!.visibility = View.INVISIBLE
                            hidden = true
                        }
                    })
                    anim.start()
                }
            } else {
                // Older devices use the codetail reveal backport
                val anim: SupportAnimator = ViewAnimationUtils.createCircularReveal(
                    mRevealView!!,
                    cx,
                    cy,
                    0f,
                    radius.toFloat()
                )
                anim.setInterpolator(AccelerateDecelerateInterpolator())
                anim.setDuration(700)
                // The backport collapses by running the expand animation in reverse.
                val anim_reverse = anim.reverse()
                if (hidden) {
                    reveal_frame_layout!!.visibility = View.VISIBLE
                    mRevealView!!.visibility = View.VISIBLE
                    anim.start()
                    hidden = false
                } else {
                    anim_reverse.addListener(object : SupportAnimator.AnimatorListener {
                        override fun onAnimationStart() {}
                        override fun onAnimationEnd() {
                            mRevealView!!.visibility = View.INVISIBLE
                            reveal_frame_layout!!.visibility = View.INVISIBLE
                            hidden = true
                        }

                        override fun onAnimationCancel() {}
                        override fun onAnimationRepeat() {}
                    })
                    anim_reverse.start()
                }
            }
        } catch (e: NoClassDefFoundError) {
            // If the reveal classes cannot be loaded, the panel is shown or hidden at once with no
            // animation.
            if (hidden) {
                reveal_frame_layout!!.visibility = View.VISIBLE
                mRevealView!!.visibility = View.VISIBLE
                hidden = false
            } else {
                mRevealView!!.visibility = View.INVISIBLE
                reveal_frame_layout!!.visibility = View.INVISIBLE
                hidden = true
            }
        }
    }

    private fun changeFilterIcon(isNotApplied: Boolean) {
        val filterIcon: Int = if (!isNotApplied) {
            R.drawable.ic_filter_applied
        } else {
            R.drawable.ic_filter
        }
        // The menu item is null until the options menu has been created, so the icon change is
        // skipped before then.
        if (menuFilter != null) {
            menuFilter!!.icon =
                ContextCompat.getDrawable(requireActivity(), filterIcon)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 100 scans a bay for the first spinner and 101 for the upper spinner. Other
        // results are ignored.
        if (requestCode == 100 || requestCode == 101) {
            val qrResult = data?.getStringExtra("SCAN_RESULT")
            attach(qrResult, requestCode)
        }
    }

    /**
     * Looks up the bay by its scanned id and selects it by name in the matching spinner. A blank
     * or null result only shows a toast.
     */
    fun attach(qrResult: String?, requestCode: Int) {
        try {
            if (qrResult.isNullOrBlank()) {
                Toast.makeText(
                    requireContext(),
                    R.string.label_not_found_error,
                    Toast.LENGTH_LONG
                ).show()
                return
            } else if (qrResult.isEmpty()) {
                Toast.makeText(
                    requireContext(),
                    R.string.invalid_label,
                    Toast.LENGTH_LONG
                ).show()
                return
            } else {
                val bay: Bay? = mSurveyApp!!.mBayDataSource.getBayByScanId(qrResult)
                if (bay != null) {
                    if (requestCode == 100) {
                        val spinnerPosition: Int = bayAdapter!!.getPosition(bay.name)
                        // getPosition returns -1 when the bay name is not in the adapter, so a bay
                        // outside the current list leaves the selection unchanged.
                        if (spinnerPosition >= 0 && spinnerPosition < bayAdapter?.count ?: 0) {
                            spinnerSubPartitions!!.setSelection(spinnerPosition)
                            Toast.makeText(
                                requireContext(),
                                "Selected",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } else {
                        val spinnerPosition: Int = bayOtherAdapter!!.getPosition(bay.name)
                        if (spinnerPosition >= 0 && spinnerPosition < bayOtherAdapter?.count ?: 0) {
                            spinnerSubUperPartition!!.setSelection(spinnerPosition)
                            Toast.makeText(
                                requireContext(),
                                "Selected",
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }
                } else {
                    Toast.makeText(
                        requireContext(),
                        R.string.invalid_label,
                        Toast.LENGTH_LONG
                    ).show()
                }
            }
        } catch (e: Exception) {
            Toast.makeText(
                requireContext(),
                R.string.oops_something_went_wrong,
                Toast.LENGTH_LONG
            ).show()
            e.printStackTrace()
        }
        // The early returns for blank input skip this refresh. All other paths reach it.
        adapter.notifyDataSetChanged()
    }

    /**
     * Mappings with id -1 have not been stored yet. An empty map counts as saved.
     */
    fun isNotSaved(): Boolean {
        for (goodsRecRetMap in packetIDMappingMap.values) {
            if (goodsRecRetMap.id == -1L) {
                return true
            }
        }
        return false
    }

    private fun reSetAreaVolEditText() {
        receivedArea?.setText("")
        receivedVolume?.setText("")
    }

    /**
     * Reloads the bay names for the warehouse and partition type into one of the two spinners,
     * replacing its adapter.
     */
    private fun setSpinner(isFromViewSpinner: Boolean, partionType: Int) {
        bayNameList = mSurveyApp!!.mBayDataSource.getAllBayName(warehouseId, partionType)
        if (isFromViewSpinner) {
            bayOtherAdapter =
                ArrayAdapter(
                    requireActivity(),
                    android.R.layout.simple_spinner_item,
                    bayNameList!!
                )
            bayOtherAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinnerSubUperPartition!!.adapter = bayOtherAdapter
        } else {
            bayAdapter =
                ArrayAdapter(
                    requireActivity(),
                    android.R.layout.simple_spinner_item,
                    bayNameList!!
                )
            bayAdapter!!.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            spinnerSubPartitions!!.adapter = bayAdapter
            // With no bays to choose from, the volume labels are reset to zero in both CFT and
            // CBM. The !! calls throw if the fragment has no view yet.
            if (bayAdapter!!.isEmpty) {
                val emptyValue =
                    "0.00 " + getString(R.string.cft_string) + " / 0.00" + " " + getString(R.string.cbm_string)
                view?.findViewById<TextView>(R.id.txtTotalPktRemVol)!!
                    .setText("0.00" + Utils.getStorageUnitStr(requireActivity(), currentVolumeUnit))
                view?.findViewById<TextView>(R.id.txtAvailableVol)!!.text = emptyValue
                view?.findViewById<TextView>(R.id.txtRecVol)!!.text = emptyValue
            }
        }
    }

}
