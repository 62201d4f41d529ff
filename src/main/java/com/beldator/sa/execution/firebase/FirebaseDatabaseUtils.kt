package com.beldator.sa.execution.firebase

import android.content.Context
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.google.firebase.iid.FirebaseInstanceId
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.customInterface.OnFirebaseDataChanged
import com.beldator.sa.execution.db.FirebaseUser
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.JobAssignTracking
import com.beldator.sa.execution.db.User
import com.beldator.sa.execution.log.QMLog
import com.beldator.sa.execution.utils.PrepareJob
import com.beldator.sa.execution.utils.Utils
import com.beldator.sa.execution.ws.json.model.MobileOperationJob
import java.text.DateFormat
import java.util.Date

/**
 * This class contains database related methods e.g. reading data from firebase
 * and saving data to firebase
 */
object FirebaseDatabaseUtils {
    private val firebaseDB: FirebaseDatabase
    private val DATA_FOR_MOBILE = "data_for_mobile"
    private val USER_DETAIL = "user_details"

    init {
        firebaseDB = FirebaseDatabase.getInstance()
    }

    fun createUser(user: User?) {
        // The record is written only once the instance id token arrives; if the token request
        // fails, nothing is written.
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { instanceIdResult ->
            val token = instanceIdResult.token
            createUser(user, token)
        }
    }

    /**
     * This method creates user record in firebase and saves user data under node
     * "user_details"
     *
     * @param user this is User database model
     */
    fun createUser(user: User?, token: String) {
        // A null user writes nothing. A non-null user must have a mobile number, because it
        // becomes the node key.
        if (user != null) {
            val firebaseUser = FirebaseUser()
            firebaseUser.mobile = user.mobile
            firebaseUser.name = user.name
            firebaseUser.company = user.company
            firebaseUser.token = token

            // setValue replaces the whole node, so saving again for the same mobile overwrites the
            // earlier name, company and token.
            firebaseDB.getReference(USER_DETAIL)
                .child(user.mobile!!)
                .setValue(firebaseUser)
        }
    }

    /**
     * This method will used to set value to firebase. It saves data against
     * root node "data_for_mobile"
     *
     * @param toSupervisorMobile this will be Key used to save data
     * @param mobileOperationJob this job data to save
     * @param chatId             unique id of chat
     */
    fun updateToDatabase(
        toSupervisorMobile: String,
        mobileOperationJob: MobileOperationJob,
        chatId: Long
    ) {
        val myRef = firebaseDB.getReference(DATA_FOR_MOBILE)
        // Data is stored at data_for_mobile/<supervisor mobile>/<chatId>, so reusing a chatId
        // overwrites that entry.
        myRef.child(toSupervisorMobile).child(chatId.toString())
            .setValue(mobileOperationJob)
    }

    /**
     * this will be used to listen firebase data changes. It will listens
     * nodes added under parent key "data_for_mobile" and key "userMobile"
     *
     * @param context                  application context
     * @param onFirebaseDataChanged    Callback to send data back to Activity
     * @param userMobile               user mobile used as key to listen data changes
     * @param surveyApp                application instance
     */
    fun setJobAssignedListener(
        context: Context, onFirebaseDataChanged: OnFirebaseDataChanged?,
        userMobile: String, surveyApp: SurveyApp
    ) {
        val myRef = firebaseDB.getReference(DATA_FOR_MOBILE).child(userMobile)
        // A value listener receives the whole node for this mobile on the first read and after
        // every change, so each child is one pending job.
        myRef.addValueEventListener(object : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Without a callback, nothing is processed and the node is not cleared.
                if (onFirebaseDataChanged != null) {
                    for (dataSnap in dataSnapshot.children) {
                        val mobileOperationJob =
                            dataSnap.getValue(MobileOperationJob::class.java)

                        // Children that do not map to MobileOperationJob are skipped, but
                        // removeValue below still deletes them.
                        if (mobileOperationJob != null) {
                            val job = PrepareJob.prepareJsonModelToJobBaseModel(mobileOperationJob, context, surveyApp, false)
                            // Tracking type 2 is stored. The job must carry its firebase-specific
                            // part, which supplies the message and mobile.
                            val assignJobTracking =
                                saveAssignTrackingData(
                                    surveyApp, context,
                                    job, 2, mobileOperationJob.mFirebaseSpecific!!
                                        .mMessage, mobileOperationJob.mFirebaseSpecific!!
                                        .mMobile
                                )
                            onFirebaseDataChanged.jobDataChanged(assignJobTracking)
                        }
                    }
                    // This clears every processed entry so it is not delivered again. The change
                    // it causes carries only entries written after this snapshot.
                    myRef.updateChildren(dataSnapshot.children.associate { it.key!! to null as Any? })
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                // Errors are only logged; no new listener is attached here.
                QMLog.logException(
                    databaseError.toException(), "FirebaseDatabaseUtils",
                    databaseError.details
                )
            }
        })
    }

    /**
     * This method prepares Data for database and saves to local Database
     *
     * @param context          This should be Application context
     * @param job              This is Job object that received to operation executive
     * @param type              tracking type stored with the record
     */
    fun saveAssignTrackingData(
        app: SurveyApp,
        context: Context, job: Job?,
        type: Int, message: String?, mobile: String?
    ): JobAssignTracking {
        val assignJobTracking = JobAssignTracking()
        // A null job leaves jobId and jobDetail unset, but the record is still stored.
        if (job != null) {
            assignJobTracking.jobId = job.id
            assignJobTracking.jobDetail = getJobDetail(job, context)
        }
        assignJobTracking.message = message
        assignJobTracking.mobile = mobile
        // The time is kept as text in the device's default locale and time zone, not as a
        // timestamp.
        assignJobTracking.time = DateFormat.getDateTimeInstance().format(Date())
        assignJobTracking.type = type
        // The returned object carries the id given by the local data source.
        assignJobTracking.id = app.mJobAssignTrackingDataSource
            .create(assignJobTracking)
        return assignJobTracking
    }

    /**
     * This method returns a short description of the job
     *
     * @param job     Job detail object
     * @param context Activity context
     * @return customer name, service, goods, job type and origin/destination cities
     */
    private fun getJobDetail(job: Job, context: Context): String {
        // Returns an empty string when there is no customer. When a customer is set, the enquiry
        // and both addresses must be present. Any spacing around the cities comes only from the
        // from and to string resources.
        val jobDetail = StringBuilder()
        if (job.jobCustomer != null) {
            jobDetail.append(job.jobCustomer!!.name)
            jobDetail.append(" ")
                .append(Utils.getServiceStr(context, job.jobEnquiry!!.service_type))
            jobDetail.append(",").append(job.jobEnquiry!!.goods_type)
            jobDetail.append(",")
                .append(Utils.getJobTypeStr(context, job.jobEnquiry!!.job_type))
            jobDetail.append(context.getString(R.string.from))
                .append(job.jobEnquiry!!.originAddress!!.city)
            jobDetail.append(context.getString(R.string.to))
                .append(job.jobEnquiry!!.destAddress!!.city)
        }
        return jobDetail.toString()
    }
}
