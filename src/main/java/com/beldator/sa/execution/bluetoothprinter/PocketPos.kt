package com.beldator.sa.execution.bluetoothprinter

/** Framing of a data packet for the printer's packet mode. */
object PocketPos {

    /**
     * STX, [flag], length (2 bytes, low first), the [length] bytes of [data] from [offset],
     * an XOR check byte over flag, length and data, ETX.
     */
    @JvmStatic
    fun FramePack(flag: Byte, data: ByteArray, offset: Int, length: Int): ByteArray {
        val frame = ByteArray(length + 6)
        frame[0] = 0x02
        frame[1] = flag
        frame[2] = (length and 0xFF).toByte()
        frame[3] = (length shr 8 and 0xFF).toByte()
        System.arraycopy(data, offset, frame, 4, length)
        var check = 0
        for (i in 1 until length + 4) check = check xor frame[i].toInt()
        frame[length + 4] = check.toByte()
        frame[length + 5] = 0x03
        return frame
    }
}
