/*
 * Forwards log lines to android.util.Log, using the tag "QMLog" when none is given and the text
 * "null" for a null message. Only the two logException methods also send to Firebase Crashlytics,
 * and the nested Log object writes to logcat only.
 */
package com.beldator.sa.execution.log

import com.google.firebase.crashlytics.FirebaseCrashlytics

/**
 * App log (logcat); exceptions also go to the crash reports as non-fatal ones.
 */
object QMLog {

    private const val DEFAULT_TAG = "QMLog"

    @JvmStatic
    fun d(tag: String?, msg: String?) {
        android.util.Log.d(tag ?: DEFAULT_TAG, msg ?: "null")
    }

    @JvmStatic
    fun i(tag: String?, msg: String?) {
        android.util.Log.i(tag ?: DEFAULT_TAG, msg ?: "null")
    }

    @JvmStatic
    fun e(tag: String?, msg: String?) {
        android.util.Log.e(tag ?: DEFAULT_TAG, msg ?: "null")
    }

    @JvmStatic
    fun e(tag: String?, msg: String?, tr: Throwable?) {
        android.util.Log.e(tag ?: DEFAULT_TAG, msg ?: "null", tr)
    }

    @JvmStatic
    fun logException(t: Throwable?) {
        // A null throwable is dropped without any log line.
        if (t == null) return
        android.util.Log.e(DEFAULT_TAG, t.message ?: t.javaClass.name, t)
        FirebaseCrashlytics.getInstance().recordException(t)
    }

    @JvmStatic
    fun logException(t: Throwable?, tag: String?, msg: String?) {
        // Unlike the one-argument form, a null throwable still writes the logcat line and a
        // Crashlytics log entry; only the non-fatal report is skipped.
        android.util.Log.e(tag ?: DEFAULT_TAG, msg ?: t?.message ?: "null", t)
        val crashlytics = FirebaseCrashlytics.getInstance()
        crashlytics.log("${tag ?: DEFAULT_TAG}: $msg")
        if (t != null) crashlytics.recordException(t)
    }

    /** Plain logcat lines. */
    object Log {
        @JvmStatic
        fun d(tag: String?, msg: String?) {
            android.util.Log.d(tag ?: DEFAULT_TAG, msg ?: "null")
        }

        @JvmStatic
        fun e(tag: String?, msg: String?) {
            android.util.Log.e(tag ?: DEFAULT_TAG, msg ?: "null")
        }
    }
}
