/*
 * Collects four measurements A, B, C and D with a unit, turns them into a length, breadth and
 * height in feet, and returns all of it to the starting activity. onCreate restores earlier
 * entries and the unit from the launching intent's extras, then wires up the unit picker and the
 * OK, Cancel and Reset buttons. The picker listener keeps abcdUnit current, and the OK handler
 * reads it to choose the conversion. OK and Cancel both call setResult before finish, so the
 * caller gets RESULT_OK with the figures or RESULT_CANCELED with an empty intent.
 */
package com.beldator.sa.execution.customWidgets

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputLayout
import com.beldator.sa.execution.R
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.Utils

class ABCDDialog : AppCompatActivity() {
    private var petSurveyId: Long = 0
    private var petItemId: Long = 0
    /**
     * Inches per foot; inch input is divided by this to get feet.
     */
    private val FEET_INCHES = 12f
    /**
     * Centimetres per foot; centimetre input is divided by this to get feet.
     */
    private val FEET_CM = 30.48f
    private var edttxtA: EditText? = null
    private var edttxtB: EditText? = null
    private var edttxtC: EditText? = null
    private var editTextD: EditText? = null
    /**
     * Results of the last OK press, in feet once the unit conversion has run; only the OK handler
     * writes them.
     */
    private var brd = 0.0f
    private var len = 0.0f
    private var hgt = 0.0f
    /**
     * Stays null if the saved unit matches none of Feet, Inch or CM and the user never picks one;
     * the OK handler then skips conversion and treats the numbers as feet.
     */
    private var abcdUnit: String? = null


    fun setPetSurveyId(petSurveyId: Long) {
        this.petSurveyId = petSurveyId
    }

    fun setPetItemId(petItemId: Long) {
        this.petItemId = petItemId
    }

