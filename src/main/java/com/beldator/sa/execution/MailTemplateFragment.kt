/*
 * Shows the user's type-4 mail templates from the app's data source in a ListView, with a label
 * shown in place of an empty list. One list object, mailTemplates, is shared by the adapter and
 * every step: refresh clears and refills it from the data source, then tells the adapter. A row
 * tap opens AddMailDialog with that template for UPDATE, and the button opens it with no extra for
 * CREATE. When the dialog returns RESULT_OK, the whole list is read again rather than patched.
 * onCreateView must assign the late-init fields before its first refresh.
 */
package com.beldator.sa.execution

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.beldator.sa.execution.db.MailTemplate

/**
 * The user's mail templates (type 4). The button adds one and a tap renames one, both through
 * AddMailDialog; the list is read again when the dialog returns.
 */
class MailTemplateFragment : Fragment() {

    private lateinit var surveyApp: SurveyApp
    private lateinit var adapter: ArrayAdapter<MailTemplate>
    private lateinit var txtEmpty: TextView
    /**
     * The adapter keeps a reference to this very list, so refresh changes it in place; assigning a
     * new list here would leave the adapter showing the old rows.
     */
    private val mailTemplates = ArrayList<MailTemplate>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_mail_template, container, false)
        requireActivity().setTitle(R.string.mail_templates)
        surveyApp = requireActivity().application as SurveyApp
        txtEmpty = view.findViewById(R.id.txtNoMailTemplate)
        val listView = view.findViewById<ListView>(R.id.listMailTemplate)
        adapter = ArrayAdapter(requireActivity(), android.R.layout.simple_list_item_1, mailTemplates)
        listView.adapter = adapter
        // position indexes mailTemplates directly; that holds because no header rows are added and
        // the list changes only inside refresh.
        listView.setOnItemClickListener { _, _, position, _ ->
            val intent = Intent(requireActivity(), AddMailDialog::class.java)
            intent.putExtra("mail_template", mailTemplates[position])
            startActivityForResult(intent, AddMailDialog.UPDATE)
        }
        view.findViewById<FloatingActionButton>(R.id.fabAddMailTemplate).setOnClickListener {
            startActivityForResult(Intent(requireActivity(), AddMailDialog::class.java), AddMailDialog.CREATE)
        }
        // refresh reads surveyApp, adapter and txtEmpty, so it has to stay after they are
        // assigned, or it throws UninitializedPropertyAccessException.
        refresh()
        return view
    }

    private fun refresh() {
        mailTemplates.clear()
        mailTemplates.addAll(surveyApp.mMailTemplateDataSource.getMailTemplateTypeWise(4))
        adapter.notifyDataSetChanged()
        txtEmpty.visibility = if (mailTemplates.isEmpty()) View.VISIBLE else View.GONE
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // requestCode is not checked, so CREATE and UPDATE both reload; a cancelled dialog leaves
        // the list as it is.
        if (resultCode == Activity.RESULT_OK) refresh()
    }
}
