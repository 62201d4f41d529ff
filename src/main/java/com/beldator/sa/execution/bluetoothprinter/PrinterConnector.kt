/*
 * Holds at most one RFCOMM socket and its output stream: connect opens them, sendData writes
 * through the stream and disconnect closes the socket. Both fields are set together only after a
 * successful connect and are cleared together on failure or disconnect, which is what isConnected
 * checks. The listener gets onStartConnecting, then either onConnectionSuccess or
 * onConnectionFailed, and gets onDisconnected whenever an open socket is closed.
 */
package com.beldator.sa.execution.bluetoothprinter

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import java.io.IOException
import java.io.OutputStream
import java.util.UUID

/**
 * Connection to a Bluetooth (SPP/RFCOMM) label printer. The listener hears of each step of the
 * connection.
 */
class PrinterConnector(private val mListener: P25ConnectionListener) {

    interface P25ConnectionListener {
        fun onStartConnecting()
        fun onConnectionCancelled()
        fun onConnectionSuccess()
        fun onConnectionFailed(error: String)
        fun onDisconnected()
    }

    private var mSocket: BluetoothSocket? = null
    private var mOutputStream: OutputStream? = null

    val isConnected: Boolean
        get() = mSocket != null && mOutputStream != null

    /** Opens an RFCOMM socket to the device's serial port service and connects it. */
    @SuppressLint("MissingPermission")
    @Throws(PrinterConnectionException::class)
    fun connect(device: BluetoothDevice) {
        // A second connect while connected returns at once, with no listener calls.
        if (isConnected) return
        mListener.onStartConnecting()
        var socket: BluetoothSocket? = null
        try {
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID)
            // BluetoothSocket.connect blocks until the link is made or fails, so this method
            // should not run on the main thread.
            socket.connect()
            mOutputStream = socket.outputStream
            mSocket = socket
        } catch (e: Exception) {
            // The half-opened socket is closed and any close error is dropped, so the error that
            // gets reported is the one from connecting.
            try {
                socket?.close()
            } catch (ignored: IOException) {
            }
            mSocket = null
            mOutputStream = null
            // The listener is told before the throw, so a caller receives both the callback and
            // the exception.
            mListener.onConnectionFailed(e.message ?: "Connection failed")
            throw PrinterConnectionException(e.message, e)
        }
        mListener.onConnectionSuccess()
    }

    @Throws(PrinterConnectionException::class)
    fun disconnect() {
        val socket = mSocket ?: return
        // The fields are cleared before close, so even if close throws, isConnected is false, and
        // the finally block still reports onDisconnected.
        mSocket = null
        mOutputStream = null
        try {
            socket.close()
        } catch (e: IOException) {
            throw PrinterConnectionException(e.message, e)
        } finally {
            mListener.onDisconnected()
        }
    }

    @Throws(PrinterConnectionException::class)
    fun sendData(data: ByteArray) {
        // Writing with no open connection fails here instead of throwing a NullPointerException.
        val out = mOutputStream ?: throw PrinterConnectionException("Printer is not connected")
        try {
            out.write(data)
            // The stream is flushed after each write, so the printer receives every command block
            // as soon as it is sent.
            out.flush()
        } catch (e: IOException) {
            throw PrinterConnectionException(e.message, e)
        }
    }

    companion object {
        /** Serial port profile. */
        val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    }
}
