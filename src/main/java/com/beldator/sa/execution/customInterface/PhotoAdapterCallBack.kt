/*
 * Reports photo clicks by position and supplies the set of Photo objects marked for deletion.
 */
package com.beldator.sa.execution.customInterface

import com.beldator.sa.execution.db.Photo

import java.util.HashSet

interface PhotoAdapterCallBack {
    fun onClick(pos:Int)
    fun deleteIdSet():HashSet<Photo>
}
