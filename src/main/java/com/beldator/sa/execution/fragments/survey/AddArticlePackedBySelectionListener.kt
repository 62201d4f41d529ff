/*
 * Receives the multi-selection spinner's callbacks for chosen indices and chosen strings, and
 * ignores both of them.
 */
package com.beldator.sa.execution.fragments.survey

import com.beldator.sa.execution.customWidgets.MultiSelectionSpinner

internal class AddArticlePackedBySelectionListener() : MultiSelectionSpinner.OnMultipleItemsSelectedListener {
    override fun selectedIndices(indices: List<Int>) {
        
    }

    override fun selectedStrings(strings: List<String>) {
    }
}
