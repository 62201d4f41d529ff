package com.beldator.sa.execution.utils

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Spacing around each row of a list, in dp: (left, top, right, bottom); the default is 0 on the
 * sides and 4 dp below each row.
 */
class RecyclerViewDecorator @JvmOverloads constructor(
    private val left: Int = 0,
    private val top: Int = 0,
    private val right: Int = 0,
    private val bottom: Int = 4
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val density = view.resources.displayMetrics.density
        outRect.set(
            (left * density).toInt(), (top * density).toInt(),
            (right * density).toInt(), (bottom * density).toInt()
        )
    }
}
