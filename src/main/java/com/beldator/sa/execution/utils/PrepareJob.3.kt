package com.beldator.sa.execution.utils

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.beldator.sa.execution.SurveyApp
import com.beldator.sa.execution.db.Checklist
import com.beldator.sa.execution.db.DeliveryNote
import com.beldator.sa.execution.db.FeedbackQuestion
import com.beldator.sa.execution.db.Job
import com.beldator.sa.execution.db.JobAssignee
import com.beldator.sa.execution.db.Packet
import com.beldator.sa.execution.db.Photo
import com.beldator.sa.execution.db.Task
import com.beldator.sa.execution.ws.json.model.AdditionalInforList
import com.beldator.sa.execution.ws.json.model.ArticleImage
import com.beldator.sa.execution.ws.json.model.CustomerFeedbackRating
import com.beldator.sa.execution.ws.json.model.Insurance
import com.beldator.sa.execution.ws.json.model.MobileAccountsAssignee
import com.beldator.sa.execution.ws.json.model.MobileDeliveryNote
import com.beldator.sa.execution.ws.json.model.MobileFeedback
import com.beldator.sa.execution.ws.json.model.MobileJobTask
import com.beldator.sa.execution.ws.json.model.OverAll
import com.beldator.sa.execution.ws.json.model.SugestnFeedback
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.DecimalFormat

object PrepareJob {

    private fun getArticleImageList(app: SurveyApp, packetID: Long): List<ArticleImage>? {
        val photos: ArrayList<Photo>
        val articleImageList: ArrayList<ArticleImage>
        // Returns null only when the packet has no photos at all. If photos exist but none is
        // selected, the result is an empty list.
        photos = app.mPhotoDataSource.getAllPhotos(packetID, 0)
        if (photos.size > 0) {
            articleImageList = ArrayList()
            for (i in photos.indices) {
                if (photos[i].isSelected) {
                    val articleImage = ArticleImage()

                    // Keeps only the file name after the last '/'. With no '/', lastIndexOf gives
                    // -1, so the whole path is kept. A selected photo with a null thumbnail throws
                    // here.
                    val photoName = photos[i].photo_thumbnail!!.substring(photos[i].photo_thumbnail!!.lastIndexOf("/") + 1)

                    articleImage.mImageName = photoName
                    articleImageList.add(articleImage)
                }
            }
        } else {
            return null
        }
        return articleImageList
    }


    private fun setLocalStatus(packet: Packet): Int? {
        var state = 1
        // Flags are checked from the latest stage back, so unpack (4) wins over unload (3), and
        // unload wins over load (2). With no flag set the state is 1. The result is never null.
        if (packet.isUnPack == 1) {
            //unpack
            state = 4
        } else if (packet.isUnLoad == 1) {
            //delivery
            state = 3
        } else if (packet.isLoad == 1) {
            //Loading
            state = 2
        }
        return state
    }

    private fun setWeight(isKG: Boolean, weight: Float, weightUnit: Int, context: Context): Float? {
        var weightInKg = 0.0f

        // Branch order matters: converting to kg divides by 2.2 unless the unit code is already
        // 14, e.g. 22 becomes 10.0. Converting to lb multiplies by 2.2 unless the unit code is 5,
        // e.g. 10 becomes 22.0. Context is not used.
        if (isKG) {
            //converting to KG's from lb
            weightInKg = if (weightUnit != 14) weight / 2.2f else weight
        } else
        //converting to lb from kg
            weightInKg = if (weightUnit != 5) weight * (2.2).toFloat() else weight
        return weightInKg
    }

    private fun setVolume(isCFT: Boolean, volume: Float, volumeUnit: Int, ctx: Context): Float? {
        var volumeInCbmOrCft = 0.0f

        // Converting to CFT multiplies by 35.3147 unless the unit code is 3 or 13, e.g. 2 becomes
        // 70.6294. Converting to CBM multiplies by 0.02831682 unless the unit code is 4 or 16,
        // e.g. 100 becomes about 2.8317.
        if (isCFT) {
            //converting to CFT from Cbm
            volumeInCbmOrCft = if (volumeUnit != 3 && volumeUnit != 13) volume * 35.3147f else volume

        } else
        //converting to Cbm from CFT
            volumeInCbmOrCft = if (volumeUnit != 4 && volumeUnit != 16) volume * (0.02831682f) else volume
        return volumeInCbmOrCft
    }

