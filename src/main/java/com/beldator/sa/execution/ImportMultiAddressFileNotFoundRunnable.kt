package com.beldator.sa.execution

/**
 * Passes the "file not found" message of the multi address import to the callback.
 */
class ImportMultiAddressFileNotFoundRunnable(
  private val callback: (errorMsgs: String) -> Unit,
  private val helper: ExcelImportAccessible.ExcelImportHelper
) : Runnable {

  /**
   * The string is resolved when this runs, using the helper's context.
   */
  override fun run() {
    val msg = helper.context.getString(R.string.file_not_found)
    callback(msg)
  }

}
