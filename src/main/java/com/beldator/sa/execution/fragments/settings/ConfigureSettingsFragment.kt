/*
 * Binds a settings screen to one private SharedPreferences file, loading every stored value into
 * its view when the view is created and writing changes back. Dropdowns, chip groups and switches
 * save as soon as the user changes them, while the text fields (densities, gross percentage, label
 * prefixes, label count, send-to email) are saved only when the Save menu item is chosen. Two logo
 * slots, header and footer, share one flow: a chip group picks the alignment or removal, a picker
 * result is compressed to a Base64 PNG, and the stored resize flag and alignment choose the
 * preview's scale type. A colour picker activity returns the summary background colour through
 * onActivityResult under its own request code. Listeners are mostly registered before the stored
 * choice is re-checked, so restoring a chip group also runs its listener and rewrites the same
 * preferences.
 */
package com.beldator.sa.execution.fragments.settings

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.Base64
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.chip.ChipGroup
import com.google.android.material.chip.ChipGroup.OnCheckedChangeListener
import com.google.android.material.color.MaterialColors
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.beldator.sa.execution.ColorPickerActivity
import com.beldator.sa.execution.Constants
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.User
import com.beldator.sa.execution.image_upload.ImageCompressor
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.otherMaxInput
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Locale

/**
 * Fragment with no own constructor arguments; all view fields are lateinit and are assigned in
 * onCreateView, so the helper methods and result handling assume the view has been created.
 */
