package com.beldator.sa.execution

import kotlin.jvm.internal.Ref

/**
 * Passes the number of added addresses together with the message to the callback.
 */
class ImportMultiAddressCountRunnable(
  private val callback: (resultMsgs: String) -> Unit,
  private val addedCount: Ref.IntRef,
  private val msg: String
) : Runnable {

  /**
   * The count is read when this runs, not when built. For example, 5 and "added" give "5 added".
   */
  override fun run() {
    callback("${addedCount.element} $msg")
  }

}
