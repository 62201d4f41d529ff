package com.beldator.sa.execution.bluetoothprinter

import android.graphics.Bitmap
import android.graphics.Color
import java.io.ByteArrayOutputStream

/** ESC/POS commands for the thermal label printer (384 dots a line). */
object PrintUtils {

    /** ESC @ : initialise the printer. */
    @JvmField
    val ESC_Init = byteArrayOf(0x1B, 0x40)

    /** Line feed. */
    @JvmField
    val LF = byteArrayOf(0x0A)

    /**
     * The bitmap scaled to [width] dots (rounded up to whole bytes), turned to black and white and
     * packed as a raster bit image: GS v 0 m xL xH yL yH d1...dk. [mode] is m (0 normal,
     * 1 double width, 2 double height, 3 quadruple).
     */
    @JvmStatic
    fun POS_PrintBMP(bitmap: Bitmap, width: Int, mode: Int): ByteArray {
        val dots = (width + 7) / 8 * 8
        val height = Math.max(1, bitmap.height * dots / Math.max(1, bitmap.width))
        val scaled = if (bitmap.width == dots && bitmap.height == height) bitmap
        else Bitmap.createScaledBitmap(bitmap, dots, height, true)
        val bytesPerLine = dots / 8
        val out = ByteArrayOutputStream()
        out.write(byteArrayOf(0x1D, 0x76, 0x30, (mode and 0x03).toByte(),
            (bytesPerLine and 0xFF).toByte(), (bytesPerLine shr 8 and 0xFF).toByte(),
            (height and 0xFF).toByte(), (height shr 8 and 0xFF).toByte()))
        val pixels = IntArray(dots)
        for (y in 0 until height) {
            scaled.getPixels(pixels, 0, dots, 0, y, dots, 1)
            for (b in 0 until bytesPerLine) {
                var v = 0
                for (bit in 0 until 8) {
                    val p = pixels[b * 8 + bit]
                    val gray = (Color.red(p) * 299 + Color.green(p) * 587 + Color.blue(p) * 114) / 1000
                    val dark = Color.alpha(p) > 127 && gray < 128
                    if (dark) v = v or (0x80 shr bit)
                }
                out.write(v)
            }
        }
        return out.toByteArray()
    }
}