class ConfigureSettingsFragment : Fragment() {
    private lateinit var btnLogoSelect: TextView
    private lateinit var imageLogo: AppCompatImageView
    private lateinit var grpLogoAlign: ChipGroup
    /**
     * Fallback for the theme lookup in onCreateView; after that it holds the primary text colour
     * used to show the logo buttons' text again.
     */
    private var textColor = 1
    private lateinit var surveyApp: SurveyApp
    private lateinit var edtDefaultRoadDensity: TextInputEditText
    private lateinit var edtDefaultShipDensity: TextInputEditText
    private lateinit var edtDefaultAirDensity: TextInputEditText
    private lateinit var edtGrossPercent: TextInputEditText
    private lateinit var edtItemLbl: TextInputEditText
    private lateinit var edtDirctLbl: TextInputEditText
    private lateinit var edtLiftvanLbl: TextInputEditText
    private lateinit var edtCrateLbl: TextInputEditText
    private lateinit var edtPetLbl: TextInputEditText
    private lateinit var edtVehiclLbl: TextInputEditText
    private lateinit var edtPacketLbl: TextInputEditText
    private lateinit var chkMultipleImg: SwitchMaterial
    private lateinit var chkPacketInPacket: SwitchMaterial
    private lateinit var chkHeaderFooter: SwitchMaterial
    private lateinit var edtSendtoEmail: TextInputEditText
    private lateinit var spinnerDefaultVolUnit: MaterialAutoCompleteTextView
    private lateinit var getSpinnerDefaultWtUnit: MaterialAutoCompleteTextView
    private lateinit var ivCustomerSummaryColor: MaterialButton
    private lateinit var chkAddInventoryDetails: SwitchMaterial
    /**
     * Taken from the application's logged-in user; stays null when nobody is logged in, and the
     * save path then writes no email onto a user.
     */
    private var user: User? = null
    private lateinit var prefs: SharedPreferences
    private lateinit var btnLogoSelect2: TextView
    private lateinit var imageLogo2: AppCompatImageView
    private lateinit var grpLogoAlign2: ChipGroup
    /**
     * Request codes for the header and footer logo pickers; onActivityResult tells them apart from
     * each other and from the colour picker's code 2.
     */
    private val SELECT_LOGO = 1
    private val SELECT_LOGO2 = 11
    private lateinit var allowBlutoothkeybord: SwitchMaterial
    /**
     * Builds the view and restores all settings in a fixed order: find views, set adapters and
     * filters, restore stored values, then attach the switch listeners.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Needed so onCreateOptionsMenu is called and the Save item appears.
        setHasOptionsMenu(true)
        val v = inflater.inflate(R.layout.config_fragment, container, false)
        // Every read and write in this class goes through this one file; onActivityResult opens it
        // again by the same name.
        prefs = requireActivity().getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        surveyApp = requireActivity().application as SurveyApp
        edtSendtoEmail = v.findViewById(R.id.txtSendToEmail)
        val layoutSendtoEmail = v.findViewById<View>(R.id.layoutSendtoEmail)
        // Reads the theme attribute, keeping the earlier value of textColor (1) when the attribute
        // cannot be resolved.
        textColor = MaterialColors.getColor(requireActivity(), R.attr.primaryTextColor, textColor)
        // One filter array from otherMaxInput(5) is shared by the three density fields and the
        // gross percentage field; the label count gets its own from otherMaxInput(3).
        val txtDiff = otherMaxInput.invoke(5)
        edtDefaultRoadDensity = v.findViewById(R.id.edtDefaultRoadDensity)
        edtDefaultRoadDensity.setFilters(txtDiff)
        edtDefaultShipDensity = v.findViewById(R.id.edtDefaultShipDensity)
        edtDefaultShipDensity.setFilters(txtDiff)
        edtDefaultAirDensity = v.findViewById(R.id.edtDefaultAirDensity)
        edtDefaultAirDensity.setFilters(txtDiff)
        edtGrossPercent = v.findViewById(R.id.edtGrossPercentage)
        edtGrossPercent.setFilters(txtDiff)
        edtPacketLbl = v.findViewById(R.id.edtPacketLbl)
        edtLiftvanLbl = v.findViewById(R.id.edtLiftvanLbl)
        edtDirctLbl = v.findViewById(R.id.edtDirectLbl)
        edtItemLbl = v.findViewById(R.id.edtItemLbl)
        edtCrateLbl = v.findViewById(R.id.edtCrateLbl)
        edtPetLbl = v.findViewById(R.id.edtPetLbl)
        edtVehiclLbl = v.findViewById(R.id.edtVehiclLbl)
        chkMultipleImg = v.findViewById(R.id.chkMultipleImg)
        chkPacketInPacket = v.findViewById(R.id.chkPacketInPacket)
        chkHeaderFooter = v.findViewById(R.id.chkAddFooter)
        chkAddInventoryDetails = v.findViewById(R.id.chkAddInventoryList)
        allowBlutoothkeybord= v.findViewById(R.id.allowBlutoothkeybord)
        requireActivity().setTitle(R.string.configuration)
        val txtLableNum = v.findViewById<TextInputEditText>(R.id.edtLblNum)
        txtLableNum.setFilters(otherMaxInput.invoke(3))
        val grpOrientation = v.findViewById<ChipGroup>(R.id.grpLabelOrientation)
        spinnerDefaultVolUnit = v.findViewById(R.id.spinnerSettingsDefaultVolUnit)
        getSpinnerDefaultWtUnit = v.findViewById(R.id.spinnerSettingsDefaultWtUnit)
        // The stored summary colour, or the default constant when none is stored, sets both the
        // button tint and a readable text colour from Utils.getFontColor.
        val customColorPrefKey = prefs.getInt(
            "com.beldator.sa.survey.summary_view_background",
            Constants.DEFAULT_SUMMARY_VIEW_COLOR
        )
        ivCustomerSummaryColor = v.findViewById(R.id.ivCustomerSummaryColor)
        ivCustomerSummaryColor.setTextColor(Utils.getFontColor(customColorPrefKey))
        ViewCompat.setBackgroundTintList(
            ivCustomerSummaryColor,
            ColorStateList.valueOf(customColorPrefKey)
        )
        ivCustomerSummaryColor.setOnClickListener {
            val intent = Intent(requireActivity(), ColorPickerActivity::class.java)
            intent.putExtra(
                "selected_color",
                prefs.getInt(
                    "com.beldator.sa.survey.summary_view_background",
                    Constants.DEFAULT_SUMMARY_VIEW_COLOR
                )
            )
            // Code 2: its own code, apart from the logo picks (SELECT_LOGO 1, SELECT_LOGO2 11).
            startActivityForResult(intent, 2)
        }
        // The order of R.array.vol_units must match the position-to-code mapping in the click
        // listener below.
        val volAdapter = ArrayAdapter(
            requireContext(),
            R.layout.support_simple_spinner_dropdown_item,
            resources.getStringArray(R.array.vol_units)
        )
        spinnerDefaultVolUnit.setAdapter(volAdapter)
        // Without a stored unit the dropdown is left unselected; with one, the stored code is
        // turned back into its label text and located in the adapter, which gives -1 when the text
        // is not in the array.
        if (prefs.contains("com.beldator.sa.survey.DefaultVolUnit")) {
            val pos = volAdapter.getPosition(
                Utils.getVolUnitStr(
                    activity,
                    prefs.getInt("com.beldator.sa.survey.DefaultVolUnit", 3)
                )
            )
            Utils.setAutocompleteSelection(spinnerDefaultVolUnit,pos)
        }
        // Maps the picked position to a stored unit code, e.g. the third entry (position 2) stores
        // 13; any position beyond 3 keeps the fallback 3.
        spinnerDefaultVolUnit.setOnItemClickListener { _, _, position, _ ->
            var unit = 3
            when (position) {
                0 -> unit =
                    3
                1 -> unit =
                    4
                2 -> unit =
                    13
                3 -> unit =
                    16
            }
            prefs.edit().putInt("com.beldator.sa.survey.DefaultVolUnit", unit).apply()
        }
        val wtAdapter = ArrayAdapter(
            requireContext(),
            R.layout.support_simple_spinner_dropdown_item,
            resources.getStringArray(R.array.unit_wt)
        )
        getSpinnerDefaultWtUnit.setAdapter(wtAdapter)
        if (prefs.contains("com.beldator.sa.survey.DefaultWtUnit")) {
            val pos = wtAdapter.getPosition(
                Utils.getWtUnitStr(
                    activity,
                    prefs.getInt("com.beldator.sa.survey.DefaultWtUnit", 14)
                )
            )
            Utils.setAutocompleteSelection(getSpinnerDefaultWtUnit, pos)
        }
        // Same scheme for weight: position 0 stores 14, position 1 stores 5, and any other
        // position stores 14.
        getSpinnerDefaultWtUnit.setOnItemClickListener { _, _, position, _ ->
            var unit = 14
            when (position) {
                0 -> unit =
                    14
                1 -> unit =
                    5
            }
            prefs.edit().putInt("com.beldator.sa.survey.DefaultWtUnit", unit).apply()
        }
        // The send-to email row is made visible only for a logged-in user, filled from that user's
        // sendto_email.
        user = (requireActivity().application as SurveyApp).loggedInUser
        if (user != null) {
            edtSendtoEmail.setText(user!!.sendto_email)
            layoutSendtoEmail.setVisibility(View.VISIBLE)
        }
        btnLogoSelect = v.findViewById(R.id.txtSelectCustSummaryLogo)
        btnLogoSelect2 = v.findViewById(R.id.txtSelectCustSummaryLogo2)
        grpLogoAlign = v.findViewById(R.id.grpLogoAlign)
        grpLogoAlign2 = v.findViewById(R.id.grpLogoAlign2)
        // Picking is blocked while the Remove chip is checked, so a logo can only be attached
        // under an alignment; the result arrives in onActivityResult with SELECT_LOGO.
        btnLogoSelect.setOnClickListener(View.OnClickListener {
            if (grpLogoAlign.checkedChipId == R.id.rdoLogoRemove) {
                Utils.showMsg(requireActivity(), R.string.cant_attached_image)
                return@OnClickListener
            }
            val intent = Intent()
            intent.setType("image/*")
            intent.setAction(Intent.ACTION_GET_CONTENT)
            startActivityForResult(
                Intent.createChooser(intent, "Select Picture"),
                SELECT_LOGO
            )
        })
        // Footer counterpart of the header picker, blocked by rdoLogoRemove2 and answered under
        // SELECT_LOGO2.
        btnLogoSelect2.setOnClickListener(View.OnClickListener {
            if (grpLogoAlign2.checkedChipId == R.id.rdoLogoRemove2) {
                Utils.showMsg(requireActivity(), R.string.cant_attached_image)
                return@OnClickListener
            }
            val intent = Intent()
            intent.setType("image/*")
            intent.setAction(Intent.ACTION_GET_CONTENT)
            startActivityForResult(
                Intent.createChooser(intent, "Select Picture"),
                SELECT_LOGO2
            )
        })
        imageLogo = v.findViewById(R.id.ivCustomerSummaryLogo)
        imageLogo2 = v.findViewById(R.id.ivCustomerSummaryLogo2)
        // The stored logo is Base64 text written by onActivityResult; flag 0 is Base64.DEFAULT.
        // After Remove the key still exists but holds an empty string.
        if (prefs.contains("com.beldator.sa.survey.CustomerSummary")) {
            val decodeString = Base64.decode(
                prefs.getString(
                    "com.beldator.sa.survey.CustomerSummary",
                    null
                ), 0
            )
            val decodedBitmap = BitmapFactory.decodeByteArray(decodeString, 0, decodeString.size)
            imageLogo.setImageBitmap(decodedBitmap)
        }
        if (prefs.contains("com.beldator.sa.survey.CustomerSummaryLogoTwo")) {
            val decodeString = Base64.decode(
                prefs.getString(
                    "com.beldator.sa.survey.CustomerSummaryLogoTwo",
                    null
                ), 0
            )
            val decodedBitmap = BitmapFactory.decodeByteArray(decodeString, 0, decodeString.size)
            imageLogo2.setImageBitmap(decodedBitmap)
        }
        // A missing key is seeded with "6.5", and a stored value that does not parse falls back to
        // 6.5. "%3.2f" shows two decimals in Locale.ENGLISH, e.g. "6.5" becomes "6.50".
        val status = prefs.contains("com.beldator.sa.survey.DefaultWtRoadDensity")
        if (status) {
            val defaultValue = "6.5"
            val value = prefs.getString("com.beldator.sa.survey.DefaultWtRoadDensity", defaultValue) ?: defaultValue
            val floatValue = value.toFloatOrNull() ?: defaultValue.toFloatOrNull() ?: 0.0f

            edtDefaultRoadDensity.setText(String.format(Locale.ENGLISH, "%3.2f", floatValue))
        } else {
            // apply() updates the in-memory preferences at once, so the getString just after reads
            // back the "6.5" written here.
            prefs.edit().putString("com.beldator.sa.survey.DefaultWtRoadDensity", "6.5").apply()
            val defaultValue = "6.5"
            val value = prefs.getString("com.beldator.sa.survey.DefaultWtRoadDensity", defaultValue) ?: defaultValue
            val floatValue = value.toFloatOrNull() ?: defaultValue.toFloatOrNull() ?: 0.0f

            edtDefaultRoadDensity.setText(String.format(Locale.ENGLISH, "%3.2f", floatValue))
        }
        if (prefs.contains("com.beldator.sa.survey.DefaultShipDensity")) {
            val defaultValue = "6.5"
            val value = prefs.getString("com.beldator.sa.survey.DefaultShipDensity", defaultValue) ?: defaultValue
            val floatValue = value.toFloatOrNull() ?: defaultValue.toFloatOrNull() ?: 0.0f

            edtDefaultShipDensity.setText(String.format(Locale.ENGLISH, "%3.2f", floatValue))
        } else {
            prefs.edit().putString("com.beldator.sa.survey.DefaultShipDensity", "6.5").apply()

            // On this first-run path the ship density is shown as the raw string "6.5", whereas
            // later opens format the stored value with two decimals, e.g. "6.50".
            edtDefaultShipDensity.setText(prefs.getString("com.beldator.sa.survey.DefaultShipDensity", "6.5"))
        }
        // Air uses its own default of 11.6; a stored "12" is shown as "12.00".
        if (prefs.contains("com.beldator.sa.survey.DefaultAirDensity")) {
            val defaultValue = "11.6"
            val value = prefs.getString("com.beldator.sa.survey.DefaultAirDensity", defaultValue) ?: defaultValue
            val floatValue = value.toFloatOrNull() ?: defaultValue.toFloatOrNull() ?: 0.0f

            edtDefaultAirDensity.setText(String.format(Locale.ENGLISH, "%3.2f", floatValue))
        } else {
            prefs.edit().putString("com.beldator.sa.survey.DefaultAirDensity", "11.6").apply()
            edtDefaultAirDensity.setText(prefs.getString("com.beldator.sa.survey.DefaultAirDensity", "11.6"))
        }
        // Header alignment listener: hides the button text (transparent) when a bitmap logo is on
        // show, updates visibility and LogoFlag, applies the scale type and saves the checked chip
        // id.
        grpLogoAlign.setOnCheckedChangeListener(OnCheckedChangeListener { group, checkedId ->
            if (checkedId != R.id.rdoLogoRemove) {
                if (checkImageDrawableExists(imageLogo)) {
                    btnLogoSelect.setTextColor(Color.TRANSPARENT)
                } else {
                    btnLogoSelect.setTextColor(textColor)
                }
            } else {
                btnLogoSelect.setTextColor(textColor)
            }
            when (checkedId) {
                R.id.rdoLogoCenter -> {
                    imageLogo.setVisibility(View.VISIBLE)
                    // Center, left and right all set LogoFlag to 1; the flag is shared with the
                    // footer group, so whichever group changed last decides its value.
                    prefs.edit().putInt("com.beldator.sa.survey.LogoFlag", 1)
                        .apply()
                }
                R.id.rdoLogoLeft -> {
                    imageLogo.setVisibility(View.VISIBLE)
                    prefs.edit().putInt("com.beldator.sa.survey.LogoFlag", 1)
                        .apply()
                }
                R.id.rdoLogoRight -> {
                    imageLogo.setVisibility(View.VISIBLE)
                    prefs.edit().putInt("com.beldator.sa.survey.LogoFlag", 1)
                        .apply()
                }
                // Removal hides the preview, blanks the stored header logo and sets LogoFlag to 0;
                // the stored resize flag is left as it was.
                R.id.rdoLogoRemove -> {
                    imageLogo.setVisibility(View.INVISIBLE)
                    prefs.edit()
                        .putString("com.beldator.sa.survey.CustomerSummary", "").apply()
                    prefs.edit().putInt("com.beldator.sa.survey.LogoFlag", 0)
                        .apply()
                    try {
                        imageLogo.setImageBitmap(null)
                    } catch (e: Exception) {
                    }
                }
                else -> {}
            }
            // The stored resize flag decides whether the alignment maps to a scale type or the
            // preview falls back to FIT_CENTER.
            applyHeaderScaleType(
                checkedId,
                prefs.getBoolean("com.beldator.sa.survey.headerLogoResizeRequired", false)
            )
            // The raw chip id is stored and later passed back to check() to restore the choice.
            prefs.edit()
                .putInt("com.beldator.sa.survey.CstomerSummaryLogoAlignment", checkedId)
                .apply()
        })

        val selectedLogoAlignment = prefs.getInt("com.beldator.sa.survey.CstomerSummaryLogoAlignment", R.id.rdoLogoCenter)
        // Called after the listener is attached, so restoring the alignment also runs the listener
        // when this changes the checked chip, rewriting LogoFlag and the scale type.
        grpLogoAlign.check(selectedLogoAlignment)
        // Footer alignment listener mirroring the header one, with the footer chip ids, footer
        // logo key and footer resize flag; it writes the same LogoFlag key.
        grpLogoAlign2.setOnCheckedChangeListener(OnCheckedChangeListener { group, checkedId ->
            if (checkedId != R.id.rdoLogoRemove2) {
                if (checkImageDrawableExists(imageLogo2)) {
                    btnLogoSelect2.setTextColor(Color.TRANSPARENT)
                } else {
                    btnLogoSelect2.setTextColor(textColor)
                }
            } else {
                btnLogoSelect2.setTextColor(textColor)
            }
            when (checkedId) {
                R.id.rdoLogoCenter2 -> {
                    imageLogo2.setVisibility(View.VISIBLE)
                    prefs.edit().putInt("com.beldator.sa.survey.LogoFlag", 1)
                        .apply()
                }
                R.id.rdoLogoLeft2 -> {
                    imageLogo2.setVisibility(View.VISIBLE)
                    prefs.edit().putInt("com.beldator.sa.survey.LogoFlag", 1)
                        .apply()
                }
                R.id.rdoLogoRight2 -> {
                    imageLogo2.setVisibility(View.VISIBLE)
                    prefs.edit().putInt("com.beldator.sa.survey.LogoFlag", 1)
                        .apply()
                }
                R.id.rdoLogoRemove2 -> {
                    imageLogo2.setVisibility(View.INVISIBLE)
                    prefs.edit()
                        .putString("com.beldator.sa.survey.CustomerSummaryLogoTwo", "")
                        .apply()
                    prefs.edit().putInt("com.beldator.sa.survey.LogoFlag", 0)
                        .apply()
                    try {
                        imageLogo2.setImageBitmap(null)
                    } catch (ignored: Exception) {
                    }
                }
                else -> {}
            }
            applyFooterScaleType(
                checkedId,
                prefs.getBoolean("com.beldator.sa.survey.footerLogoResizeRequired", false)
            )
            prefs.edit()
                .putInt("com.beldator.sa.survey.CstomerSummaryLogoAlignmentFooter", checkedId)
                .apply()
        })

        val selectedLogoAlignment2 = prefs.getInt("com.beldator.sa.survey.CstomerSummaryLogoAlignmentFooter", R.id.rdoLogoCenter2)
        // Restored after the header group, so on opening the footer's choice is the last to write
        // LogoFlag.
        grpLogoAlign2.check(selectedLogoAlignment2)

        val grpPacIdentity = v.findViewById<ChipGroup>(R.id.grpPacketIdentificationOption)
        // Only the barcode and QR chips are handled; either choice also sets enable_label to
        // false, and both write all three flags in one edit.
        grpPacIdentity.setOnCheckedChangeListener(OnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rdoBarCode -> prefs.edit()
                    .putBoolean("com.beldator.sa.survey.enable_label", false).putBoolean(
                        "com.beldator.sa.survey.enable_qrcode",
                        false
                    )
                    .putBoolean("com.beldator.sa.survey.enable_barcode", true).apply()
                R.id.rdoQRCode -> prefs.edit()
                    .putBoolean("com.beldator.sa.survey.enable_label", false).putBoolean(
                        "com.beldator.sa.survey.enable_qrcode", true
                    )
                    .putBoolean("com.beldator.sa.survey.enable_barcode", false).apply()
            }
        })
        grpOrientation.setOnCheckedChangeListener(OnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rdoLandscape -> prefs.edit().putBoolean(
                    "com.beldator.sa.survey.DefaultLabelOrientation", true
                ).apply()
                R.id.rdoPortrait -> prefs.edit().putBoolean(
                    "com.beldator.sa.survey.DefaultLabelOrientation", false
                ).apply()
            }
        })
        // The stored boolean means landscape when true and portrait when false or missing.
        if (prefs.getBoolean("com.beldator.sa.survey.DefaultLabelOrientation", false)) {
            grpOrientation.check(R.id.rdoLandscape)
        } else {
            grpOrientation.check(R.id.rdoPortrait)
        }
        val grpFormat = v.findViewById<ChipGroup>(R.id.grpLabelFormat)
        grpFormat.setOnCheckedChangeListener(OnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                R.id.rdoFormat1 -> prefs.edit().putInt(
                    "com.beldator.sa.survey.DefaultLabelFormat",
                    0
                ).apply()
                R.id.rdoFormat2 -> prefs.edit().putInt(
                    "com.beldator.sa.survey.DefaultLabelFormat",
                    1
                ).apply()
                R.id.rdoFormat3 -> prefs.edit().putInt(
                    "com.beldator.sa.survey.DefaultLabelFormat",
                    2
                ).apply()
            }
        })
        // Stored format 0 selects Format1, 1 selects Format2, and any other value, e.g. 2 or 5,
        // selects Format3.
        if (prefs.getInt("com.beldator.sa.survey.DefaultLabelFormat", 0) === 0) {
            grpFormat.check(R.id.rdoFormat1)
        } else if (prefs.getInt("com.beldator.sa.survey.DefaultLabelFormat", 0) === 1) {
            grpFormat.check(R.id.rdoFormat2)
        } else {
            grpFormat.check(R.id.rdoFormat3)
        }
        // This runs with the listener above already attached, so opening the screen without
        // enable_barcode checks QR and writes enable_qrcode true and enable_label false.
        if (prefs.getBoolean("com.beldator.sa.survey.enable_barcode", false)) {
            grpPacIdentity.check(R.id.rdoBarCode)
        } else {
            grpPacIdentity.check(R.id.rdoQRCode)
        }
        // The count is shown as a whole number, e.g. 6 becomes "6".
        txtLableNum.setText(prefs.getInt("com.beldator.sa.survey.numberOfLabelsForA4SizePage", 6).toString() + "")
        // Missing ratio reads as 0 and is shown as "0.00"; onOptionsItemSelected writes it back as
        // a float.
        val gross = prefs.getFloat("com.beldator.sa.survey.DefaultGrossVolumeRatio", 0f)
        var grosspercentage: String? = null
        grosspercentage = String.format(Locale.ENGLISH, "%3.2f", gross)
        edtGrossPercent.setText(grosspercentage)
        // Each prefix field is filled with its stored text, or left empty when none is stored.
        val ItemPrifix = prefs.getString("com.beldator.sa.survey.ItemPrifixId", "")
        edtItemLbl.setText(ItemPrifix)
        val DirectPrifix = prefs.getString("com.beldator.sa.survey.DirectPrifixId", "")
        edtDirctLbl.setText(DirectPrifix)
        val PacketPrifix = prefs.getString("com.beldator.sa.survey.PacketPrifixId", "")
        edtPacketLbl.setText(PacketPrifix)
        val VehiclePrifix = prefs.getString("com.beldator.sa.survey.VehiclePrifixId", "")
        edtVehiclLbl.setText(VehiclePrifix)
        val PetPrifix = prefs.getString("com.beldator.sa.survey.PetPrifixId", "")
        edtPetLbl.setText(PetPrifix)
        val CratePrifix = prefs.getString("com.beldator.sa.survey.CratePrifixId", "")
        edtCrateLbl.setText(CratePrifix)
        val LiftvanPrifix = prefs.getString("com.beldator.sa.survey.LiftvanPrifixId", "")
        edtLiftvanLbl.setText(LiftvanPrifix)
        val spinnerProductFormat = v.findViewById<MaterialAutoCompleteTextView>(R.id.spinnerInventoryFormat)
        val adapterInventoryFormat = ArrayAdapter(
            requireContext(),
            R.layout.support_simple_spinner_dropdown_item,
            resources.getStringArray(R.array.inventory_format_array)
        )
        spinnerProductFormat.setAdapter(adapterInventoryFormat)
        // Stores the dropdown position itself, so the order of R.array.inventory_format_array is
        // the stored meaning.
        spinnerProductFormat.setOnItemClickListener { _, _, position, _ ->
            prefs.edit().putInt("com.beldator.sa.survey.InventoryFormat", position)
                .apply()
        }
        // Restored only when a format was saved; the default of 1 in getInt is then never used.
        if (prefs.contains("com.beldator.sa.survey.InventoryFormat")) {
            Utils.setAutocompleteSelection(spinnerProductFormat,prefs.getInt("com.beldator.sa.survey.InventoryFormat", 1))
        }
        // Each switch is restored before its listener is attached, so restoring a stored value
        // does not write it back; a switch with no stored key keeps its layout default.
        if (prefs.contains("com.beldator.sa.survey.IsMultipleImage")) {
            chkMultipleImg.setChecked(prefs.getBoolean("com.beldator.sa.survey.IsMultipleImage", false))
        }
        chkMultipleImg.setOnCheckedChangeListener { buttonView, isChecked ->
            prefs.edit()
                .putBoolean("com.beldator.sa.survey.IsMultipleImage", isChecked).apply()
        }
        // Unlike the other switches this one is always set, showing false when the key is missing.
        chkPacketInPacket.setChecked(
            prefs.getBoolean(
                "com.beldator.sa.survey.packetinpacket",
                false
            )
        )
        chkPacketInPacket.setOnCheckedChangeListener { buttonView, isChecked ->
            prefs.edit()
                .putBoolean("com.beldator.sa.survey.packetinpacket", isChecked).apply()
        }
        if (prefs.contains("com.beldator.sa.execution.IsHeaderFooterInAllPDF")) {
            chkHeaderFooter.setChecked(
                prefs.getBoolean(
                    "com.beldator.sa.execution.IsHeaderFooterInAllPDF",
                    false
                )
            )
        }
        chkHeaderFooter.setOnCheckedChangeListener { buttonView, isChecked ->
            prefs.edit().putBoolean(
                "com.beldator.sa.execution.IsHeaderFooterInAllPDF",
                isChecked
            ).apply()
        }
        if (prefs.contains("com.beldator.sa.execution.IsInventoryDetailsInAllPDF")) {
            chkAddInventoryDetails.setChecked(
                prefs.getBoolean(
                    "com.beldator.sa.execution.IsInventoryDetailsInAllPDF",
                    false
                )
            )
        }
        chkAddInventoryDetails.setOnCheckedChangeListener { buttonView, isChecked ->
            prefs.edit().putBoolean(
                "com.beldator.sa.execution.IsInventoryDetailsInAllPDF",
                isChecked
            ).apply()
        }

        // Every time the view is created this flag is reset to false.
        prefs.edit().putBoolean("com.beldator.sa.execution.IsScanQrOrBarCode", false).apply()
        if (prefs.contains("com.beldator.sa.execution.AllowBlueToothDevice")) {
            allowBlutoothkeybord.setChecked(
                    prefs.getBoolean(
                            "com.beldator.sa.execution.AllowBlueToothDevice",
                            false
                    )
            )
        }
        allowBlutoothkeybord.setOnCheckedChangeListener { buttonView, isChecked ->
            prefs.edit().putBoolean(
                    "com.beldator.sa.execution.AllowBlueToothDevice",
                    isChecked
            ).apply()
        }
        return v
    }

    /**
     * Sets the footer preview's scale type: when b is true the alignment chip picks CENTER_INSIDE,
     * FIT_START or FIT_END, and any other id (such as Remove) leaves it unchanged; when b is false
     * it is always FIT_CENTER.
     */
    private fun applyFooterScaleType(id: Int, b: Boolean) {
        if (b) {
            when (id) {
                R.id.rdoLogoCenter2 -> imageLogo2.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
                R.id.rdoLogoLeft2 -> imageLogo2.setScaleType(ImageView.ScaleType.FIT_START)
                R.id.rdoLogoRight2 -> imageLogo2.setScaleType(ImageView.ScaleType.FIT_END)
            }
        } else {
            imageLogo2.setScaleType(ImageView.ScaleType.FIT_CENTER)
        }
    }

