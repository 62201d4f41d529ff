/*
 * Builds threads that first set their Android thread priority to the given value, logging any
 * exception and carrying on, and then run the supplied runnable if it is not null.
 */
package com.beldator.sa.execution.executor

import com.beldator.sa.execution.log.QMLog
import java.util.concurrent.ThreadFactory

class PriorityThreadFactory(private val threadPriority: Int) : ThreadFactory {
    override fun newThread(r: Runnable?): Thread {
        return Thread(
                Runnable {
                    try {
                        // setting the thread priority
                        android.os.Process.setThreadPriority(threadPriority)
                    } catch (e: Exception) {
                        QMLog.logException(e)
                    }
                    r?.run()
                })
    }
}
