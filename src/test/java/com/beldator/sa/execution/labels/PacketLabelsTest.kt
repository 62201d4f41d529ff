/*
 * Tests the label screen opened from a job's packets tab, using a job with two packets, P-101 and
 * P-102, that is set up before each test. One test saves every packet's label as a PDF and mails
 * it, then checks the extracted text. Another changes the label filter, renders a sample with a
 * tracking prefix and attaches tracking numbers to all packets as scan ids. The last one limits
 * the labels to the packets ticked in PacketSelection. Results are read from the WebView's last
 * loaded HTML, the written PDF or the packet records, and each is polled through
 * LabelsFixture.waitFor.
 */
package com.beldator.sa.execution.labels

import android.content.Intent
import android.webkit.WebView
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.PacketSelection
import org.robolectric.Shadows.shadowOf
import android.widget.EditText
import android.widget.Spinner
import androidx.appcompat.app.AlertDialog
import com.beldator.sa.execution.R
import com.beldator.sa.execution.packets.PacketsFixture
import com.beldator.sa.execution.packets.PacketsFixture.app
import com.google.android.material.chip.Chip
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** Packet labels of a job, from its packets tab (PacketFragment -> PacketLabelGenerateActivity). */
@RunWith(RobolectricTestRunner::class)
class PacketLabelsTest {


    private var jobId = 0L
    private var first = 0L
    private var second = 0L

    @Before
    fun jobWithTwoPackets() {
        PacketsFixture.grantedLogin()
        jobId = LabelsFixture.job()
        first = PacketsFixture.packet(jobId, 1, "P-101")
        second = PacketsFixture.packet(jobId, 1, "P-102")
    }

    @Test
    fun labelsOfAllPacketsSavedAsPdfAndMailed() {
        val labels = LabelsFixture.labelScreen(LabelsFixture.surveyActivity(jobId))
        // QM is the tracking prefix; the attach test expects each scan id to start with QM
        // followed by the job id.
        labels.findViewById<EditText>(R.id.trackId).setText("QM")
        PacketsFixture.menu(labels, R.id.menuSavePdf)

        // PACKET_LABELS_ is the start of the PDF's name; writtenPdf waits until the file is
        // complete, meaning it ends in %%EOF, before the text is read.
        val text = LabelsFixture.pdfText(LabelsFixture.writtenPdf("PACKET_LABELS_"))
        assertTrue(text, text.contains("P-101") && text.contains("P-102"))
        // ship from / ship to: the shipper's name and the address on lines of their own, no HTML
        assertFalse(text, text.contains("<br"))
        // The two cities come from LabelsFixture.job (Hamburg as the first address, Lyon as the
        // second); the line must not also hold the customer's name, which belongs on a line of its
        // own.
        assertTrue(text, text.lines().any { it.contains("Hamburg") && it.contains("Lyon") && !it.contains("Customer") })
        // the volume with the packet's volume unit
        assertTrue(text, text.contains(app.getString(R.string.volume) + ": 1.00 (" + app.getString(R.string.CFT) + ")"))
        // the handling marks print with their recycling sign and arrows
        assertTrue(text, text.contains("\u2672") && text.contains("\u2191\u2191 " + app.getString(R.string.top)))

        // mail: the labels go to a mail app as a PDF attachment
        PacketsFixture.menu(labels, R.id.menuSendMail)
        // The attachment's MIME type and its file name both have to mark it as a PDF.
        val mail = LabelsFixture.mailSent(labels)
        assertEquals("application/pdf", mail.type)
        assertTrue(mail.getParcelableExtra<android.net.Uri>(Intent.EXTRA_STREAM).toString().endsWith(".pdf"))
    }

