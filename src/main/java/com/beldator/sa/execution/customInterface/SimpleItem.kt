/*
 * Gives an item a Long id through getItemId.
 */
package com.beldator.sa.execution.customInterface

interface SimpleItem {
    fun getItemId():Long
}
