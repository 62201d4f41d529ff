/*
 * Shows a confirmation alert that the user can only close with its buttons. The title and message
 * are string resource ids that newInstance stores in the arguments and onCreateDialog reads back.
 * OK calls the hosting UserVerificationActivity's onActivityResult with RESULT_OK, the fragment's
 * targetRequestCode and the activity's current intent. Cancel only dismisses the dialog.
 */
package com.beldator.sa.execution.fragments.verification

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle

import androidx.fragment.app.DialogFragment

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.beldator.sa.execution.UserVerificationActivity

class ConfirmDialogFragment : DialogFragment(){

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The keys must match the ones written in newInstance. requireArguments throws if no
        // bundle was set.
        val articleName: Int = requireArguments().getInt("articleName")
        val message: Int = requireArguments().getInt("message")

            // Use the Builder class for convenient dialog construction
        return MaterialAlertDialogBuilder(requireActivity() as Context)
                .setTitle(articleName)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    (activity as UserVerificationActivity).onActivityResult(targetRequestCode, Activity.RESULT_OK, requireActivity().intent)
                }
                .setNegativeButton(android.R.string.cancel) { _, _ ->
                    dismiss()
                }.create()
    }

    companion object {

        fun newInstance(title: Int, message: Int): ConfirmDialogFragment {
            return ConfirmDialogFragment().apply {
                // With this off, a back press or an outside touch does not dismiss the dialog, so
                // it closes only through OK or Cancel.
                isCancelable = false
                // Only resource ids go in the bundle, so the dialog can rebuild its text from the
                // arguments after the fragment is recreated.
                arguments = Bundle().apply {
                    putInt("articleName", title)
                    putInt("message", message)
                }
            }
        }
    }
}
