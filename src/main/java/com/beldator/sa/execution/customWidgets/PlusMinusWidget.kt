/*
 * Provides a quantity field with plus and minus buttons, inflated from the plus_minus layout into
 * this LinearLayout. Each text change is parsed as an Int and sent to the listener; text that does
 * not parse is logged and not reported. The buttons change the value by setting the text, so the
 * same watcher notifies the listener. Plus stops at 9999, minus stops at 1, and either button
 * turns an empty field into "0".
 */
package com.beldator.sa.execution.customWidgets

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout

import com.beldator.sa.execution.R
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.Utils

class PlusMinusWidget : LinearLayout {

	private lateinit var mContext: Context
	private lateinit var txtQty: EditText
	private lateinit var btnPlus: Button
	private lateinit var btnMinus: Button

	constructor(context: Context) : super(context) {
		mContext = context
		inflateWidget()
	}

	constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
		mContext = context
		inflateWidget()
	}

	constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
		mContext = context
		inflateWidget()
	}

	private fun inflateWidget() {
		val inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
		val view = inflater.inflate(R.layout.plus_minus, this, true)
		txtQty = view.findViewById(R.id.txtSettingsQuantity)
		btnPlus = view.findViewById(R.id.btnSettingsQtyAdd)
		btnMinus = view.findViewById(R.id.btnSettingsQtyLess)

		// The text is set before the watcher is added, so this starting value never reaches a
		// listener.
		txtQty.setText("1")
		txtQty.addTextChangedListener(object : TextWatcher {
			override fun afterTextChanged(s: Editable) {
				try {
					// Clearing the field throws NumberFormatException, so an empty value is logged
					// and not sent.
					listener?.onValueChanged(s.toString().toInt())
				} catch (e: NumberFormatException) {
					QMLog.Log.d("PlusMinusWidget", e.message)
				}
			}

			override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

			}

			override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

			}
		})
		btnPlus.setOnClickListener {
			if (txtQty.text.toString().isEmpty()) {
				txtQty.setText("0")
			} else if (txtQty.text.toString().toInt() < 9999) {
				val value: Int = txtQty.text.toString().toInt()
				txtQty.setText(Integer.toString(value + 1))
			}
		}
		btnMinus.setOnClickListener {
			if (txtQty.text.toString().isNotEmpty()) {
				val value: Int = txtQty.text.toString().toInt()
				// For example, 2 becomes 1, and a value of 1 or the "0" set for an empty field
				// stays where it is.
				if (value > 1) {
					txtQty.setText(Integer.toString(value - 1))
				}
			} else {
				txtQty.setText("0")
			}
		}
	}

	/**
	 * Plus stays enabled while the value is at most qty. With qty 5 and a value of 5, one more
	 * press reaches 6, and only a later call disables the button.
	 */
	fun maxQty(qty: Int) {
		if (!Utils.isEmpty(txtQty))
			btnPlus.isEnabled = txtQty.text.toString().toInt() <= qty
	}

	var listener: OnValueChangedListener? = null

	/**
	 * The watcher fires here too, so the listener gets this number.
	 */
	fun setText(number: Int) {
		txtQty.setText(Integer.toString(number))
	}

	fun setCustomEnable(enabled: Boolean) {
		txtQty.isEnabled = enabled
		btnMinus.isEnabled = enabled
		btnPlus.isEnabled = enabled
	}

	/**
	 * This returns the raw text, which can be empty.
	 */
	fun getText() = txtQty.text.toString()

	interface OnValueChangedListener {
		fun onValueChanged(newValue: Int)
	}
}
