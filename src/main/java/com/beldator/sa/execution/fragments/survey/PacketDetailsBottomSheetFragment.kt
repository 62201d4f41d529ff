/*
 * Shows a bottom sheet that compares packed totals with surveyed totals (quantity, volume and
 * weight) for one job and survey, and lets the user set a gross volume percentage and a chargeable
 * weight. onCreate reads the default volume and weight units from shared preferences, onCreateView
 * reads the job id, survey id and flat flag from the arguments, and onViewCreated loads all
 * figures and decides which sections to show. All totals are kept in the default units and
 * converted only when formatted, each as a pair such as CFT / CBM or KG / LBS. The gross
 * percentage is shared with SurveyActivity.grossVolume, and onDestroyView writes the edited values
 * back to the job store.
 */
package com.beldator.sa.execution.fragments.survey

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyActivity
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.Pet
import com.beldator.sa.execution.db.Survey
import com.beldator.sa.execution.utils.KeyboardUtils
import com.beldator.sa.execution.utils.RecyclerViewDecorator
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.convertToChargeableWeight
import com.beldator.sa.execution.utils.convertVolume
import com.beldator.sa.execution.utils.convertWeight
import java.util.Locale
import kotlin.math.abs

class PacketDetailsBottomSheetFragment : BottomSheetDialogFragment() {

    /**
     * Both ids stay -1 until onCreateView reads them from the arguments; a survey id of 0 or less
     * hides the survey comparison, and a job id of 0 or less skips saving in onDestroyView.
     */
    private var jobId = -1L
    private var surveyId = -1L

    private lateinit var surveyActivity: SurveyActivity
    private lateinit var surveyApp: SurveyApp
    private lateinit var pref: SharedPreferences
    /**
     * When true, the flat packed volume panel is shown.
     */
    private var isFlat = false

    /**
     * These match the fallbacks used when the preferences hold no unit, and every total below is
     * expressed in these units before display conversion.
     */
    private var defVolUnit = 3
    private var defWtUnit = 14

    private lateinit var defVolUnitString: String
    private lateinit var defWtUnitString: String
    /**
     * Filled in onViewCreated; job is needed later by the gross volume branch and by
     * setChargableWeight.
     */
    private var pets: List<Pet>? = null
    private var job: Job? = null
    private var mSurvey: Survey? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.surveyActivity = requireActivity() as SurveyActivity
        this.surveyApp = requireActivity().applicationContext as SurveyApp
        this.pref = requireActivity().getSharedPreferences(
            "com.beldator.sa.execution.SharedPref",
            Context.MODE_PRIVATE
        )
        // Preferences are read here, before any view exists, so the unit fields are ready when
        // onViewCreated formats values.
        this.defVolUnit = this.pref.getInt("com.beldator.sa.survey.DefaultVolUnit", 3)
        this.defWtUnit = this.pref.getInt("com.beldator.sa.survey.DefaultWtUnit", 14)
        this.defVolUnitString = Utils.getVolUnitStr(requireActivity(), defVolUnit)
        this.defWtUnitString = Utils.getWtUnitStr(requireActivity(), defWtUnit)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        val view = inflater.inflate(R.layout.bottom_sheet_layout, container, false)

        // requireArguments throws if the fragment was created without an arguments bundle.
        this.jobId = requireArguments().getLong(JOB_ID, -1L)
        this.surveyId = requireArguments().getLong(SURVEY_ID, -1L)
        this.isFlat = requireArguments().getBoolean(IS_FLAT, false)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        this.requireView().findViewById<LinearLayout>(R.id.lytFlatPackedVol).isVisible =
            this.isFlat
        // Each Container is one packing type with its summed quantity, net volume and weight.
        val listPackingType = surveyApp.mPacketDataSource.getAllPackedQtyVolWtByPacking(jobId)
        var totalVolume = 0.0
        var totalWeight = 0.0
        var packedQty = 0
        for (container in listPackingType) {
            packedQty += container.qty
            totalVolume += container.netVolume
            totalWeight += container.weight

        }

