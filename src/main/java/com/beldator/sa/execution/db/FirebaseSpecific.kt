/*
 * Holds two lateinit strings, exposed to Java as getmMobile/setmMobile and getmMessage/setmMessage
 * accessors.
 */
package com.beldator.sa.execution.db

class FirebaseSpecific {
    @get:JvmName("getmMobile")
    @set:JvmName("setmMobile")
    lateinit var mMobile: String

    @get:JvmName("getmMessage")
    @set:JvmName("setmMessage")
    lateinit var mMessage: String
}
