/*
 * Manages master feedback questions: the user types a question, picks a service type, a template
 * and, for the rating template, a rating type, then saves it through the app's feedback question
 * data source and reloads the list. onCreateView calls init, which calls createList to fill the
 * three dropdown lists before any adapter is built; onResume then rebuilds the list adapter. The
 * public forUpdate loads an existing question into the form, and the add button then goes through
 * createOrUpdate and create, where isUpdate picks update or insert. The options menu's delete item
 * clears the whole table, or calls the adapter's delete when isDelete is set, and its visibility
 * follows the adapter's row count.
 */
package com.beldator.sa.execution.fragments.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.Fragment
import com.google.android.material.button.MaterialButton
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.MaterialAutoCompleteTextView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.MasterFeedbackQuestionAdapter
import com.beldator.sa.execution.db.MasterFeedbackQuestion
import com.beldator.sa.execution.utils.Utils

class MasterFeedbackQuestionFragment : Fragment(), View.OnClickListener {

    private var mContext: Context? = null
    private var mSurveyApp: SurveyApp? = null
    /**
     * One reused instance, created in init: forUpdate copies only the id into it, and create
     * overwrites every other field from the form before each insert or update.
     */
    private var feedbackQuestion: MasterFeedbackQuestion? = null

    private var listFeedbackQuestion: ListView? = null
    private var edtQuestion: TextInputEditText? = null
    private var btnAddQuestion: MaterialButton? = null

    /**
     * Set by forUpdate and reset to false after every add click, including one that fails
     * validation.
     */
    private var isUpdate = false
    private var spinnerServiceType: MaterialAutoCompleteTextView? = null
    private var spinnerTemplateType: MaterialAutoCompleteTextView? = null
    private var spinnerRatingType: MaterialAutoCompleteTextView? = null
    private var spinnerRatingTypeTextField: TextInputLayout? = null
    private var serviceList: Array<String>? = null
    private var templateList: MutableList<String>? = null
    private var ratingList: MutableList<String>? = null

