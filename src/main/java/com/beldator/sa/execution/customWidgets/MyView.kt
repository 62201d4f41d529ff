/*
 * A freehand drawing surface. Touch events build a smoothed Path that onDraw shows live. When the
 * finger lifts, the path is drawn onto an off-screen bitmap created in onSizeChanged, and the path
 * is reset. onDraw paints the bitmap first and then the path in progress, so setPaint must be
 * called before the first draw because mPaint is lateinit. isSkch records that the view has been
 * touched since the last clear, and read-only mode ignores touches while still consuming them.
 */
package com.beldator.sa.execution.customWidgets

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class MyView : View {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    var mCanvas: Canvas? = null
    private lateinit var mBitmap: Bitmap
    private lateinit var mPaint: Paint
    var mPath : Path? = Path()
    var mX = 0f
    var mY = 0f
    /**
     * Set by any touch event, even a single tap, and cleared only by clear().
     */
    var isSkch = false
    private var isReadOnly = false

    fun setPaint(paint: Paint){
        mPaint = paint
    }

    /**
     * Needs the canvas from onSizeChanged, otherwise the !! throws; it wipes the bitmap to white
     * and drops any path in progress.
     */
    fun clear(){
        isSkch = false
        mCanvas!!.drawColor(Color.WHITE)
        mPath!!.reset()
        invalidate()
    }

    fun setReadOnly(isReadOnly: Boolean) {
        this.isReadOnly = isReadOnly
    }

    /**
     * Moves smaller than 4 pixels on both axes are ignored, so jitter does not add curve segments.
     */
    private val TOUCH_TOLERANCE = 4f
    private var mBitmapPaint = Paint(Paint.DITHER_FLAG)

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // A zero-size bitmap cannot be created, so the previous bitmap and canvas are kept until
        // the size is positive.
        if (w > 0 && h > 0) {
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            mCanvas = Canvas(mBitmap)
        }
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawBitmap(mBitmap, 0f, 0f, mBitmapPaint)
        canvas.drawPath(mPath!!, mPaint)
    }

    private fun touch_start(x: Float, y: Float) {
        mPath!!.reset()
        mPath!!.moveTo(x, y)
        mX = x
        mY = y
    }

    private fun touch_move(x: Float, y: Float) {
        val dx = Math.abs(x - mX)
        val dy = Math.abs(y - mY)
        if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
            // Curves toward the midpoint, using the previous point as the control point; moving
            // from (0,0) to (10,0) ends the segment at (5,0).
            mPath!!.quadTo(mX, mY, (x + mX)/2, (y + mY)/2)
            mX = x
            mY = y
        }
    }

    private fun touch_up() {
        // Closes the gap left by the midpoint curves, commits the stroke to the bitmap, and resets
        // the path so onDraw does not paint it twice.
        mPath!!.lineTo(mX, mY)
        mCanvas!!.drawPath(mPath!!, mPaint)
        mPath!!.reset()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isReadOnly) {
            val x = event.x
            val y = event.y
            isSkch = true

            when (event.action) {
                MotionEvent.ACTION_DOWN -> {
                    touch_start(x, y)
                    invalidate()
                }
                MotionEvent.ACTION_MOVE -> {
                    touch_move(x, y)
                    invalidate()
                }
                MotionEvent.ACTION_UP -> {
                    touch_up()
                    invalidate()
                }
            }
        }
        // Always returning true keeps MOVE and UP events coming after DOWN, and it consumes
        // touches even in read-only mode.
        return true
    }
}
