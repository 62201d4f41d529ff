package com.beldator.sa.execution

import android.content.Context

/** The message an import reports, named after what was imported (articles or multi addresses). */
class ImportMessage(private val msg: String, private val type: Int) {

    fun getString(context: Context): String {
        val what = context.getString(if (type == ExcelImportAccessible.ExcelImportHelper.IMPORT_ARTICLE) R.string.articles else R.string.multi_address)
        return "$what: $msg"
    }
}
