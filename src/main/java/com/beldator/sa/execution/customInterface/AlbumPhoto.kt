/*
 * Exposes an item's photos and its name, which may be null.
 */
package com.beldator.sa.execution.customInterface

import com.beldator.sa.execution.db.Photo

interface AlbumPhoto {
    fun getAllPhotos(): List<Photo>
    fun  getItemName():String?
}
