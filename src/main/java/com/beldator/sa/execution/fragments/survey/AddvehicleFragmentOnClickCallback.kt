/*
 * Files a newly taken vehicle photo. It tags the photo as a packet photo whose subtype is the
 * fragment's current photoType, adds it to the list for that side or to the general album, then
 * calls setAlbumVisibility. The double-bang on photo throws if the callback receives null.
 */
package com.beldator.sa.execution.fragments.survey

import com.beldator.sa.execution.db.Photo

internal class AddvehicleFragmentOnClickCallback(private val fragment: AddvehicleFragment) :
    (Photo?) -> Unit {
    override fun invoke(photo: Photo?) {
        photo!!.type = Photo.PACKET
        // A photoType outside the listed cases matches no branch, so the photo is tagged but added
        // to no list.
        photo.subType = fragment.photoType
        // Subtype 0 goes to the general album; 4..8 are the left, right, front, back and top sides
        when (fragment.photoType) {
            0 -> {
                fragment.photos.add(photo)
                // Only the general album's adapter is notified here. The side lists are only
                // appended to.
                fragment.photosAdapter!!.notifyDataSetChanged()
            }
            Photo.VEHICLE_LEFT -> fragment.leftPhotos.add(photo)
            Photo.VEHICLE_RIGHT -> fragment.rightPhotos.add(photo)
            Photo.VEHICLE_FRONT -> fragment.frontPhotos.add(photo)
            Photo.VEHICLE_BACK -> fragment.backPhotos.add(photo)
            Photo.VEHICLE_TOP -> fragment.topPhotos.add(photo)
        }
        fragment.setAlbumVisibility()
    }
}
