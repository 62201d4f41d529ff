/*
 * Reports a click on an item by its position.
 */
package com.beldator.sa.execution.customInterface

interface OnClickCallBack {
    fun onClick(pos: Int)
}
