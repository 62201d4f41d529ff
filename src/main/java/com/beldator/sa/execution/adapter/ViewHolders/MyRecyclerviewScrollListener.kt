package com.beldator.sa.execution.adapter.ViewHolders

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.floatingactionbutton.FloatingActionButton

/**
 * Hides the floating button (and the other view and the extended button, when given) while the
 * list scrolls down and shows them again when it scrolls up.
 */
class MyRecyclerviewScrollListener(
    private val fab: FloatingActionButton?,
    private val other: View?,
    private val extendedFab: ExtendedFloatingActionButton? = null
) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (dy > 0) {
            if (fab?.isShown == true) fab.hide()
            if (other?.visibility == View.VISIBLE) other.visibility = View.GONE
            if (extendedFab?.isShown == true) extendedFab.hide()
        } else if (dy < 0) {
            if (fab != null && !fab.isShown) fab.show()
            if (other != null && other.visibility != View.VISIBLE) other.visibility = View.VISIBLE
            if (extendedFab != null && !extendedFab.isShown) extendedFab.show()
        }
    }
}
