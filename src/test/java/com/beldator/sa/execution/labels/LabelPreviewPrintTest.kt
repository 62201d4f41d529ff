/*
 * Walks one packet's label from its row in a job's packets tab, through the preview dialog, to a
 * bonded Bluetooth printer, and checks the first bytes that reach the printer's RFCOMM socket. The
 * RenderedWebView shadow, installed through @Config, gives the preview a fixed all-black 384 x 64
 * snapshot, so the raster command has a known size. The packet's scan id, the bonded printer and
 * the enabled adapter are all set up before the survey screen opens. The socket's sink is then
 * polled until exactly the expected number of bytes has arrived.
 */
package com.beldator.sa.execution.labels

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.beldator.sa.execution.R
import com.beldator.sa.execution.bluetoothprinter.PrinterConnector
import com.beldator.sa.execution.packets.PacketsFixture
import com.beldator.sa.execution.packets.PacketsFixture.app
import org.junit.Assert.assertArrayEquals
import org.junit.Test
import org.junit.runner.RunWith
import android.graphics.Color
import android.graphics.Picture
import android.webkit.WebView
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothSocket

/** One packet's label previewed from its row in the packets tab and printed to a paired printer. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [LabelPreviewPrintTest.RenderedWebView::class])
class LabelPreviewPrintTest {

    /** A device's WebView snapshots the page it shows (384 x 64 dots here); Robolectric's has no snapshot. */
    @Implements(WebView::class)
    class RenderedWebView : ShadowWebView() {
        /**
         * Replaces WebView.capturePicture for every WebView in this test class; drawColor fills
         * the whole 384 x 64 recording with black.
         */
        @Implementation
        fun capturePicture(): Picture = Picture().apply {
            beginRecording(384, 64).drawColor(Color.BLACK)
            endRecording()
        }
    }


    @Test
    fun previewedLabelPrintedToThePairedPrinter() {
        PacketsFixture.grantedLogin()
        val jobId = LabelsFixture.job()
        val packetId = PacketsFixture.packet(jobId, 1, "P-101")
        // Stored in the data source before SurveyActivity is built, so the packets tab opens on a
        // packet that already has this scan id.
        app.mPacketDataSource.updateScanIdAfterLabelGenerate(hashMapOf(packetId to "QM1001"))
        // The printer is only bonded here; the test never connects to it, so any bytes found on
        // its socket come from the app's print action.
        val printer: BluetoothDevice = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        shadowOf(printer).setName("Label printer")
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED)
        val bluetooth = shadowOf(BluetoothAdapter.getDefaultAdapter())
        bluetooth.setEnabled(true)
        bluetooth.setBondedDevices(setOf(printer))

        val survey = LabelsFixture.surveyActivity(jobId)
        val list = survey.callPacketFragment()!!.requireView().findViewById<RecyclerView>(R.id.listItemsAndPackets)
        // A RecyclerView creates no child rows until it is measured and laid out; 1080 wide and up
        // to 10000 tall leaves room for the rows, so their print buttons can be searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(10000, View.MeasureSpec.AT_MOST))
        list.layout(0, 0, 1080, 10000)
        (0 until list.childCount).map { list.getChildAt(it).findViewById<View>(R.id.imgButtonPrint) }
                .first { it != null && it.visibility == View.VISIBLE }.performClick()
        // Runs the click's posted work so the preview dialog fragment is attached before it is
        // looked up by its LABEL_PREVIEW tag.
        LabelsFixture.idle()
        val preview = survey.supportFragmentManager.findFragmentByTag("LABEL_PREVIEW") as DialogFragment
        preview.requireView().findViewById<View>(R.id.btnPrintLabelPreview).performClick()

        // Asks for the same device and PrinterConnector.SPP_UUID that the connector uses, and its
        // shadow's output sink is read for what the app wrote.
        val socket = printer.createRfcommSocketToServiceRecord(PrinterConnector.SPP_UUID)
        val sink = Shadow.extract<ShadowBluetoothSocket>(socket).outputStreamSink
        // ESC @ (init), LF, then GS v 0 with the 384 x 64 dots of the snapshot: 48 bytes a line
        val sent = ByteArray(2 + 1 + 8 + 48 * 64)
        // The expected total is 2 + 1 + 8 + 48 * 64 = 3083 bytes, because 384 dots / 8 = 48 bytes
        // per raster line and there are 64 lines.
        var read = 0
        // Each pass reads only what is available, at offset read, so the bytes may arrive in
        // pieces; waitFor throws after 20 s if the total never reaches 3083.
        LabelsFixture.waitFor {
            if (sink.available() > 0) read += sink.read(sent, read, sent.size - read)
            read == sent.size
        }
        // Only the 11 header bytes are compared: 1B 40, then 0A, then 1D 76 30 with mode 0, width
        // 48 (low byte 48, high byte 0) and height 64 (low byte 64, high byte 0).
        assertArrayEquals(byteArrayOf(0x1B, 0x40, 0x0A, 0x1D, 0x76, 0x30, 0, 48, 0, 64, 0), sent.copyOfRange(0, 11))
    }
}