    @Test
    fun previewFollowsTheFilterAndAttachWritesTrackingNumbersAsScanIds() {
        val labels = LabelsFixture.labelScreen(LabelsFixture.surveyActivity(jobId))
        val webView = labels.findViewById<WebView>(R.id.webView)
        // The first preview is built in the background; waiting until it shows P-101 makes sure
        // the filter change below acts on a loaded preview.
        LabelsFixture.waitFor { LabelsFixture.html(webView).contains("P-101") }

        // filter: without packet label and content the label no longer shows the packet's label
        labels.findViewById<android.view.View>(R.id.filter).performClick()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.findViewById<Chip>(R.id.chkPktLabel)!!.isChecked = false
        dialog.findViewById<Chip>(R.id.chkPktContent)!!.isChecked = false
        // The filter only takes effect on the positive button, so both chips are unchecked before
        // it is pressed.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        LabelsFixture.idle()
        labels.findViewById<EditText>(R.id.trackId).setText("QM")
        labels.findViewById<android.view.View>(R.id.generateSample).performClick()
        // The sample shows the prefix joined to the job id, for example QM5 for job 5; once that
        // appears, the HTML being checked is the filtered one.
        LabelsFixture.waitFor { LabelsFixture.html(webView).contains("QM$jobId") }
        assertFalse(LabelsFixture.html(webView).contains("P-101"))

        // attach, for all packets: each packet keeps its tracking number as its scan id
        labels.findViewById<Spinner>(R.id.generateType).setSelection(3)
        // Lets the spinner report position 3, the all-packets choice, before attach is pressed.
        LabelsFixture.idle()
        labels.findViewById<android.view.View>(R.id.attachLabel).performClick()
        // Polls the second packet's scan id; the next line then reads both packets.
        LabelsFixture.waitFor { app.mPacketDataSource.getPacket(second)!!.packetScanId != null }
        val ids = listOf(first, second).map { app.mPacketDataSource.getPacket(it)!!.packetScanId!! }
        assertTrue(ids.toString(), ids.all { it.startsWith("QM$jobId") })
        // Both ids start with QM and the job id, and a set of size 2 shows that the two ids
        // differ.
        assertEquals(2, ids.toSet().size)
    }

    @Test
    fun labelsOfThePacketsPickedInPacketSelection() {
        val labels = LabelsFixture.labelScreen(LabelsFixture.surveyActivity(jobId))
        // Position 2 makes the text field open PacketSelection, so the labels follow the packets
        // picked there.
        labels.findViewById<Spinner>(R.id.generateType).setSelection(2)
        LabelsFixture.idle()
        labels.findViewById<android.view.View>(R.id.text).performClick()
        // Peeked rather than taken, so receiveResult can use the same request when the picker's
        // result is handed back.
        val pickIntent = shadowOf(labels).peekNextStartedActivityForResult().intent
        val picker = LabelsFixture.next(labels, PacketSelection::class.java)
        val list = picker.findViewById<RecyclerView>(R.id.packetList)
        // Measured and laid out so the RecyclerView creates its row views and the view holders can
        // be found.
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(1080, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(10000, android.view.View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 10000)
        // Works out which of the first two positions in getPacketForLabelGenerate's list holds the
        // second packet, so the tap does not depend on list order; single() fails if neither
        // position or both match.
        val row = (0 until 2).single { app.mPacketDataSource.getPacketForLabelGenerate(false, jobId, 9, null)!![it].id == second }
        // a finger's tap presses the box before it toggles
        list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<android.widget.CheckBox>(R.id.chkItemDialog)
                .apply { isPressed = true }.performClick()
        PacketsFixture.menu(picker, R.id.done)
        // Robolectric does not return the result by itself, so the picker's result code and data
        // are passed to the label screen by hand.
        shadowOf(labels).receiveResult(pickIntent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)

        val webView = labels.findViewById<WebView>(R.id.webView)
        LabelsFixture.waitFor { LabelsFixture.html(webView).contains("P-102") }
        // Only P-102 was ticked, so the preview that shows it must not contain P-101.
        assertFalse(LabelsFixture.html(webView).contains("P-101"))
    }
}
