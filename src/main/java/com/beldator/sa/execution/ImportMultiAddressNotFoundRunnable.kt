/*
 * Hands the "file not found" string resource to the callback when run.
 */
package com.beldator.sa.execution

class ImportMultiAddressNotFoundRunnable(
  private val callback: (resultMsgs: String) -> Unit,
  private val helper: ExcelImportAccessible.ExcelImportHelper
) : Runnable {

  override fun run() {
    val msg = helper.context.getString(R.string.file_not_found)
    callback(msg)
  }

}
