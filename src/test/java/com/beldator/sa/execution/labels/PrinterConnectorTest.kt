/*
 * Checks PrinterConnector against Robolectric's Bluetooth shadows. Sending before connect must
 * throw PrinterConnectionException. After connect, the init command and then a bitmap converted by
 * PrintUtils.POS_PrintBMP must reach the device's RFCOMM socket in that order. The listener
 * records each callback as a word, and the final list shows which callbacks fired, and in what
 * order, across connect and disconnect. A plain Application stands in for the app's own class in
 * @Config.
 */
package com.beldator.sa.execution.labels

import android.bluetooth.BluetoothDevice
import android.graphics.Bitmap
import android.graphics.Color
import com.beldator.sa.execution.bluetoothprinter.PrintUtils
import com.beldator.sa.execution.bluetoothprinter.PrinterConnectionException
import com.beldator.sa.execution.bluetoothprinter.PrinterConnector
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowBluetoothSocket

/** Printing a label to a paired printer: the ESC/POS bytes reach the RFCOMM socket. */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PrinterConnectorTest {

    /**
     * Filled by the listener; the cancel and failed words must never appear, because the last
     * assert allows only start, ok and disconnected.
     */
    private val events = ArrayList<String>()
    private val listener = object : PrinterConnector.P25ConnectionListener {
        override fun onStartConnecting() { events.add("start") }
        override fun onConnectionCancelled() { events.add("cancel") }
        override fun onConnectionSuccess() { events.add("ok") }
        override fun onConnectionFailed(error: String) { events.add("failed") }
        override fun onDisconnected() { events.add("disconnected") }
    }

    @Test
    fun printedLabelBytesReachTheSocket() {
        val device: BluetoothDevice = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55")
        val connector = PrinterConnector(listener)
        // The AssertionError is reached only if sendData returns normally; it is not a
        // PrinterConnectionException, so the catch lets it through and the test fails.
        try {
            connector.sendData(PrintUtils.LF)
            throw AssertionError("sending before connecting must fail")
        } catch (expected: PrinterConnectionException) {
        }
        connector.connect(device)
        assertTrue(connector.isConnected)

        // a 16x2 label: left half black, right half white, printed at 16 dots
        val bmp = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888)
        for (x in 0 until 16) for (y in 0 until 2) bmp.setPixel(x, y, if (x < 8) Color.BLACK else Color.WHITE)
        // A width of 16 gives 16 / 8 = 2 bytes per raster line, with one bit per dot and black as
        // a set bit, so 8 black dots then 8 white dots become 0xFF then 0x00.
        val image = PrintUtils.POS_PrintBMP(bmp, 16, 0)
        connector.sendData(PrintUtils.ESC_Init)
        connector.sendData(image)

        val socket = device.createRfcommSocketToServiceRecord(PrinterConnector.SPP_UUID)
        val sink = (Shadow.extract<ShadowBluetoothSocket>(socket)).outputStreamSink
        val sent = ByteArray(2 + image.size)
        var read = 0
        // Loops because a single read can return fewer bytes than were asked for.
        while (read < sent.size) read += sink.read(sent, read, sent.size - read)
        // The first two bytes must be ESC @, the init command sent before the image.
        assertArrayEquals(byteArrayOf(0x1B, 0x40), sent.copyOfRange(0, 2))
        // GS v 0, 2 bytes a line, 2 lines, then each line 0xFF 0x00
        assertArrayEquals(byteArrayOf(0x1D, 0x76, 0x30, 0, 2, 0, 2, 0, -1, 0, -1, 0), sent.copyOfRange(2, sent.size))

        connector.disconnect()
        assertFalse(connector.isConnected)
        // start and ok come from connect and disconnected comes from disconnect; the failed send
        // before connecting added no word.
        assertEquals(listOf("start", "ok", "disconnected"), events)
    }
}
