/*
 * Shows a signature pad on a MyView, saves the drawing as a PNG and returns its absolute path to
 * the calling activity. The intent extras "isReadOnly", "value" and "filepath" configure the
 * screen. A non-blank filepath forces read-only mode and hides OK. OK renders the view into a
 * bitmap, writes the file, deletes the earlier file and finishes with RESULT_OK and "abs_path".
 * Clear is the only way out of read-only mode: it re-enables drawing, wipes the view and restores
 * the blank background, while Cancel finishes with RESULT_CANCELED.
 */
package com.beldator.sa.execution

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.Toast

import com.beldator.sa.execution.customWidgets.MyView
import com.beldator.sa.execution.utils.Utils

import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.OutputStream

class CustomSignatureDialog : Activity() {
    private var myView: MyView? = null
    private lateinit var mPaint: Paint
    /**
     * Passed unchanged to Utils.createFile when saving, and stays null if the extra is absent.
     */
    private var type: String? = null
    private var filepath: String? = null
    /**
     * Starts from the extra, is forced true when a signature file is given, and goes back to false
     * only through Clear.
     */
    private var isReadOnly = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_signature_dialog)
        myView = findViewById<MyView>(R.id.viewSignature)
        val btn_sign_okBtn = findViewById<Button>(R.id.btnSignOk)
        val btn_sign_cancel = findViewById<Button>(R.id.btnSignCancel)
        val btn_sign_edit = findViewById<Button>(R.id.btnSignEdit)
        val btn_sign_clear = findViewById<Button>(R.id.btnSignClear)
        val bundle = this.intent.extras
        if (bundle != null) {
            // Bundle.getBoolean returns false when the key is missing, so an absent flag means
            // editable.
            isReadOnly = bundle.getBoolean("isReadOnly")
            type = bundle.getString("value")
            filepath = bundle.getString("filepath")
        }
        // The paint is handed to the view before any stroke exists, so every stroke is drawn red,
        // 6 pixels wide, with round joins and caps.
        mPaint = Paint()
        mPaint.isAntiAlias = true
        mPaint.isDither = true
        mPaint.color = Color.RED
        mPaint.style = Paint.Style.STROKE
        mPaint.strokeJoin = Paint.Join.ROUND
        mPaint.strokeCap = Paint.Cap.ROUND
        mPaint.strokeWidth = 6f
        myView!!.setPaint(mPaint)
        // An existing signature file opens read-only
        if (filepath != null && !filepath!!.isBlank()) {
            isReadOnly = true
            val file = File(filepath!!)
            if (file.exists()) {
                // createFromPath returns null if the file cannot be decoded, which leaves the view
                // without a background.
                val iff = Drawable.createFromPath(filepath)
                // setBackground exists only from API 16, so older devices use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < 16) {
                    myView!!.setBackgroundDrawable(iff)
                } else {
                    myView!!.setBackground(iff)
                }
            }
        }
        if (isReadOnly) {
            btn_sign_okBtn.setVisibility(View.GONE)
        }
        myView!!.setReadOnly(isReadOnly)
        val dialog = this
        btn_sign_okBtn.setOnClickListener { v ->
            if ((myView!!.mX != 0f) || (myView!!.mY != 0f)) {
                if (myView!!.isSkch) {
                    val intent = Intent()
                    // The bitmap matches the view size, and View.draw paints the background as
                    // well as the strokes, so a loaded signature is saved together with any new
                    // ink.
                    val ofScreen = Bitmap.createBitmap(
                        myView!!.getWidth(),
                        myView!!.getHeight(),
                        Bitmap.Config.ARGB_8888
                    )
                    val canvas = Canvas(ofScreen)
                    myView!!.draw(canvas)
                    try {
                        val imageFile = File(Utils.createFile(dialog, "Sign_", type))
                        val fos: OutputStream = FileOutputStream(imageFile)
                        // PNG is lossless, so the quality value of 100 has no effect.
                        ofScreen.compress(Bitmap.CompressFormat.PNG, 100, fos)
                        fos.flush()
                        fos.close()
                        if (filepath != null) {
                            val oldfile = File(filepath!!)
                            // The previous file is removed once the new one is written.
                            if (oldfile.exists() && oldfile.absolutePath != imageFile.absolutePath) oldfile.delete()
                        }
                        intent.putExtra("abs_path", imageFile.absolutePath)
                        setResult(RESULT_OK, intent)
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                        Log.i("QuickMove", "FingerPaintActivity ***** FileNotFoundException: " + e)
                    } catch (e: IOException) {
                        e.printStackTrace()
                        Log.i("QuickMove", "FingerPaintActivity ***** IOException: " + e)
                    }
                    finish()
                } else {
                    Toast.makeText(
                        dialog,
                        dialog.getResources().getString(R.string.please_signature),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            } else {
                Toast.makeText(
                    dialog,
                    dialog.getResources().getString(R.string.please_signature),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        btn_sign_cancel.setOnClickListener { v ->
            val intent = Intent()
            setResult(RESULT_CANCELED, intent)
            finish()
        }
        btn_sign_edit.setOnClickListener { v -> }
        // Clear stays visible even in read-only mode.
        btn_sign_clear.setVisibility(View.VISIBLE)
        // Clearing restores OK, so a loaded signature can be replaced by a new one.
        btn_sign_clear.setOnClickListener { v ->
            isReadOnly = false
            btn_sign_okBtn.setVisibility(View.VISIBLE)
            myView!!.setReadOnly(isReadOnly)
            myView!!.clear()
            if (Build.VERSION.SDK_INT < 16) {
                myView!!.setBackgroundResource(R.drawable.signature_background)
            } else {
                myView!!.background = dialog.resources.getDrawable(R.drawable.signature_background)
            }
        }
    }
}
