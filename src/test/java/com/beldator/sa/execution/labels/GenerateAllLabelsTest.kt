package com.beldator.sa.execution.labels

import android.content.Intent
import android.webkit.WebView
import com.beldator.sa.execution.GenerateAllLabelActivity
import com.beldator.sa.execution.R
import com.beldator.sa.execution.packets.PacketsFixture
import com.beldator.sa.execution.packets.PacketsFixture.app
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The labels of all packets of a job on A4 pages (GenerateAllLabelActivity), saved as a PDF and
 * mailed as a ZIP.
 * Nothing in the app starts this screen; it is opened with the extras it reads ("id", "type").
 */
@RunWith(RobolectricTestRunner::class)
class GenerateAllLabelsTest {

    @Test
    fun allPacketLabelsShownAndSavedAsPdf() {
        PacketsFixture.grantedLogin()
        val jobId = LabelsFixture.job()
        PacketsFixture.packet(jobId, 1, "P-101")
        PacketsFixture.packet(jobId, 1, "P-102")
        val intent = Intent(app, GenerateAllLabelActivity::class.java).putExtra("id", jobId).putExtra("type", "packet")
        val labels = Robolectric.buildActivity(GenerateAllLabelActivity::class.java, intent).setup().get()
        val html = LabelsFixture.html(labels.findViewById<WebView>(R.id.webViewGenerateAllLabel))
        assertTrue(html.contains("P-101") && html.contains("P-102"))

        PacketsFixture.menu(labels, R.id.menuDeliverySummaryPdf)
        val text = LabelsFixture.pdfText(LabelsFixture.writtenPdf("Labels_$jobId"))
        assertTrue(text, text.contains("P-101") && text.contains("P-102"))

        // mail as ZIP (the first of the file formats), through PacketLabelSendMailTask
        labels.findViewById<android.view.View>(R.id.btnSendMailGenerateAllLabel).performClick()
        (org.robolectric.shadows.ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog)
                .listView.performItemClick(null, 0, 0)
        val mail = LabelsFixture.mailSent(labels)
        assertTrue(mail.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString().endsWith("Labels_$jobId.zip"))
    }
}
