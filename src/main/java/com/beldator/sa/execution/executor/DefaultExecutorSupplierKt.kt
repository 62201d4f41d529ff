@file:JvmName("DefaultExecutorSupplierKt")

package com.beldator.sa.execution.executor

/**
 * Wraps command in a PriorityRunnable because the pool's submit accepts only that type, and
 * returns its Future.
 */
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