    override fun onCreate(_savedInstanceState: Bundle?) {
        super.onCreate(_savedInstanceState)
        val _bundle = intent.extras
        setContentView(R.layout.a_b_c_d)
        edttxtA = findViewById<View>(R.id.txtA) as EditText
        edttxtB = findViewById<View>(R.id.txtB) as EditText
        edttxtC = findViewById<View>(R.id.txtC) as EditText
        editTextD = findViewById<View>(R.id.txtD) as EditText
        val spinnerUnitABCD =
            findViewById<View>(R.id.spinnerUnitABCD) as MaterialAutoCompleteTextView
        // Unit names come from the dialogue_unit array; the index lookups below read position 0 as
        // Feet, 1 as Inch and 2 as CM, so the array must keep that order.
        val adapterABCD: ArrayAdapter<*> = ArrayAdapter<Any?>(
            this,
            R.layout.support_simple_spinner_dropdown_item,
            resources.getStringArray(R.array.dialogue_unit)
        )
        spinnerUnitABCD.setAdapter(adapterABCD)

        val A = _bundle?.getString("txtA")
        val B = _bundle?.getString("txtB")
        val C = _bundle?.getString("txtC")
        val D = _bundle?.getString("txtD")
        // The unit extra is asserted non-null below, so the launching intent must carry
        // txtABCDUnit or onCreate throws.
        val unit = _bundle?.getString("txtABCDUnit")
        var valA = 0f
        var valB = 0f
        var valC = 0f
        var valD = 0f
        // A missing extra throws at its !! and is caught here, leaving that value and all later
        // ones at 0, which also blocks the restore below; text that is not a number becomes 0
        // without throwing.
        try {
            valA = A!!.toFloatOrNull() ?: 0f
            valB = B!!.toFloatOrNull() ?: 0f
            valC = C!!.toFloatOrNull() ?: 0f
            valD = D!!.toFloatOrNull() ?: 0f
        } catch (ignored: Exception) {
        }

        // Previous values are only restored when all four are non-zero
        if (valA != 0.0f && valB != 0.0f && valC != 0.0f && valD != 0.0f) {
            edttxtA!!.setText(A)
            edttxtB!!.setText(B)
            edttxtC!!.setText(C)
            editTextD!!.setText(D)
        }

        // The saved unit is preselected here and abcdUnit is set to match it. The item listener,
        // attached after this, updates abcdUnit when the user picks a unit.
        if (unit!!.equals(getString(R.string.Feet), ignoreCase = true)) {
            Utils.setAutocompleteSelection(0, spinnerUnitABCD)
            abcdUnit = getString(R.string.Feet)
        } else if (unit.equals(getString(R.string.Inch), ignoreCase = true)) {
            Utils.setAutocompleteSelection(1, spinnerUnitABCD)
            abcdUnit = getString(R.string.Inch)
        } else if (unit.equals(getString(R.string.CM), ignoreCase = true)) {
            Utils.setAutocompleteSelection(2, spinnerUnitABCD)
            abcdUnit = getString(R.string.CM)
        }

        // Each pick sets abcdUnit and rewrites the four field hints to the chosen unit name in
        // parentheses; the preselection above sets abcdUnit but leaves the hints as the layout
        // defines them.
        spinnerUnitABCD.onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
            if (position == 0) {
                abcdUnit = getString(R.string.Feet)
                val textField =
                    findViewById<TextInputLayout>(R.id.textField1)
                textField.hint = "A(" + getString(R.string.Feet) + ")"
                val textField2 =
                    findViewById<TextInputLayout>(R.id.textField2)
                textField2.hint = "B(" + getString(R.string.Feet) + ")"
                val textField3 =
                    findViewById<TextInputLayout>(R.id.textField3)
                textField3.hint = "C(" + getString(R.string.Feet) + ")"
                val textField4 =
                    findViewById<TextInputLayout>(R.id.textField4)
                textField4.hint = "D(" + getString(R.string.Feet) + ")"
            }
            if (position == 1) {
                abcdUnit = getString(R.string.Inch)
                val textField =
                    findViewById<TextInputLayout>(R.id.textField1)
                textField.hint = "A(" + getString(R.string.Inch) + ")"
                val textField2 =
                    findViewById<TextInputLayout>(R.id.textField2)
                textField2.hint = "B(" + getString(R.string.Inch) + ")"
                val textField3 =
                    findViewById<TextInputLayout>(R.id.textField3)
                textField3.hint = "C(" + getString(R.string.Inch) + ")"
                val textField4 =
                    findViewById<TextInputLayout>(R.id.textField4)
                textField4.hint = "D(" + getString(R.string.Inch) + ")"
            }
            if (position == 2) {
                abcdUnit = getString(R.string.CM)
                val textField =
                    findViewById<TextInputLayout>(R.id.textField1)
                textField.hint = "A(" + getString(R.string.CM) + ")"
                val textField2 =
                    findViewById<TextInputLayout>(R.id.textField2)
                textField2.hint = "B(" + getString(R.string.CM) + ")"
                val textField3 =
                    findViewById<TextInputLayout>(R.id.textField3)
                textField3.hint = "C(" + getString(R.string.CM) + ")"
                val textField4 =
                    findViewById<TextInputLayout>(R.id.textField4)
                textField4.hint = "D(" + getString(R.string.CM) + ")"
            }
        }
        // A stray touch outside the window does not close the activity, so entries are not lost
        // before OK or Cancel.
        this.setFinishOnTouchOutside(false)
        findViewById<Button>(R.id.btnABCOk).setOnClickListener {
            val Aval = edttxtA!!.text.toString()
            val Bval = edttxtB!!.text.toString()
            val Cval = edttxtC!!.text.toString()
            val Dval = editTextD!!.text.toString()

            // All four fields must be non-blank; if any is blank, a toast is shown and the
            // activity stays open.
            if (checkNull(Aval) || checkNull(Bval) || checkNull(Cval)
                || checkNull(Dval)
            ) {
                Toast.makeText(applicationContext, R.string.fillall_toast, Toast.LENGTH_SHORT).show()

            } else {
                var A = 0f
                var B = 0f
                var C = 0f
                var D = 0f
                try {
                    // Non-numeric text such as "1.2.3" passes the blank check but parses to 0 here
                    // and is returned as 0.
                    A = Aval.toFloatOrNull() ?: 0f
                    B = Bval.toFloatOrNull() ?: 0f
                    C = Cval.toFloatOrNull() ?: 0f
                    D = Dval.toFloatOrNull() ?: 0f
                } catch (e: Exception) {
                    QMLog.d("ABCD Dialog Exception", "" + e)
                }


                // Length is A plus half of B, because division binds before addition; breadth is
                // twice C, and height is D unchanged. For A=10, B=4, C=3, D=6 this gives length
                // 12, breadth 6, height 6.
                len = A + B / 2f
                brd = C * 2

                hgt = D
                // Convert the dimensions to feet
                if (abcdUnit != null && abcdUnit.equals(getString(R.string.Inch), ignoreCase = true)) {
                    // With inches, the example above becomes length 12/12 = 1 foot and breadth and
                    // height 6/12 = 0.5 foot; centimetres are divided by 30.48 the same way, and
                    // Feet or a null unit pass through unchanged.
                    len /= FEET_INCHES
                    brd = brd / FEET_INCHES
                    hgt /= FEET_INCHES
                } else if (abcdUnit != null && abcdUnit.equals(getString(R.string.CM), ignoreCase = true)) {
                    len /= FEET_CM
                    brd = brd / FEET_CM
                    hgt /= FEET_CM
                }
                val result = Intent()
                // length, breadth and height are in feet, while A to D are returned in the unit
                // they were entered in, and ABCD carries that unit's name, or null when none was
                // set.
                result.putExtra("type", "petvolume")
                result.putExtra("length", len)
                result.putExtra("breadth", brd)
                result.putExtra("height", hgt)
                result.putExtra("A", A)
                result.putExtra("B", B)
                result.putExtra("C", C)
                result.putExtra("D", D)
                result.putExtra("ABCD", abcdUnit)
                setResult(RESULT_OK, result)
                finish()
            }
        }
        findViewById<Button>(R.id.btnABCCancel).setOnClickListener {
            val result = Intent()
            setResult(RESULT_CANCELED, result)
            finish()
        }

        findViewById<Button>(R.id.btnABCReset).setOnClickListener {
            // Reset writes 0.0 rather than clearing the fields, so OK still passes the blank check
            // and returns zeros; on the next launch those zeros fail the all-non-zero test and
            // nothing is restored.
            edttxtA!!.setText("0.0")
            edttxtB!!.setText("0.0")
            edttxtC!!.setText("0.0")
            editTextD!!.setText("0.0")
        }
    }

    /**
     * True for null, empty or whitespace-only text, which are the cases the OK handler rejects.
     */
    private fun checkNull(input: String?): Boolean {
        return input == null || input.isBlank()
    }
}
