/*
 * Hands the "file does not exist" string resource to the callback when run.
 */
package com.beldator.sa.execution

class ImportArticleDoNotExistRunnable(
  private val callback: (resultMsgs: String) -> Unit,
  private val helper: ExcelImportAccessible.ExcelImportHelper
) : Runnable {

  override fun run() {
    val msg = helper.context.getString(R.string.file_do_not_exist)
    callback(msg)
  }

}
