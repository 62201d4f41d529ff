/*
 * Hands the message given at construction to the callback when run.
 */
package com.beldator.sa.execution

class ImportArticleMessageRunnable(
  private val callback: (resultMsgs: String) -> Unit,
  private val msg: String
) : Runnable {

  override fun run() {
    callback(msg)
  }

}
