package com.beldator.sa.execution

/**
 * Passes the "file does not exist" message of the multi address import to the callback.
 */
class ImportMultiAddressDoNotExistRunnable(
  private val callback: (errorMsgs: String) -> Unit,
  private val helper: ExcelImportAccessible.ExcelImportHelper
) : Runnable {

  /**
   * The string is resolved when this runs, using the helper's context.
   */
  override fun run() {
    val msg = helper.context.getString(R.string.file_do_not_exist)
    callback(msg)
  }

}
