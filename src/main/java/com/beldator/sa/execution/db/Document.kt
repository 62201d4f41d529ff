/*
 * Models one document row together with its attached photos, and returns its name and photo list
 * through the AlbumPhoto overrides.
 */
package com.beldator.sa.execution.db

import com.beldator.sa.execution.customInterface.AlbumPhoto

class Document : AlbumPhoto {

    var id: Long = 0L
    var survey_id: Long = 0L
    var execution_id: Long = 0L
    var docName: String? = null
    var fileName: String? = null
    var file_abs_path: String? = null
    var sign_abs_path: String? = null
    var remarks: String? = null
    var upload_date: String? = null
    var photos: MutableList<Photo> = ArrayList()

    /**
     * All three ids start at -1, the same value DocumentDataSource.fillValues stores for
     * non-positive survey and execution ids.
     */
    constructor() {
        this.id = -1
        this.survey_id = -1
        this.execution_id = -1
    }

    constructor(id: Long, survey_id: Long, execution_id: Long) {
        this.id = id
        this.survey_id = survey_id
        this.execution_id = execution_id
    }

    override fun getItemName(): String? {
        return docName
    }

    /**
     * Returns the same mutable list the field holds, not a copy.
     */
    override fun getAllPhotos(): List<Photo> {
        return photos
    }

}
