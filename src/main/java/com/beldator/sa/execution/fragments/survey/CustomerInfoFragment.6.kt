package com.beldator.sa.execution.fragments.survey

import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.Spinner
import androidx.fragment.app.Fragment
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyActivity
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.JobCustomer
import com.beldator.sa.execution.db.JobCustomerMapping
import com.beldator.sa.execution.db.JobEnquiry
import com.beldator.sa.execution.utils.Utils

class CustomerInfoFragment : Fragment() {
    private lateinit var spinnerEnquiryType: Spinner

    private lateinit var spinnerAssociateType: Spinner

    private lateinit var cbAssociateAccount: CheckBox

    private lateinit var spinnerJobType: Spinner

    private lateinit var spinnerServiceType: Spinner

    private lateinit var spinnerTransportMode: Spinner

    private lateinit var spinnerProductType: Spinner

    private lateinit var spinnerGoodsType: Spinner

    private lateinit var spinnerStorageMode: Spinner

    private lateinit var spinnerSurveyStatus: Spinner

    private lateinit var spinnerStorageGoodsCategory: Spinner

    private lateinit var spinnerStorageUnit: Spinner

    private lateinit var spinnerStorageFrequency: Spinner

    private lateinit var spinnerStorageProductType: Spinner

    private lateinit var spinnerAgentSalutation: Spinner

    private lateinit var spinnerIndSalutation: Spinner

    private lateinit var spinnerCorpSalutation: Spinner

    private lateinit var mActivity: SurveyActivity
    private lateinit var mEnquiry: JobEnquiry
    private lateinit var mJob: Job
    private lateinit var mCustomerMapping: JobCustomerMapping
    private lateinit var mAgent: JobCustomer
    private lateinit var mCorporate: JobCustomer
    private lateinit var mCustomer: JobCustomer

    private lateinit var serviceTypeList: Array<String>
    private var jobList: Array<String>? = null
    private var productTypeList: MutableList<String>? = null
    private var goodsTypeList: MutableList<String>? = null
    private var jobDirectionList: MutableList<String>? = null
    private var storgaeProductList: MutableList<String>? = null
    private lateinit var storageFrequency: Array<String>
    private lateinit var storageModes: Array<String>
    private lateinit var goodsTypeAdapter: ArrayAdapter<String>
    private lateinit var productAdapter: ArrayAdapter<String>
    private lateinit var storageProductAdapter: ArrayAdapter<String>