    private fun prepareTaskList(jobId: Long, app: SurveyApp, ctx: Context): List<MobileJobTask> {

        var mJobTaskList = ArrayList<MobileJobTask>()
        val mJobTaskFromLocal = app.mTaskDataSource.getAllTasks(jobId)
        if (mJobTaskFromLocal != null) {

            val it = mJobTaskFromLocal.iterator()
            while (it.hasNext()) {
                val nextTask: Task = it.next()

                val mObjJobTask = MobileJobTask()
                // A remote id of 0 or less means the task was never synced, so mID is left unset.
                if (nextTask.remoteId > 0) {
                    mObjJobTask.mID = nextTask.remoteId.toInt()
                }
                mObjJobTask.mMobileTaskID = (nextTask.id.toInt())
                mObjJobTask.mTaskDescription = nextTask.description
                mObjJobTask.mTaskName = Utils.getTaskTypeString(ctx, nextTask.taskType)

                if (nextTask.genrlTaskRemarks != null) {
                    mObjJobTask.mGeneralTaskRemark = (nextTask.genrlTaskRemarks)
                }

                if (mObjJobTask.mExecutionDateList != null) {
                    var mExecutionDateString: String = ""
                    for (mDate in mObjJobTask.mExecutionDateList!!) {
                        mExecutionDateString += Utils.getAllocatnDateFormat(mDate) + ","
                    }
                    nextTask.executionDate = mExecutionDateString
                }
                mObjJobTask.mTaskType = (nextTask.taskType)

                mJobTaskList.add(mObjJobTask)
            }
        }
        return mJobTaskList
    }

    private fun prepareAdditionalServiceList(checkListNote: Checklist): AdditionalInforList {
        val mAdditionalInfoListObj = AdditionalInforList()
        mAdditionalInfoListObj.mCheckListInfo = checkListNote.question
        mAdditionalInfoListObj.mDescription = checkListNote.answer
        mAdditionalInfoListObj.mInformationType = checkListNote.addressType
        // The location type is always sent as null.
        mAdditionalInfoListObj.mLocationType = (null)
        return mAdditionalInfoListObj
    }

    private fun prepareMobileAccountsAssignee(checkListNote: JobAssignee): MobileAccountsAssignee {
        val mMobileAccountsAdditionalInfoListObj = MobileAccountsAssignee()
        // Null contact fields become empty strings rather than null.
        mMobileAccountsAdditionalInfoListObj.mEmail = checkListNote.email
                ?: ""
        mMobileAccountsAdditionalInfoListObj.mEmployeeName = checkListNote.employeeName ?: ""
        mMobileAccountsAdditionalInfoListObj.mMobile = checkListNote.mobile
                ?: ""
        return mMobileAccountsAdditionalInfoListObj
    }

    private fun prepareMobileDeliveryNote(
        jobId: Long,
        app: SurveyApp,
        deliveryNote: DeliveryNote
    ): MobileDeliveryNote {
        val mobileDeliveryNote = MobileDeliveryNote()
        // Packet ids are joined with a trailing comma, e.g. {5, 9} gives "5,9,". HashSet iteration
        // order is not defined, so the order of ids may vary. A null set gives "".
        val indexIDList: HashSet<Long>? = app.mPacketDataSource.getAllDeliveryNotePackets(jobId, deliveryNote.id)
        val mPacketId = StringBuilder()
        var isEmptyRemark = false
        if (indexIDList != null) {
            for (indexID in indexIDList) {
                mPacketId.append(indexID)
                mPacketId.append(",")
            }
        }
        if (deliveryNote.remoteId > 0) {
            mobileDeliveryNote.mID = deliveryNote.remoteId
        }
        mobileDeliveryNote.mIndexIDString = (mPacketId.toString())
        if (deliveryNote.customer_remarks != null) {
            // trim with it <= ' ' also strips control characters, so a remark that is only
            // whitespace is left unset.
            isEmptyRemark = deliveryNote.customer_remarks!!.trim { it <= ' ' }.equals("", ignoreCase = true)
            if (!isEmptyRemark) {
                mobileDeliveryNote.mCustomerRemark = (deliveryNote.customer_remarks)
            }
        }

        if (deliveryNote.supervisor_feedback != null) {
            isEmptyRemark = deliveryNote.supervisor_feedback!!.trim { it <= ' ' }.equals("", ignoreCase = true)
            if (!isEmptyRemark) {
                mobileDeliveryNote.mSupervisorFeedback = (deliveryNote.supervisor_feedback)
            }
        }

        if (deliveryNote.delivery_address != null) {
            isEmptyRemark = deliveryNote.delivery_address!!.trim { it <= ' ' }.equals("", ignoreCase = true)
            if (!isEmptyRemark) {
                mobileDeliveryNote.mDeliveryAddress = (deliveryNote.delivery_address)
            }
        }

        // Time is added only when both date and time exist. A date alone gives a date-only string.
        val delivery: String? = if (deliveryNote.delivery_date != null && deliveryNote.delivery_time != null)
            Utils.getIsoDateString(deliveryNote.delivery_date, deliveryNote.delivery_time)
        else if (deliveryNote.delivery_date != null) {
            Utils.getIsoDateString(deliveryNote.delivery_date)
        } else null

        // mDeliveryTime is sent only when all five fields are non-null, even though the date
        // string above is built from the date alone.
        if (deliveryNote.customer_remarks != null && deliveryNote.supervisor_feedback != null &&
            deliveryNote.delivery_address != null && deliveryNote.delivery_date != null && deliveryNote.delivery_time != null
        ) {

            mobileDeliveryNote.mDeliveryTime = (delivery)
        }
        return mobileDeliveryNote
    }

