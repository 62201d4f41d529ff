/*
 * Sends one job's details to the server and, depending on the reply code, records the sync result
 * and queues uploads of images, documents and signatures. syncDetails builds the JSON model
 * through PrepareJob and passes it to a JSONService. The JSONService's event object shows a
 * progress HUD on start. On completion it maps the response error code to a message, stores the
 * success flag and may call uploadImagesDocumentsAndSignatures. That method gathers upload models
 * according to the sync type and the deliveryId field set by syncDetails, then starts
 * ImageUploadService once with the whole list.
 */
package com.beldator.sa.execution.utils

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import android.widget.Toast
import com.beldator.sa.execution.R
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.image_upload.ImageUploadService
import com.beldator.sa.execution.ws.json.JSONService
import com.beldator.sa.execution.ws.json.JSONServiceEvents
import com.beldator.sa.execution.ws.json.OperationResult
import com.beldator.sa.execution.ws.json.model.SetMobileOperationJobResponse
import com.beldator.sa.execution.ws.json.model.UploadImagesFromMobileExecution
import com.walnutlabs.android.ProgressHUD

/**
 * The completion handler casts context to Activity before dismissing the progress HUD, so context
 * is expected to be an Activity.
 */
class SynchroniseJobDetails(private val jobId: Long, private val context: Context) {

    /**
     * The application object supplies every data source read here: jobs, documents, packets,
     * photos, signature locations and delivery notes.
     */
    private val app: SurveyApp = context.applicationContext as SurveyApp

    private val pref: SharedPreferences = context
            .getSharedPreferences("com.beldator.sa.execution.SharedPref", Context.MODE_PRIVATE)

    /**
     * Written by syncDetails and read later during the upload step; the delivery note branch needs
     * a value above 0, so -1 skips it.
     */
    private var deliveryId: Long = -1

    private val TAG = "SynchroniseJobDetails"

    /**
     * syncType selects what follows a successful reply: 0 sends documents, job, packing and
     * insurance signs and packet photos; 1 the feedback sign; 2 the insurance sign; 3 packet
     * photos and packing signs; 4 delivery note signs. onCompleted runs only for reply code 1.
     */
    fun syncDetails(syncType: Int, deliveryNoteId: Long = -1, onCompleted: (() -> Unit)? = null) {
        deliveryId = deliveryNoteId
        val deviceId = Utils.getDeviceID(context)
        val serverAddress = pref.getString("com.beldator.sa.survey.ServerAddress", "")

        // When the connectivity check fails, nothing is sent, no HUD appears and no message is
        // shown.
        if (Utils.isConnectingToInternet(context, true)) {

            // The job is read once here and captured by the callback, so the uploads use this
            // snapshot rather than a fresh read.
            val mJob = app.mJobDataSource.getJob(jobId)

            val mOperationJob = PrepareJob.prepareJobBaseModelToJsonModel(context, app, mJob
                    , syncType, deliveryNoteId)

            val mUploadImgJsonService = JSONService(context,
            object : JSONServiceEvents {
                private var hud: ProgressHUD? = null

                override fun Starting() {
                    hud = ProgressHUD.show(context, null, true, false, null)
                }

                override fun Completed(result: OperationResult<*>) {
                    val mResponse = result.result as? SetMobileOperationJobResponse

                    Log.d(TAG, "SetJobDetailResponse: $mResponse")

                    // Stays as the unknown error message for -1, for a null response and for any
                    // code not listed below.
                    var msgRes = R.string.unknown_server_error
                    // Null means the reply code did not decide the outcome; -7, -8, -9 and
                    // unlisted codes leave it null, so no flag is stored.
                    var isSyncSuccess: Boolean? = null

                    if (mResponse != null) {
                        when (mResponse.mErrorCode) {
                            -1 -> isSyncSuccess = false

                            -2 -> {
                                isSyncSuccess = false
                                msgRes = R.string.response_is_coming_null
                            }

                            -3 -> {
                                isSyncSuccess = false
                                msgRes = R.string.job_format_wrong
                            }

                            -4 -> {
                                isSyncSuccess = false
                                msgRes = R.string.job_synch_wrong
                            }

                            -5 -> {
                                isSyncSuccess = false
                                msgRes = R.string.shipment_created_error
                            }

                            -6 -> {
                                // -6 is stored as a success while still showing the storage
                                // message.
                                isSyncSuccess = true
                                msgRes = R.string.storage_created_error
                            }
                            -7 -> msgRes = R.string.job_is_completed

                            -8 -> msgRes = R.string.supervisor_not_allocated_error

                            -9 -> msgRes = R.string.new_packetadd_error_message

                            // Packets are marked synced and uploads are queued only when the
                            // server returned an output id, which becomes operationId.
                            1 -> {
                                isSyncSuccess = true
                                onCompleted?.invoke()
                                updateIsSynch(syncType, jobId)
                                if (mResponse.mOutputID != null) {
                                    uploadImagesDocumentsAndSignatures(mJob, syncType, mResponse.mOutputID!!)
                                }
                                msgRes = R.string.synch_success
                            }
                            // Same as code 1 except that onCompleted is not invoked.
                            10 -> {
                                isSyncSuccess = true
                                updateIsSynch(syncType, jobId)
                                uploadImagesDocumentsAndSignatures(mJob, syncType, mResponse.mOutputID!!)
                                msgRes = R.string.synch_success
                            }
                        }

                        // Only a full sync (type 0) stores the flag, keyed per job; for example,
                        // jobId 42 with code -3 stores false under the key ending ":42".
                        if (isSyncSuccess != null && syncType == 0) {
                            pref.edit().putBoolean("com.beldator.sa.execution.IsJobSyncWithID:" + jobId, isSyncSuccess)
                                    .apply()
                        }
                    }

                    // Dismisses only while the HUD is showing and the activity is not finishing,
                    // so no dismiss is attempted on a closing window.
                    hud?.apply {
                        if (isShowing && !(this@SynchroniseJobDetails.context as Activity).isFinishing)
                            dismiss()
                    }
                    // A message is shown for every completion, including a null or unparsed
                    // response.
                    Toast.makeText(context, msgRes, Toast.LENGTH_SHORT).show()
                }
            })

            // Returns at once; the Completed callback above runs when the request finishes.
            mUploadImgJsonService.setJobAlongWithPacketsDetailAsync(mOperationJob, deviceId, serverAddress!!, syncType)
        }
    }