        // If the packets give no volume, the job's total is used instead, converted from unit 3
        // into the default unit so it matches the packed sums; for example, 100 in unit 3 with a
        // default of 3 stays 100.
        if (totalVolume <= 0.0) {
            totalVolume = surveyApp.mJobDataSource.getTotalVolume(jobId).convertVolume(3, defVolUnit)
        }

        // Same fallback for weight, converting the job total from unit 14 into the default weight
        // unit.
        if (totalWeight <= 0.0) {
            totalWeight =
                surveyApp.mJobDataSource.getTotalWeight(jobId).convertWeight(14, defWtUnit)
        }

        this.requireView().findViewById<TextView>(R.id.txtPackedQty).text =
            packedQty.toString()
        this.requireView().findViewById<TextView>(R.id.txtPackedTotalVol).text =
            String.format(
                Locale.ENGLISH,
                "%3.2f %s / %3.2f %s",
                totalVolume.convertVolume(
                    defVolUnit,
                    3
                ),
                getString(R.string.CFT),
                totalVolume.convertVolume(
                    defVolUnit,
                    4
                ),
                getString(R.string.CBM)
            )

        this.requireView().findViewById<TextView>(R.id.txtPackedTotalWt).text =
            String.format(
                Locale.ENGLISH,
                "%3.2f %s / %3.2f %s",
                totalWeight.convertWeight(
                    defWtUnit,
                    14
                ),
                getString(R.string.KG),
                totalWeight.convertWeight(
                    defWtUnit,
                    5
                ),
                getString(R.string.LBS)
            )

        val petDataSource = surveyApp.mPetDataSource
        this.pets = petDataSource.getAllPetByTransportMode(
            surveyId,
            this.surveyActivity.get_current_transport_mode()
        )
        // The result is a triple of surveyed quantity, volume and weight for the current transport
        // mode.
        var res = surveyApp.mItemDataSource.getTotalQtyVolWeight(
            surveyId,
            this.surveyActivity.get_current_transport_mode()
        )

        var surveyedQty = res.first
        var surveyedVol = res.second
        var surveyedWt = res.third

        val petRes = surveyApp.mPetDataSource.getPetTotalQtyVolWeight(
            surveyId,
            this.surveyActivity.get_current_transport_mode()
        )

        val petQty = petRes.first
        val petVolume = petRes.second
        val petWeight = petRes.third

        // The comparison rows are filled only for a real survey id; otherwise the surveyed and
        // difference sections are hidden.
        if (surveyId > 0) {
            if (this.pets != null && this.pets!!.isNotEmpty()) {
                // When surveying pets, the pet totals replace the item totals
                if (this.surveyActivity.goodsType == this.getString(R.string.pet)) {
                    surveyedQty = petQty

                    // Each pass assigns the same pet totals, so a non-empty pet list gives the
                    // same result as a single assignment.
                    for (pet in this.pets!!) {
                        surveyedVol = petVolume
                        surveyedWt = petWeight
                    }
                }
            }


            this.requireView().findViewById<TextView>(R.id.txtSurveyQty).text =
                surveyedQty.toString()
            this.requireView().findViewById<TextView>(R.id.txtSurveyedItemVol).text =
                String.format(
                    Locale.ENGLISH,
                    "%3.2f %s / %3.2f %s",
                    surveyedVol.convertVolume(
                        defVolUnit,
                        3
                    ),
                    getString(R.string.CFT),
                    surveyedVol.convertVolume(
                        defVolUnit,
                        4
                    ),
                    getString(R.string.CBM)
                )
            this.requireView().findViewById<TextView>(R.id.txtSurveyedItemWt).text =
                String.format(
                    Locale.ENGLISH,
                    "%3.2f %s / %3.2f %s",
                    surveyedWt.convertWeight(
                        defWtUnit,
                        14
                    ),
                    getString(R.string.KG),
                    surveyedWt.convertWeight(
                        defWtUnit,
                        5
                    ),
                    getString(R.string.LBS)
                )

            // The label is chosen by volume only: "additional" when the packed volume exceeds the
            // surveyed volume, otherwise "difference", including when they are equal.
            this.requireView().findViewById<TextView>(R.id.lblDifference).text =
                if (totalVolume > surveyedVol) getString(R.string.additional) else getString(R.string.difference)

            // The absolute value drops the sign, so only the label tells the direction; surveyed
            // 80 and packed 100 show "additional" with 20.
            this.requireView().findViewById<TextView>(R.id.txtDifferenceVol).text =
                String.format(
                    Locale.ENGLISH,
                    "%3.2f %s / %3.2f %s",
                    abs(surveyedVol - totalVolume).convertVolume(
                        defVolUnit,
                        3
                    ),
                    getString(R.string.CFT),
                    abs(surveyedVol - totalVolume).convertVolume(
                        defVolUnit,
                        4
                    ),
                    getString(R.string.CBM)
                )

            // The weight difference is shown as an absolute value under the same volume-based
            // label.
            val wtDiff = surveyedWt - totalWeight
            this.requireView().findViewById<TextView>(R.id.txtDifferenceWt).text =
                String.format(
                    Locale.ENGLISH,
                    "%3.2f %s / %3.2f %s",
                    abs(wtDiff).convertWeight(
                        defWtUnit,
                        14
                    ),
                    getString(R.string.KG),
                    abs(wtDiff).convertWeight(defWtUnit, 5),
                    getString(R.string.LBS)
                )
        } else {
            this.requireView().findViewById<TextView>(R.id.surveyedVolDetails).isVisible = false
            this.requireView().findViewById<LinearLayout>(R.id.lytSurveyedVol).isVisible = false
            this.requireView().findViewById<LinearLayout>(R.id.lytDifferenceVol).isVisible = false

        }