    // Fills the survey spinners and the customer layout from the stored job, enquiry and customer records.
    private fun setSpinners() {
        var pos = 0
        var enquiryModeStr = Utils.getStorageModeStr(activity, mEnquiry.storage_mode)
        for (i in storageModes.indices) {
            // Storage mode is compared exactly, while storage frequency below ignores case.
            if (storageModes[i] == enquiryModeStr) {
                spinnerStorageMode.setSelection(i)
                break
            }
        }
        var storageCategoryStr = Utils.getStorageGoodsCategoryStr(activity, mEnquiry.storageGoodsCategory)
        Utils.setValueInSpinner(storageCategoryStr, spinnerStorageGoodsCategory)
        enquiryModeStr = Utils.getStorageUnitStr(context, mJob.storageUnit)
        Utils.setValueInSpinner(enquiryModeStr, spinnerStorageUnit)
        enquiryModeStr = Utils.getStorageFrequencyStr(activity, mEnquiry.storage_frequency)
        for (i in storageFrequency.indices) {
            if (storageFrequency[i].equals(enquiryModeStr, ignoreCase = true)) {
                spinnerStorageFrequency.setSelection(i)
                break
            }
        }

        var product_type = mEnquiry.product_type
        var assigned = false
        if (productTypeList != null && productTypeList!!.size > 0) {
            for (i in 0 until productTypeList!!.size) {
                if (productTypeList!![i].equals(product_type, ignoreCase = true)) {
                    spinnerProductType.setSelection(i)
                    assigned = true
                    break
                }
            }
            // The stored value is appended only after the search fails, and the adapter must be
            // notified before the selection. Selecting the new last index before notifying would
            // point past the items the spinner knows about. A null or empty list skips this,
            // leaving the spinner unselected.
            if (!assigned && product_type != null) {
                productTypeList!!.add(product_type)
                productAdapter.notifyDataSetChanged()
                spinnerProductType.setSelection(productTypeList!!.size - 1)
            }
        }
        product_type = mEnquiry.storage_Product_Type
        if (storgaeProductList != null && storgaeProductList!!.size > 0) {
            // Unlike product type, this match is case-sensitive, so a stored value that differs
            // only in case is appended as a separate entry. pos is shared with the status loop
            // below, so it must be reset before that loop.
            while (pos < storgaeProductList!!.size) {
                if (storgaeProductList!![pos].equals(product_type)) {
                    spinnerStorageProductType.setSelection(pos)
                    break
                }
                pos++
            }
            // When the loop finds no match, pos ends equal to the old list size, which is exactly
            // the index of the appended value. For example, with 4 entries and no match, pos is 4,
            // the list grows to 5 and index 4 is selected.
            if (pos >= storgaeProductList!!.size && product_type != null) {
                storgaeProductList!!.add(product_type)
                storageProductAdapter.notifyDataSetChanged()
                spinnerStorageProductType.setSelection(pos)
            }
        }
        val serviceTypeStr = Utils.getServiceStr(activity, mEnquiry.service_type)
        for (i in serviceTypeList.indices) {
            if (serviceTypeList[i].equals(serviceTypeStr, ignoreCase = true)) {
                spinnerServiceType.setSelection(i)
                break
            }
        }
        val goods_type = mEnquiry.goods_type
        assigned = false
        if (goodsTypeList != null && goodsTypeList!!.size > 0) {
            for (i in 0 until goodsTypeList!!.size) {
                // Goods type is matched exactly, not ignoring case.
                if (goodsTypeList!![i] == goods_type) {
                    spinnerGoodsType.setSelection(i)
                    assigned = true
                    break
                }
            }
            if (!assigned && goods_type != null) {
                goodsTypeList!!.add(goods_type)
                goodsTypeAdapter.notifyDataSetChanged()
                spinnerGoodsType.setSelection(goodsTypeList!!.size - 1)
            }
        }
        // pos still holds the storage product search result, so it is reset here.
        pos = 0
        val arr = resources.getStringArray(R.array.job_statuses)
        for (str in arr) {
            if (Utils.getStatusStr(activity, mJob.status).equals(str, ignoreCase = true)) {
                spinnerSurveyStatus.setSelection(pos)
                break
            }
            pos++
        }

        val jobTypeStr = Utils.getJobTypeStr(activity, mEnquiry.job_type)
        if (jobList != null) {
            for (i in jobList!!.indices) {
                if (jobList!!.get(i).equals(jobTypeStr, ignoreCase = true)) {
                    spinnerJobType.setSelection(i)
                    break
                }
            }
        }
        val job_direction = mEnquiry.job_direction
        if (jobDirectionList != null && jobDirectionList!!.size > 0) {
            for (i in jobDirectionList!!.indices) {
                if (jobDirectionList!![i].equals(job_direction, ignoreCase = true)) {
                    break
                }
            }
        }

        // Salutations are stored directly as spinner positions, so each stored value must be a
        // valid index.
        spinnerAgentSalutation.setSelection(mAgent.salutaion)
        spinnerIndSalutation.setSelection(mCustomer.salutaion)
        spinnerCorpSalutation.setSelection(mCorporate.salutaion)
        val jobTransportModes = resources.getStringArray(R.array.transport_mode_types)
        val jobTransportModeStr = Utils.getTransportModeStr(activity, mJob.transport_mode)
        for (i in jobTransportModes.indices) {
            if (jobTransportModes[i].equals(jobTransportModeStr, ignoreCase = true)) {
                spinnerTransportMode.setSelection(i)
                break
            }
        }
        // Once the job has a survey id or remote id, its job type and transport mode can no longer
        // be changed here.
        if (mJob.surveyId > 0 || mJob.remoteId > 0) {
            spinnerJobType.setEnabled(false)
            spinnerTransportMode.setEnabled(false)
        } else {
            spinnerJobType.setEnabled(true)
            spinnerTransportMode.setEnabled(true)
        }

        // This runs only for a job that already exists. A mapping id of -1L means no linked record
        // of that kind.
        if (mActivity.current_job_id > 0) {
            // An agent takes precedence over a corporation, and a corporation over an individual.
            // They map to spinner positions 1, 2 and 0.
            if (mCustomerMapping.agentId != -1L) {
                spinnerEnquiryType.setSelection(1)
            } else if (mCustomerMapping.corporationId != -1L) {
                spinnerEnquiryType.setSelection(2)
            } else if (mCustomerMapping.customerId != -1L) {
                spinnerEnquiryType.setSelection(0)
            }

            // The associate type is set only when an agent is linked together with a corporation
            // or an individual.
            if (mCustomerMapping.agentId != -1L && mCustomerMapping.corporationId != -1L) {
                spinnerAssociateType.setSelection(1)
                showCorporateLayout(true)
            } else if (mCustomerMapping.agentId != -1L && mCustomerMapping.customerId != -1L) {
                spinnerAssociateType.setSelection(2)
                showIndividualLayout(true)
            }
            // This is checked independently of the branch above. With all three ids set, the
            // corporate layout is shown and then the individual layout with the associate
            // checkbox.
            if (mCustomerMapping.corporationId != -1L && mCustomerMapping.customerId != -1L) {
                showIndividualLayout(true)
                cbAssociateAccount.isChecked = true
            }
        }
    }

}
