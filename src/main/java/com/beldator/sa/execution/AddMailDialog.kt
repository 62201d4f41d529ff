/*
 * Creates a new mail template or renames an existing one from a single title field. A MailTemplate
 * parcelable under "mail_template" switches the activity to update mode and prefills the title. On
 * OK, a blank title shows a toast and keeps the dialog open. Otherwise the template is updated
 * through the application's mail template data source, or a new one is created from -1L, 4, the
 * title and an empty string. Either way the template is returned under "mail_template" with
 * RESULT_OK. Cancel finishes without setting a result.
 */
package com.beldator.sa.execution

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.beldator.sa.execution.db.MailTemplate

class AddMailDialog : Activity() {


    companion object {
        const val CREATE = 1
        const val UPDATE = 2
    }

    private var mailForUpdate: MailTemplate? = null
    private var surveyApp: SurveyApp? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // get a parcelable if it was sent (signal to update vs create)
        mailForUpdate = intent.getParcelableExtra("mail_template")
        // Must be set before the OK handler runs, since both branches go through its mail template
        // data source.
        surveyApp = application as SurveyApp


        setContentView(R.layout.activity_add_mail_dialog)

        // populate the content if our intent had a parcelable
        if (mailForUpdate != null) {
            populateTitle(mailForUpdate!!)

        }

        findViewById<Button>(R.id.btnABCOk).setOnClickListener {

            if(findViewById<EditText?>(R.id.txtLetterTitle).text.toString().isBlank()){
                Toast.makeText(this,this.getString(R.string.enter_details), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }

            val intent: Intent = Intent()
            if (mailForUpdate != null) {
                //update the entry and return
                mailForUpdate!!.subject = findViewById<EditText?>(R.id.txtLetterTitle).text.toString()
                surveyApp!!.mMailTemplateDataSource.updateMailTemplate(mailForUpdate!!)
                intent.putExtra("mail_template", mailForUpdate)
                setResult(Activity.RESULT_OK, intent)
                // close the dialog
                finish()
            } else {
                val newItem = MailTemplate(-1L, 4, findViewById<EditText?>(R.id.txtLetterTitle).text.toString(), "")
                // create a new one and return
                surveyApp!!.mMailTemplateDataSource.createMailTemplate(newItem)
                intent.putExtra("mail_template", newItem)
                setResult(Activity.RESULT_OK, intent)

                Toast.makeText(this,"Template title saved", Toast.LENGTH_SHORT).show()
                finish()
            }


        }

        findViewById<Button>(R.id.btnABCCancel).setOnClickListener {
            finish()
        }



    }
    fun populateTitle(mailTemplate: MailTemplate) {
        setText(findViewById<EditText?>(R.id.txtLetterTitle), mailTemplate.subject)
    }
    /**
     * Trims characters with codes up to 0x20 from both ends only to test for content; if anything
     * remains, the original untrimmed string is set, so "  Quote " is shown as "  Quote ". Null,
     * empty or all-whitespace input leaves the view unchanged.
     */
    private fun setText(tv: TextView?, str: String?) {
        if (str != null) {
            val s = str
            var start = 0
            var end = s.length - 1
            var startFound = false

            // The first phase walks start forward to the first visible character, and the second
            // walks end back to the last one; for an empty string end is -1 and the loop never
            // runs.
            while (start <= end) {
                val startChar = s[if (startFound) end else start]
                val isSpace = startChar.code <= 0x20         // anything 0x20 or less
                if (!startFound) {
                    if (!isSpace) startFound = true else start++
                } else {
                    if (!isSpace) break else end--
                }
            }
            val newStr = s.subSequence(start, end + 1).toString()

            if (newStr.length > 0) {
                tv!!.text = s
                return
            }
            return
        }

    }


}
