/*
 * Lets the user hand a job to another supervisor and shows the hand-over chat. onCreateView loads
 * the stored chat lines, wires the supervisor dropdown, the job picker and the send button, and
 * starts two listeners: one for jobs sent to this user's mobile and one on user_details that
 * refills the dropdown. sendJob needs both a picked supervisor and a picked job; it uploads the
 * job, stores the chat line, and appends it through jobDataChanged, the same path that incoming
 * lines take. onDestroyView removes the user_details listener.
 */
package com.beldator.sa.execution.fragments.settings

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AutoCompleteTextView
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SelectJobActivity
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.adapter.AssignTrackingDBAdapter
import com.beldator.sa.execution.adapter.FirebaseUsersAutocompleteAdapter
import com.beldator.sa.execution.customInterface.OnFirebaseDataChanged
import com.beldator.sa.execution.db.FirebaseSpecific
import com.beldator.sa.execution.db.FirebaseUser
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.JobAssignTracking
import com.beldator.sa.execution.firebase.FirebaseDatabaseUtils
import com.beldator.sa.execution.utils.PrepareJob

/**
 * Hands a job over to another supervisor through the realtime database: the job goes to the
 * supervisor's node under data_for_mobile, jobs sent to this user come in through
 * FirebaseDatabaseUtils.setJobAssignedListener. Both directions are kept as chat lines in
 * job_assign_tracking.
 */
class AssignFragment : Fragment(), OnFirebaseDataChanged {

    private lateinit var app: SurveyApp
    private lateinit var trackingAdapter: AssignTrackingDBAdapter
    private lateinit var recyclerView: RecyclerView
    private lateinit var autoSupervisor: AutoCompleteTextView
    private lateinit var txtJob: TextView
    private lateinit var edtMessage: EditText
    /**
     * The list handed to trackingAdapter; each change to it here is followed by a notify call on
     * that adapter.
     */
    private val trackings = ArrayList<JobAssignTracking>()
    /**
     * Refilled by userDataChanged from each user_details snapshot and handed to every new
     * FirebaseUsersAutocompleteAdapter; a dropdown position indexes into it.
     */
    private val firebaseUsers = ArrayList<FirebaseUser>()
    /**
     * sendJob needs both of these: selectedUser comes from a dropdown pick, selectedJob from
     * onActivityResult.
     */
    private var selectedUser: FirebaseUser? = null
    private var selectedJob: Job? = null
    /**
     * Kept so that onDestroyView can remove this same listener; a Firebase listener stays attached
     * until it is removed.
     */
    private var usersListener: ValueEventListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Without this, onCreateOptionsMenu is not called and the delete-all menu item never
        // appears.
        setHasOptionsMenu(true)
        val view = inflater.inflate(R.layout.fragment_assign, container, false)
        requireActivity().setTitle(R.string.assign_job)
        app = requireActivity().application as SurveyApp

        recyclerView = view.findViewById(R.id.recyclerAssignTracking)
        recyclerView.layoutManager = LinearLayoutManager(requireActivity())
        // Chat lines stored earlier are loaded here; new ones are appended later by
        // jobDataChanged.
        trackings.addAll(app.mJobAssignTrackingDataSource.getAllJobAssignTracking())
        trackingAdapter = AssignTrackingDBAdapter(trackings)
        recyclerView.adapter = trackingAdapter

        autoSupervisor = view.findViewById(R.id.autoAssignSupervisor)
        autoSupervisor.setAdapter(FirebaseUsersAutocompleteAdapter(requireActivity(), firebaseUsers))
        autoSupervisor.setOnItemClickListener { _, _, position, _ ->
            selectedUser = firebaseUsers[position] // the row the adapter draws from its full list
            // Passing false as the filter flag sets the text without starting a new filter pass,
            // so the dropdown does not reopen on its own text.
            autoSupervisor.setText(selectedUser!!.name + " " + selectedUser!!.mobile, false)
        }
        // A tap opens the full dropdown without typing.
        autoSupervisor.setOnClickListener { autoSupervisor.showDropDown() }

        txtJob = view.findViewById(R.id.txtAssignJob)
        txtJob.setOnClickListener {
            // The picked job comes back in onActivityResult under REQUEST_SELECT_JOB.
            startActivityForResult(Intent(requireActivity(), SelectJobActivity::class.java), REQUEST_SELECT_JOB)
        }
        edtMessage = view.findViewById(R.id.edtAssignMessage)
        view.findViewById<Button>(R.id.btnAssignSend).setOnClickListener { sendJob() }

