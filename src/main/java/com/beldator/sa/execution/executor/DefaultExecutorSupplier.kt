/*
 * Keeps one shared pair of executors: a main-thread executor and a background pool that orders
 * waiting tasks by Priority. runOnBackgroundThread wraps a lambda in a PriorityRunnable and
 * submits it to the pool, returning its Future. runOnMainThread passes a lambda to the main-thread
 * executor. Both get the supplier through getInstance, which creates it on first use.
 */
package com.beldator.sa.execution.executor

import java.util.concurrent.TimeUnit

class DefaultExecutorSupplier private constructor() {
    val mainThreadExecutor: MainThreadExecutor = MainThreadExecutor()
    val backgroundThreadExecutor: PriorityThreadPoolExecutor

    init {
        // setting the thread factory
        val threadFactory = PriorityThreadFactory(Thread.MAX_PRIORITY)
        // setting the thread pool executor for background tasks
        backgroundThreadExecutor = PriorityThreadPoolExecutor(
            NUMBER_OF_CORES,
            NUMBER_OF_CORES * 2,
            60L,
            TimeUnit.SECONDS,
            threadFactory
        )
    }

    companion object {
        @Volatile
        private var instance: DefaultExecutorSupplier? = null

        fun getInstance(): DefaultExecutorSupplier {
            // Double-checked locking: the volatile field makes the new instance visible to other
            // threads, and the inner check stops two racing callers from both constructing one.
            if (instance == null) synchronized(DefaultExecutorSupplier::class.java) {
                if (instance == null) instance = DefaultExecutorSupplier()
            }
            return instance!!
        }

        val NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors()
    }
}

fun runOnBackgroundThread(
        priority: Priority = Priority.Medium,
        command: () -> Unit) =
        DefaultExecutorSupplier.getInstance().backgroundThreadExecutor.submit(object : PriorityRunnable(priority) {
            override fun run() {
                command()
            }
        })

fun runOnMainThread(
        command: () -> Unit) = DefaultExecutorSupplier.getInstance().mainThreadExecutor.execute(object : Runnable {
    override fun run() {
        command()
    }
})