    /**
     * operationId is the server output id; it becomes the id of the feedback sign and the delivery
     * note's remoteId, while other uploads use the job order id.
     */
    private fun uploadImagesDocumentsAndSignatures(mJob: Job?, syncFor: Int, operationId: Int) {
        val uploadImgJsonModels = ArrayList<UploadImagesFromMobileExecution>()

        //upload document list
        if (syncFor == 0) {
            // Each photo of each document becomes its own upload of type "2" carrying the document
            // name and remarks.
            val allDocuments = app.mDocumentDataSource.getAllDocuments(jobId)

            if (allDocuments != null && allDocuments.size > 0) {
                for (mDocument in allDocuments) {
                    for (mPhoto in mDocument.photos) {
                        val jsonModel = UploadImagesFromMobileExecution()

                        jsonModel.id = mJob?.jobOrderId
                        jsonModel.jobOrderid = mJob?.jobOrderId
                        jsonModel.type = "2"
                        jsonModel.subject = mDocument.docName
                        jsonModel.remark = mDocument.remarks
                        jsonModel.file = mPhoto.photo_thumbnail

                        uploadImgJsonModels.add(jsonModel)
                    }
                }
            }

            val (latitude, longitude) = app.mSignatureLocationDataSource.getLatLog(jobId, "Job_Summary_Summary")

            //upload customer sign
            if (mJob?.jobCustSignAbsPath != null && mJob.jobOrderId != null) {
                // Signature page types follow the code's comments and location keys: 1 job
                // summary, 2 insurance, 3 packing, 4 feedback, 5 delivery note; signType 1 is
                // customer and 2 is supervisor.
                uploadImgJsonModels.add(prepareUploadSign(mJob.jobCustSignAbsPath!!, mJob.jobOrderId!!.toLong(), mJob.jobOrderId?.toLong(), 1, 1))
            }

            //upload supervisor sign
            if (mJob?.jobSupSignAbsPath != null && mJob.jobOrderId != null) {
                uploadImgJsonModels.add(prepareUploadSign(mJob.jobSupSignAbsPath!!, mJob.jobOrderId!!.toLong(), mJob.jobOrderId?.toLong(), 1, 2))
            }
        }

        // Packet photos are sent for types 0 and 3, matching updateIsSynch, which marks packets
        // synced for the same two types.
        if (syncFor == 0 || syncFor == 3) {
            //upload packet images
            val allPacket = app.mPacketDataSource.getAllPacket(jobId)
            if (allPacket != null && allPacket.size > 0 && mJob?.jobOrderId != null) {
                val allPhotos = app.mPhotoDataSource.getAllPhotos(allPacket)

                for (mPhoto in allPhotos!!) {
                    val jsonModel = UploadImagesFromMobileExecution()

                    jsonModel.id = mJob.jobOrderId
                    jsonModel.jobOrderid = mJob.jobOrderId
                    // The packet id is sent as text built from the photo's item id, with type "1"
                    // marking a packet image.
                    jsonModel.packetid = "" + mPhoto.photo_item_id
                    jsonModel.type = "1"
                    jsonModel.file = mPhoto.photo_thumbnail

                    uploadImgJsonModels.add(jsonModel)
                }
            }

            //upload packet signs
            if (mJob?.jobOrderId != null && (mJob.packingCustSignAbsPath != null || mJob.packingSupSignAbsPath != null)) {
                val (latitude, longitude) = app.mSignatureLocationDataSource.getLatLog(mJob!!.id, "Packing_Summary")


                //upload customer sign
                if (mJob!!.packingCustSignAbsPath != null) {
                    // The customer and supervisor packing signs are added independently, so either
                    // one alone is still uploaded.
                    uploadImgJsonModels.add(prepareUploadSign(mJob!!.packingCustSignAbsPath!!, mJob!!.jobOrderId!!.toLong(), mJob!!.jobOrderId?.toLong(), 3, 1))
                }

                //upload supervisor sign
                if (mJob!!.packingSupSignAbsPath != null) {
                    uploadImgJsonModels.add(prepareUploadSign(mJob!!.packingSupSignAbsPath!!, mJob!!.jobOrderId!!.toLong(), mJob!!.jobOrderId?.toLong(), 3, 2))
                }
            }
        }

        if (syncFor == 1) {
            //upload feedback sign
            if (mJob!!.feedbackCustSignAbsPath != null) {
                val (latitude, longitude) = app.mSignatureLocationDataSource.getLatLog(mJob!!.id, "Feedback_Summary")
                // Unlike the other signs, the id here is the server operation id rather than the
                // job order id.
                uploadImgJsonModels.add(prepareUploadSign(mJob!!.feedbackCustSignAbsPath!!, operationId.toLong(), mJob!!.jobOrderId?.toLong(), 4, 1))
            }
        }

        if (syncFor == 0 || syncFor == 2) {
            //upload insurance sign
            if (mJob!!.insuranceCustSignAbsPath != null) {
                val (latitude, longitude) = app.mSignatureLocationDataSource.getLatLog(mJob!!.id, "Insurance_Summary")
                uploadImgJsonModels.add(prepareUploadSign(mJob!!.insuranceCustSignAbsPath!!, mJob!!.jobOrderId!!.toLong(), mJob!!.jobOrderId?.toLong(), 2, 1))

            }
        }

        // Runs only for type 4 when syncDetails was given a positive delivery note id.
        if (syncFor == 4 && deliveryId > 0) {

            val mDeliveryNote = app.mDeliveryNoteDataSource.getDeliveryNote(deliveryId)

            if (mDeliveryNote!!.custSign != null)
                uploadImgJsonModels.add(prepareUploadSign(mDeliveryNote.custSign!!, mJob?.jobOrderId!!.toLong(), mJob?.jobOrderId?.toLong(), 5, 1))

            if (mDeliveryNote.supSign != null)
                uploadImgJsonModels.add(prepareUploadSign(mDeliveryNote.supSign!!, mJob?.jobOrderId!!.toLong(), mJob?.jobOrderId?.toLong(), 5, 2))

            // Saving the operation id links the local delivery note to the server record.
            mDeliveryNote.remoteId = operationId.toLong()
            app.mDeliveryNoteDataSource.updateDeliveryNote(mDeliveryNote)
        }

        // start image upload service
        val serverAddress = pref.getString("com.beldator.sa.survey.ServerAddress", "")
        val wcfName = pref.getString("com.beldator.sa.survey.WCFname", "")
        // The upload service starts only when at least one model was collected, with all of them
        // in a single call.
        if (uploadImgJsonModels.size > 0) {
            ImageUploadService.startServiceImageUpload(context, serverAddress!!, wcfName!!, uploadImgJsonModels)
        }
    }


    /**
     * Converts each number to text for the JSON model; a null jobOrderId leaves jobOrderid null.
     */
    private fun prepareUploadSign(fileName: String, id: Long, jobOrderId: Long?, pageType: Int, signType: Int): UploadImagesFromMobileExecution {
        val jsonModel = UploadImagesFromMobileExecution()

        jsonModel.file = fileName
        jsonModel.id = id.toString()
        jsonModel.jobOrderid = jobOrderId?.toString()
        jsonModel.pageType = pageType.toString()
        jsonModel.signType = signType.toString()

        return jsonModel
    }

    private fun updateIsSynch(synchFor: Int, jobId: Long) {
        if (synchFor == 0 || synchFor == 3) {
            app.mPacketDataSource.updateIsSynched(jobId)
        }
    }
}
