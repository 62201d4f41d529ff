/*
 * Closes the progress dialog, returns the message as "imported_msgs" with RESULT_OK, and finishes
 * the screen.
 */
package com.beldator.sa.execution

import android.app.Activity
import android.content.Intent

internal class ImportExcelResultRunnable(
  private val accessible: ExcelImportAccessible,
  private val msg: String
) : Runnable {

  override fun run() {
    accessible.progressDialog?.dismiss()

    val intent = Intent().apply {
      putExtra("imported_msgs", msg)
    }
    accessible.setResult(Activity.RESULT_OK, intent)
    accessible.finish()
  }

}
