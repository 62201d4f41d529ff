/*
 * Builds a document record from a name, remarks and one or more attached images or files, then
 * saves it to the app's document data source for the current job. When the view is created, a
 * positive "DocumentID" argument loads an existing document in edit mode; otherwise a blank
 * Document is used. Its photos list is bound directly to a horizontal PhotosAdapter. Attachments
 * arrive through ImageCreator, either by its callback or through onActivityResult, and each change
 * notifies the adapter and toggles the upload button and hint. saveDoc validates and stamps the
 * record, then either creates it and resets the form, or updates it and finishes the activity.
 */
package com.beldator.sa.execution.fragments.survey

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.textfield.TextInputEditText
import com.beldator.sa.execution.BottomTabActivityTask
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.PhotosAdapter
import com.beldator.sa.execution.db.Document
import com.beldator.sa.execution.db.Photo
import com.beldator.sa.execution.image_upload.ImageCreator
import com.beldator.sa.execution.image_upload.ImageFilePath
import com.beldator.sa.execution.utils.PathUtils
import com.beldator.sa.execution.utils.Utils

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DocumentFragment : Fragment(), PhotosAdapter.PhotoAdapterCallBack {
    private var surveyApp: SurveyApp? = null
    private var txtFileName: TextInputEditText? = null
    private var docRemarks: TextInputEditText? = null
    private var imageCreator: ImageCreator? = null
    /**
     * URI of the last picked file that passed the extension check; saveDoc turns it into
     * file_abs_path, and refresh() leaves it as it is.
     */
    private var absPath: Uri? = null

    /**
     * Set only by populateDocument; saveDoc uses it to choose between update and create.
     */
    var isUpdate = false
    private var bottomTabActivityTask: BottomTabActivityTask? = null
    var deleteIdSet: MutableSet<Int> = HashSet()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val rootView = inflater.inflate(R.layout.fragment_document, container, false)
        // The host activity must be a BottomTabActivityTask, or this cast throws.
        bottomTabActivityTask = activity as BottomTabActivityTask
        surveyApp = requireActivity().application as SurveyApp
        init(rootView)
        return rootView
    }

    @JvmField
    internal var btnUploadDoc: AppCompatImageView? = null

    @JvmField
    internal var textView: TextView? = null

    @JvmField
    internal var recyclerView: RecyclerView? = null

    @JvmField
    internal var document: Document? = null

    @JvmField
    internal var photosAdapter: PhotosAdapter? = null
    private fun init(rootView: View) {
        btnUploadDoc = rootView.findViewById(R.id.btnUploadDoc)
        textView = rootView.findViewById(R.id.text)
        txtFileName = rootView.findViewById(R.id.txtFileName)
        docRemarks = rootView.findViewById(R.id.txtDocDescription)
        recyclerView = rootView.findViewById(R.id.rvImageContainer)
        recyclerView!!.setLayoutManager(LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false))
        setHasOptionsMenu(true)
        requireActivity().title = getString(R.string.document)
        btnUploadDoc!!.setOnClickListener(
            View.OnClickListener { v: View? ->
                if (imageCreator == null) {
                    // Created on the first tap and then reused; its callback appends the new photo
                    // to the current document's list.
                    imageCreator =
                        ImageCreator(this) { photo: Photo? ->
                            document!!.photos.add(photo!!)
                            photosAdapter!!.notifyItemInserted(document!!.photos.size - 1)
                            if (document!!.photos.size < 1) {
                                btnUploadDoc!!.visibility = View.VISIBLE
                                textView!!.setVisibility(View.VISIBLE)
                            } else {
                                btnUploadDoc!!.visibility = View.GONE
                                textView!!.setVisibility(View.GONE)
                            }
                        }
                    imageCreator!!.type = ImageCreator.DOCUMENT
                }
                // Every tap restarts capture; the results come back through the callback above or
                // through onActivityResult.
                imageCreator!!.callCamera(false)
            })
        // A missing argument falls back to -1, so any id of zero or less starts a new document.
        val documentId = requireArguments().getLong("DocumentID", -1)
        if (documentId > 0) {
            document = surveyApp!!.mDocumentDataSource.getDocument(documentId)
            populateDocument()
        } else {
            document = Document()
        }
        // Must run after document is assigned, because the adapter wraps that document's photos
        // list.
        setAdapter()
    }

    private fun populateDocument() {
        // Switches saveDoc to the update branch.
        isUpdate = true
        txtFileName!!.setText(document!!.docName)
        docRemarks!!.setText(document!!.remarks)
        if (document!!.photos.size >= 1) {
            btnUploadDoc!!.visibility = View.GONE
            textView!!.setVisibility(View.GONE)
        }
    }

    /**
     * Resets the form for the next entry after a create; the upload controls then follow the new
     * document's photo count.
     */
    fun refresh() {
        txtFileName!!.setText("")
        docRemarks!!.setText("")
        document = Document()
        if (document!!.photos.size < 1) {
            btnUploadDoc!!.visibility = View.VISIBLE
            textView!!.setVisibility(View.VISIBLE)
        } else {
            btnUploadDoc!!.visibility = View.GONE
            textView!!.setVisibility(View.GONE)
        }
        setAdapter()
    }

    fun setAdapter() {
        // The adapter holds the same list that insert and delete change, so each change only needs
        // a notify call; a new adapter is needed whenever document is replaced.
        photosAdapter = PhotosAdapter(requireContext(), document!!.photos, this, true, false)
        recyclerView!!.setAdapter(photosAdapter)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ImageCreator.TAKE_PHOTO) {
                imageCreator?.createNew(requestCode) { photo: Photo? ->
                    document!!.photos.add(photo!!)
                    photosAdapter!!.notifyItemInserted(document!!.photos.size - 1)
                    if (document!!.photos.size < 1) {
                        btnUploadDoc!!.visibility = View.VISIBLE
                        textView!!.setVisibility(View.VISIBLE)
                    } else {
                        btnUploadDoc!!.visibility = View.GONE
                        textView!!.setVisibility(View.GONE)
                    }
                }
            } else if (requestCode == ImageCreator.SELECT_PHOTO) {
                imageCreator?.create(data, requestCode)
            } else if (requestCode == ImageCreator.SELECT_FILE && data != null) {
                // A picked file is accepted only as an image or a PDF
                val path =
                    PathUtils.getPath(
                        requireActivity(),
                        data.data!!,
                        requestCode
                    )
                // The extension match is case-sensitive, so "scan.pdf" is accepted but "scan.PDF"
                // is rejected.
                if (path.toString().endsWith(".png") || path.toString()
                        .endsWith(".jpg") || path.toString()
                        .endsWith(".jpeg") || path.toString().endsWith(".pdf")
                ) {
                    imageCreator?.create(data, requestCode)
                    // Kept so that saveDoc can resolve a file path for the attachment.
                    absPath = data.data
                } else {
                    // A rejected file shows the upload controls again so the user can pick
                    // another.
                    Utils.showMsg(txtFileName!!, R.string.please_select_img_pdf)
                    btnUploadDoc!!.visibility = View.VISIBLE
                    textView!!.setVisibility(View.VISIBLE)
                }
            }
        }
    }

    fun saveDoc() {
        // A completed job is read-only, so nothing is saved.
        if (requireActivity() is BottomTabActivityTask && (requireActivity() as BottomTabActivityTask).isJobCompleted) {
            Utils.showMsg(requireActivity(), R.string.job_is_already_completed)
            return
        }
        // Becomes null when the field or its text is null, which the check below treats as
        // invalid.
        val string = if (txtFileName != null && txtFileName!!.text != null) txtFileName!!.text.toString() else null
        // Needs at least one attachment and a name that is not blank; for example, a name of "   "
        // fails and falls to the error branch.
        if (document != null && (!document!!.photos.isEmpty()) && string != null && !string.isBlank()) {
            document!!.docName = string
            document!!.remarks = docRemarks!!.text.toString()
            // Both the survey and execution ids take the same job id from the host activity.
            document!!.survey_id = bottomTabActivityTask!!.jobId
            document!!.execution_id = bottomTabActivityTask!!.jobId
            // Records only the current day as a two-digit day, a two-digit month and a four-digit
            // year, in the device locale.
            document!!.upload_date =
                SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date())
            if (absPath != null) {
                document!!.file_abs_path = ImageFilePath(activity).getPath(absPath)
            }
            // A create keeps the screen open for another document, while an update closes the
            // activity.
            if (!isUpdate) {
                surveyApp!!.mDocumentDataSource.createDocument(document!!)
                Utils.showMsg(txtFileName!!, R.string.doc_added)
                refresh()
                Utils.hideSoftKeyboard(activity)
            } else {
                surveyApp!!.mDocumentDataSource.updateDocument(document!!)
                Utils.showMsg(txtFileName!!, R.string.document_updated)
                requireActivity().finish()
                Utils.hideSoftKeyboard(activity)
            }
        } else {
            // Validation failed, so the upload controls are shown again with an error message.
            btnUploadDoc!!.visibility = View.VISIBLE
            textView!!.setVisibility(View.VISIBLE)
            Utils.showMsg(txtFileName!!, R.string.no_doc_attached_error)
            Utils.hideSoftKeyboard(activity)
        }
    }

    /**
     * Selection is not tracked on this screen.
     */
    override fun setSelectedPosition(position: Int) {
    }

    override fun setSelectedImageView(photo: Photo, isDialog: Boolean) {
        // Opens the attachment's stored file through the chooser from Utils.
        Utils.openChooserForFile(activity, photo.photo_abs_name)
    }

    override fun deletePhoto(photo: Photo) {
        // The index is read before removal so that the notify call targets the right row; it is -1
        // if the photo is not in the list, and then no row is notified.
        val index = document!!.photos.indexOf(photo)
        document!!.photos.remove(photo)
        // The record is deleted from the photo data source even when it was not in this document's
        // list.
        surveyApp!!.mPhotoDataSource.deletePhoto(photo)
        if (index >= 0) photosAdapter!!.notifyItemRemoved(index)
        // Once the last attachment is removed, the upload prompt appears again.
        if (document!!.photos.size < 1) {
            btnUploadDoc!!.visibility = View.VISIBLE
            textView!!.setVisibility(View.VISIBLE)
        }
    }
}
