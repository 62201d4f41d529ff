/*
 * Shows a form for recording an expense against the host activity's job: a date, a description, an
 * amount and attached photos. onCreateView reads an optional "UpdateExpenseId" argument and then
 * either loads that expense and fills the form (update mode) or starts a blank ExpenseType. The
 * current expense's photos list is handed to PhotosAdapter, so photos added by the ImageCreator
 * callback and photos removed in deletePhoto change the adapter's data, which is then refreshed.
 * saveExpense validates the fields and writes through mExpenseDataSource. It then resets the form
 * with a fresh expense and a new adapter.
 */
package com.beldator.sa.execution.fragments.survey

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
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
import com.beldator.sa.execution.customWidgets.DateButton
import com.beldator.sa.execution.db.ExpenseType
import com.beldator.sa.execution.db.Photo
import com.beldator.sa.execution.image_upload.ImageCreator
import com.beldator.sa.execution.utils.PathUtils
import com.beldator.sa.execution.utils.Utils
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ExpensesFragment : Fragment(), PhotosAdapter.PhotoAdapterCallBack {

    private var bottomTabActivityTask: BottomTabActivityTask? = null
    private var isUpdate = false
    private var expenseDate: DateButton? = null
    private var expDescription: TextInputEditText? = null
    private var expAmount: TextInputEditText? = null
    private var rvThumbnails: RecyclerView? = null
    internal var photoAdapter: PhotosAdapter? = null
    var deleteIdSet: Set<Int>? = null
    private var oldExpenseId: Long = 0
    internal var imgUpload: AppCompatImageView? = null
    private var imageCreator: ImageCreator? = null
    private var filePath: String? = null
    private var surveyApp: SurveyApp? = null
    internal var expense: ExpenseType? = null

    override fun onAttach(activity: Context) {
        super.onAttach(activity)

        // The cast throws ClassCastException if the host is not a BottomTabActivityTask. Every
        // later use of bottomTabActivityTask and surveyApp depends on these two assignments.
        bottomTabActivityTask = activity as BottomTabActivityTask
        surveyApp = bottomTabActivityTask!!.applicationContext as SurveyApp
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {

        val root = inflater.inflate(R.layout.fragment_expenses, container, false)

        val bundle = arguments
        if (bundle != null) {
            // A missing key gives -1. Only a positive id counts as an existing expense, so 0 or -1
            // leads to a blank new expense.
            oldExpenseId = bundle.getLong("UpdateExpenseId", -1L)
        }
        init(root)

        if (oldExpenseId > 0) {
            expense = surveyApp!!.mExpenseDataSource.getExpense(oldExpenseId)
            populateExpense()
        } else
            expense = ExpenseType()
        setAdapter()

        imgUpload!!.setOnClickListener {
            if (imageCreator == null) {
                // The creator is built on the first click and reused afterwards. Its callback
                // reads expense only when it runs, so after reset() new photos go to the new
                // expense.
                imageCreator = ImageCreator(this@ExpensesFragment) { photoDb ->

                    expense!!.photos.add(photoDb!!)
                    photoAdapter!!.notifyDataSetChanged()
                    // The upload button is hidden as soon as the list holds one photo, so the form
                    // offers one attachment at a time.
                    if (expense!!.photos.size >= 1) {
                        imgUpload!!.visibility = View.GONE
                    } else {
                        imgUpload!!.visibility = View.VISIBLE
                    }
                }
                imageCreator!!.type = ImageCreator.EXPENSE
            }
            imageCreator!!.callCamera(false)
        }

        return root
    }

    private fun init(root: View) {
        imgUpload = root.findViewById(R.id.listImgUpload)
        expenseDate = root.findViewById(R.id.btnExpenseDate)
        expenseDate!!.text = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date())

        expDescription = root.findViewById(R.id.edtExpenseDescription)
        expAmount = root.findViewById(R.id.edtExpenseAmt)
        rvThumbnails = root.findViewById(R.id.rvImages)
        rvThumbnails!!.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)

        setHasOptionsMenu(true)
        requireActivity().title = getString(R.string.expenses)
        // Any keystroke that would leave the amount outside 0..100000000 is dropped.
        expAmount!!.filters = arrayOf<InputFilter>(InputFilterMinMax(0F, 100000000F))
    }

    fun saveExpense() {
        val jobId = bottomTabActivityTask!!.jobId
        val job_db_id = bottomTabActivityTask!!.jobId


        // A jobId of -1 means there is no job to attach the expense to.
        if (jobId == -1L) {
            Utils.showMsg(expDescription!!, R.string.job_failed)
            return
        }
        if ((requireActivity() is BottomTabActivityTask) && (requireActivity() as BottomTabActivityTask).isJobCompleted) {
            Utils.showMsg(requireActivity(), R.string.job_is_already_completed)
            return
        }

        // If the description or amount is blank, nothing is saved and the else branch marks one
        // field with an error.
        if (expDescription!!.text != null && expDescription!!.text.toString()
                .isNotBlank() && expAmount!!.text != null && expAmount!!.text.toString().isNotBlank()
        ) {
            expense!!.expDate = expenseDate!!.text.toString()
            expense!!.expDesc = expDescription!!.text.toString()
            expense!!.billDocPath = filePath
            try {
                // toFloatOrNull returns null for text such as "1.2.3", so the amount becomes 0f
                // rather than failing.
                expense!!.expAmt = expAmount!!.text.toString().toFloatOrNull() ?: 0f
            } catch (e: Exception) {
                expense!!.expAmt = 0f
            }
            // The expense is saved only when amount, description and date all hold text.
            if (hasText(expAmount!!)
                && hasText(expDescription!!)
                && hasText(expenseDate!!)
            ) {
                // An update finishes the activity, while a new expense stays on the form for the
                // next entry. In both cases reset() still runs after this branch.
                if (isUpdate) {
                    surveyApp!!.mExpenseDataSource.updateExpense(expense!!)
                    Utils.showMsg(expDescription!!, R.string.expense_update)
                    requireActivity().finish()
                } else {
                    // job_id is set only for a new expense; an updated one keeps the job_id it was
                    // loaded with.
                    expense!!.job_id = job_db_id
                    surveyApp!!.mExpenseDataSource.createExpense(expense!!)
                    Utils.showMsg(expDescription!!, R.string.expense_add)
                }
                reset()
                Utils.hideSoftKeyboard(activity)
            }

        } else {
            // The amount error is shown only when the description is filled, so each failed
            // attempt flags just one field.
            if (expDescription!!.text != null && expDescription!!.text.toString().isNotBlank()) {
                expAmount!!.error = getString(R.string.enter_amount_error)
            } else
                expDescription!!.error = getString(R.string.no_desc_error)
        }
    }

    // True when the field holds text other than whitespace
    private fun hasText(text: TextView): Boolean {
        if (text.text == null) {
            return false
        }
        // The trim predicate strips spaces and control characters, so text made only of spaces and
        // tabs trims to empty and counts as no text.
        return text.text.toString().trim { it <= ' ' }.isNotEmpty()
    }


    /**
     * Works out the text the field would hold after the edit: the part of dest before dstart, then
     * source, then the part of dest from dend. Returning null accepts the edit and "" rejects it.
     * For example, typing 9 after "99999999" gives 999999999, which is above the max, so the
     * keystroke is dropped.
     */
    inner class InputFilterMinMax constructor(private val min: Float, private val max: Float) :
        InputFilter {

        override fun filter(
            source: CharSequence,
            start: Int,
            end: Int,
            dest: Spanned,
            dstart: Int,
            dend: Int
        ): CharSequence? {
            try {
                // Text that does not parse becomes 0f and so falls in range. Clearing the field to
                // empty is therefore always accepted.
                val input =
                    (dest.subSequence(0, dstart).toString() + source + dest.subSequence(
                        dend,
                        dest.length
                    )).toFloatOrNull() ?: 0f
                if (isInRange(min, max, input))
                    return null
            } catch (e: NumberFormatException) {
            }

            return ""
        }

        private fun isInRange(a: Float, b: Float, c: Float): Boolean {
            // The range check accepts the bounds in either order.
            return if (b > a) c in a..b else c in b..a
        }

    }

    private fun populateExpense() {
        expDescription!!.setText(expense!!.expDesc)
        expenseDate!!.text = expense!!.expDate
        // Float.toString shows a whole amount with a trailing ".0", for example 100f becomes
        // "100.0".
        expAmount!!.setText(expense!!.expAmt.toString())
        filePath = expense!!.billDocPath
        if (expense!!.photos.size >= 1) {
            imgUpload!!.visibility = View.GONE
        }
        // This flag makes saveExpense call updateExpense instead of createExpense.
        isUpdate = true
    }

    private fun setAdapter() {
        // The adapter holds the expense's own photos list. After reset() replaces expense, a new
        // adapter must be built so that it points at the new list.
        photoAdapter = PhotosAdapter(requireActivity(), expense!!.photos, this, true, false)
        rvThumbnails!!.adapter = photoAdapter
    }

    private fun reset() {
        expense = ExpenseType()
        expDescription!!.setText("")
        expAmount!!.setText("")
        filePath = null
        // Set back to today's date.
        expenseDate!!.text = SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(Date())
        // The visibility follows whatever photos the new ExpenseType starts with.
        if (expense!!.photos.size >= 1) {
            imgUpload!!.visibility = View.GONE
        } else {
            imgUpload!!.visibility = View.VISIBLE
        }
        setAdapter()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        if (resultCode == Activity.RESULT_OK) {
            // Codes 2 and 3 go straight to imageCreator, which exists only if the upload button
            // was clicked on this instance; a screen recreated meanwhile has none and drops the result.
            if (requestCode == ImageCreator.TAKE_PHOTO || requestCode == ImageCreator.SELECT_PHOTO) {
                imageCreator?.create(intent, requestCode)
            } else if (requestCode == ImageCreator.SELECT_FILE && intent != null) {
                val path = PathUtils.getPath(
                    requireActivity(), intent.data!!, requestCode
                )
                // The extension check is case-sensitive, so a path ending in ".JPG" gets the error
                // message.
                if (!path.toString().endsWith(".png") && !path.toString()
                        .endsWith(".jpg") && !path.toString().endsWith(".jpeg") && !path.toString()
                        .endsWith(".pdf")
                ) {
                    Utils.showMsg(expDescription!!, R.string.please_select_img_pdf)
                    imgUpload!!.visibility = View.VISIBLE
                } else {
                    imageCreator?.create(intent, requestCode)
                    // The chosen path is kept and later saved as billDocPath by saveExpense.
                    filePath = path
                }

            }
        }
    }


    override fun setSelectedPosition(selectedPos: Int) {
    }

    override fun setSelectedImageView(photo: Photo, isCaptured: Boolean) {
        // Opens the photo's file through a chooser, using its absolute name.
        Utils.openChooserForFile(activity, photo.photo_abs_name)
    }

    /**
     * Removes the photo both from the in-memory list and through mPhotoDataSource. The upload
     * button is then shown again so another photo can be added.
     */
    override fun deletePhoto(photo: Photo) {
        expense!!.photos.remove(photo)
        surveyApp!!.mPhotoDataSource.deletePhoto(photo)
        photoAdapter!!.notifyDataSetChanged()
        imgUpload!!.visibility = View.VISIBLE
    }
}
