package com.beldator.sa.execution.bluetoothprinter

/** Raised when the Bluetooth printer cannot be connected, written to or closed. */
class PrinterConnectionException(message: String?, cause: Throwable? = null) : Exception(message, cause)
