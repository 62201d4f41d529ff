package com.beldator.sa.execution.customWidgets

import android.content.Context
import android.util.AttributeSet
import android.widget.GridView

/**
 * A GridView that measures itself to the full height of its items, so it can sit inside a
 * scrolling parent without scrolling on its own.
 */
class NonScrollableGridView : GridView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val expandSpec = MeasureSpec.makeMeasureSpec(Int.MAX_VALUE shr 2, MeasureSpec.AT_MOST)
        super.onMeasure(widthMeasureSpec, expandSpec)
        layoutParams.height = measuredHeight
    }
}
