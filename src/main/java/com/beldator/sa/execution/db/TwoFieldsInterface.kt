package com.beldator.sa.execution.db

import com.beldator.sa.execution.adapter.TwoFields

/**
 * A data source whose rows a two-column list shows.
 */
interface TwoFieldsInterface {
    fun convertToTwoFields(): ArrayList<TwoFields>
}