    /**
     * Header twin of applyFooterScaleType, keyed on the header chip ids and applied to imageLogo.
     */
    private fun applyHeaderScaleType(id: Int, b: Boolean) {
        if (b) {
            when (id) {
                R.id.rdoLogoCenter -> imageLogo.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
                R.id.rdoLogoLeft -> imageLogo.setScaleType(ImageView.ScaleType.FIT_START)
                R.id.rdoLogoRight -> imageLogo.setScaleType(ImageView.ScaleType.FIT_END)
            }
        } else {
            imageLogo.setScaleType(ImageView.ScaleType.FIT_CENTER)
        }
    }

    /**
     * True only when the view holds a BitmapDrawable with a non-null bitmap; a missing drawable or
     * any other drawable type returns false, which keeps the select button's text visible.
     */
    private fun checkImageDrawableExists(image: ImageView): Boolean {
        var drawableExist = false
        if (image.getDrawable() != null) {
            if (image.getDrawable() is BitmapDrawable) {
                val drawable = image.getDrawable() as BitmapDrawable
                if (drawable.bitmap != null) {
                    drawableExist = true
                }
            }
        }
        return drawableExist
    }

    /**
     * Handles the two logo picks and the colour pick; a logo result needs both an intent and a
     * content URI, and the colour result only needs an intent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((requestCode == SELECT_LOGO || requestCode == SELECT_LOGO2) && data != null && data.getData() != null) {
            try {
                val uri: Uri = data.getData()!!
                // Loads the full picked image through the content resolver; an IOException here
                // goes to the catch below with nothing saved.
                val bitmap = MediaStore.Images.Media.getBitmap(requireActivity().getContentResolver(), uri)
                // Same preference file as prefs, so this editor's writes are seen through prefs.
                val pref = requireActivity().getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
                val editor = pref.edit()
                // Width over height in whole numbers, e.g. 1200x200 gives 6 and is kept at full
                // size, while 800x600 gives 1 and goes through ImageCompressor.
                val aspectRatio = (bitmap.width / bitmap.height).toFloat()
                val bitmapBaos = ByteArrayOutputStream()
                var resizeRequired = true
                // Logos at least six times wider than tall are stored without resizing
                if (aspectRatio >= 6) {
                    resizeRequired = false
                    // PNG is lossless, so the quality argument 30 has no effect on either path.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 30, bitmapBaos)
                } else {
                    val resizeBitmap: Bitmap = ImageCompressor.getResizedBitmap(bitmap)
                    resizeBitmap.compress(Bitmap.CompressFormat.PNG, 30, bitmapBaos)
                }
                // The Base64 text is what later opens decode back into the previews.
                val encodedBitmap = Base64.encodeToString(bitmapBaos.toByteArray(), Base64.DEFAULT)
                Log.d("Base 64 encode", encodedBitmap)
                if (requestCode == SELECT_LOGO) {
                    // The preview shows the picked image from its URI, while preferences keep the
                    // compressed copy.
                    imageLogo.setImageURI(uri)
                    editor.putString("com.beldator.sa.survey.CustomerSummary", encodedBitmap)
                    editor.putBoolean("com.beldator.sa.survey.headerLogoResizeRequired", resizeRequired)
                    // The alignment comes from preferences, which the chip listener keeps current,
                    // and the resize flag is the one just computed for this image.
                    applyHeaderScaleType(
                        prefs.getInt(
                            "com.beldator.sa.survey.CstomerSummaryLogoAlignment",
                            R.id.rdoLogoCenter
                        ), resizeRequired
                    )
                    // Same text-colour rule as the chip listener: text is hidden once a bitmap
                    // shows under an alignment, and shown otherwise.
                    if (grpLogoAlign.getCheckedChipId() !== R.id.rdoLogoRemove) {
                        if (checkImageDrawableExists(imageLogo)) {
                            btnLogoSelect.setTextColor(Color.TRANSPARENT)
                        } else {
                            btnLogoSelect.setTextColor(textColor)
                        }
                    } else {
                        btnLogoSelect.setTextColor(textColor)
                    }
                }
                if (requestCode == SELECT_LOGO2) {
                    imageLogo2.setImageURI(uri)
                    applyFooterScaleType(
                        prefs.getInt(
                            "com.beldator.sa.survey.CstomerSummaryLogoAlignmentFooter",
                            R.id.rdoLogoCenter2
                        ), resizeRequired
                    )
                    editor.putString("com.beldator.sa.survey.CustomerSummaryLogoTwo", encodedBitmap)
                    editor.putBoolean("com.beldator.sa.survey.footerLogoResizeRequired", resizeRequired)
                    if (grpLogoAlign2.getCheckedChipId() !== R.id.rdoLogoRemove2) {
                        if (checkImageDrawableExists(imageLogo2)) {
                            btnLogoSelect2.setTextColor(Color.TRANSPARENT)
                        } else {
                            btnLogoSelect2.setTextColor(textColor)
                        }
                    } else {
                        btnLogoSelect2.setTextColor(textColor)
                    }
                }
                // One apply commits the logo text and its resize flag together for whichever slot
                // was picked.
                editor.apply()
            } catch (e: IOException) {
                e.printStackTrace()
                Utils.showMsg(requireActivity(), R.string.cant_attached_image)
            }
        } else if (requestCode == 2 && data != null) {
            val customColorPrefKey =
                data.getIntExtra("selected_color", Constants.DEFAULT_SUMMARY_VIEW_COLOR)
            prefs.edit().putInt("com.beldator.sa.survey.summary_view_background", customColorPrefKey)
                .apply()
            ivCustomerSummaryColor.setTextColor(Utils.getFontColor(customColorPrefKey))
            ViewCompat.setBackgroundTintList(
                ivCustomerSummaryColor,
                ColorStateList.valueOf(customColorPrefKey)
            )
            ivCustomerSummaryColor.invalidate()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Adds the menu that holds the Save item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.settings_personal_info, menu)
    }

    /**
     * On Save, the text fields are written in order; any write made before the email check stays
     * saved even when that check rejects the email.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.getItemId() === R.id.menuSettingsSave) {
            // The road density is also stored as the courier and storage density
            var densityRoad: String = edtDefaultRoadDensity.getText().toString()
            if (densityRoad.equals(".", ignoreCase = true) || densityRoad.isBlank()) {
                prefs.edit().putString("com.beldator.sa.survey.DefaultWtRoadDensity", "0.0").apply()
                prefs.edit().putString("com.beldator.sa.survey.DefaultCourierDensity", "0.0").apply()
                prefs.edit().putString("com.beldator.sa.survey.DefaultStorageDensity", "0.0").apply()
            } else {
                prefs.edit().putString("com.beldator.sa.survey.DefaultWtRoadDensity", densityRoad).apply()
                prefs.edit().putString("com.beldator.sa.survey.DefaultCourierDensity", densityRoad).apply()
                prefs.edit().putString("com.beldator.sa.survey.DefaultStorageDensity", densityRoad).apply()
            }

            // Air and ship follow the same rule: "." or whitespace-only input stores "0.0",
            // anything else is stored as typed.
            var densityAir: String = edtDefaultAirDensity.getText().toString()

            if (!densityAir.equals(".", ignoreCase = true)) {
                if (densityAir.trim { it <= ' ' }.isNotEmpty()) {
                    prefs.edit().putString("com.beldator.sa.survey.DefaultAirDensity", densityAir).apply()
                } else {
                    prefs.edit().putString("com.beldator.sa.survey.DefaultAirDensity", "0.0").apply()
                }
            } else {
                prefs.edit().putString("com.beldator.sa.survey.DefaultAirDensity", "0.0").apply()
            }
            var densityShip: String = edtDefaultShipDensity.getText().toString()
            if (!densityShip.equals(".", ignoreCase = true)) {
                if (densityShip.trim { it <= ' ' }.isNotEmpty()) {
                    prefs.edit().putString("com.beldator.sa.survey.DefaultShipDensity", densityShip).apply()
                } else {
                    prefs.edit().putString("com.beldator.sa.survey.DefaultShipDensity", "0.0").apply()
                }
            } else {
                prefs.edit().putString("com.beldator.sa.survey.DefaultShipDensity", "0.0").apply()
            }

            // The gross ratio is saved only when the field is not empty, so clearing it keeps the
            // previous ratio.
            if (!Utils.isEmpty(edtGrossPercent)) {
                val grossVolRatio: Float = Utils.getValueOrZero(edtGrossPercent)
                prefs.edit().putFloat("com.beldator.sa.survey.DefaultGrossVolumeRatio", grossVolRatio).apply()
            }
            // Item, direct, pet and vehicle prefixes are saved only when non-empty, so clearing
            // them keeps the old prefix; packet, crate and liftvan are always saved, so clearing
            // them stores an empty string.
            if (!Utils.isEmpty(edtItemLbl)) prefs.edit()
                .putString("com.beldator.sa.survey.ItemPrifixId", edtItemLbl.getText()
                    .toString()).apply()
            if (!Utils.isEmpty(edtDirctLbl)) prefs.edit()
                .putString("com.beldator.sa.survey.DirectPrifixId", edtDirctLbl.getText()
                    .toString()).apply()
            prefs.edit().putString("com.beldator.sa.survey.PacketPrifixId", edtPacketLbl.getText()
                .toString()).apply()
            prefs.edit().putString("com.beldator.sa.survey.CratePrifixId", edtCrateLbl.getText()
                .toString()).apply()
            prefs.edit().putString("com.beldator.sa.survey.LiftvanPrifixId", edtLiftvanLbl.getText()
                .toString()).apply()
            if (!Utils.isEmpty(edtPetLbl)) prefs.edit()
                .putString("com.beldator.sa.survey.PetPrifixId", edtPetLbl.getText()
                    .toString()).apply()
            if (!Utils.isEmpty(edtVehiclLbl)) prefs.edit()
                .putString("com.beldator.sa.survey.VehiclePrifixId", edtVehiclLbl.getText()
                    .toString()).apply()
            // The label count is read by view id and saved only when it parses as an integer, e.g.
            // " 8 " stores 8, while "8a" leaves the stored count as it was.
            view?.findViewById<TextInputEditText>(R.id.edtLblNum)?.text?.toString()?.trim()?.toIntOrNull()?.let {
                prefs.edit().putInt("com.beldator.sa.survey.numberOfLabelsForA4SizePage", it).apply()
            }
            // The email is checked only when the field has text; an invalid value shows a message
            // and returns false before the user record is updated.
            if (!Utils.isEmpty(edtSendtoEmail)) {

                val email: String = edtSendtoEmail.getText().toString().trim { it <= ' ' }

                if (!Utils.isMultipleEmailValid(email)) {
                    Utils.showMsg(edtSendtoEmail, R.string.invalid_email)
                    return false
                }
            }

            // The field text is put on the logged-in user untrimmed; when there is no user the
            // exception is logged and saving goes on.
            try {
                user!!.sendto_email = edtSendtoEmail.getText().toString()
            } catch (e: Exception) {
                e.printStackTrace()
                QMLog.Log.d("ConfigureSettingsFragment", e.toString())
            }
            // Shows the updated message when updateUser returns true, and also when the update
            // throws.
            try {
                if (surveyApp.mUserDataSource.updateUser(user!!)) {
                    Utils.showMsg(edtSendtoEmail, R.string.updated)
                }
            } catch (e: Exception) {
                Utils.showMsg(edtSendtoEmail, R.string.updated)
            }
        }
        // Every item, Save included, is passed on to the superclass.
        return super.onOptionsItemSelected(item)
    }
}
