/*
 * A LinearLayout row that edits one entry of the hosting InsuranceActivity's list, chosen by
 * index. The constructor inflates the row layout and fills its views from the entry through
 * populateView. It then attaches watchers that write description, item name and value edits
 * straight back into that entry. Value edits for entries whose id is -1 are checked against the
 * activity's declaredValue, and each accepted value calls setFooter. A long press asks to confirm
 * deleting the row. In the activity's delete mode, taps add or remove this index in deleteIdSet.
 */
package com.beldator.sa.execution.customWidgets

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.beldator.sa.execution.InsuranceActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.utils.otherMaxInput

/**
 * Every listener reads and writes list[index] with this fixed index, so if entries shift in the
 * list, the row edits whatever entry now sits at that position.
 */
class InsuranceWidget(context: Context, private val index: Int) : LinearLayout(context) {
    val edtDescription: EditText
    private val edtItemName: AutoCompleteTextView
    /**
     * The cast throws ClassCastException unless the row is built with an InsuranceActivity as its
     * context.
     */
    private val mInsuranceActivity: InsuranceActivity = context as InsuranceActivity
    val edtValue: EditText
    private val txtItem: TextView
    private val txtMaxIns: TextView

    init {
        // The width fills the parent and the height wraps the content.
        layoutParams = LinearLayout.LayoutParams(-1, -2)
        val systemService = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // With attachToRoot set to true, the inflated children become children of this row, so the
        // returned view is the row itself.
        val view = systemService.inflate(R.layout.lyt_insurance_list, (this as ViewGroup), true)
        txtItem = view.findViewById(R.id.txtItem)
        txtMaxIns = view.findViewById(R.id.txtMaxIns)
        edtDescription = view.findViewById(R.id.edtDescription)
        edtItemName = view.findViewById(R.id.edtItemName)
        edtValue = view.findViewById(R.id.edtValue)
        // Assigning filters replaces any input filters the layout set on this field.
        edtValue.filters = otherMaxInput(12)

        // This runs before any watcher is attached, so its setText calls neither write back into
        // the list nor trigger value validation.
        populateView()

        edtDescription.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
                // Every keystroke overwrites the stored description with the full untrimmed text.
                mInsuranceActivity.list!![index].description = charSequence.toString()
            }
        })
        edtItemName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable?) {
            }

            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i2: Int, i3: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
                mInsuranceActivity.list!![index].items = charSequence.toString()
            }
        })
        // Entries with itemType 0 keep a read-only item name.
        if (mInsuranceActivity.list!![index].itemType == 0) {
            edtItemName.isEnabled = false
        }
        edtValue.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(editable: Editable) {
                var firstValue = 0.0f
                try {
                    // Empty or unparseable text, such as "" or ".", becomes 0.
                    firstValue = editable.toString().toFloatOrNull() ?: 0f
                } catch (numberFormatException: NumberFormatException) {
                    numberFormatException.printStackTrace()
                }
                // Detached while editing so the setText calls below do not re-trigger this watcher
                val watcher: TextWatcher = this
                edtValue.removeTextChangedListener(watcher)
                // Entries with an id other than -1 store any value without a check against
                // declaredValue.
                if (mInsuranceActivity.list!![index].id != -1L) {
                    mInsuranceActivity.list!![index].value = firstValue
                    mInsuranceActivity.setFooter()
                } else {
                    val declaredValue = mInsuranceActivity.declaredValue
                    val totalValueforValidation = mInsuranceActivity.getTotalValueforValidation(
                        mInsuranceActivity.list!!.get(index).id
                    )
                    // When no declared value is set, the field is cleared and the stored value is
                    // left unchanged.
                    if (declaredValue == 0.0) {
                        edtValue.setText("")
                        Toast.makeText(mInsuranceActivity, mInsuranceActivity.getString(R.string.enter_insurance_error), 0)
                            .show()
                    } else if (declaredValue < firstValue.toDouble() + totalValueforValidation) {
                        Toast.makeText(
                            mInsuranceActivity, mInsuranceActivity.getString(R.string.insurance_validation) + (declaredValue - totalValueforValidation),
                            Toast.LENGTH_SHORT
                        ).show()
                        // The field reverts to the last accepted value, or to empty if there is
                        // none. The watcher is detached here, so this does not recurse.
                        edtValue.setText(if (mInsuranceActivity.list != null) mInsuranceActivity.list!!.get(index).value?.toString() ?: "" else "")
                    } else {
                        mInsuranceActivity.list!![index].value = firstValue
                        mInsuranceActivity.setFooter()
                    }
                }
                // The watcher is reattached only after every branch has finished its own setText.
                edtValue.addTextChangedListener(watcher)
            }

            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i2: Int, i3: Int) {
            }
        })

        setOnLongClickListener(OnLongClickListener {
            // In delete mode the long press is not consumed, leaving selection to the click
            // handler.
            if (mInsuranceActivity.isDelete) {
                return@OnLongClickListener false
            }
            val builder =
                MaterialAlertDialogBuilder(mInsuranceActivity)
            builder.setMessage(R.string.confirm_delete)
            builder.setPositiveButton(R.string.yes) { _, _ ->
                mInsuranceActivity.delete(index)
                mInsuranceActivity.isDelete = false
                mInsuranceActivity.deleteIdSet.clear()
            }
            builder.setNegativeButton(R.string.no) { dialog, i -> dialog.cancel() }
            builder.create().show()
            true
        })
        setOnClickListener { view ->
            if (mInsuranceActivity.isDelete) {
                // Set.add returns false for an index that is already present, so a second tap
                // deselects the row. Once the last index is removed, the activity leaves delete
                // mode.
                if (mInsuranceActivity.deleteIdSet.add(index)) {
                    view.setBackgroundColor(Color.parseColor("#56d5ff"))
                } else {
                    mInsuranceActivity.deleteIdSet.remove(index)
                    if (mInsuranceActivity.deleteIdSet.size == 0) {
                        mInsuranceActivity.isDelete = false
                    }
                    view.setBackgroundColor(Color.parseColor("#e8ebf2"))
                }
            }
        }
    }

    /**
     * This method only guards against a null list. An index outside the list's range still throws.
     */
    private fun populateView() {
        mInsuranceActivity.list?.get(index)?.run {
            // Entries with id -1 show their name read-only when it is non-blank. Otherwise they
            // expose an empty, editable item-name field.
            if (id == -1L) {
                if (name?.trim { it <= ' ' }?.isNotEmpty() == true) {
                    txtItem.visibility = View.VISIBLE
                    txtItem.text = this.name
                } else {
                    txtItem.visibility = View.GONE
                    edtItemName.visibility = View.VISIBLE
                    edtItemName.setText("")
                }
                if (insDeclared?.toString()?.trim { it <= ' ' }?.isNotEmpty() == true) {
                    txtMaxIns.text = insDeclared.toString()
                } else {
                    txtMaxIns.text = ""
                }
                if (description?.trim { it <= ' ' }?.isNotEmpty() == true) {
                    edtDescription.setText(this.description)
                } else {
                    edtDescription.setText("")
                }
                if (this.value?.toString()?.trim { it <= ' ' }?.isNotEmpty() == true) {
                    edtValue.setText(this.value.toString())
                } else {
                    edtValue.setText("")
                }
            } else {
                edtItemName.visibility = View.VISIBLE
                txtItem.visibility = View.VISIBLE
                // Entries with itemType 4 or 5 show their type and insDeclared and hide the item
                // name. For these entries insDeclared must be non-null, or the !! throws.
                if (itemType == 5 || itemType == 4) {
                    txtItem.text = type
                    edtItemName.visibility = View.GONE
                } else {
                    txtItem.text = name
                    edtItemName.setText(if (items == null) "" else items)
                }
                if (itemType == 5 || itemType == 4) {
                    txtMaxIns.visibility = View.VISIBLE
                    txtMaxIns.text = insDeclared!!.toString()
                }
                edtDescription.setText(this.description)
                // A null value throws here. A zero value leaves the field as the layout defines
                // it.
                if (value!! != 0.0f) {
                    edtValue.setText(this.value.toString())
                }
            }
        }
    }
}
