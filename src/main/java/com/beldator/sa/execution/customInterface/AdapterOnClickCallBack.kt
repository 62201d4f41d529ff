package com.beldator.sa.execution.customInterface

/**
 * Reports a click by group and by position within that group.
 */
interface AdapterOnClickCallBack {
    /**
     * @param section denotes the view hierarchy (or) group of RecyclerView
     */
    fun onClick(section: Int, pos: Int)
}
