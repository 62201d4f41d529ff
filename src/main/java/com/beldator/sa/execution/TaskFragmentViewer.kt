package com.beldator.sa.execution

/**
 * Request codes of the task screens' camera calls.
 */
class TaskFragmentViewer {
    companion object {
        /** A packet's photos taken through MoveRequestCameraActivity. */
        const val REQ_SHOOT_PICTURES_FOR_PKT = 6
    }
}