        // The survey and job are loaded after the comparison rows, and before the chargeable
        // weight and gross volume sections that read the job.
        this.mSurvey = surveyApp.mSurveyDataSource.getSurvey(surveyId)
        this.job = surveyApp.mJobDataSource.getJob(jobId)


        // Chargeable weight is shown only for transport mode 2.
        if (surveyActivity.get_current_transport_mode() == 2) {
            requireView().findViewById<LinearLayout>(R.id.lytChargeableWeight).isVisible = true
            // This call reads the activity's gross percentage before the next statement replaces
            // it with the preference default.
            setChargableWeight(totalVolume, this.surveyActivity.grossVolume)
        } else {
            requireView().findViewById<LinearLayout>(R.id.lytChargeableWeight).isVisible = false
        }

        // From here on, the activity holds the preference default (0 if none is stored) until the
        // job value or the user's edit replaces it.
        this.surveyActivity.grossVolume =
            pref.getFloat("com.beldator.sa.survey.DefaultGrossVolumeRatio", 0f)

        if (this.surveyActivity.get_current_transport_mode() == 3) {
            // The job must exist here, because the double-bang throws if getJob returned null; the
            // gross section appears only for mode 3 with shipment type 36.
            if (this.job!!.shipmentType == 36L) {
                this.requireView().findViewById<LinearLayout>(R.id.lytGrossVolume).isVisible = true

                // A positive percentage saved on the job takes precedence over the default; zero
                // or less falls back to the default.
                if (this.job?.jobGrossPercentage != null && this.job!!.jobGrossPercentage > 0) {

                    this.requireView().findViewById<EditText>(R.id.edtGrossVolume)
                        .setText(this.job!!.jobGrossPercentage.toString())
                    setGrossVolume(totalVolume, this.job!!.jobGrossPercentage)
                } else {
                    this.requireView().findViewById<EditText>(R.id.edtGrossVolume)
                        .setText(surveyActivity.grossVolume.toString())
                    setGrossVolume(totalVolume, this.surveyActivity.grossVolume)
                }
            } else {
                this.requireView().findViewById<LinearLayout>(R.id.lytGrossVolume).isVisible = false
            }
        } else {
            this.requireView().findViewById<LinearLayout>(R.id.lytGrossVolume).isVisible = false
        }



