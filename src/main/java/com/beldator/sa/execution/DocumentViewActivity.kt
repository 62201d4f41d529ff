/*
 * Displays a stored document's or expense's attached file, as an image inside a scroll view or as
 * a PDF, together with its saved signature, and lets the user sign again. onCreate reads the
 * "document_type" and "document_id" extras, loads the matching record from the app's data source,
 * shows its signature and passes the attachment's file URI to loadDoc, which picks the viewer by
 * file extension. Tapping the signature text opens CustomSignatureDialog, and onActivityResult
 * shows the returned file and saves its path on the same record. The type, doc and expenseType
 * values set in onCreate decide which record onActivityResult updates.
 */
package com.beldator.sa.execution

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import com.github.barteksc.pdfviewer.PDFView
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle
import com.beldator.sa.execution.db.Document
import com.beldator.sa.execution.db.ExpenseType
import com.beldator.sa.execution.image_upload.ImageFilePath
import com.beldator.sa.execution.utils.Utils
import java.io.File

class DocumentViewActivity : AppCompatActivity() , OnPageChangeListener,OnLoadCompleteListener, OnPageErrorListener {

    private var pdfView: PDFView? = null
    private var imgView: ImageView? = null
    /**
     * Current signature file path; it is sent to the signature dialog and replaced by the path the
     * dialog returns.
     */
    private var filepath: String? = null
    private var type: String? = null
    /**
     * Stays -1 when no extras arrive; Bundle.getLong gives 0 if the extras lack "document_id".
     */
    private var doc_id: Long = -1
    private var imgSignature: ImageView? = null
    private var txtSignature: TextView? = null
    private var scrollView: ScrollView? = null
    private var app: SurveyApp? = null
    /**
     * Request code passed to startActivityForResult for the signature dialog.
     */
    private var request_Code = 100
    /**
     * Only one of doc and expenseType is loaded, chosen by type; the other stays null.
     */
    private var doc: Document? = null
    private var expenseType: ExpenseType? = null

    /**
     * Returns true at once when access is granted or below API 23; otherwise it asks for
     * READ_EXTERNAL_STORAGE with request code 3 and returns false before the user answers.
     */
    fun isReadStoragePermissionGranted(): Boolean {
        return if (Build.VERSION.SDK_INT >= 23) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                true
            } else {
                ActivityCompat.requestPermissions(
                    this,
                    arrayOf<String>(Manifest.permission.READ_EXTERNAL_STORAGE),
                        3
                )
                false
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            true
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_document_view)
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        supportActionBar!!.setHomeButtonEnabled(true)
        app = application as SurveyApp
        pdfView = findViewById<PDFView>(R.id.pdfView)
        imgView = findViewById<ImageView>(R.id.img)
        imgSignature = findViewById<ImageView>(R.id.imgSignature)
        scrollView = findViewById<ScrollView>(R.id.scrollView)
        txtSignature = findViewById<TextView>(R.id.txtSignature)
        if (!isReadStoragePermissionGranted()) {
            isReadStoragePermissionGranted()
        }
        val extras = intent.extras
        if (extras != null) {
            type = extras.getString("document_type")
            doc_id = extras.getLong("document_id")
            // The match ignores case, so "Document" and "DOCUMENT" both load from
            // mDocumentDataSource.
            if ("document".equals(type, ignoreCase = true)) {
                doc = app!!.mDocumentDataSource.getDocument(doc_id)
                val uri = Uri.fromFile(File(Utils.getPhotoAbsPath(doc!!.photos)))
                if (doc!!.sign_abs_path != null) {
                    imgSignature!!.setImageURI(Uri.fromFile(File(doc!!.sign_abs_path!!)))
                }
                // May be null when the document has no signature yet; the dialog then receives a
                // null "filepath".
                filepath = doc!!.sign_abs_path
                loadDoc(uri)

            } else if ("expenses".equals(type, ignoreCase = true)) {
                expenseType = app!!.mExpenseDataSource.getExpense(doc_id)
                // When this is null nothing is loaded or shown, and filepath stays null.
                if (Utils.getAllFileNames(expenseType!!.photos) != null) {
                    val uri = Uri.fromFile(
                        File(
                            Utils.getPhotoAbsPath(
                                expenseType!!.photos
                            )
                        )
                    )
                    if (expenseType!!.signaturePath != null) {
                        imgSignature!!.setImageURI(
                            Uri.fromFile(
                                File(
                                    expenseType!!.signaturePath
                                )
                            )
                        )
                    }
                    filepath = expenseType!!.signaturePath
                    loadDoc(uri)
                }
            }
        }
        // The dialog's result comes back to onActivityResult with request_Code.
        txtSignature!!.setOnClickListener(View.OnClickListener {
            val intent = Intent(this@DocumentViewActivity, CustomSignatureDialog::class.java)
            intent.putExtra("value", "sign")
            intent.putExtra("filepath", filepath)
            startActivityForResult(intent, request_Code)
        })
    }

    /**
     * Resolves the URI to a path with ImageFilePath and picks a viewer by its suffix. The check is
     * case-sensitive, so "scan.PNG" gets the toast rather than the image view.
     */
    private fun loadDoc(uri: Uri) {
        val path: String = ImageFilePath(this).getPath(uri)
        if ((path.endsWith(".png") || (path.endsWith(".jpg") || path.endsWith(".jpeg")))) {
            // Images show inside the scroll view while the PDF view is hidden; the PDF branch does
            // the reverse.
            scrollView!!.visibility = View.VISIBLE
            pdfView!!.visibility = View.GONE
            imgView!!.setImageURI(uri)
        } else if (path.endsWith(".pdf")) {
            scrollView!!.visibility = View.GONE
            pdfView!!.visibility = View.VISIBLE
            // Opens on page 0 with 10 dp between pages, and this activity receives page, load and
            // error events.
            pdfView!!.fromUri(uri) // all pages are displayed by default
                .defaultPage(0)
                .onPageChange(this)
                .enableAnnotationRendering(true) // render annotations (such as comments, colors or forms)
                .onLoad(this)
                .scrollHandle(DefaultScrollHandle(this))
                .spacing(10) // in dp
                .onPageError(this)
                .load()
        } else {
            Toast.makeText(applicationContext, "Only PDF or Image file ", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if ((requestCode == request_Code || resultCode == RESULT_OK) && null != data) {
            val abs_path = data.getStringExtra("abs_path")
            // A result without "abs_path" changes nothing.
            if (abs_path != null) {
                imgSignature!!.setImageURI(Uri.fromFile(File(abs_path)))
                // The new path is kept so that a second signing passes this file to the dialog.
                this.filepath = abs_path
                // The signature path is saved on whichever record onCreate loaded, so the change
                // persists after the screen closes.
                if ("document".equals(type, ignoreCase = true)) {
                    doc!!.sign_abs_path = abs_path
                    app!!.mDocumentDataSource.updateDocument(doc!!)
                } else if ("expenses".equals(type, ignoreCase = true)) {
                    expenseType!!.signaturePath = abs_path
                    app!!.mExpenseDataSource.updateExpense(expenseType!!)
                }
            }
        }
    }

    /**
     * Required by OnLoadCompleteListener; nothing happens when loading finishes.
     */
    override fun loadComplete(nbPages: Int) {

    }

    override fun onPageChanged(page: Int, pageCount: Int) {

    }

    /**
     * Page render errors are received here but not acted on.
     */
    override fun onPageError(page: Int, t: Throwable?) {

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The action bar's up arrow closes this screen.
        if (item.itemId == android.R.id.home) {
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

}
