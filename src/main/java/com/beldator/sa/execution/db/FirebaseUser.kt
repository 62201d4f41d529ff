package com.beldator.sa.execution.db

/**
 * The user node stored in the realtime database under the user's mobile number.
 */
class FirebaseUser {
    var name: String? = null
    var mobile: String? = null
    var company: String? = null
    var token: String? = null

    override fun toString(): String {
        return name.toString()
    }
}
