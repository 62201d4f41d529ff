/*
 * Thread pool whose waiting tasks sit in a PriorityBlockingQueue, so free workers take the highest
 * Priority first. submit casts the task to PriorityRunnable and wraps it in a comparable
 * FutureTask. That lets the queue order it, and the caller still gets a Future back.
 */
package com.beldator.sa.execution.executor

import java.util.concurrent.Future
import java.util.concurrent.FutureTask
import java.util.concurrent.PriorityBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

class PriorityThreadPoolExecutor(corePoolSize: Int, maximumPoolSize: Int, keepTimeAlive: Long, timeUnit: TimeUnit, threadFactory: ThreadFactory)
         : ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepTimeAlive, timeUnit, PriorityBlockingQueue<Runnable>(), threadFactory) {


    override fun submit(task: Runnable): Future<*> {
        val priorityFutureTask = PriorityFutureTask(task as PriorityRunnable)
        execute(priorityFutureTask)
        return priorityFutureTask
    }

    private class PriorityFutureTask(private val priorityRunnable: PriorityRunnable)
             : FutureTask<PriorityRunnable>(priorityRunnable, null), Comparable<PriorityFutureTask> {

        // Higher priorities are taken from the queue first
        override fun compareTo(other: PriorityFutureTask): Int {
            // The operands are reversed so higher ordinals sort first. Immediate (3) against Low
            // (0) gives 0 - 3 = -3, which places Immediate ahead at the queue head.
            return other.priorityRunnable.priority.ordinal - priorityRunnable.priority.ordinal
        }
    }
}