    private fun prepareMobileDeliveryNoteList(jobId: Long, app: SurveyApp): List<MobileDeliveryNote> {
        val mMobileAccountsAdditionalInfoListObj = ArrayList<MobileDeliveryNote>()

        val mAccountantList: ArrayList<DeliveryNote>? = app.mDeliveryNoteDataSource.getDeliveryNotes(jobId)
        if (mAccountantList != null) {
            val it = mAccountantList.iterator()
            while (it.hasNext()) {
                val nextChecklist: DeliveryNote = it.next()
                val mDataAccountFromLocal: MobileDeliveryNote = prepareMobileDeliveryNote(jobId, app, nextChecklist)
                mMobileAccountsAdditionalInfoListObj.add(mDataAccountFromLocal)
            }
        }
        return mMobileAccountsAdditionalInfoListObj
    }

    private fun prepareMobilesetAdditionalInforList(jobId: Long, app: SurveyApp): List<AdditionalInforList> {
        val mAdditionalInfoList = ArrayList<AdditionalInforList>()
        val mAdditionalInfoFromLocal = app.mChecklistDataSource.getAllChecklistForJobId(jobId)
        val it = mAdditionalInfoFromLocal.iterator()
        while (it.hasNext()) {
            val nextChecklist: Checklist = it.next()
            val mDataChecklistFromLocal: AdditionalInforList = prepareAdditionalServiceList(nextChecklist)
            mAdditionalInfoList.add(mDataChecklistFromLocal)
        }
        return mAdditionalInfoList
    }

    private fun prepareAccountsAssigneeList(jobId: Long, app: SurveyApp): List<MobileAccountsAssignee> {
        val mMobileAccountsAdditionalInfoListObj = ArrayList<MobileAccountsAssignee>()

        // getAssignee yields a single assignee, so this list holds at most one entry.
        val mAccountantList = app.mJobAssigneeDataSource.getAssignee(jobId)
        if (mAccountantList != null) {
            val mDataAccountFromLocal = prepareMobileAccountsAssignee(mAccountantList)
            mMobileAccountsAdditionalInfoListObj.add(mDataAccountFromLocal)
        }
        return mMobileAccountsAdditionalInfoListObj
    }

