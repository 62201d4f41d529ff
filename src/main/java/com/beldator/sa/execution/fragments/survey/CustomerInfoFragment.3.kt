package com.beldator.sa.execution.fragments.survey

import android.content.Intent
import android.view.View
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.beldator.sa.execution.MultiAddressActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyActivity
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.JobEnquiry
import com.beldator.sa.execution.utils.Utils
import com.quickmovetech.ccp.CountryCodePicker

class CustomerInfoFragment : Fragment() {

    /**
     * These views are dereferenced with !! throughout, so they must be assigned before any handler
     * or helper here runs.
     */
    private var lytAgent: LinearLayout? = null
    private var lytIndividual: LinearLayout? = null
    private var lytCorporate: LinearLayout? = null
    private var rootView: View? = null
    private var lblIndvdlMobileCode: TextView? = null
    private var indivcountryCodePicker: CountryCodePicker? = null
    private var mActivity: SurveyActivity? = null
    private var mApp: SurveyApp? = null
    private var txtIndvdlAddress: AutoCompleteTextView? = null
    private var txtCorprtAddress: AutoCompleteTextView? = null
    private var txtAgntAddress: AutoCompleteTextView? = null
    private var txtOriginAddress: AutoCompleteTextView? = null
    private var spinnerJobType: Spinner? = null
    private var btnExpandCollapseOrigin: TextView? = null
    private var btnExpandCollapseDest: TextView? = null
    private var btnExpandCollapseSurveyInfo: TextView? = null
    private var btnExpandCollapseStorage: TextView? = null
    private var btnExpandCollapseMoveType: TextView? = null
    private var btnExpandCollapseCustInfo: TextView? = null
    private var mEnquiry: JobEnquiry? = null
    private var isOriginLocationEditing: Boolean = false
    private var isOriginMandVisible: Boolean = false
    private var isDestMandVisible: Boolean = false
    private var isSurveyDetailsVisible: Boolean = false
    private var isStorageMandVisible: Boolean = false
    private var isMoveMandVisible: Boolean = false
    /**
     * Only the customer section starts expanded. All other sections start collapsed, and each
     * toggle flips its flag before the layout and icon follow it.
     */
    private var isCustMandVisible: Boolean = true

    private var jobList: Array<String>? = null
    /**
     * Reassigned on every setJobTypeAdapter call, which also replaces the spinner's adapter. It
     * must be set through that method before it is read.
     */
    private lateinit var jobTypeAdapter: ArrayAdapter<String>


    private fun onCountryPickerClick(view: View) {
        indivcountryCodePicker!!.launchCountrySelectionDialog()
    }

    private fun updateMobileCodeLabel() {
        // Label reads as the country name code, a space, then the dial code, e.g. "GB +44".
        lblIndvdlMobileCode!!.text =
            indivcountryCodePicker!!.getSelectedCountryNameCode().toString() + " " + indivcountryCodePicker!!.getSelectedCountryCodeWithPlus()
    }

    private fun onMultiAddressOneClick(view: View) {
        // An id above zero means the job has been saved. With zero or a negative id there is
        // nothing to attach addresses to, so only a message is shown.
        if (mActivity!!.current_job_id > 0) {
            // The type is written to the data source and to the in-memory job before the activity
            // starts, so both agree with the "type" extra.
            mApp!!.mJobDataSource.setMultiAddressType(1, mActivity!!.current_job_id)
            mActivity!!.job?.setMultiAddressType(1)
            val intent = Intent(activity, MultiAddressActivity::class.java)
            intent.putExtra("id", mActivity!!.current_job_id)
            intent.putExtra("type", 1)
            startActivity(intent)
        } else {
            Utils.showMsg(requireActivity(), R.string.please_save_the_job, 2000)
        }
    }

    private fun onMultiAddressTwoClick(view: View) {
        if (mActivity!!.current_job_id > 0) {
            mApp!!.mJobDataSource.setMultiAddressType(2, mActivity!!.current_job_id)
            mActivity!!.job?.setMultiAddressType(2)
            val intent = Intent(activity, MultiAddressActivity::class.java)
            intent.putExtra("id", mActivity!!.current_job_id)
            intent.putExtra("type", 2)
            startActivity(intent)
        } else {
            Utils.showMsg(requireActivity(), R.string.please_save_the_job, 2000)
        }
    }

    private fun onOriginLocationChanged(view: View, isChecked: Boolean) {
        // The flag is updated before resetLatLng runs, so the reset sees the new editing state.
        isOriginLocationEditing = isChecked
        resetLatLng(true)
    }

    private fun onOriginLocationEditChanged(view: View, isChecked: Boolean) {
        isOriginLocationEditing = isChecked
        resetLatLng(true)
    }

    // Copies the address of the visible customer section into the origin address
    private fun onAddressSourceChecked(buttonView: CompoundButton, isChecked: Boolean) {
        // Starts empty, so unchecking the box, or having no customer section visible, clears the
        // origin address rather than leaving old text.
        var address: String? = ""
        if (isChecked) {
            // Sections are checked in a fixed order: individual, then corporate, then agent. If
            // more than one is visible, the first one in that order supplies the address.
            if (isLayoutVisible(lytIndividual!!)) {
                address = getText(txtIndvdlAddress)
            } else if (isLayoutVisible(lytCorporate!!)) {
                address = getText(txtCorprtAddress)
            } else if (isLayoutVisible(lytAgent!!)) {
                address = getText(txtAgntAddress)
            }
        }
        txtOriginAddress!!.setText(address)
    }

