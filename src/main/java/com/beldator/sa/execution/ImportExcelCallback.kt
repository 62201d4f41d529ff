/*
 * Turns an import result message into an ImportExcelResultRunnable and posts it to the main-thread
 * executor.
 */
package com.beldator.sa.execution

import com.beldator.sa.execution.executor.DefaultExecutorSupplier

internal class ImportExcelCallback(
  private val accessible: ExcelImportAccessible
) : (String) -> Unit {

  override fun invoke(msg: String) {
    DefaultExecutorSupplier.getInstance().mainThreadExecutor.execute(
      ImportExcelResultRunnable(accessible, msg)
    )
  }

}
