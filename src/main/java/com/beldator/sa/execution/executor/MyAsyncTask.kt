/*
 * Runs one background computation per instance. execute calls onPreExecute on the caller's thread,
 * runs doInBackground on a private single-thread executor, then posts onPostExecute with the
 * result to the main looper. status goes from NOT_STARTED to RUNNING to COMPLETED, and calling
 * execute after status has left NOT_STARTED throws IllegalStateException.
 */
package com.beldator.sa.execution.executor

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

abstract class MyAsyncTask<Param, Result> {

    enum class STATUS {
        NOT_STARTED, RUNNING, COMPLETED
    }

    var status: STATUS = STATUS.NOT_STARTED
        private set

    private val executor: Executor = Executors.newSingleThreadExecutor()
    private val handler: Handler = Handler(Looper.getMainLooper())

    fun execute(vararg params: Param) {
        if (status != STATUS.NOT_STARTED) {
            throw IllegalStateException("Task is already started or completed")
        }

        onPreExecute()

        executor.execute {
            status = STATUS.RUNNING
            val result = doInBackground(*params)
            handler.post {
                status = STATUS.COMPLETED
                onPostExecute(result)
            }
        }
        (executor as ExecutorService).shutdown()
    }

    abstract fun doInBackground(vararg params: Param): Result

    protected open fun onPreExecute() {}

    protected open fun onPostExecute(result: Result) {}
}