    private fun onCustomerMandToggle(view: View) {
        isCustMandVisible = !isCustMandVisible
        setVisibilityCustomerMand(isCustMandVisible)
        if (isCustMandVisible) {
            // expand_less is shown while the section is open and expand_more while it is closed.
            // The other toggles follow the same rule.
            btnExpandCollapseCustInfo!!.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_expand_less_black_24dp,
                0
            )
        } else {
            btnExpandCollapseCustInfo!!.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_expand_more_black_24dp,
                0
            )
        }
    }

    private fun onSurveyDetailsToggle(view: View) {
        isSurveyDetailsVisible = !isSurveyDetailsVisible
        setVisibilitySurveyDetails(isSurveyDetailsVisible)
        if (isSurveyDetailsVisible) {
            btnExpandCollapseSurveyInfo!!.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_expand_less_black_24dp,
                0
            )
        } else {
            btnExpandCollapseSurveyInfo!!.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_expand_more_black_24dp,
                0
            )
        }
    }

    private fun onMoveMandToggle(view: View) {
        isMoveMandVisible = !isMoveMandVisible
        setVisibilityMoveMand(isMoveMandVisible)
        if (isMoveMandVisible) {
            btnExpandCollapseMoveType!!.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_expand_less_black_24dp,
                0
            )
        } else {
            btnExpandCollapseMoveType!!.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_expand_more_black_24dp,
                0
            )
        }
    }

    private fun onStorageMandToggle(view: View) {
        isStorageMandVisible = !isStorageMandVisible
        setVisibilityStorageMand(isStorageMandVisible)
        if (isStorageMandVisible) {
            btnExpandCollapseStorage!!.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_expand_less_black_24dp,
                0
            )
        } else {
            btnExpandCollapseStorage!!.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_expand_more_black_24dp,
                0
            )

        }
    }

    private fun onOriginMandToggle(view: View) {
        isOriginMandVisible = !isOriginMandVisible
        setVisibilityOriginMand(isOriginMandVisible)
        if (isOriginMandVisible) {
            btnExpandCollapseOrigin!!.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_expand_less_black_24dp,
                0
            )
        } else {
            btnExpandCollapseOrigin!!.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_expand_more_black_24dp,
                0
            )
        }
    }

    private fun setJobTypeAdapter(isAll: Boolean) {
        val list: MutableList<String> = resources.getStringArray(R.array.job_types_without_veh).toMutableList()

        // Without isAll, a "select" placeholder goes in at index 0, so every real job type moves
        // down by one. Origin and destination are then removed by their text, and only the first
        // match of each is taken out.
        if (!isAll) {
            list.add(0, getString(R.string.select))
            list.remove(getString(R.string.origin))
            list.remove(getString(R.string.destination))
        }
        jobList = list.toTypedArray()

        jobTypeAdapter =
            ArrayAdapter(requireActivity(), R.layout.support_simple_spinner_dropdown_item, jobList!!)
        spinnerJobType!!.adapter = jobTypeAdapter
        // The stored job type is matched by its display string, ignoring case, not by position, so
        // the shifted indices above do not matter. If nothing matches, the spinner keeps its
        // default first entry, which is the placeholder when isAll is false.
        if (mEnquiry != null) {
            val strJobType = Utils.getJobTypeStr(activity, mEnquiry!!.job_type)
            if (jobList != null) {
                for (i in jobList!!.indices) {
                    if (jobList!![i].equals(strJobType, ignoreCase = true)) {
                        spinnerJobType!!.setSelection(i)
                        break
                    }
                }
            }
        }

    }

    private fun onDestMandToggle(view: View) {
        isDestMandVisible = !isDestMandVisible
        setVisibilityDestMand(isDestMandVisible)
        if (isDestMandVisible) {
            btnExpandCollapseDest!!.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_expand_less_black_24dp,
                0
            )
        } else {
            btnExpandCollapseDest!!.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_expand_more_black_24dp,
                0
            )
        }
    }

    /**
     * The holder is looked up by id under rootView on every call, so rootView must already hold
     * the inflated layout.
     */
    private fun setVisibilityCustomerMand(visibility: Boolean) {
        if (visibility) {
            Utils.expand(rootView!!.findViewById(R.id.customerDetailsHolder))
        } else {
            Utils.collapse(rootView!!.findViewById(R.id.customerDetailsHolder))
        }
    }

    private fun setVisibilitySurveyDetails(visibility: Boolean) {
        if (visibility) {
            Utils.expand(rootView!!.findViewById(R.id.lytJobDetails))
        } else {
            Utils.collapse(rootView!!.findViewById(R.id.lytJobDetails))
        }
    }

    private fun setVisibilityMoveMand(visibility: Boolean) {
        if (visibility) {
            Utils.expand(rootView!!.findViewById(R.id.lytMoveDetailsContainer))
        } else {
            Utils.collapse(rootView!!.findViewById(R.id.lytMoveDetailsContainer))
        }
    }

    private fun setVisibilityStorageMand(visibility: Boolean) {
        if (visibility) {
            Utils.expand(rootView!!.findViewById(R.id.lytStorageDetailsContainer))
        } else {
            Utils.collapse(rootView!!.findViewById(R.id.lytStorageDetailsContainer))
        }
    }

    private fun setVisibilityOriginMand(visibility: Boolean) {
        if (visibility) {
            Utils.expand(rootView!!.findViewById(R.id.lytOriginDetails))
        } else {
            Utils.collapse(rootView!!.findViewById(R.id.lytOriginDetails))
        }
    }

    private fun setVisibilityDestMand(visibility: Boolean) {
        if (visibility) {
            Utils.expand(rootView!!.findViewById(R.id.lytDestDetails))
        } else {
            Utils.collapse(rootView!!.findViewById(R.id.lytDestDetails))
        }
    }

}