        // The per-packing list is hidden when there are no rows, or when the only row has no
        // packing type.
        if (listPackingType.isNotEmpty() && !(listPackingType.size == 1 && listPackingType[0].packingType == null)) {
            this.requireView().findViewById<RecyclerView>(R.id.recyclerPackingVolume).layoutManager =
                LinearLayoutManager(this.requireActivity())
            this.requireView().findViewById<RecyclerView>(R.id.recyclerPackingVolume)
                .addItemDecoration(RecyclerViewDecorator())
            this.requireView().findViewById<RecyclerView>(R.id.recyclerPackingVolume).adapter =
                VolumeAdapter(listPackingType)
        } else {
            this.requireView().findViewById<LinearLayout>(R.id.lytHeaderVolume).isVisible = false
            this.requireView().findViewById<RecyclerView>(R.id.recyclerPackingVolume).isVisible =
                false
        }

        this.requireView().findViewById<EditText>(R.id.edtGrossVolume)
            .addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                }

                // Text that does not parse, such as an empty field, counts as 0%, so the gross
                // volume equals the net volume; the value also goes to the activity straight away.
                override fun afterTextChanged(s: Editable?) {
                    val grossVolPercentage: Float = try {
                        s.toString().toFloat()
                    } catch (e: Exception) {
                        e.toString()
                        0f
                    }
                    surveyActivity.grossVolume = grossVolPercentage
                    setGrossVolume(totalVolume, grossVolPercentage)
                }

            })

        KeyboardUtils(requireActivity() as Activity, view)
    }

    /**
     * The gross volume is the total grown by the percentage, total × (100 + p) / 100; 50 at 10%
     * gives 55, and a negative percentage shrinks it.
     */
    private fun setGrossVolume(totalVolume: Double, grossVolPercent: Float) {
        val grossVolume = totalVolume.times((grossVolPercent.plus(100)).div(100))

        this.requireView().findViewById<TextView>(R.id.txtGrossVolume).text =
            String.format(
                Locale.ENGLISH,
                "%3.2f %s / %3.2f %s",
                grossVolume.convertVolume(
                    defVolUnit,
                    3
                ),
                getString(R.string.CFT),
                grossVolume.convertVolume(
                    defVolUnit,
                    4
                ),
                getString(R.string.CBM)
            )
    }

    /**
     * Picks the shown chargeable weight in order: the job's stored total when the packets give
     * none, else the packet sum when it is positive, else a value derived from the gross volume in
     * the default unit.
     */
    private fun setChargableWeight(totalVolume: Double, grossVolPercent: Float) {
        val tmpChargeableWt = this.job?.getTotalChargeableWtOfPackets() ?: 0f
        // Uses the same gross formula as setGrossVolume, with the percentage passed in by the
        // caller.
        val grossVolume = totalVolume.times((grossVolPercent.plus(100)).div(100))
        val chargeableWeight = this.job?.totalChargableWeight ?: 0f
        val edtChargeableweight = requireView().findViewById<EditText>(R.id.edtChargeableWeight)
        // The field can be edited only when the packets give no chargeable weight and the job has
        // packed packets.
        edtChargeableweight.isEnabled =
            tmpChargeableWt.compareTo(0.0f) <= 0 && (job?.getAllPackedPackets()?.isNotEmpty() == true)
        if (chargeableWeight > 0f && tmpChargeableWt.compareTo(0.0f) <= 0) {
            edtChargeableweight.setText(
                String.format(
                    Locale.ENGLISH,
                    "%3.2f",
                    chargeableWeight,
                )
            )
        } else if (tmpChargeableWt > 0f) {
            edtChargeableweight.setText(String.format(Locale.ENGLISH, "%3.2f", tmpChargeableWt))
        } else {
            edtChargeableweight.setText(
                String.format(
                    Locale.ENGLISH,
                    "%3.2f",
                    grossVolume.convertToChargeableWeight(defVolUnit)
                )
            )
        }

        // The unit label reads the activity's job, not this.job: LBS only when its unit is 5,
        // otherwise KG, including when the unit is null.
        this.requireView().findViewById<TextView>(R.id.txtChargeableWeightUnit)
            .setText(
                String.format(
                    Locale.ENGLISH, " %s",
                    getString(
                        if (surveyActivity.job?.totalChargableWeightUnit != null && surveyActivity.job?.totalChargableWeightUnit == 5) {
                            R.string.LBS
                        } else {
                            R.string.KG
                        }
                    )
                )
            )

    }

    /**
     * Binds one row per packing type, with a serial number starting at 1.
     */
    inner class VolumeAdapter(
        private val values: List<Container>,
    ) : RecyclerView.Adapter<ViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.volume_detail_list, parent, false)
            return ViewHolder(view)
        }

        override fun getItemCount(): Int {
            return this.values.size
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            holder.txtSrlNo.text = (position + 1).toString()
            holder.txtPacking.text = this.values[position].packingType
            holder.txtQty.text = this.values[position].qty.toString()
            // A volume of zero or less is shown as an empty cell, not as 0.00.
            holder.txtVolume.text = if (this.values[position].netVolume > 0) {
                String.format(
                    Locale.ENGLISH,
                    "%3.2f %s / %3.2f %s",
                    this.values[position].netVolume.convertVolume(
                        defVolUnit,
                        3
                    ),
                    getString(R.string.CFT),
                    this.values[position].netVolume.convertVolume(
                        defVolUnit,
                        4
                    ),
                    getString(R.string.CBM)
                )
            } else {
                ""
            }

            // Weight follows the same rule: zero or less gives an empty cell.
            holder.txtWeight.text = if (this.values[position].weight > 0) {
                String.format(
                    Locale.ENGLISH,
                    "%3.2f %s / %3.2f %s",
                    this.values[position].weight.convertWeight(
                        defWtUnit,
                        14
                    ),
                    getString(R.string.KG),
                    this.values[position].weight.convertWeight(
                        defWtUnit,
                        5
                    ),
                    getString(R.string.LBS)
                )
            } else {
                ""
            }
        }
    }

    /**
     * Looks up the row's text views once, when the holder is created.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val txtSrlNo: TextView = view.findViewById(R.id.txtSrlNo)
        val txtPacking: TextView = view.findViewById(R.id.txtPacking)
        val txtQty: TextView = view.findViewById(R.id.txtQty)
        val txtVolume: TextView = view.findViewById(R.id.txtVolume)
        val txtWeight: TextView = view.findViewById(R.id.txtWeight)
    }

    /**
     * Any text that does not parse as a float, including an empty field, gives 0.
     */
    fun getValueOrZero(edt: EditText): Float {
        return try {
            edt.text.toString().toFloat()
        } catch (e: Exception) {
            0f
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Nothing is saved without a positive job id.
        if (this.jobId > 0) {
            // The gross percentage is saved only when its section is shown, and it goes to three
            // places: the activity's job, the activity's gross value and the job store; the
            // activity's job must not be null here.
            if (requireView().findViewById<LinearLayout>(R.id.lytGrossVolume).isVisible) {
                surveyActivity.job!!.jobGrossPercentage =
                    getValueOrZero(requireView().findViewById(R.id.edtGrossVolume))
                this.surveyActivity.grossVolume =
                    getValueOrZero(requireView().findViewById(R.id.edtGrossVolume))
                surveyApp.mJobDataSource.saveGrossVolumePercent(
                    this.jobId,
                    getValueOrZero(requireView().findViewById(R.id.edtGrossVolume))
                )
            }
            // The edited chargeable weight is saved only when the packets give none and the
            // section is shown, which matches the cases where the field shows the stored or
            // derived value.
            if ((this.job?.getTotalChargeableWtOfPackets() ?: 0f) == 0f &&
                requireView().findViewById<LinearLayout>(R.id.lytChargeableWeight).isVisible
            ) {
                surveyApp.mJobDataSource.saveTotalChargableWeight(
                    this.jobId,
                    getValueOrZero(requireView().findViewById(R.id.edtChargeableWeight))
                )
            }
        }
    }

    /**
     * One summed row per packing type; packingType may be null, and that case affects whether the
     * list is shown.
     */
    data class Container(
        val packingType: String?,
        var qty: Int,
        var netVolume: Double,
        var weight: Double
    )

    /**
     * Argument keys that the caller puts into the arguments bundle and onCreateView reads back.
     */
    companion object {
        const val JOB_ID = "JOB_ID"
        const val SURVEY_ID = "SURVEY_ID"
        const val IS_FLAT = "IS_FLAT"
    }

}
