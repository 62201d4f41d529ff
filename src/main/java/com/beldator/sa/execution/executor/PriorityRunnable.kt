/*
 * Runnable carrying a Priority, which the priority pool's submit requires.
 */
package com.beldator.sa.execution.executor

abstract class PriorityRunnable(val priority: Priority) : Runnable
