/*
 * Collects a length, breadth and height plus a unit in a dialog-style screen and returns their
 * product, converted to cubic feet, to the calling activity as a result. The caller must supply
 * the extras "txtLBHUnit" and, optionally, starting dimensions; "id", "spnId" and "idLBHUnit" are
 * read once and echoed back unchanged so the caller can route the answer. The unit chosen at
 * start-up or in the dropdown is kept in spinnerUnt, which the OK handler reads when it converts
 * the volume.
 */
package com.beldator.sa.execution.customWidgets

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.ArrayAdapter
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.button.MaterialButton
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.beldator.sa.execution.R
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.utils.getOtherMaxInput
import java.util.Locale

class LengthBreadthHeightDialog : AppCompatActivity() {

    var itemId: Long = 0
    var surveyId: Long = 0

    private lateinit var txtLength: TextInputEditText
    private lateinit var txtBreadth: TextInputEditText
    private lateinit var txtHeight: TextInputEditText

    private lateinit var spinnerUnt: String

    /**
     * Holds the last computed volume, in cubic feet after conversion; it is recomputed from the
     * fields on every OK press.
     */
    private var volume = 0f

    /**
     * Cubic inches in one cubic foot; dividing an inch-based product by this gives cubic feet.
     */
    private val CUBIC_INCHES = 1728.0f

    /**
     * Cubic centimetres in one cubic foot; dividing a centimetre-based product by this gives cubic
     * feet.
     */
    private val CUBIC_CM = 28316.8f

    /**
     * These three ids come from the launching intent and are sent back untouched in the result.
     */
    private var mEditTextId = 0
    private var mEditTextLBHId = 0
    private var mSpinnerId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        title = getString(R.string.measurement)
        // Launching without extras throws here, so callers must always attach a bundle.
        val extras = intent.extras!!

        mEditTextId = extras.getInt("id")
        mSpinnerId = extras.getInt("spnId")
        mEditTextLBHId = extras.getInt("idLBHUnit")

        setContentView(R.layout.length_breadth_height)

        txtLength = findViewById(R.id.txtLength)
        txtBreadth = findViewById(R.id.txtBreadth)
        txtHeight = findViewById(R.id.txtHeight)

        // Assigning filters replaces any filters set in the layout with those built by
        // getOtherMaxInput for the argument 6.
        txtLength.filters = getOtherMaxInput()(6)
        txtBreadth.filters = getOtherMaxInput()(6)
        txtHeight.filters = getOtherMaxInput()(6)

        val spnLBHUnit = findViewById<MaterialAutoCompleteTextView>(R.id.spinnerUnitLenBrdHgt)
        val adapterLBHUnit = ArrayAdapter(
            this,
            R.layout.support_simple_spinner_dropdown_item, resources.getStringArray(R.array.dialogue_unit)
        )
        spnLBHUnit.setAdapter(adapterLBHUnit)

        // Conversion uses Feet unless the unit passed in or picked in the dropdown is another one.
        // The initial selection below sets it as well, since it runs before the click listener is registered.
        spinnerUnt = getString(R.string.Feet)

        // The "txtPacket" keys win over the plain keys when both are present.
        val initialLength = extras.getString("txtPacketL") ?: extras.getString("txtL")
        val initialBreadth = extras.getString("txtPacketB") ?: extras.getString("txtB")
        val initialHeight = extras.getString("txtPacketH") ?: extras.getString("txtH")
        // This extra is required; a missing unit throws before the layout is filled in.
        val units = extras.getString("txtLBHUnit")!!

        // set selection for units
        if (units.equals(getString(R.string.Feet), true)) {
            Utils.setAutocompleteSelection(spnLBHUnit, 0)
        } else if (units.equals(getString(R.string.Inch), true)) {
            Utils.setAutocompleteSelection(spnLBHUnit, 1)
            spinnerUnt = getString(R.string.Inch)
        } else if (units.equals(getString(R.string.CM), true)) {
            Utils.setAutocompleteSelection(spnLBHUnit, 2)
            spinnerUnt = getString(R.string.CM)
        }

        // The fields are prefilled only when all three values parse as floats; otherwise all three
        // stay empty.
        if (
            initialLength != null &&
            initialBreadth != null &&
            initialHeight != null &&
            initialLength.toFloatOrNull() != null &&
            initialBreadth.toFloatOrNull() != null &&
            initialHeight.toFloatOrNull() != null
        ) {
            try {
                // Locale.ENGLISH keeps the dot as decimal separator, so the text parses back with
                // toFloatOrNull; "2.5" is shown as "2.50".
                txtLength.setText(
                    String.format(Locale.ENGLISH, "%3.2f", initialLength.toFloatOrNull() ?: 0)
                )
                txtBreadth.setText(
                    String.format(Locale.ENGLISH, "%3.2f", initialBreadth.toFloatOrNull() ?: 0)
                )
                txtHeight.setText(
                    String.format(Locale.ENGLISH, "%3.2f", initialHeight.toFloatOrNull() ?: 0)
                )
            } catch (exception: NumberFormatException) {
                QMLog.Log.d("LengthB", exception.message)
            }
        }

