package com.beldator.sa.execution.image_upload

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import com.beldator.sa.execution.log.QMLog
import java.io.IOException

/**
 * Shrinks photos before they are stored or sent: at most MAX_WIDTH x MAX_HEIGHT, turned upright
 * by the photo's EXIF orientation.
 */
object ImageCompressor {

    private const val TAG = "ImageCompressor"
    private const val MAX_WIDTH = 1280f
    private const val MAX_HEIGHT = 960f

    /** Largest side of a resized logo. */
    private const val LOGO_MAX_SIDE = 400

    /** The image at path, scaled to fit 1280 x 960 (either way round) and upright; null when it can't be read. */
    @JvmStatic
    fun compressImage(path: String?): Bitmap? {
        if (path.isNullOrBlank()) return null
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        val landscape = bounds.outWidth >= bounds.outHeight
        val maxW = if (landscape) MAX_WIDTH else MAX_HEIGHT
        val maxH = if (landscape) MAX_HEIGHT else MAX_WIDTH
        val options = BitmapFactory.Options().apply {
            inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, maxW.toInt(), maxH.toInt())
        }
        val decoded = BitmapFactory.decodeFile(path, options) ?: return null
        val scale = minOf(1f, maxW / decoded.width, maxH / decoded.height)
        val matrix = Matrix()
        matrix.postScale(scale, scale)
        val rotation = exifRotation(path)
        if (rotation != 0) matrix.postRotate(rotation.toFloat())
        return if (scale == 1f && rotation == 0) decoded
        else Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
    }

    /** A logo scaled down (keeping its shape) so that its longer side is at most 400 px. */
    @JvmStatic
    fun getResizedBitmap(bitmap: Bitmap): Bitmap {
        val longer = maxOf(bitmap.width, bitmap.height)
        if (longer <= LOGO_MAX_SIDE) return bitmap
        val ratio = LOGO_MAX_SIDE.toFloat() / longer
        return Bitmap.createScaledBitmap(
            bitmap, (bitmap.width * ratio).toInt().coerceAtLeast(1), (bitmap.height * ratio).toInt().coerceAtLeast(1), true
        )
    }

    /** The bitmap scaled (keeping its shape) to fit in width x height. */
    @JvmStatic
    fun resizeRespectToScale(bitmap: Bitmap, width: Int, height: Int): Bitmap {
        if (width <= 0 || height <= 0) return bitmap
        val ratio = minOf(width.toFloat() / bitmap.width, height.toFloat() / bitmap.height)
        return Bitmap.createScaledBitmap(
            bitmap, (bitmap.width * ratio).toInt().coerceAtLeast(1), (bitmap.height * ratio).toInt().coerceAtLeast(1), true
        )
    }

    private fun sampleSize(width: Int, height: Int, reqWidth: Int, reqHeight: Int): Int {
        var size = 1
        while (width / (size * 2) >= reqWidth && height / (size * 2) >= reqHeight) size *= 2
        return size
    }

    private fun exifRotation(path: String): Int = try {
        when (ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90
            ExifInterface.ORIENTATION_ROTATE_180 -> 180
            ExifInterface.ORIENTATION_ROTATE_270 -> 270
            else -> 0
        }
    } catch (e: IOException) {
        QMLog.d(TAG, "No EXIF in $path")
        0
    }
}