    @Throws(IOException::class)
    private fun saveImgToFile(base64Str: String, signPath: String) {
        // Flag 0 is Base64.DEFAULT. decodeByteArray returns null for bytes that are not an image.
        val decodedBytes = Base64.decode(base64Str, 0)
        val bitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.size)
        val file = File(Utils.overwriteFile(signPath))
        val fOut = FileOutputStream(file)
        // Re-encodes as JPEG at full quality, whatever the format of the source image.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)
        fOut.flush()
        fOut.close()
    }

    private fun prepareTransportInsurance(job: Job, app: SurveyApp): List<Insurance> {
        val insuranceList = ArrayList<Insurance>()
        lateinit var insuranceObj: Insurance
        insuranceObj = Insurance()

        // The list always holds exactly one Insurance. When no transport insurance is stored, that
        // entry is left with default values.
        val mTransportInsurance: com.beldator.sa.execution.db.Insurance? = app.mInsurance.getTransport(job.id)
        if (mTransportInsurance != null) {
            insuranceObj.mDeclaredAmount = (mTransportInsurance.declared)
            insuranceObj.mPercentage = (mTransportInsurance.percent)
            // The amount is rounded to two decimals, e.g. 12.5 percent of 1000 gives 125. 1.234
            // percent of 100 gives 1.234, formatted as "1.23".
            val newFormat = DecimalFormat("#.##")
            insuranceObj.mAmount =
                (newFormat.format(mTransportInsurance.percent / 100 * mTransportInsurance.declared).toDouble())
        }
        insuranceList.add((insuranceObj))
        return insuranceList
    }

    private fun prepareFeedBack(job: Job, app: SurveyApp): MobileFeedback {
        val mFeedbackObj = MobileFeedback()
        // Feedback category codes: 3 is overall, 2 is suggestion, 1 is rating.
        val mOverAllFeedbackFromLocal = app.mFeedbackQuestionDataSource.getAllFeedback(job.id, 3)
        val mSuggestionFeedbackFromLocal = app.mFeedbackQuestionDataSource.getAllFeedback(job.id, 2)
        val mRatingFeedbackFromLocal = app.mFeedbackQuestionDataSource.getAllFeedback(job.id, 1)

        val mOverAllList = ArrayList<OverAll>()
        val mRatingList = ArrayList<CustomerFeedbackRating>()
        val mSuggestionList = ArrayList<SugestnFeedback>()

        if (mOverAllFeedbackFromLocal != null) {
            val it = mOverAllFeedbackFromLocal.iterator()
            while (it.hasNext()) {
                val mNextChecklist: FeedbackQuestion = it.next()
                val mOverAll = OverAll()
                // A stored question must be non-null, or this throws.
                mOverAll.mQuestion = (mNextChecklist.question!!)
                // Rating 1 maps to false and 2 to true. Any other value leaves the flag unset.
                if (mNextChecklist.rating != null && mNextChecklist.rating == 1)
                    mOverAll.mOverallRating = (false)
                else if (mNextChecklist.rating != null && mNextChecklist.rating == 2)
                    mOverAll.mOverallRating = (true)
                mOverAllList.add(mOverAll)
            }
        }


        if (mSuggestionFeedbackFromLocal != null) {
            val it = mSuggestionFeedbackFromLocal.iterator()
            while (it.hasNext()) {
                val mNextSuggestion: FeedbackQuestion = it.next()
                val mSuggestion = SugestnFeedback()
                if (mNextSuggestion.rating != null && mNextSuggestion.rating == 1)
                    mSuggestion.mCustomerSuggestion = (false)
                else if (mNextSuggestion.rating != null && mNextSuggestion.rating == 2)
                    mSuggestion.mCustomerSuggestion = (true)

                // The template detail id is looked up by service type, template type and question
                // text, then narrowed to Int.
                mSuggestion.mFeedbackTemplateDetailsID = app.mMasterFeedbackQuestionDataSource.getQuestionRemoteId(
                    mNextSuggestion.serviceType,
                    mNextSuggestion.templateType,
                    mNextSuggestion.question!!
                ).toInt()
                mSuggestion.mDescription = (mNextSuggestion.remarks)
                mSuggestion.mFeedbackTemplateDetailsQuestions = (mNextSuggestion.question)

                mSuggestionList.add(mSuggestion)
            }
        }


        if (mRatingFeedbackFromLocal != null) {
            val it = mRatingFeedbackFromLocal.iterator()
            while (it.hasNext()) {
                val mNextRating: FeedbackQuestion = it.next()
                val customerRating = CustomerFeedbackRating()
                customerRating.mQuestion = (mNextRating.question!!)
                // Rating values are passed through unchanged, unlike the overall and suggestion
                // sections, which map 1 and 2 to booleans.
                customerRating.mFeedbackCustomerRating = (mNextRating.rating)
                customerRating.mRatingType = (mNextRating.ratingType)
                mRatingList.add(customerRating)
            }
        }

        mFeedbackObj.mOverallList = (mOverAllList)
        mFeedbackObj.mRatingList = (mRatingList)
        mFeedbackObj.mSuggestionList = (mSuggestionList)
        return mFeedbackObj
    }
}
