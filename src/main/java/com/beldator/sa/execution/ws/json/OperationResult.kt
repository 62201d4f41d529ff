/*
 * Generic holder pairing an operation's result with an Exception and a free Tag.
 */
package com.beldator.sa.execution.ws.json

class OperationResult<T> {
    var Exception: Exception? = null
    var result: T? = null
    var Tag: Any? = null
}
