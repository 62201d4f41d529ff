/*
 * Turns an image button into a launcher for SignatureDialogActivity. The host sets job, signature,
 * summary, item and read-only values through the setters, and a click forwards them as intent
 * extras. Every constructor installs the click listener, so inflated and code-created instances
 * both respond. Until a positive job id has been set, a click only shows a toast.
 */
package com.beldator.sa.execution.customWidgets

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.util.Log
import android.view.View
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageButton
import com.beldator.sa.execution.R

class SignatureButton : AppCompatImageButton {
    private var mContext: Context? = null
    private var mButtonId: Int = 0

    private var jobId: Long = 0
    private var signType: String? = null
    private var summaryType: String? = null
    private var itemId: Long = 0
    private var isReadOnly: Boolean = false
    /**
     * Sent unchanged as the delivery_note_id extra, and stays -1 unless the caller assigns it.
     */
    var delivery_note_id: Long = -1

    constructor(context: Context) : super(context) {
        this.mContext = context
        mButtonId = id
        Log.i("MY_WIDGET_ID", "TimeButton : ID : " + mButtonId)
        setOnClickListener(MyOnClickListener())

    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        this.mContext = context
        mButtonId = id
        Log.i("MY_WIDGET_ID", "TimeButton : ID : " + mButtonId)
        setOnClickListener(MyOnClickListener())

    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int)
            : super(context, attrs, defStyle) {
        this.mContext = context
        mButtonId = id
        Log.i("MY_WIDGET_ID", "TimeButton : ID : " + mButtonId)
        setOnClickListener(MyOnClickListener())

    }

    inner class MyOnClickListener : OnClickListener {
        override fun onClick(v: View) {
            // jobId starts at 0, so setJobId must be called with a positive value before a click
            // opens the dialog. Zero or negative ids fall to the toast branch.
            if (jobId > 0) {
                val intent = Intent()
                intent.setClass(this@SignatureButton.mContext!!, SignatureDialogActivity::class.java)
                intent.putExtra("jobId", jobId)
                intent.putExtra("sign_type", signType)
                intent.putExtra("summary_type", summaryType)
                intent.putExtra("isReadOnly", isReadOnly)
                intent.putExtra("item_id", itemId)
                intent.putExtra("delivery_note_id", delivery_note_id)
                (mContext as Activity).startActivityForResult(intent, 2)
                // The intent was started for result with request code 2 on the context cast to
                // Activity, so the button must live in an Activity, and that activity's
                // onActivityResult receives the result. The button then takes focus, also in touch
                // mode.
                v.isFocusable = true
                v.isFocusableInTouchMode = true
                v.requestFocus()
            } else {
                Toast.makeText(context, R.string.please_create_job, Toast.LENGTH_SHORT).show()
            }
        }
    }


    fun setJobId(jobId: Long) {
        this.jobId = jobId
    }

    fun setSignType(signType: String) {
        this.signType = signType
    }

    fun setItemId(itemId: Long) {
        this.itemId = itemId
    }

    fun setSummaryType(summaryType: String) {
        this.summaryType = summaryType
    }

    fun setReadOnly(readOnly: Boolean) {
        isReadOnly = readOnly
    }

}
