package com.beldator.sa.execution.fragments.survey

import android.text.InputFilter
import android.text.Spanned

/**
 * Lets a number field take at most digitsBeforeDot digits before the decimal point and
 * digitsAfterDot after it ("." or ","); an edit that would break this is refused.
 */
class DecimalDigitsInputFilter(private val digitsBeforeDot: Int, private val digitsAfterDot: Int) : InputFilter {

    private val pattern = Regex("[0-9]{0,$digitsBeforeDot}([.,][0-9]{0,$digitsAfterDot})?")

    override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
        val result = StringBuilder(dest).replace(dstart, dend, source.subSequence(start, end).toString()).toString()
        return if (pattern.matches(result)) null else ""
    }
}
