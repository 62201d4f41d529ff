/*
 * Task priorities; a higher ordinal is taken from the pool's queue first.
 */
package com.beldator.sa.execution.executor

enum class Priority {
    Low, Medium, High, Immediate
}