        // The positions 0, 1 and 2 are the same indices used for the initial selection above, so
        // the order of the dialogue_unit array must stay Feet, Inch, CM.
        spnLBHUnit.setOnItemClickListener { _, _, p2, _ ->
            when (p2) {
                0 -> {
                    spinnerUnt = getString(R.string.Feet)
                    findViewById<TextInputLayout>(R.id.textField1).hint = "L' "
                    findViewById<TextInputLayout>(R.id.textField2).hint = "B'"
                    findViewById<TextInputLayout>(R.id.textField3).hint = "H'"
                }
                1 -> {
                    spinnerUnt = getString(R.string.Inch)
                    findViewById<TextInputLayout>(R.id.textField1).hint = "L''"
                    findViewById<TextInputLayout>(R.id.textField2).hint = "B''"
                    findViewById<TextInputLayout>(R.id.textField3).hint = "H''"
                }
                2 -> {
                    spinnerUnt = getString(R.string.CM)
                    findViewById<TextInputLayout>(R.id.textField1).hint = "L''"
                    findViewById<TextInputLayout>(R.id.textField2).hint = "B''"
                    findViewById<TextInputLayout>(R.id.textField3).hint = "H''"
                }
            }

        }

        // Touches outside the window do not close it; the user must press OK or Cancel.
        setFinishOnTouchOutside(false)

        val volumeOkButton = findViewById<MaterialButton>(R.id.btnVolumeOk)
        volumeOkButton.setOnClickListener {

            val txtlength = txtLength.text
            val txtbreadth = txtBreadth.text
            val txtheight = txtHeight.text

            // All three fields must hold non-blank text; otherwise only a toast is shown and the
            // screen stays open.
            if (txtlength?.toString().isNullOrBlank() ||
                txtbreadth?.toString().isNullOrBlank() ||
                txtheight?.toString().isNullOrBlank()
            ) {
                Toast.makeText(applicationContext, R.string.fillall_toast, Toast.LENGTH_SHORT).show()
            } else {
                val answerIntent = Intent()

                var length = 0.0f
                var breadth = 0.0f
                var height = 0.0f
                try {
                    // Text that is not a number, such as ".", becomes 0, which makes the volume 0.
                    length = txtlength.toString().toFloatOrNull() ?: 0.0f
                } catch (e: Exception) {
                    QMLog.Log.d("Length", e.message)
                }

                try {
                    breadth = txtbreadth.toString().toFloatOrNull() ?: 0.0f
                } catch (e: Exception) {
                    QMLog.Log.d("Breadth", e.message)
                }

                try {
                    height = txtheight.toString().toFloatOrNull() ?: 0.0f
                } catch (e: Exception) {
                    QMLog.Log.d("Height", e.message)
                }

                // The raw product is in the cubic form of the selected unit, for example 12 × 12 ×
                // 12 inches gives 1728.
                volume = length * breadth * height

                Log.d("Volume Testing", volume.toString())

                // Inch and CM products are scaled to cubic feet: 1728 cubic inches / 1728 = 1.0,
                // and a 30.48 cm cube, about 28316.8 cm³, also gives about 1.0. Feet, or any other
                // unit string, passes through unchanged.
                volume = if (spinnerUnt.equals(getString(R.string.Inch), true)) {
                    volume / CUBIC_INCHES
                } else if (spinnerUnt.equals(getString(R.string.CM), true)) {
                    volume / CUBIC_CM
                } else {
                    volume
                }

                Log.d("Volume Testing 2", volume.toString())

                // Besides the converted volume, the raw dimensions and the unit name are returned,
                // so the caller can prefill them on the next launch.
                answerIntent.putExtra("type", "volume")
                answerIntent.putExtra("volume", volume)
                answerIntent.putExtra("length", length)
                answerIntent.putExtra("breadth", breadth)
                answerIntent.putExtra("height", height)
                answerIntent.putExtra("txtlbhUnit", spinnerUnt)

                answerIntent.putExtra("id", mEditTextId)
                answerIntent.putExtra("idLBHUnit", mEditTextLBHId)
                answerIntent.putExtra("spnId", mSpinnerId)

                setResult(RESULT_OK, answerIntent)
                finish()
            }
        }
        val volumeCancelButton = findViewById<MaterialButton>(R.id.btnVolumeCancel)
        volumeCancelButton.setOnClickListener {
            val answerIntent = Intent()
            // The cancel result carries an empty intent, so the caller gets none of the ids back.
            setResult(RESULT_CANCELED, answerIntent)
            finish()
        }

        val resetButton = findViewById<MaterialButton>(R.id.btnVolumeReset)
        resetButton.setOnClickListener {
            // Reset writes zeros instead of clearing the fields, so a following OK passes the
            // blank check and returns a volume of 0.
            txtLength.setText("0.00")
            txtBreadth.setText("0.00")
            txtHeight.setText("0.00")
        }
    }

    private fun checkNull(str: String?): Boolean {
        return str == null || str.trim { it <= ' ' }.length < 0
    }
}
