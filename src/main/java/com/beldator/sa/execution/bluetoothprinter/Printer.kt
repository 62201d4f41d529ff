package com.beldator.sa.execution.bluetoothprinter

import java.io.ByteArrayOutputStream
import java.nio.charset.Charset

/** Text printing in ESC/POS. */
object Printer {

    /**
     * Text with its font, alignment, line spacing and character set, ended by a line feed.
     * [fontType]: ESC M n (0 font A, 1 font B); [align]: ESC a n (48 left, 49 centre, 50 right);
     * [lineSpace]: ESC 3 n (0 keeps the default spacing); [language]: 0 the default code page,
     * otherwise the code page number given to ESC t.
     */
    @JvmStatic
    fun printfont(content: String, fontType: Byte, align: Byte, lineSpace: Byte, language: Byte): ByteArray {
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x1B, 0x4D, fontType))
        out.write(byteArrayOf(0x1B, 0x61, align))
        if (lineSpace.toInt() == 0) out.write(byteArrayOf(0x1B, 0x32))
        else out.write(byteArrayOf(0x1B, 0x33, lineSpace))
        if (language.toInt() != 0) out.write(byteArrayOf(0x1B, 0x74, language))
        out.write(content.toByteArray(Charset.forName("ISO-8859-1")))
        out.write(0x0A)
        return out.toByteArray()
    }
}
