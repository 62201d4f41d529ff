/*
 * Lets the user pick an application mode from a radio group and then leaves for the survey list.
 * Connected mode saves ApplicationMode 1 and starts a settings sync with SynchroniseSettings,
 * whose callback navigates away. It also saves InventoryFormat 1. Any other choice runs
 * SetAppMode, which shows a progress HUD and calls SurveyApp.setApplicationMode(0) off the main
 * thread. Back on the main thread it saves the outcome in the shared preferences and either
 * navigates away or shows a toast.
 */
package com.beldator.sa.execution.fragments.verification

import android.content.Context
import android.content.SharedPreferences
import android.os.AsyncTask
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioGroup
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.UserVerificationActivity
import com.beldator.sa.execution.utils.SynchroniseSettings
import com.walnutlabs.android.ProgressHUD

import java.lang.ref.WeakReference

class ModeSelectFragment : Fragment(){

    private lateinit var pref: SharedPreferences
    
    private var grpMode: RadioGroup? = null
    private var btnNext: Button? = null
    private var surveyApp: SurveyApp? = null


     override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
            val view: View = inflater.inflate(R.layout.activity_mode_select, null)
            this.init(view)
        return view
    }

    /**
     * Set in init by casting the host, so this fragment must be hosted by
     * UserVerificationActivity.
     */
    internal var userVerificationActivity: UserVerificationActivity? = null

    private fun init(view: View) {
        // The file name and keys must match the ones SetAppMode uses in onPostExecute, so that
        // both paths write to the same preferences.
        this.pref = requireActivity().getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
        userVerificationActivity = activity as UserVerificationActivity
        surveyApp = requireActivity().application as SurveyApp
        grpMode = view.findViewById<View>(R.id.grpModes) as RadioGroup
        btnNext = view.findViewById<View>(R.id.btnSelectMode) as Button

        grpMode?.setOnCheckedChangeListener { _, _ -> }
        btnNext?.setOnClickListener {
            // Only the connected button takes this branch. Any other id, including -1 when nothing
            // is checked, runs SetAppMode.
            if (grpMode!!.checkedRadioButtonId == R.id.rdoConnected) {
                pref.edit().putInt("com.beldator.sa.survey.ApplicationMode", 1).apply()
                SynchroniseSettings(requireActivity() as Context, 0).synchronizeSettings {
                    userVerificationActivity!!.goToSurveyListActivity()
                }
                // This runs as soon as synchronizeSettings returns. It does not wait for that
                // call's completion callback.
                pref.edit().putInt("com.beldator.sa.survey.InventoryFormat", 1).apply()
            } else {
                SetAppMode(userVerificationActivity!!).execute()
            }
        }
    }


    /**
     * A nested class, not an inner one, so it holds no reference to the fragment. It reaches the
     * activity only through a weak reference, so the task does not keep a finished activity alive.
     */
    class SetAppMode (userVerificationActivity: UserVerificationActivity) : AsyncTask<Void, Void, Void>() {
        private val userVerificationActivityWeakReference:WeakReference<UserVerificationActivity>
        /**
         * Written in doInBackground and read in onPostExecute. AsyncTask runs these in that order,
         * so the main thread sees the result.
         */
        private var isDataPopulated: Boolean = false
        private var hud: ProgressHUD? = null

        init {
            userVerificationActivityWeakReference = WeakReference<UserVerificationActivity>(userVerificationActivity)
        }

        override fun doInBackground(vararg voids: Void): Void? {
            val activity = userVerificationActivityWeakReference.get()
            // If the activity has already been collected, setApplicationMode is skipped and
            // isDataPopulated stays false.
            if (activity != null) {
                isDataPopulated = (activity.applicationContext as SurveyApp).setApplicationMode(0)
            }
            return null
        }

        override fun onPreExecute() {
            super.onPreExecute()
            val activity = userVerificationActivityWeakReference.get()
            if (activity != null) {
                hud = ProgressHUD.show(activity, activity.getString(R.string.please_wait), true, false, null)
            }
        }

        override fun onPostExecute(aVoid: Void?) {
            super.onPostExecute(aVoid)
            val activity = userVerificationActivityWeakReference.get()
            // Every preference write, the navigation and the HUD dismissal happen only while the
            // activity is still reachable.
            if (activity != null) {
                val sharedPreferences = activity.getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)
                // On success the mode is saved as 0 and PopulateDefaultData is cleared. On failure
                // PopulateDefaultData is set to true and only a toast is shown, so the user stays
                // on this screen.
                if (isDataPopulated) {
                    sharedPreferences.edit().putInt("com.beldator.sa.survey.ApplicationMode", 0).apply()
                    sharedPreferences.edit().putBoolean("com.beldator.sa.survey.PopulateDefaultData", false).apply()
                    activity.goToSurveyListActivity()
                } else {
                    sharedPreferences.edit().putBoolean("com.beldator.sa.survey.PopulateDefaultData", true).apply()
                    Toast.makeText(activity, R.string.data_not_bind_from_xml, Toast.LENGTH_SHORT).show()

                }
                // The HUD exists only if onPreExecute found the activity, hence the null check
                // before dismissing.
                if (hud != null) {
                    if (hud!!.isShowing) {
                        hud!!.dismiss()
                    }
                }
            }

        }
    }

}
