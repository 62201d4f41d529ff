/*
 * Receives a newly taken photo, adds it to the pet fragment's photo list and refreshes that
 * fragment's photo adapter.
 */
package com.beldator.sa.execution.fragments.survey

import com.beldator.sa.execution.db.Photo

internal class AddPetPhotoTakenCallback(private val fragment: AddPetFragment) :
    (Photo?) -> Unit {
    override fun invoke(photo: Photo?) {
        fragment.photos.add(photo!!)
        fragment.photosAdapter!!.notifyDataSetChanged()
    }
}