        // Prefers the user held in the app, then the stored one; without a mobile, no listener for
        // incoming jobs is set.
        val user = app.loggedInUser ?: app.mUserDataSource.user
        if (user?.mobile != null) {
            // Registers this fragment as the OnFirebaseDataChanged receiver for jobs sent to this
            // user's mobile.
            FirebaseDatabaseUtils.setJobAssignedListener(requireActivity().applicationContext, this, user.mobile!!, app)
        }
        listenToUsers()
        return view
    }

    /**
     * The supervisors that can receive a job are the users under user_details.
     */
    private fun listenToUsers() {
        // Each change rebuilds the whole user list from all children; a child that does not map to
        // FirebaseUser, so that getValue returns null, is skipped.
        usersListener = object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                val users = ArrayList<FirebaseUser>()
                for (child in dataSnapshot.children) {
                    child.getValue(FirebaseUser::class.java)?.let { users.add(it) }
                }
                userDataChanged(users)
            }

            // On cancellation nothing happens, and the dropdown keeps its last list.
            override fun onCancelled(databaseError: DatabaseError) {}
        }
        // addValueEventListener delivers the current data once and then again on every change
        // under user_details.
        FirebaseDatabase.getInstance().getReference("user_details").addValueEventListener(usersListener!!)
    }

    override fun onDestroyView() {
        // Removes the listener from the same user_details path it was added on; a different path
        // would leave it attached.
        usersListener?.let { FirebaseDatabase.getInstance().getReference("user_details").removeEventListener(it) }
        usersListener = null
        super.onDestroyView()
    }

    private fun sendJob() {
        val user = selectedUser
        val job = selectedJob
        // The message is trimmed, and an empty message is still sent.
        val message = edtMessage.text.toString().trim()
        // A supervisor without a mobile counts as not picked, since the mobile is what
        // updateToDatabase sends to.
        if (user?.mobile == null || job == null) {
            MaterialAlertDialogBuilder(requireActivity()).setMessage(R.string.please_fill_required)
                    .setPositiveButton(R.string.ok, null).show()
            return
        }
        val me = app.loggedInUser ?: app.mUserDataSource.user
        val mobileOperationJob = PrepareJob.prepareJobBaseModelToJsonModel(requireActivity(), app, job, 0, -1)
        val firebaseSpecific = FirebaseSpecific()
        // Marks the sender with this user's mobile, or with an empty string when no user is known.
        firebaseSpecific.mMobile = me?.mobile ?: ""
        firebaseSpecific.mMessage = message
        mobileOperationJob.mFirebaseSpecific = firebaseSpecific
        // The send time in milliseconds is passed as the chat id.
        val chatId = System.currentTimeMillis()
        FirebaseDatabaseUtils.updateToDatabase(user.mobile!!, mobileOperationJob, chatId)
        // Type 1: sent by this user, shown on the right.
        val tracking = FirebaseDatabaseUtils.saveAssignTrackingData(app, requireActivity(), job, 1, message, user.mobile)
        // Only the message box is cleared; the supervisor and job stay selected, so another send
        // goes to the same pair.
        edtMessage.setText("")
        // The new line is shown through the same method that incoming lines use.
        jobDataChanged(tracking)
    }

    override fun jobDataChanged(jobAssignTracking: JobAssignTracking) {
        // Callbacks can arrive after the fragment is detached, when activity is null; they are
        // dropped then.
        if (activity == null) return
        // runOnUiThread runs at once on the main thread and posts otherwise, so the list and
        // adapter are only changed on the main thread.
        requireActivity().runOnUiThread {
            trackings.add(jobAssignTracking)
            // The new line is at the last index: with 3 lines before, the size becomes 4 and index
            // 3 is inserted and scrolled to.
            trackingAdapter.notifyItemInserted(trackings.size - 1)
            recyclerView.scrollToPosition(trackings.size - 1)
        }
    }

    override fun userDataChanged(firebaseUser: ArrayList<FirebaseUser>) {
        if (activity == null) return
        // Clearing first replaces the list instead of merging, so repeated snapshots do not pile
        // up duplicate users.
        firebaseUsers.clear()
        firebaseUsers.addAll(firebaseUser)
        // A new adapter is built on the refreshed list so that the dropdown draws the current
        // users.
        autoSupervisor.setAdapter(FirebaseUsersAutocompleteAdapter(requireActivity(), firebaseUsers))
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, or one that returns no data, leaves the current job unchanged.
        if (requestCode == REQUEST_SELECT_JOB && resultCode == Activity.RESULT_OK && data != null) {
            val job = data.getParcelableExtra<Job>("Job_Summary_Summary")
            if (job != null) {
                // Prefers the stored copy of the job with the same id and falls back to the
                // parcelled one when none is found.
                selectedJob = app.mJobDataSource.getJob(job.id) ?: job
                // The label shows the shipper name taken from the parcelled job.
                txtJob.text = job.getShipperName(requireActivity())
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_assign, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuDeleteAllChat) {
            MaterialAlertDialogBuilder(requireActivity())
                    .setMessage(R.string.confirm_delete_all_chat)
                    .setPositiveButton(R.string.delete) { _, _ ->
                        app.mJobAssignTrackingDataSource.deleteAll()
                        trackings.clear()
                        trackingAdapter.notifyDataSetChanged()
                    }
                    .setNegativeButton(R.string.cancel, null)
                    .show()
            // Returning true marks the menu item as handled.
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /**
         * Matched in onActivityResult to tell the job pick apart from other results.
         */
        private const val REQUEST_SELECT_JOB = 21
    }
}