    private var deleteMenu: MenuItem? = null
    /**
     * When true, a confirmed delete calls adapter.delete() instead of clearing the table;
     * createOrUpdate resets it to false.
     */
    var isDelete: Boolean = false
    private var adapter: MasterFeedbackQuestionAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val root = inflater.inflate(R.layout.fragment_feedback_question_settings, container, false)
        // The cast needs the application class to be SurveyApp; later methods dereference
        // mSurveyApp with !!, so init must have run first.
        mSurveyApp = requireActivity().application as SurveyApp
        mContext = activity
        init(root)
        return root
    }

    private fun init(view: View) {
        // A mode value of 0 shows the edit group and the options menu; a missing key reads as -1
        // and hides both.
        val sharedPreference = mSurveyApp!!
            .getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)

        val lytMenu = view.findViewById<Group>(R.id.lytEdit)

        edtQuestion = view.findViewById(R.id.edtQuestion)
        spinnerServiceType = view.findViewById(R.id.spinnerServiceType)
        spinnerTemplateType = view.findViewById(R.id.spinnerTemplateType)
        spinnerRatingType = view.findViewById(R.id.spinnerRatingType)
        spinnerRatingTypeTextField = view.findViewById(R.id.spinnerRatingTypeTextField)
        btnAddQuestion = view.findViewById(R.id.btnAddFeedbackQuestion)
        listFeedbackQuestion = view.findViewById(R.id.listFeedbackQuestion)

        requireActivity().setTitle(R.string.feedback_question)
        feedbackQuestion = MasterFeedbackQuestion()

        // Must run before the adapters below, since it assigns serviceList, templateList and
        // ratingList, which are dereferenced with !!.
        createList()

        val dataAdapterService = ArrayAdapter<String>(
            mContext!!,
            R.layout.support_simple_spinner_dropdown_item, serviceList!!
        )

        val dataAdapterTemplate = ArrayAdapter(
            mContext!!,
            R.layout.support_simple_spinner_dropdown_item,
            templateList!!
        )
        val dataAdapterRating = ArrayAdapter(
            mContext!!,
            R.layout.support_simple_spinner_dropdown_item,
            ratingList!!
        )
        // Presets the first entry as a visible default; an empty adapter leaves the field as an
        // empty string.
        spinnerServiceType!!.setText("${if (dataAdapterService.isEmpty) "" else dataAdapterService.getItem(0)}")
        spinnerServiceType!!.setAdapter(dataAdapterService)
        spinnerTemplateType!!.setText("${if (dataAdapterTemplate.isEmpty) "" else dataAdapterTemplate.getItem(0)}")
        spinnerTemplateType!!.setAdapter(dataAdapterTemplate)

        if (sharedPreference.getInt("com.beldator.sa.survey.ApplicationMode", -1) == 0) {
            lytMenu.visibility = View.VISIBLE
            setHasOptionsMenu(true)
        } else {
            lytMenu.visibility = View.GONE
            setHasOptionsMenu(false)
        }

        if (ratingList == null) {
            spinnerRatingType!!.isEnabled = false
            spinnerRatingTypeTextField!!.isEnabled = false
        } else {
            spinnerRatingType!!.setAdapter(dataAdapterRating)
        }

        // Rating type is only shown for the rating template (template id 1)
        spinnerTemplateType!!.onItemClickListener =
            AdapterView.OnItemClickListener { _, _, _, _ ->
                if (Utils.getTemplateInt(activity, spinnerTemplateType!!.text.toString()) == 1) {
                    spinnerRatingType!!.visibility = View.VISIBLE
                    spinnerRatingTypeTextField!!.visibility = View.VISIBLE
                } else {
                    spinnerRatingType!!.visibility = View.GONE
                    spinnerRatingTypeTextField!!.visibility = View.GONE
                }
            }

        btnAddQuestion!!.setOnClickListener(this)
    }

    private fun createList() {
        val iterableTemplate = mSurveyApp!!.mTemplateTypeDataSource.allTemplateType
        val iterableRatingType = mSurveyApp!!.mMasterRatingTypeDataSource.allRatingType

        serviceList = resources.getStringArray(R.array.services_type)
        templateList = ArrayList()
        ratingList = ArrayList()

        // Templates whose templateType is null are skipped; the shown label comes from the numeric
        // key passed to Utils.getTemplateStr.
        for (templateType in iterableTemplate) {
            if (templateType.templateType != null)
                templateList!!.add(
                    Utils.getTemplateStr(
                        activity,
                        templateType.key.toInt()
                    )
                )
        }

        // A null rating type collection is tolerated, and rating types with a null name are left
        // out.
        if (iterableRatingType != null) {
            for (ratingType in iterableRatingType) {
                if (ratingType.name != null)
                    ratingList!!.add(ratingType.name!!)
            }
        }

        // With at least one rating name, the first one (index 0) is preselected.
        if (ratingList!!.size > 0) {
            spinnerRatingType!!.setAdapter(
                ArrayAdapter(
                    mContext!!,
                    R.layout.support_simple_spinner_dropdown_item,
                    ratingList!!
                )
            )
            Utils.setAutocompleteSelection(spinnerRatingType!!, 0)
        }
    }

    override fun onResume() {
        super.onResume()

        // Reloads on every resume, so the list reflects changes made while the fragment was not
        // visible.
        refreshListAdapter()
    }

    fun refreshListAdapter() {
        // Builds a new adapter on each call, replacing the old one; the fragment itself is passed
        // as the third argument.
        val iterable = mSurveyApp!!.mMasterFeedbackQuestionDataSource.getAllQuestion()
        with(requireActivity()) {
            adapter = MasterFeedbackQuestionAdapter(
                this,
                iterable,
                this@MasterFeedbackQuestionFragment
            )
        }
        listFeedbackQuestion!!.adapter = adapter
    }

    /**
     * Switches the form to edit mode for the given question and hides the delete item while
     * editing. A dropdown with no matching entry keeps its current selection.
     */
    fun forUpdate(feedback: MasterFeedbackQuestion) {
        isUpdate = true

        if (deleteMenu != null)
            deleteMenu!!.isVisible = false

        btnAddQuestion!!.setText(R.string.update)
        feedbackQuestion!!.id = feedback.id

        edtQuestion!!.setText(feedback.question)

        // Services are matched by converting each label to its int and comparing it with
        // feedback.serviceType; for example, if the second label maps to that value, index 1 is
        // selected and the loop stops.
        for (i in 0 until serviceList!!.size) {
            if (Utils.getServicesInt(activity, serviceList!![i]) == feedback.serviceType) {
                Utils.setAutocompleteSelection(spinnerServiceType!!, i)
                break
            }
        }

        // Templates are matched case-insensitively by label, after feedback.templateType has been
        // converted to its label.
        for (i in 0 until templateList!!.size) {
            if (templateList!![i].equals(
                    Utils.getTemplateStr(
                        activity,
                        feedback.templateType
                    ), true
                )
            ) {
                Utils.setAutocompleteSelection(spinnerTemplateType!!, i)
                break
            }
        }

        if (feedback.ratingType != null && ratingList != null) {
            for (i in 0 until ratingList!!.size) {
                if (ratingList!![i].equals(feedback.ratingType!!, true)) {
                    Utils.setAutocompleteSelection(spinnerRatingType!!, i)
                    break
                }
            }
        }
    }

    /**
     * Only btnAddQuestion registers this listener, so any click saves the form.
     */
    override fun onClick(view: View) {
        createOrUpdate()
        showOrHideDeleteMenu()
    }

    private fun createOrUpdate() {
        // A blank question shows a message and saves nothing. When the template label equals the
        // rating string, a blank rating type also blocks saving.
        if (edtQuestion?.text != null && !edtQuestion!!.text!!.isBlank()) {
            if (spinnerTemplateType!!.text.toString()
                    .equals(getString(R.string.rating), true)
            ) {
                if (spinnerRatingType!!.text.isNullOrBlank())
                    Utils.showMsg(edtQuestion!!, R.string.please_enter_rating_from_settings)
                else
                    create()
            } else create()
        } else Utils.showMsg(edtQuestion!!, R.string.plase_enter_question)

        // Runs after every attempt, valid or not, so the form always returns to add mode.
        btnAddQuestion!!.setText(R.string.add)
        isUpdate = false

        showOrHideDeleteMenu()
        isDelete = false
    }

    private fun create() {
        feedbackQuestion!!.question = "${edtQuestion!!.text}"
        feedbackQuestion!!.serviceType =
            Utils.getServicesInt(activity, spinnerServiceType!!.text.toString())
        feedbackQuestion!!.templateType =
            Utils.getTemplateInt(activity, spinnerTemplateType!!.text.toString())

        // A rating type is stored only for template id 1; otherwise it is set to null, so a value
        // left on the reused object from an earlier record is not saved.
        if (Utils.getTemplateInt(activity, spinnerTemplateType!!.text.toString()) == 1)
            feedbackQuestion!!.ratingType = spinnerRatingType!!.text.toString()
        else feedbackQuestion!!.ratingType = null

        if (isUpdate) {
            mSurveyApp!!.mMasterFeedbackQuestionDataSource.updateQuestion(feedbackQuestion!!)
            Utils.showMsg(edtQuestion!!, R.string.question_updated)
        } else {
            mSurveyApp!!.mMasterFeedbackQuestionDataSource.insertQuestion(feedbackQuestion!!)
            Utils.showMsg(edtQuestion!!, R.string.questions_added)
        }

        // Only the question text is cleared; the dropdown selections stay for the next entry.
        clear()
        refreshListAdapter()
    }

    private fun clear() {
        edtQuestion!!.setText("")
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.setting_menu, menu)
        // The shared settings menu's filter item is hidden here, and the delete item is kept so
        // showOrHideDeleteMenu can toggle it later.
        menu.findItem(R.id.menuSettingsFilterJob).isVisible = false
        deleteMenu = menu.findItem(R.id.menuSettingsDeleteAll)
        showOrHideDeleteMenu()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuSettingsDeleteAll) {
            // With no adapter or no rows, it shows a message and returns true without opening a
            // dialog.
            if (adapter == null || adapter!!.count == 0) {
                Utils.showMsg(edtQuestion!!, R.string.list_empty)
                return true
            } else {
                val alertDialog = MaterialAlertDialogBuilder(requireActivity())
                alertDialog.setTitle(getString(R.string.delete))
                // isDelete selects both the message and the action: false clears the entire table,
                // and true deletes through the adapter.
                alertDialog.setMessage(if (!isDelete) R.string.confirm_delete_all else R.string.confirm_delete)
                    .setCancelable(false).setPositiveButton(
                        getString(R.string.yes)
                    ) { _, _ ->
                        if (!isDelete) {
                            mSurveyApp!!.mMasterFeedbackQuestionDataSource.deleteMasterFeedbakQuestnTable()
                            refreshListAdapter()
                            showOrHideDeleteMenu()
                        } else {
                            adapter!!.delete()
                            showOrHideDeleteMenu()
                            Utils.showMsg(edtQuestion!!, R.string.deleted)
                        }
                    }
                    .setNegativeButton(R.string.no) { dialog, _ -> dialog.cancel() }
                val alertDialogBuilder = alertDialog.create()
                alertDialogBuilder.show()
            }
        }

        // A handled delete item still falls through to the superclass result.
        return super.onOptionsItemSelected(item)
    }

    /**
     * The item is visible only when the adapter has rows. If it is called before the menu or
     * adapter exists, the !! throws, the exception is caught and printed, and the call changes
     * nothing.
     */
    private fun showOrHideDeleteMenu() {
        try {
            deleteMenu!!.isVisible = adapter!!.count > 0
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
