/*
 * Opens the photo named by the "file" extra and lets the user draw red strokes on a mutable copy
 * of it. On save it writes that drawn bitmap back over the same file as JPEG at quality 90, then
 * writes a scaled-down copy over the "thm" path when one was given. onCreate ends the screen with
 * RESULT_CANCELED when the photo cannot be decoded; otherwise it hands the copy to PaintView,
 * which owns the bitmap and paints strokes straight into its pixels. save reads that same bitmap
 * through paintView, so the file receives every stroke drawn so far, and RESULT_OK is set only
 * when save finishes without an exception.
 */
package com.beldator.sa.execution.camera

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.beldator.sa.execution.R
import java.io.File
import java.io.FileOutputStream

/**
 * Annotates a photo by drawing on it with a finger. Extras: "file", the photo's path, and "thm",
 * its thumbnail's path. Save writes the drawing into both files and returns RESULT_OK; back or
 * cancel leaves them unchanged.
 */
class FingerPaintActivity : AppCompatActivity() {

    private var file: String? = null
    private var thm: String? = null
    lateinit var paintView: PaintView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_finger_paint)
        file = intent.getStringExtra("file")
        thm = intent.getStringExtra("thm")

        // A null extra and an unreadable file both give a null bitmap, and the screen then
        // finishes before paintView is assigned, so nothing later may use paintView in that case.
        val bitmap = file?.let { BitmapFactory.decodeFile(it) }
        if (bitmap == null) {
            Toast.makeText(this, R.string.filenotfound, Toast.LENGTH_SHORT).show()
            setResult(Activity.RESULT_CANCELED)
            finish()
            return
        }
        // BitmapFactory returns an immutable bitmap, so a mutable ARGB_8888 copy is made for
        // PaintView's Canvas to draw into.
        paintView = PaintView(this, bitmap.copy(Bitmap.Config.ARGB_8888, true))
        findViewById<FrameLayout>(R.id.paintContainer).addView(paintView)

        findViewById<Button>(R.id.btnPaintSave).setOnClickListener {
            if (save()) {
                setResult(Activity.RESULT_OK)
            } else {
                Toast.makeText(this, R.string.unknown_error, Toast.LENGTH_SHORT).show()
                setResult(Activity.RESULT_CANCELED)
            }
            finish()
        }
        findViewById<Button>(R.id.btnPaintCancel).setOnClickListener {
            setResult(Activity.RESULT_CANCELED)
            finish()
        }
    }

    private fun save(): Boolean {
        return try {
            val bitmap = paintView.bitmap
            // file is non-null here because onCreate gets past its early return only after
            // decoding it; the photo is overwritten in place with the drawn bitmap.
            FileOutputStream(File(file!!)).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            thm?.let { path ->
                // The thumbnail keeps the stored thumbnail's width, or 120 px when there is none.
                val old = BitmapFactory.decodeFile(path)
                val width = old?.width ?: 120
                // One factor, target width over drawn width, is applied to both axes to keep the
                // aspect ratio: a 1200 x 900 photo with no stored thumbnail gets 120 / 1200 = 0.1
                // and becomes 120 x 90.
                val scale = width.toFloat() / bitmap.width
                val matrix = Matrix().apply { postScale(scale, scale) }
                val small = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                FileOutputStream(File(path)).use { small.compress(Bitmap.CompressFormat.JPEG, 90, it) }
            }
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * Shows the photo scaled to the view and draws each finger stroke onto the photo itself.
     */
    class PaintView(context: Context, val bitmap: Bitmap) : View(context) {
        /**
         * Strokes go through this canvas into the bitmap itself rather than onto the view, so they
         * survive redraws and are exactly what save writes.
         */
        private val canvas = Canvas(bitmap)
        private val path = Path()
        private val paint = Paint().apply {
            isAntiAlias = true
            color = Color.RED
            style = Paint.Style.STROKE
            strokeJoin = Paint.Join.ROUND
            strokeCap = Paint.Cap.ROUND
            strokeWidth = 8f
        }
        /**
         * toView scales bitmap coordinates to view coordinates for display; toBitmap is its
         * inverse and maps touch points back onto the bitmap.
         */
        private val toBitmap = Matrix()
        private val toView = Matrix()

        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            super.onSizeChanged(w, h, oldw, oldh)
            toView.reset()
            if (w > 0 && h > 0) {
                // The smaller ratio fits the whole photo inside the view: a 1000 x 500 bitmap in a
                // 500 x 500 view gets min(0.5, 1.0) = 0.5 and fills 500 x 250 at the top left.
                // With a zero size the matrix stays the identity.
                val scale = Math.min(w.toFloat() / bitmap.width, h.toFloat() / bitmap.height)
                toView.postScale(scale, scale)
            }
            // Inverting after each size change keeps toBitmap in step with toView.
            toView.invert(toBitmap)
        }

        override fun onDraw(c: Canvas) {
            super.onDraw(c)
            c.drawBitmap(bitmap, toView, null)
        }

        override fun onTouchEvent(event: MotionEvent): Boolean {
            val pts = floatArrayOf(event.x, event.y)
            toBitmap.mapPoints(pts)
            // DOWN starts a fresh path. Each MOVE extends it and redraws the whole path so far
            // onto the bitmap. UP adds the last point, draws, and clears the path for the next
            // stroke. Other actions, such as cancel, are not consumed.
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    path.reset()
                    path.moveTo(pts[0], pts[1])
                }
                MotionEvent.ACTION_MOVE -> {
                    path.lineTo(pts[0], pts[1])
                    canvas.drawPath(path, paint)
                }
                MotionEvent.ACTION_UP -> {
                    path.lineTo(pts[0], pts[1])
                    canvas.drawPath(path, paint)
                    path.reset()
                }
                else -> return false
            }
            // Triggers onDraw so the view shows the bitmap with the new stroke.
            invalidate()
            return true
        }
    }
}
