/*
 * Deletes, on a background thread, the zip and pdf copies of every summary report saved for one
 * job. For each of twelve report prefixes it builds both file names from the prefix, name, mobile
 * number and id. It appends each name to the directory text held in filePath and removes whichever
 * of the two files exists.
 */
package com.beldator.sa.execution.db

import android.annotation.SuppressLint
import android.os.AsyncTask

import com.beldator.sa.execution.utils.Utils

import java.io.File
import java.util.Locale

import kotlin.jvm.internal.Ref

@SuppressLint("StaticFieldLeak")
 class DeleteAllSummeryPdfAndZipTask(
    private val filePath: Ref.ObjectRef<String>,
    private val name: String,
    private val mobNo: String,
    private val id: Long
) : AsyncTask<Void?, Void?, Void?>() {
    /**
     * Needs no parameters. All inputs come from the constructor, and filePath is read through its
     * element at run time.
     */
    override fun doInBackground(vararg params: Void?): Void? {
        val jobSummaries = arrayOf(
            "Job_Summary_Summary",
            "Packing_Summary",
            "Feedback_Summary",
            "Insurance_Summary",
            "Customer_Info_Summary",
            "Goods_Received_Summary",
            "Goods_Returned_Summary",
            "Survey_Summary",
            "Pre_Packing_Checklist",
            "Damage_Report_Summary",
            "Handyman_Services_Summary",
            "Additional_Services_Summary"
        )
        for (jobSummary in jobSummaries) {
            // No separator is inserted, so filePath.element must supply the trailing one. Example:
            // prefix Packing_Summary with id 7 gives Packing_Summary_<name>_<mobNo>_7.zip.
            // Locale.ENGLISH keeps the formatted id in ASCII digits whatever the device locale.
            val zipPath: String = filePath.element.toString() + String.format(
                Locale.ENGLISH, "%s_%s_%s_%s.zip",
                jobSummary, name, mobNo, id
            )
            val pdfPath: String = filePath.element.toString() + String.format(
                Locale.ENGLISH, "%s_%s_%s_%s.pdf",
                jobSummary, name, mobNo, id
            )
            val zipFile = File(zipPath)
            val pdfFile = File(pdfPath)
            // The exists checks skip deletion for reports that were never generated, so a missing
            // file is not an error.
            if (zipFile.exists()) Utils.deleteFile(zipPath)
            if (pdfFile.exists()) Utils.deleteFile(pdfPath)
        }
        // No result is passed to onPostExecute.
        return null
    }
}
